package com.calrebex.stash;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server request to open the stash. Carries no data, but it still has to pass through
 * the registrar's payload list: anything sent over the network needs a {@link CustomPacketPayload}.
 */
public record OpenStashPayload() implements CustomPacketPayload {
    /**
     * The one shared instance; since the codec carries no data, every decoded payload is this same
     * object.
     */
    public static final OpenStashPayload INSTANCE = new OpenStashPayload();

    public static final Type<OpenStashPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "open_stash"));

    /**
     * unit writes no bytes and always decodes to INSTANCE, so the packet body is empty.
     */
    public static final StreamCodec<ByteBuf, OpenStashPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
