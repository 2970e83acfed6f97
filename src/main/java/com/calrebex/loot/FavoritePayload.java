package com.calrebex.loot;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-to-server request to toggle the favorite mark on a slot of the open menu.
 */
public record FavoritePayload(int containerId, int slot) implements CustomPacketPayload {
    /**
     * The id is calrebex:favorite. Client and server must register the same id, or the packet is
     * not recognised.
     */
    public static final Type<FavoritePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "favorite"));

    /**
     * Both fields are written as VarInts in this order. The slot value is an index into the menu's
     * slot list, not into the container behind it.
     */
    public static final StreamCodec<ByteBuf, FavoritePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FavoritePayload::containerId,
            ByteBufCodecs.VAR_INT, FavoritePayload::slot,
            FavoritePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
