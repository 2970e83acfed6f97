package com.calrebex.progress;

import com.calrebex.skill.Skill;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The server's view of a player's progress.
 * <p>
 * Ranks, slots and paragon go as lists indexed by ordinal: one varint
 * per entry and no names on the wire.
 * <p>
 * A list shorter than its enum is read as rank 0 for the missing entries, not a crash.
 */
public record ProgressPayload(
        int level, int xp, int xpNeeded, int points,
        List<Integer> ranks, String playerClass, List<Integer> slots,
        int paragonLevel, int paragonPoints, List<Integer> paragon) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ProgressPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "progress"));

    /**
     * On the wire: a varint count, then one varint per element.
     */
    private static final StreamCodec<ByteBuf, List<Integer>> INT_LIST =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list());

    /**
     * The decoder reads in the same order the encoder writes. Java evaluates constructor arguments
     * left to right, so the decode order is the record's component order. Reordering components,
     * or writes below, breaks the format.
     */
    public static final StreamCodec<ByteBuf, ProgressPayload> STREAM_CODEC = StreamCodec.of(
            (buf, progress) -> {
                ByteBufCodecs.VAR_INT.encode(buf, progress.level);
                ByteBufCodecs.VAR_INT.encode(buf, progress.xp);
                ByteBufCodecs.VAR_INT.encode(buf, progress.xpNeeded);
                ByteBufCodecs.VAR_INT.encode(buf, progress.points);
                INT_LIST.encode(buf, progress.ranks);
                ByteBufCodecs.STRING_UTF8.encode(buf, progress.playerClass);
                INT_LIST.encode(buf, progress.slots);
                ByteBufCodecs.VAR_INT.encode(buf, progress.paragonLevel);
                ByteBufCodecs.VAR_INT.encode(buf, progress.paragonPoints);
                INT_LIST.encode(buf, progress.paragon);
            },
            buf -> new ProgressPayload(
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    INT_LIST.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    INT_LIST.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    INT_LIST.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** A list too short for this upgrade reads as rank 0. */
    public int rank(Upgrade upgrade) {
        // Both sides must share the same Upgrade order. Inserting or reordering a constant shifts
        // every rank after it.
        return upgrade.ordinal() < ranks.size() ? ranks.get(upgrade.ordinal()) : 0;
    }

    public int rank(Paragon stat) {
        return stat.ordinal() < paragon.size() ? paragon.get(stat.ordinal()) : 0;
    }

    /** The skill bound to a slot, or {@code null}. */
    public Skill slot(int index) {
        // An entry is a Skill ordinal. -1, a missing entry or an out-of-range id all read as an
        // empty slot.
        int id = index < slots.size() ? slots.get(index) : -1;
        return id >= 0 && id < Skill.values().length ? Skill.values()[id] : null;
    }

    public PlayerClass chosenClass() {
        return PlayerClass.byName(playerClass);
    }

}
