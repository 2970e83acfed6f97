/*
 * Carries a client's request to put a skill into a numbered skill bar slot, sent as two
 * variable-length integers: the slot number, then the skill's enum ordinal.
 */
package com.calrebex.progress;

import com.calrebex.skill.Skill;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request: put a skill into a skill bar slot. */
public record AssignSlotPayload(int slot, Skill skill) implements CustomPacketPayload {
    public static final Type<AssignSlotPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "assign_slot"));

    /**
     * The skill travels as its ordinal and is rebuilt with Skill.byId, so client and server must
     * share the same Skill constant order.
     */
    public static final StreamCodec<ByteBuf, AssignSlotPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AssignSlotPayload::slot,
            ByteBufCodecs.VAR_INT.map(Skill::byId, Skill::ordinal), AssignSlotPayload::skill,
            AssignSlotPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
