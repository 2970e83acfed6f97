/*
 * Network payload with no fields that asks for the jewelry menu to be opened. The unit codec
 * writes no bytes and always decodes to the shared INSTANCE, so every decoded packet is that same
 * object.
 */
package com.calrebex.jewelry;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * «Åpne smykkemenyen». Pakken har ingen felt.
 */
public record OpenJewelryPayload() implements CustomPacketPayload {

	public static final OpenJewelryPayload INSTANCE = new OpenJewelryPayload();

	public static final Type<OpenJewelryPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("calrebex", "open_jewelry"));

	/** Ingen felt — unit-codecen gir alltid instansen over. */
	public static final StreamCodec<ByteBuf, OpenJewelryPayload> STREAM_CODEC =
			StreamCodec.unit(INSTANCE);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
