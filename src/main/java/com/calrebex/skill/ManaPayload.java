/*
 * Carries one float over the network. STREAM_CODEC decodes it into a ManaPayload, which
 * ManaBar.set accepts on the client.
 */
package com.calrebex.skill;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The server's current mana total, synced to the client for the mana bar. */
public record ManaPayload(float mana) implements CustomPacketPayload {
    public static final Type<ManaPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("calrebex", "mana"));

    /**
     * Sent as one raw float, so fractional mana from Mana's half-second regeneration steps keeps
     * its exact value.
     */
    public static final StreamCodec<ByteBuf, ManaPayload> STREAM_CODEC = ByteBufCodecs.FLOAT
            .map(ManaPayload::new, ManaPayload::mana);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
