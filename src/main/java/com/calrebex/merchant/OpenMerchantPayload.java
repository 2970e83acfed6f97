/*
 * Empty client-to-server request that asks the server to open the merchant menu; the unit codec
 * writes no bytes and always decodes to the shared INSTANCE, and TYPE's id calrebex:open_merchant
 * is the one Merchant registers its handler under.
 */
package com.calrebex.merchant;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Klient → server: öppna handlarens meny. */
public record OpenMerchantPayload() implements CustomPacketPayload {
	public static final OpenMerchantPayload INSTANCE = new OpenMerchantPayload();
	public static final Type<OpenMerchantPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "open_merchant"));
	public static final StreamCodec<ByteBuf, OpenMerchantPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
