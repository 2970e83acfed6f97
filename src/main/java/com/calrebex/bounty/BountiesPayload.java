/*
 * Server-to-client snapshot of one player's bounty board. It carries the bounty list, whether the
 * daily bonus was taken, and an open flag. The stream codec writes the list and then the two
 * booleans in that order, and the canonical constructor reads them back in the same order.
 */
package com.calrebex.bounty;

import com.calrebex.Calrebex;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → the player: the current board. */
public record BountiesPayload(List<Bounty> bounties, boolean bonusClaimed, boolean open)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BountiesPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(Calrebex.MODID, "bounties"));
    public static final StreamCodec<ByteBuf, BountiesPayload> STREAM_CODEC = StreamCodec.composite(
            Bounty.STREAM_CODEC.apply(ByteBufCodecs.list()), BountiesPayload::bounties,
            ByteBufCodecs.BOOL, BountiesPayload::bonusClaimed,
            ByteBufCodecs.BOOL, BountiesPayload::open,
            BountiesPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * An empty list counts as not all claimed. The explicit isEmpty check is needed because
     * allMatch on an empty stream returns true.
     */
    public boolean allClaimed() {
        return !bounties.isEmpty() && bounties.stream().allMatch(Bounty::claimed);
    }
}
