/*
 * Carries a requested skill from client to server as its ordinal in a VarInt. On arrival, the
 * handler passes it to Skills.use for the sending player.
 */
package com.calrebex.skill;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: "use this skill". */
public record SkillPayload(Skill skill) implements CustomPacketPayload {

    public static final Type<SkillPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "skill"));

    /**
     * Only the ordinal goes over the wire and Skill.byId turns it back, so client and server need
     * the same enum order.
     */
    public static final StreamCodec<ByteBuf, SkillPayload> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(
            id -> new SkillPayload(Skill.byId(id)), payload -> payload.skill.ordinal());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(SkillPayload payload, IPayloadContext context) {
        // The skill runs only when the sender is a ServerPlayer; any other sender is ignored.
        if (context.player() instanceof ServerPlayer player) Skills.use(player, payload.skill);
    }
}
