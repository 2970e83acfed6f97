/*
 * Network payload that pairs a skill with a tick count, registered under the calrebex:cooldown
 * type.
 */
package com.calrebex.skill;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CooldownPayload(Skill skill, int ticks) implements CustomPacketPayload {
    public static final Type<CooldownPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("calrebex", "cooldown"));

    /**
     * The skill is sent as its enum ordinal in a VarInt and mapped back through Skill.byId, so
     * both sides need the same Skill order. The tick count is a plain VarInt.
     */
    public static final StreamCodec<ByteBuf, CooldownPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(Skill::byId, Enum::ordinal), CooldownPayload::skill,
            ByteBufCodecs.VAR_INT, CooldownPayload::ticks,
            CooldownPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
