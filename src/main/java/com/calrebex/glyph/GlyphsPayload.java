/*
 * Carries a player's glyph sockets from server to client as one string per slot; Glyphs.sync
 * builds the list from the sockets their paragon level allows, and the client handler passes it to
 * ClientGlyphs.set.
 */
package com.calrebex.glyph;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C: the socketed glyphs as per-slot codes ("NAME:level" or ""), synced after every
 * socket change.
 */
public record GlyphsPayload(List<String> glyphs) implements CustomPacketPayload {

    /**
     * Registered as play-to-client in Glyphs.registerPayloads, so only the server sends it.
     */
    public static final CustomPacketPayload.Type<GlyphsPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("calrebex", "glyphs"));

    /**
     * Writes a count followed by each code as UTF-8, and empty strings keep their place, so list
     * positions stay equal to slot indices.
     */
    public static final StreamCodec<ByteBuf, GlyphsPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), GlyphsPayload::glyphs,
                    GlyphsPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
