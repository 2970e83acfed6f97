/*
 * Sends one Upgrade over the network as a VarInt of its ordinal, registered under
 * calrebex:upgrade; decoding goes through Upgrade.byId, so an out-of-range id arrives as
 * WHIRLWIND.
 */
package com.calrebex.progress;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpgradePayload(Upgrade upgrade) implements CustomPacketPayload {
    public static final Type<UpgradePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("calrebex", "upgrade")
    );

    public static final StreamCodec<ByteBuf, UpgradePayload> STREAM_CODEC = ByteBufCodecs.VAR_INT
            .map(id -> new UpgradePayload(Upgrade.byId(id)), payload -> payload.upgrade.ordinal());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
