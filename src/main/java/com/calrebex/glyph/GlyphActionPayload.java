package com.calrebex.glyph;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A player acting on one of their glyph sockets. */
public record GlyphActionPayload(int slot) implements CustomPacketPayload {
    /**
     * The id calrebex:glyph_action must be the same on client and server for the payload to be
     * matched.
     */
    public static final Type<GlyphActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "calrebex", "glyph_action"));
    /**
     * The slot goes over the wire as a VarInt. The codec accepts any int, negative included, so
     * the receiver has to bound it.
     */
    public static final StreamCodec<ByteBuf, GlyphActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GlyphActionPayload::slot, GlyphActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
