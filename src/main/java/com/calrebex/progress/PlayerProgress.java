package com.calrebex.progress;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.calrebex.skill.Skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A player's immutable progress: level, XP, spendable points, the rank of each
 * upgrade bought so far and the chosen class.
 * <p>
 * {@code points} are *unspent* — spending them raises a rank. Because we can
 * always recompute {@link #pointsForLevel(int) points for a level}, we never
 * have to track "spent".
 *
 * @param ranks rank per {@link Upgrade#name()}; absent means rank 0.
 * @param slots the four action-bar slots: the {@link Skill} bound to each, by
 *              {@link Skill#name()}, {@code ""} for an empty one.
 */
public record PlayerProgress(int level, int xp, int points, Map<String, Integer> ranks, String playerClass,
        List<String> slots, int paragonLevel, int paragonPoints, Map<String, Integer> paragon) {
    /**
     * Immutable, and exactly four long: isFromBeforeSkillTree treats any other size as an old
     * save.
     */
    private static final List<String> NO_SLOTS = Collections.nCopies(4, "");

    /**
     * Starts with 1 point at level 1, matching pointsForLevel(1), so a respec at level 1 gives the
     * same state.
     */
    public static final PlayerProgress START = new PlayerProgress(1, 0, 1, Map.of(), "", NO_SLOTS, 0, 0, Map.of());

    public static final Codec<PlayerProgress> CODEC = RecordCodecBuilder.create(it -> it.group(
            Codec.INT.fieldOf("level").forGetter(PlayerProgress::level),
            Codec.INT.fieldOf("xp").forGetter(PlayerProgress::xp),
            Codec.INT.fieldOf("points").forGetter(PlayerProgress::points),
            Codec.unboundedMap(Codec.STRING, Codec.INT).fieldOf("ranks").forGetter(PlayerProgress::ranks),
            Codec.STRING.optionalFieldOf("class", "").forGetter(PlayerProgress::playerClass),
            // Optional, defaulting to nothing: saves from before the skill tree.
            Codec.STRING.listOf().optionalFieldOf("slots", List.of()).forGetter(PlayerProgress::slots),
            // All three optional: every character that existed before Paragon would
            // otherwise fail to load.
            Codec.INT.optionalFieldOf("paragon_level", 0).forGetter(PlayerProgress::paragonLevel),
            Codec.INT.optionalFieldOf("paragon_points", 0).forGetter(PlayerProgress::paragonPoints),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("paragon", Map.of())
                    .forGetter(PlayerProgress::paragon)).apply(it, PlayerProgress::new));

    /** XP needed to advance from {@code level} to {@code level + 1}. */
    public static int xpForNextLevel(int level) {
        // Level 1 needs 70 XP and level 10 needs 340; the cost grows by 30 per level.
        return 40 + 30 * level;
    }

    /** Cumulative points awarded for reaching {@code level}: one per level. */
    public static int pointsForLevel(int level) {
        // Level 5 has earned 5 points in all; respec and withClass hand back exactly this many.
        return level;
    }

    public int rank(Upgrade upgrade) {
        return ranks.getOrDefault(upgrade.name(), 0);
    }

    public int rank(Paragon stat) {
        return paragon.getOrDefault(stat.name(), 0);
    }

    /** The skill bound to a slot, or {@code null} when it's empty. */
    public Skill slot(int index) {
        // An index past the end gives null, so a save with no slots has only empty ones. "" also
        // gives null, since no enum constant has an empty name.
        return index < slots.size() ? skillByName(slots.get(index)) : null;
    }

    /** A save from before the action bar existed: it doesn't have four slots. */
    public boolean isFromBeforeSkillTree() {
        // Saves without the "slots" field decode to an empty list, so the size here is 0.
        return slots.size() != 4;
    }

    public PlayerProgress withUpgrade(Upgrade upgrade) {
        Map<String, Integer> newRanks = new HashMap<>(ranks);
        // rank(upgrade) still reads this record's map, so this stores the old rank plus one. The
        // check below also sees the rank from before the purchase.
        newRanks.put(upgrade.name(), rank(upgrade) + 1);
        // A save with no slots contains no "", so a newly bought skill is not bound to anything.
        List<String> newSlots = new ArrayList<>(slots);
        // Buying a skill's first rank drops it into the first empty slot, so
        // it can actually be used.
        if (upgrade.skill != null
                && rank(upgrade) == 0
                && !newSlots.contains(upgrade.skill.name())
                && newSlots.contains(""))
            newSlots.set(newSlots.indexOf(""), upgrade.skill.name());
        // Spends exactly one point per call. The copies keep the map and list unmodifiable, like
        // START's.
        return new PlayerProgress(level, xp, points - 1, Map.copyOf(newRanks), playerClass, List.copyOf(newSlots),
                paragonLevel, paragonPoints, paragon);
    }

    /** Binds {@code skill} to slot {@code index}, taking whatever was bound there. */
    public PlayerProgress withSlot(int index, Skill skill) {
        List<String> newSlots = new ArrayList<>(slots);
        // If the skill was already bound, swap: that's what you want when
        // reordering, and it means a skill is bound to at most one slot.
        int before = newSlots.indexOf(skill.name());
        // Example: with [A, B, "", ""], binding B to slot 0 gives [B, A, "", ""]. When before ==
        // index, the next line writes the same slot again, so nothing changes.
        if (before >= 0) newSlots.set(before, newSlots.get(index));
        // index must lie within the list, or ArrayList.set throws. With a save that has no slots,
        // every index throws.
        newSlots.set(index, skill.name());
        return new PlayerProgress(level, xp, points, ranks, playerClass, List.copyOf(newSlots), paragonLevel,
                paragonPoints, paragon);
    }

    /**
     * Unlike withUpgrade, this replaces the slots with NO_SLOTS, so old saves also get four slots.
     * Paragon is left untouched.
     */
    public PlayerProgress withClass(PlayerClass newClass) {
        // Clears the ranks and slots and gives back every point.
        return new PlayerProgress(level, xp, pointsForLevel(level), Map.of(), newClass.name(), NO_SLOTS,
                paragonLevel, paragonPoints, paragon);
    }

    /** Forget every upgrade and gain back every point. Paragon is kept. */
    public PlayerProgress respec() {
        return new PlayerProgress(level, xp, pointsForLevel(level), Map.of(), playerClass, NO_SLOTS,
                paragonLevel, paragonPoints, paragon);
    }

    /** Sets the paragon level, XP and paragon points; the regular level and points are kept. */
    public PlayerProgress withParagonLevel(int newParagonLevel, int newXp, int newParagonPoints) {
        // The single xp field is overwritten here, just as in withLevel.
        return new PlayerProgress(level, newXp, points, ranks, playerClass, slots, newParagonLevel, newParagonPoints,
                paragon);
    }

    public PlayerProgress withParagon(Paragon stat, int amount) {
        Map<String, Integer> newParagon = new HashMap<>(paragon);
        // amount is added to the stat and taken from paragonPoints in one step, so their total
        // stays the same.
        newParagon.put(stat.name(), rank(stat) + amount);
        return new PlayerProgress(level, xp, points, ranks, playerClass, slots, paragonLevel, paragonPoints - amount,
                Map.copyOf(newParagon));
    }

    private static Skill skillByName(String name) {
        for (Skill skill : Skill.values())
            if (skill.name().equals(name)) return skill;
        return null;
    }

    /**
     * points is taken as given and not derived from pointsForLevel, so the caller keeps it
     * consistent with the ranks already bought.
     */
    public PlayerProgress withLevel(int newLevel, int newXp, int newPoints) {
        return new PlayerProgress(newLevel, newXp, newPoints, ranks, playerClass, slots, paragonLevel, paragonPoints,
                paragon);
    }
}
