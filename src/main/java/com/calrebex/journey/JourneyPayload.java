/*
 * Carries the journey stat values from server to client, with a flag that tells the client whether
 * to open the screen, and the empty Open request the client sends the other way. Journey.sync
 * fills stats in Stat ordinal order. value reads them back by ordinal, and the codec writes the
 * list as var-ints followed by the boolean.
 */
package com.calrebex.journey;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The journey's progression, server to client, and the request to see it. */
public record JourneyPayload(List<Integer> stats, boolean open) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<JourneyPayload> TYPE =
			new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "journey"));

	public static final StreamCodec<ByteBuf, JourneyPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), JourneyPayload::stats,
			ByteBufCodecs.BOOL, JourneyPayload::open,
			JourneyPayload::new);

	public int value(Achievement.Stat stat) {
		// An ordinal past the list end reads 0, so the empty payload the screen starts with shows
		// every stat as 0.
		return stat.ordinal() < stats.size() ? stats.get(stat.ordinal()) : 0;
	}

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/** The client asking to see it; opens the screen once the data arrives. */
	public record Open() implements CustomPacketPayload {

		public static final CustomPacketPayload.Type<Open> TYPE =
				new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "open_journey"));

		/**
		 * Writes no bytes and always decodes to this one instance.
		 */
		public static final StreamCodec<ByteBuf, Open> STREAM_CODEC = StreamCodec.unit(new Open());

		@Override
		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}
}
