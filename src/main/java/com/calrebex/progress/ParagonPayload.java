/*
 * Carries a client request to spend paragon points on one stat, sent as the stat's ordinal
 * followed by the amount, both as variable-length integers.
 */
package com.calrebex.progress;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request: spend one paragon point (shift: ten) in the given stat. */
public record ParagonPayload(Paragon stat, int amount) implements CustomPacketPayload {
    public static final Type<ParagonPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "paragon"));

    /**
     * The decoder maps the id through Paragon.byId, so an out-of-range id arrives as a DAMAGE
     * request.
     */
    public static final StreamCodec<ByteBuf, ParagonPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, payload -> payload.stat.ordinal(),
            ByteBufCodecs.VAR_INT, ParagonPayload::amount,
            (id, amount) -> new ParagonPayload(Paragon.byId(id), amount));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
