/*
 * Empty client-to-server request that Smithy registers with a handler that opens the smithy menu
 * for the sending player.
 */
package com.calrebex.smithy;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Asks the server to open the smithy menu. */
public record OpenSmithyPayload() implements CustomPacketPayload {

    public static final OpenSmithyPayload INSTANCE = new OpenSmithyPayload();
    public static final Type<OpenSmithyPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "open_smithy"));
    /**
     * The unit codec writes no bytes and decodes every packet to the shared INSTANCE.
     */
    public static final StreamCodec<ByteBuf, OpenSmithyPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
