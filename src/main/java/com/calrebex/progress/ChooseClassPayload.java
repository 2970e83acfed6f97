/*
 * Carries the class a client picks or resets on the class screen, encoded as one variable-length
 * integer holding the class's ordinal.
 */
package com.calrebex.progress;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request: choose your class, or reset it. */
public record ChooseClassPayload(PlayerClass playerClass) implements CustomPacketPayload {
    public static final Type<ChooseClassPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "choose_class"));

    /**
     * Decoding clamps the integer into 0..length-1, so with four classes a received 7 becomes
     * NECROMANCER and -2 becomes BARBARIAN instead of throwing.
     */
    public static final StreamCodec<ByteBuf, ChooseClassPayload> STREAM_CODEC = ByteBufCodecs.VAR_INT
            .map(i -> new ChooseClassPayload(PlayerClass.values()[Math.max(0, Math.min(PlayerClass.values().length - 1, i))]),
                    payload -> payload.playerClass.ordinal());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
