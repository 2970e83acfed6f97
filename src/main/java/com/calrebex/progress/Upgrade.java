/*
 * Lists every point a player can spend: each of the four classes has ten entries across rows 0 to
 * 3 (three each in rows 0 to 2 and one in row 3), each either tied to a Skill or a passive with no
 * skill, while the three shared stats carry no class. maxRank is derived from those two fields,
 * and utility and cooldownScale split one rank into two effects: the first ten ranks count as
 * utility, and ranks above ten shorten the cooldown. byId and forSkill map network ordinals and
 * skills back to constants.
 */
package com.calrebex.progress;

import com.calrebex.Text;
import com.calrebex.skill.Skill;

import java.util.Locale;

import net.minecraft.network.chat.MutableComponent;

public enum Upgrade {
    // Barbarian
    WHIRLWIND(Skill.WHIRLWIND, PlayerClass.BARBARIAN, 0),
    LEAP(Skill.LEAP, PlayerClass.BARBARIAN, 0),
    UNYIELDING(null, PlayerClass.BARBARIAN, 0),
    BATTLE_CRY(Skill.BATTLE_CRY, PlayerClass.BARBARIAN, 1),
    FRENZY(Skill.FRENZY, PlayerClass.BARBARIAN, 1),
    BLOODTHIRSTY(null, PlayerClass.BARBARIAN, 1),
    EARTHQUAKE(Skill.EARTHQUAKE, PlayerClass.BARBARIAN, 2),
    RUSH(Skill.RUSH, PlayerClass.BARBARIAN, 2),
    RELENTLESS(null, PlayerClass.BARBARIAN, 2),
    DOOM_SLAM(Skill.DOOM_SLAM, PlayerClass.BARBARIAN, 3),

    // Sorcerer
    FROST_NOVA(Skill.FROST_NOVA, PlayerClass.SORCERER, 0),
    FIREBALL(Skill.FIREBALL, PlayerClass.SORCERER, 0),
    GLASS_CANNON(null, PlayerClass.SORCERER, 0),
    CHAIN_LIGHTNING(Skill.CHAIN_LIGHTNING, PlayerClass.SORCERER, 1),
    BLINK(Skill.BLINK, PlayerClass.SORCERER, 1),
    ARCANE_FLOW(null, PlayerClass.SORCERER, 1),
    METEOR(Skill.METEOR, PlayerClass.SORCERER, 2),
    ICE_ARMOR(Skill.ICE_ARMOR, PlayerClass.SORCERER, 2),
    TIME_WARP(null, PlayerClass.SORCERER, 2),
    THUNDERSTORM(Skill.THUNDERSTORM, PlayerClass.SORCERER, 3),

    // Ranger
    MULTISHOT(Skill.MULTISHOT, PlayerClass.RANGER, 0),
    SMOKE_BOMB(Skill.SMOKE_BOMB, PlayerClass.RANGER, 0),
    MARKSMAN(null, PlayerClass.RANGER, 0),
    ARROW_RAIN(Skill.ARROW_RAIN, PlayerClass.RANGER, 1),
    WOLVES(Skill.WOLVES, PlayerClass.RANGER, 1),
    AGILE(null, PlayerClass.RANGER, 1),
    EXPLOSIVE_ARROW(Skill.EXPLOSIVE_ARROW, PlayerClass.RANGER, 2),
    BEAR_TRAP(Skill.BEAR_TRAP, PlayerClass.RANGER, 2),
    PACK_LEADER(null, PlayerClass.RANGER, 2),
    ARROW_HURRICANE(Skill.ARROW_HURRICANE, PlayerClass.RANGER, 3),

    // Necromancer
    BONE_SPEAR(Skill.BONE_SPEAR, PlayerClass.NECROMANCER, 0),
    BONE_ARMOR(Skill.BONE_ARMOR, PlayerClass.NECROMANCER, 0),
    GRAVE_CHILL(null, PlayerClass.NECROMANCER, 0),
    RAISE_SKELETONS(Skill.RAISE_SKELETONS, PlayerClass.NECROMANCER, 1),
    CURSE(Skill.CURSE, PlayerClass.NECROMANCER, 1),
    DEATH_LORD(null, PlayerClass.NECROMANCER, 1),
    BLOOD_NOVA(Skill.BLOOD_NOVA, PlayerClass.NECROMANCER, 2),
    BONE_PRISON(Skill.BONE_PRISON, PlayerClass.NECROMANCER, 2),
    SOUL_HARVEST(null, PlayerClass.NECROMANCER, 2),
    ARMY_OF_THE_DEAD(Skill.ARMY_OF_THE_DEAD, PlayerClass.NECROMANCER, 3),

    // Shared stats, open to every class.
    VITALITY(null, null, 0),
    SPIRIT(null, null, 0),
    STRENGTH(null, null, 0);

    /** Max rank of a class skill. */
    private static final int SKILL_MAX_RANK = 20;
    /**
     * Max rank of a class passive, an entry with a class but no skill.
     */
    private static final int PASSIVE_MAX_RANK = 10;
    /** Max rank of a shared stat. */
    private static final int SHARED_MAX_RANK = 10;

    /** Ranks beyond this no longer count toward {@link #utility(int)}. */
    public static final int UTILITY_MAX_RANK = 10;
    /** Fraction shaved off the cooldown for every rank above {@link #UTILITY_MAX_RANK}. */
    public static final float COOLDOWN_PER_RANK = 0.02F;

    /** The skill this upgrade improves, or {@code null} for passives and shared stats. */
    public final Skill skill;
    /**
     * Null marks a shared stat, which SkillTree.canRaise opens to any class regardless of row.
     */
    public final PlayerClass playerClass;
    /**
     * Tree row from 0 to 3, opened by SkillTree once enough points are spent in this class.
     */
    public final int row;

    Upgrade(Skill skill, PlayerClass playerClass, int row) {
        this.skill = skill;
        this.playerClass = playerClass;
        this.row = row;
    }

    public MutableComponent displayName() {
        // BATTLE_CRY gives the key "upgrade.battle_cry.name"; Locale.ROOT keeps the lowercasing
        // the same whatever the system locale.
        return Text.tr("upgrade." + name().toLowerCase(Locale.ROOT) + ".name");
    }

    public MutableComponent description() {
        return Text.tr("upgrade." + name().toLowerCase(Locale.ROOT) + ".desc");
    }

    public boolean isPassive() {
        // Shared stats also have a null skill, so the class check is what separates them from
        // passives.
        return this.skill == null && this.playerClass != null;
    }

    public int maxRank() {
        // FROST_NOVA gives 20, ARCANE_FLOW gives 10, VITALITY gives 10.
        return this.isPassive() ? PASSIVE_MAX_RANK : this.playerClass == null ? SHARED_MAX_RANK : SKILL_MAX_RANK;
    }

    /** The rank, capped at {@link #UTILITY_MAX_RANK}. */
    public static int utility(int rank) {
        // Rank 14 gives 10; rank 6 stays 6.
        return Math.min(rank, UTILITY_MAX_RANK);
    }

    /** Cooldown multiplier: each rank above {@link #UTILITY_MAX_RANK} shaves off {@link #COOLDOWN_PER_RANK}. */
    public static float cooldownScale(int rank) {
        // Rank 15 gives 1 - 0.02 * 5 = 0.9, and a skill at its max of 20 reaches 0.8; ranks up to
        // 10 give 1.0.
        return 1.0F - COOLDOWN_PER_RANK * Math.max(0, rank - UTILITY_MAX_RANK);
    }

    public static Upgrade forSkill(Skill skill) {
        for (Upgrade upgrade : values()) {
            // Each listed Skill appears in only one constant, so the first match is the only one;
            // a skill with no entry returns null.
            if (upgrade.skill == skill) {
                return upgrade;
            }
        }

        return null;
    }

    /** Network helper: out-of-range ids fall back to {@link #WHIRLWIND}. */
    public static Upgrade byId(int id) {
        Upgrade[] values = values();
        // Ids are ordinals, so reordering or inserting constants changes what each id means on
        // both sides of the connection.
        return id >= 0 && id < values.length ? values[id] : WHIRLWIND;
    }
}
