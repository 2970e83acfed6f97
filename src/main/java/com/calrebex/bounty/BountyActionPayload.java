package com.calrebex.bounty;

import com.calrebex.Calrebex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The player → server: the index of a bounty to claim, or {@link #OPEN} or {@link #BONUS}. */
public record BountyActionPayload(int action) implements CustomPacketPayload {
    /** Only requests the current board for display. */
    public static final int OPEN = -1;
    /** Claims the bonus for having claimed all bounties. */
    public static final int BONUS = 3;

    public static final CustomPacketPayload.Type<BountyActionPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(Calrebex.MODID, "bounty_action"));
    /**
     * The value is shifted by one on the wire, so OPEN goes out as 0 rather than as a negative
     * VarInt. BONUS goes out as 4, and decoding subtracts the shift back.
     */
    public static final StreamCodec<ByteBuf, BountyActionPayload> STREAM_CODEC = ByteBufCodecs.VAR_INT
            .map(value -> new BountyActionPayload(value - 1), payload -> payload.action + 1);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
