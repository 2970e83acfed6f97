/*
 * Defines a network payload with no fields. Its unit stream codec writes no bytes and decodes to
 * the shared INSTANCE, and type() routes it by the calrebex:open_loot_bag id.
 */
package com.calrebex.loot;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Signal om at åbne lootposen; pakken bærer ingen data.
 */
public record OpenLootBagPayload() implements CustomPacketPayload {

	public static final OpenLootBagPayload INSTANCE = new OpenLootBagPayload();

	public static final CustomPacketPayload.Type<OpenLootBagPayload> TYPE = new CustomPacketPayload.Type<>(
		ResourceLocation.fromNamespaceAndPath("calrebex", "open_loot_bag"));

	/**
	 * Because the codec is a unit codec, every received packet decodes to this same INSTANCE
	 * object rather than to a fresh record.
	 */
	public static final StreamCodec<ByteBuf, OpenLootBagPayload> STREAM_CODEC =
		StreamCodec.unit(INSTANCE);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
