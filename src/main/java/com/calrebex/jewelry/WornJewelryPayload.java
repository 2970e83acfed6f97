/*
 * Network payload carrying the worn jewelry as an ordered list of item stacks, where empty stacks
 * keep their positions.
 */
package com.calrebex.jewelry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Smykkene spilleren har på seg, som en liste med (mulig tomme) stacks.
 */
public record WornJewelryPayload(List<ItemStack> items) implements CustomPacketPayload {

	public static final Type<WornJewelryPayload> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("calrebex", "worn_jewelry"));

	/**
	 * Uses the optional ItemStack codec so that empty stacks can be sent. It needs a
	 * registry-aware buffer to encode item data.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, WornJewelryPayload> STREAM_CODEC =
			StreamCodec.composite(
					ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), WornJewelryPayload::items,
					WornJewelryPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
