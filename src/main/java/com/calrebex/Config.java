/*
 * Declares the mod's configuration schema with NeoForge's ModConfigSpec. One shared builder, used
 * only in the static block, turns each setting into a typed value with a key, a default and an
 * allowed range. The settings are grouped into sections for loot, elites, bosses, the world boss,
 * skills, levels and monster levels. Each push opens a section and the matching pop closes it, so
 * keys are resolved by section path and the same key may repeat in different sections. Once the
 * last section is closed, the builder is built into SPEC, and the public fields are the handles
 * through which other code reads a setting's loaded value.
 */
package com.calrebex;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All the mod's settings.
 */
public final class Config {

    /**
     * Shared by every define call in the static block and used only during class initialization.
     * It must stay declared above the static block: Java runs static initializers in text order,
     * and reading it by simple name in an earlier block is a compile error.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Chance that a normal monster drops a random item. */
    public static final ModConfigSpec.DoubleValue DROP_CHANCE;
    /**
     * How much stronger item bonuses become per item level.
     */
    public static final ModConfigSpec.DoubleValue AFFIX_PER_LEVEL;
    /** Chance a boss kill drops a set item instead of its legendary one. */
    public static final ModConfigSpec.DoubleValue SET_CHANCE_BOSS;
    /** Chance an elite kill drops a set item instead of its random item. */
    public static final ModConfigSpec.DoubleValue SET_CHANCE_ELITE;
    /** Chance a boss kill drops a mythic item instead of its legendary one. */
    public static final ModConfigSpec.DoubleValue MYTHIC_CHANCE_BOSS;
    /** Per-tier chance of a mythic item when a rift is closed. */
    public static final ModConfigSpec.DoubleValue MYTHIC_CHANCE_RIFT;

    /** Chance that a monster starts as an elite. */
    public static final ModConfigSpec.DoubleValue ELITE_CHANCE;
    /** Chance that an elite gets two modifiers instead of one. */
    public static final ModConfigSpec.DoubleValue SECOND_MODIFIER_CHANCE;
    /**
     * Multiplier on a normal monster's health for elites; its range starts at 1.0, so this setting
     * can never make an elite weaker than the base. Read as "times more", a 20-health monster at
     * the default 3.0 has 60.
     */
    public static final ModConfigSpec.DoubleValue ELITE_HEALTH;
    /**
     * Damage counterpart of ELITE_HEALTH, with the same lower bound of 1.0; at the default 1.35 a
     * hit of 10 becomes 13.5.
     */
    public static final ModConfigSpec.DoubleValue ELITE_DAMAGE;
    /**
     * Each pack bound is range-checked on its own and nothing in this spec compares the two, so
     * keeping the minimum at or below the maximum is left to whoever edits the file. Setting both
     * to 0 turns packs off, per the setting's own text.
     */
    public static final ModConfigSpec.IntValue PACK_MIN_SIZE;
    /**
     * Upper end of the pack size; the default pair 2 and 4 describes a pack of two to four
     * monsters besides the elite.
     */
    public static final ModConfigSpec.IntValue PACK_MAX_SIZE;

    /** Chance that a monster starts as a boss. Set to 1.0 to test. */
    public static final ModConfigSpec.DoubleValue BOSS_CHANCE;
    /**
     * Boss health multiplier, 1.0 to 100.0, stored under the key healthMultiplier in the bosses
     * section, so it does not clash with the elite key of the same name.
     */
    public static final ModConfigSpec.DoubleValue BOSS_HEALTH;
    /**
     * Boss damage multiplier; at the default 2.0 a 10-damage hit becomes 20.
     */
    public static final ModConfigSpec.DoubleValue BOSS_DAMAGE;

    /** Minutes between world bosses. */
    public static final ModConfigSpec.IntValue WORLD_BOSS_INTERVAL;
    /** Health as a multiple of a normal boss. */
    public static final ModConfigSpec.DoubleValue WORLD_BOSS_HEALTH;
    /** Chance that each player who fought it gets a mythic item. */
    public static final ModConfigSpec.DoubleValue WORLD_BOSS_MYTHIC_CHANCE;

    /** Mana you get back each second. Max mana is 100. */
    public static final ModConfigSpec.DoubleValue MANA_REGEN;
    /** Mana cost and cooldown for each skill. */
    public static final ModConfigSpec.DoubleValue WHIRLWIND_MANA;
    /**
     * Each skill has a mana field and a cooldown field, defined in pairs in the skills section;
     * cooldowns are in seconds, from 0 to 600, which is ten minutes.
     */
    public static final ModConfigSpec.DoubleValue WHIRLWIND_COOLDOWN;
    public static final ModConfigSpec.DoubleValue FROST_NOVA_MANA;
    public static final ModConfigSpec.DoubleValue FROST_NOVA_COOLDOWN;
    public static final ModConfigSpec.DoubleValue BLINK_MANA;
    public static final ModConfigSpec.DoubleValue BLINK_COOLDOWN;
    public static final ModConfigSpec.DoubleValue CHAIN_LIGHTNING_MANA;
    public static final ModConfigSpec.DoubleValue CHAIN_LIGHTNING_COOLDOWN;
    public static final ModConfigSpec.DoubleValue BATTLE_CRY_MANA;
    public static final ModConfigSpec.DoubleValue BATTLE_CRY_COOLDOWN;
    public static final ModConfigSpec.DoubleValue LEAP_MANA;
    public static final ModConfigSpec.DoubleValue LEAP_COOLDOWN;
    public static final ModConfigSpec.DoubleValue FRENZY_MANA;
    public static final ModConfigSpec.DoubleValue FRENZY_COOLDOWN;
    public static final ModConfigSpec.DoubleValue FIREBALL_MANA;
    public static final ModConfigSpec.DoubleValue FIREBALL_COOLDOWN;
    public static final ModConfigSpec.DoubleValue MULTISHOT_MANA;
    public static final ModConfigSpec.DoubleValue MULTISHOT_COOLDOWN;
    public static final ModConfigSpec.DoubleValue ARROW_RAIN_MANA;
    public static final ModConfigSpec.DoubleValue ARROW_RAIN_COOLDOWN;
    public static final ModConfigSpec.DoubleValue SMOKE_BOMB_MANA;
    public static final ModConfigSpec.DoubleValue SMOKE_BOMB_COOLDOWN;
    public static final ModConfigSpec.DoubleValue WOLVES_MANA;
    public static final ModConfigSpec.DoubleValue WOLVES_COOLDOWN;
    public static final ModConfigSpec.DoubleValue BONE_SPEAR_MANA;
    public static final ModConfigSpec.DoubleValue BONE_SPEAR_COOLDOWN;
    public static final ModConfigSpec.DoubleValue RAISE_SKELETONS_MANA;
    public static final ModConfigSpec.DoubleValue RAISE_SKELETONS_COOLDOWN;
    public static final ModConfigSpec.DoubleValue BONE_ARMOR_MANA;
    public static final ModConfigSpec.DoubleValue BONE_ARMOR_COOLDOWN;
    public static final ModConfigSpec.DoubleValue CURSE_MANA;
    public static final ModConfigSpec.DoubleValue CURSE_COOLDOWN;
    public static final ModConfigSpec.DoubleValue EARTHQUAKE_MANA;
    public static final ModConfigSpec.DoubleValue EARTHQUAKE_COOLDOWN;
    public static final ModConfigSpec.DoubleValue RUSH_MANA;
    public static final ModConfigSpec.DoubleValue RUSH_COOLDOWN;
    public static final ModConfigSpec.DoubleValue METEOR_MANA;
    public static final ModConfigSpec.DoubleValue METEOR_COOLDOWN;
    public static final ModConfigSpec.DoubleValue ICE_ARMOR_MANA;
    public static final ModConfigSpec.DoubleValue ICE_ARMOR_COOLDOWN;
    public static final ModConfigSpec.DoubleValue EXPLOSIVE_ARROW_MANA;
    public static final ModConfigSpec.DoubleValue EXPLOSIVE_ARROW_COOLDOWN;
    public static final ModConfigSpec.DoubleValue BEAR_TRAP_MANA;
    public static final ModConfigSpec.DoubleValue BEAR_TRAP_COOLDOWN;
    public static final ModConfigSpec.DoubleValue BLOOD_NOVA_MANA;
    public static final ModConfigSpec.DoubleValue BLOOD_NOVA_COOLDOWN;
    public static final ModConfigSpec.DoubleValue BONE_PRISON_MANA;
    public static final ModConfigSpec.DoubleValue BONE_PRISON_COOLDOWN;
    public static final ModConfigSpec.DoubleValue THUNDERSTORM_MANA;
    public static final ModConfigSpec.DoubleValue THUNDERSTORM_COOLDOWN;
    public static final ModConfigSpec.DoubleValue DOOM_SLAM_MANA;
    public static final ModConfigSpec.DoubleValue DOOM_SLAM_COOLDOWN;
    public static final ModConfigSpec.DoubleValue ARROW_HURRICANE_MANA;
    public static final ModConfigSpec.DoubleValue ARROW_HURRICANE_COOLDOWN;
    public static final ModConfigSpec.DoubleValue ARMY_OF_THE_DEAD_MANA;
    public static final ModConfigSpec.DoubleValue ARMY_OF_THE_DEAD_COOLDOWN;
    /**
     * Unlike the skill costs, this is a fraction of the player's max health from 0 to 1, not an
     * amount: at 0.4 a 20-health player gets back 8.
     */
    public static final ModConfigSpec.DoubleValue HEALTH_POTION_HEAL;
    public static final ModConfigSpec.DoubleValue HEALTH_POTION_COOLDOWN;
    /**
     * An amount of mana, capped at 100 like the mana pool itself; the default 50 refills half of
     * an empty bar.
     */
    public static final ModConfigSpec.DoubleValue MANA_POTION_MANA;
    public static final ModConfigSpec.DoubleValue MANA_POTION_COOLDOWN;

    /** Multiplies all XP from monsters. 2.0 = levels up twice as fast. */
    public static final ModConfigSpec.DoubleValue XP_MULTIPLIER;

    /** Whether monsters get a level based on the nearest player's level. */
    public static final ModConfigSpec.BooleanValue MONSTER_LEVELS;
    /** How far a monster's level can be from the player's. */
    public static final ModConfigSpec.IntValue MONSTER_LEVEL_SPREAD;
    /** Extra health per level above 1. 0.08 = level 11 gets 80% more health. */
    public static final ModConfigSpec.DoubleValue HEALTH_PER_LEVEL;
    /** Extra damage per level above 1. */
    public static final ModConfigSpec.DoubleValue DAMAGE_PER_LEVEL;

    /**
     * The finished schema holding every value defined in the static block. It is assigned only at
     * the very end of that block, after every section is closed, so all settings above are part of
     * it.
     */
    public static final ModConfigSpec SPEC;

    static {
        // push opens a named section, and every key defined until the matching pop lives under it;
        // this is how the file groups settings into tables. Every push in this block is paired
        // with a pop before the next section starts.
        BUILDER.push("loot");
        // defineInRange takes key, default, minimum and maximum, and the spec treats a stored
        // value outside that range as invalid. All the probabilities here use the range 0.0 to
        // 1.0.
        DROP_CHANCE = BUILDER
                .comment("Chance that a normal monster drops an item (0.25 = 25%)")
                .defineInRange("dropChance", 0.25, 0.0, 1.0);
        // Going by the setting's text, the growth is linear in item level: 1 + 0.05 × (21 − 1) =
        // 2.0 at level 21. Health grows at half that rate, which gives 1 + 0.025 × 20 = 1.5 at the
        // same level.
        AFFIX_PER_LEVEL = BUILDER
                .comment("How much stronger bonuses get per item level (0.05 = +5%, so level 21 is twice as strong).",
                        "This counts for damage, armor and toughness. Health grows half as fast. Percent bonuses like speed,",
                        "attack speed, life steal and thorns only grow a little: up to 50% more at level 100")
                .defineInRange("affixScalingPerLevel", 0.05, 0.0, 1.0);
        // Replaces the boss's legendary drop rather than adding a second one; at 0.3 that is about
        // three boss kills in ten.
        SET_CHANCE_BOSS = BUILDER
                .comment("Chance that a boss's legendary item is a set item instead (0.3 = 30%)")
                .defineInRange("setChanceBoss", 0.3, 0.0, 1.0);
        // At 0.02 about one elite kill in 50 gives a set item instead of its usual random item.
        SET_CHANCE_ELITE = BUILDER
                .comment("Chance that an elite drops a set item instead of its normal item (0.02 = 2%)")
                .defineInRange("setChanceElite", 0.02, 0.0, 1.0);
        // At 0.03 about one boss kill in 33 yields a mythic item in place of its legendary one.
        MYTHIC_CHANCE_BOSS = BUILDER
                .comment("Chance that a boss drops a mythic item instead of its legendary one (0.03 = 3%)")
                .defineInRange("mythicChanceBoss", 0.03, 0.0, 1.0);
        // Scaled by rift tier as the text describes, so tier 10 gives 0.01 × 10 = 0.10. With the
        // allowed maximum of 1.0 per tier, the product already reaches 1 at tier 1.
        MYTHIC_CHANCE_RIFT = BUILDER
                .comment("Chance per rift tier for a mythic item when a rift is closed (0.01 = 1%, so rift X gives 10%)")
                .defineInRange("mythicChancePerRiftTier", 0.01, 0.0, 1.0);
        // Closes loot; without it the elite keys below would be nested inside the loot section.
        BUILDER.pop();

        BUILDER.push("elites");
        // At 0.05 about one monster in 20 spawns as an elite.
        ELITE_CHANCE = BUILDER
                .comment("Chance that a monster spawns as an elite (0.05 = 5%)")
                .defineInRange("eliteChance", 0.05, 0.0, 1.0);
        // Only applies to monsters already chosen as elites, so at the defaults the overall rate
        // of two-modifier elites is 0.05 × 0.3 = 0.015.
        SECOND_MODIFIER_CHANCE = BUILDER
                .comment("Chance that an elite gets two modifiers instead of one")
                .defineInRange("secondModifierChance", 0.3, 0.0, 1.0);
        ELITE_HEALTH = BUILDER
                .comment("How many times more health an elite has than a normal monster")
                .defineInRange("healthMultiplier", 3.0, 1.0, 100.0);
        ELITE_DAMAGE = BUILDER
                .comment("How many times more damage an elite does than a normal monster")
                .defineInRange("damageMultiplier", 1.35, 1.0, 100.0);
        PACK_MIN_SIZE = BUILDER
                .comment("The fewest monsters that come with an elite out in the world. Set both to 0 for no packs")
                .defineInRange("packMinSize", 2, 0, 10);
        PACK_MAX_SIZE = BUILDER
                .comment("The most monsters that come with an elite out in the world")
                .defineInRange("packMaxSize", 4, 0, 10);
        BUILDER.pop();

        // Bosses reuse the key names healthMultiplier and damageMultiplier from the elites
        // section. The section path keeps them apart, so renaming a section changes where both
        // keys live in the file.
        BUILDER.push("bosses");
        // At 0.005 one monster in 200 becomes a boss; 1.0 makes every monster a boss, which the
        // setting's text offers for testing.
        BOSS_CHANCE = BUILDER
                .comment("Chance that a monster spawns as a boss (0.005 = 0.5%). Set to 1 to test")
                .defineInRange("bossChance", 0.005, 0.0, 1.0);
        // Default 4.0, with the same 1.0 to 100.0 range as the elite multiplier.
        BOSS_HEALTH = BUILDER
                .comment("How many times more health a boss has than a normal monster")
                .defineInRange("healthMultiplier", 4.0, 1.0, 100.0);
        BOSS_DAMAGE = BUILDER
                .comment("How many times more damage a boss does than a normal monster")
                .defineInRange("damageMultiplier", 2.0, 1.0, 100.0);
        BUILDER.pop();

        // The world boss section reuses the key healthMultiplier once more, this time relative to
        // a normal boss.
        BUILDER.push("worldBoss");
        // Whole minutes, from 6 to 1440 (one day). The lowest allowed value, 6, stays above the
        // 5-minute warning that the setting's text mentions.
        WORLD_BOSS_INTERVAL = BUILDER
                .comment("Minutes between world bosses. Players are told 5 minutes before it wakes up")
                .defineInRange("intervalMinutes", 40, 6, 1440);
        // Stacks on the boss multiplier as its text describes: at the defaults that is 4.0 × 8.0 =
        // 32 times a normal monster's health. Its ceiling is 1000 rather than the 100 used
        // elsewhere.
        WORLD_BOSS_HEALTH = BUILDER
                .comment("How many times more health a world boss has than a normal boss")
                .defineInRange("healthMultiplier", 8.0, 1.0, 1000.0);
        // Rolled per participating player, per the text. If each roll is independent, three
        // players at 0.15 have a 1 − 0.85³ ≈ 0.39 chance that at least one of them gets a mythic
        // item.
        WORLD_BOSS_MYTHIC_CHANCE = BUILDER
                .comment("Chance that each player who took part gets a mythic item (0.15 = 15%)")
                .defineInRange("mythicChance", 0.15, 0.0, 1.0);
        BUILDER.pop();

        // Mana costs use the range 0 to 100, which matches the stated max mana, so a cost of 100
        // needs a full bar.
        BUILDER.push("skills");
        // At 5 per second an empty 100-point bar refills in 20 seconds.
        MANA_REGEN = BUILDER
                .comment("How much mana you get back per second (max is 100)")
                .defineInRange("manaRegenPerSecond", 5.0, 0.0, 100.0);
        // These one-line defines use the same key, default, minimum, maximum order as above. Each
        // key is the camel-case form of the skill name, and every key must stay unique within this
        // section.
        WHIRLWIND_MANA = BUILDER.comment("Whirlwind: mana cost").defineInRange("whirlwindMana", 30.0, 0.0, 100.0);
        WHIRLWIND_COOLDOWN = BUILDER.comment("Whirlwind: cooldown in seconds").defineInRange("whirlwindCooldown", 2.0, 0.0, 600.0);
        FROST_NOVA_MANA = BUILDER.comment("Frost Nova: mana cost").defineInRange("frostNovaMana", 40.0, 0.0, 100.0);
        FROST_NOVA_COOLDOWN = BUILDER.comment("Frost Nova: cooldown in seconds").defineInRange("frostNovaCooldown", 8.0, 0.0, 600.0);
        BLINK_MANA = BUILDER.comment("Blink: mana cost").defineInRange("blinkMana", 20.0, 0.0, 100.0);
        BLINK_COOLDOWN = BUILDER.comment("Blink: cooldown in seconds").defineInRange("blinkCooldown", 3.0, 0.0, 600.0);
        CHAIN_LIGHTNING_MANA = BUILDER.comment("Chain Lightning: mana cost").defineInRange("chainLightningMana", 35.0, 0.0, 100.0);
        CHAIN_LIGHTNING_COOLDOWN = BUILDER.comment("Chain Lightning: cooldown in seconds").defineInRange("chainLightningCooldown", 4.0, 0.0, 600.0);
        BATTLE_CRY_MANA = BUILDER.comment("Battle Cry: mana cost").defineInRange("battleCryMana", 50.0, 0.0, 100.0);
        BATTLE_CRY_COOLDOWN = BUILDER.comment("Battle Cry: cooldown in seconds").defineInRange("battleCryCooldown", 20.0, 0.0, 600.0);
        LEAP_MANA = BUILDER.comment("Leap (barbarian): mana cost").defineInRange("leapMana", 25.0, 0.0, 100.0);
        LEAP_COOLDOWN = BUILDER.comment("Leap (barbarian): cooldown in seconds").defineInRange("leapCooldown", 6.0, 0.0, 600.0);
        FRENZY_MANA = BUILDER.comment("Frenzy (barbarian): mana cost").defineInRange("frenzyMana", 40.0, 0.0, 100.0);
        FRENZY_COOLDOWN = BUILDER.comment("Frenzy (barbarian): cooldown in seconds").defineInRange("frenzyCooldown", 15.0, 0.0, 600.0);
        FIREBALL_MANA = BUILDER.comment("Fireball (sorcerer): mana cost").defineInRange("fireballMana", 30.0, 0.0, 100.0);
        FIREBALL_COOLDOWN = BUILDER.comment("Fireball (sorcerer): cooldown in seconds").defineInRange("fireballCooldown", 3.0, 0.0, 600.0);
        MULTISHOT_MANA = BUILDER.comment("Multishot (ranger): mana cost").defineInRange("multishotMana", 25.0, 0.0, 100.0);
        MULTISHOT_COOLDOWN = BUILDER.comment("Multishot (ranger): cooldown in seconds").defineInRange("multishotCooldown", 3.0, 0.0, 600.0);
        ARROW_RAIN_MANA = BUILDER.comment("Arrow Rain (ranger): mana cost").defineInRange("arrowRainMana", 45.0, 0.0, 100.0);
        ARROW_RAIN_COOLDOWN = BUILDER.comment("Arrow Rain (ranger): cooldown in seconds").defineInRange("arrowRainCooldown", 10.0, 0.0, 600.0);
        SMOKE_BOMB_MANA = BUILDER.comment("Smoke Bomb (ranger): mana cost").defineInRange("smokeBombMana", 30.0, 0.0, 100.0);
        SMOKE_BOMB_COOLDOWN = BUILDER.comment("Smoke Bomb (ranger): cooldown in seconds").defineInRange("smokeBombCooldown", 15.0, 0.0, 600.0);
        WOLVES_MANA = BUILDER.comment("Wolf Pack (ranger): mana cost").defineInRange("wolvesMana", 60.0, 0.0, 100.0);
        WOLVES_COOLDOWN = BUILDER.comment("Wolf Pack (ranger): cooldown in seconds").defineInRange("wolvesCooldown", 30.0, 0.0, 600.0);
        BONE_SPEAR_MANA = BUILDER.comment("Bone Spear (necromancer): mana cost").defineInRange("boneSpearMana", 20.0, 0.0, 100.0);
        // The only fractional cooldown default, 1.5 seconds, which is allowed because cooldowns
        // are doubles.
        BONE_SPEAR_COOLDOWN = BUILDER.comment("Bone Spear (necromancer): cooldown in seconds").defineInRange("boneSpearCooldown", 1.5, 0.0, 600.0);
        RAISE_SKELETONS_MANA = BUILDER.comment("Raise Skeletons (necromancer): mana cost").defineInRange("raiseSkeletonsMana", 50.0, 0.0, 100.0);
        RAISE_SKELETONS_COOLDOWN = BUILDER.comment("Raise Skeletons (necromancer): cooldown in seconds").defineInRange("raiseSkeletonsCooldown", 8.0, 0.0, 600.0);
        BONE_ARMOR_MANA = BUILDER.comment("Bone Armor (necromancer): mana cost").defineInRange("boneArmorMana", 35.0, 0.0, 100.0);
        BONE_ARMOR_COOLDOWN = BUILDER.comment("Bone Armor (necromancer): cooldown in seconds").defineInRange("boneArmorCooldown", 18.0, 0.0, 600.0);
        CURSE_MANA = BUILDER.comment("Curse (necromancer): mana cost").defineInRange("curseMana", 30.0, 0.0, 100.0);
        CURSE_COOLDOWN = BUILDER.comment("Curse (necromancer): cooldown in seconds").defineInRange("curseCooldown", 12.0, 0.0, 600.0);
        EARTHQUAKE_MANA = BUILDER.comment("Earthquake (barbarian): mana cost").defineInRange("earthquakeMana", 45.0, 0.0, 100.0);
        EARTHQUAKE_COOLDOWN = BUILDER.comment("Earthquake (barbarian): cooldown in seconds").defineInRange("earthquakeCooldown", 12.0, 0.0, 600.0);
        RUSH_MANA = BUILDER.comment("Rush (barbarian): mana cost").defineInRange("rushMana", 25.0, 0.0, 100.0);
        RUSH_COOLDOWN = BUILDER.comment("Rush (barbarian): cooldown in seconds").defineInRange("rushCooldown", 5.0, 0.0, 600.0);
        METEOR_MANA = BUILDER.comment("Meteor (sorcerer): mana cost").defineInRange("meteorMana", 50.0, 0.0, 100.0);
        METEOR_COOLDOWN = BUILDER.comment("Meteor (sorcerer): cooldown in seconds").defineInRange("meteorCooldown", 8.0, 0.0, 600.0);
        ICE_ARMOR_MANA = BUILDER.comment("Ice Armor (sorcerer): mana cost").defineInRange("iceArmorMana", 35.0, 0.0, 100.0);
        ICE_ARMOR_COOLDOWN = BUILDER.comment("Ice Armor (sorcerer): cooldown in seconds").defineInRange("iceArmorCooldown", 20.0, 0.0, 600.0);
        EXPLOSIVE_ARROW_MANA = BUILDER.comment("Explosive Arrow (ranger): mana cost").defineInRange("explosiveArrowMana", 25.0, 0.0, 100.0);
        EXPLOSIVE_ARROW_COOLDOWN = BUILDER.comment("Explosive Arrow (ranger): cooldown in seconds").defineInRange("explosiveArrowCooldown", 4.0, 0.0, 600.0);
        BEAR_TRAP_MANA = BUILDER.comment("Bear Trap (ranger): mana cost").defineInRange("bearTrapMana", 30.0, 0.0, 100.0);
        BEAR_TRAP_COOLDOWN = BUILDER.comment("Bear Trap (ranger): cooldown in seconds").defineInRange("bearTrapCooldown", 8.0, 0.0, 600.0);
        BLOOD_NOVA_MANA = BUILDER.comment("Blood Nova (necromancer): mana cost").defineInRange("bloodNovaMana", 35.0, 0.0, 100.0);
        BLOOD_NOVA_COOLDOWN = BUILDER.comment("Blood Nova (necromancer): cooldown in seconds").defineInRange("bloodNovaCooldown", 6.0, 0.0, 600.0);
        BONE_PRISON_MANA = BUILDER.comment("Bone Prison (necromancer): mana cost").defineInRange("bonePrisonMana", 40.0, 0.0, 100.0);
        BONE_PRISON_COOLDOWN = BUILDER.comment("Bone Prison (necromancer): cooldown in seconds").defineInRange("bonePrisonCooldown", 14.0, 0.0, 600.0);
        THUNDERSTORM_MANA = BUILDER.comment("Thunderstorm (sorcerer): mana cost").defineInRange("thunderstormMana", 60.0, 0.0, 100.0);
        THUNDERSTORM_COOLDOWN = BUILDER.comment("Thunderstorm (sorcerer): cooldown in seconds").defineInRange("thunderstormCooldown", 16.0, 0.0, 600.0);
        DOOM_SLAM_MANA = BUILDER.comment("Doom Slam (barbarian): mana cost").defineInRange("doomSlamMana", 60.0, 0.0, 100.0);
        DOOM_SLAM_COOLDOWN = BUILDER.comment("Doom Slam (barbarian): cooldown in seconds").defineInRange("doomSlamCooldown", 16.0, 0.0, 600.0);
        ARROW_HURRICANE_MANA = BUILDER.comment("Arrow Hurricane (ranger): mana cost").defineInRange("arrowHurricaneMana", 60.0, 0.0, 100.0);
        ARROW_HURRICANE_COOLDOWN = BUILDER.comment("Arrow Hurricane (ranger): cooldown in seconds").defineInRange("arrowHurricaneCooldown", 18.0, 0.0, 600.0);
        ARMY_OF_THE_DEAD_MANA = BUILDER.comment("Army of the Dead (necromancer): mana cost").defineInRange("armyOfTheDeadMana", 60.0, 0.0, 100.0);
        ARMY_OF_THE_DEAD_COOLDOWN = BUILDER.comment("Army of the Dead (necromancer): cooldown in seconds").defineInRange("armyOfTheDeadCooldown", 16.0, 0.0, 600.0);
        HEALTH_POTION_HEAL = BUILDER
                .comment("Health Potion: how much of your max health it gives back (0.4 = 40%)")
                .defineInRange("healthPotionHeal", 0.4, 0.0, 1.0);
        HEALTH_POTION_COOLDOWN = BUILDER.comment("Health Potion: cooldown in seconds").defineInRange("healthPotionCooldown", 20.0, 0.0, 600.0);
        MANA_POTION_MANA = BUILDER.comment("Mana Potion: how much mana it gives (max is 100)").defineInRange("manaPotionMana", 50.0, 0.0, 100.0);
        MANA_POTION_COOLDOWN = BUILDER.comment("Mana Potion: cooldown in seconds").defineInRange("manaPotionCooldown", 20.0, 0.0, 600.0);
        BUILDER.pop();

        // This section holds only the XP multiplier.
        BUILDER.push("levels");
        // The lower bound of 0 is allowed, which multiplies monster XP to nothing; 2.0 doubles it.
        XP_MULTIPLIER = BUILDER
                .comment("Multiplies all XP from monsters by this number. 2 = levels up twice as fast")
                .defineInRange("xpMultiplier", 1.0, 0.0, 100.0);
        BUILDER.pop();

        // Settings for scaling monsters to the level of the nearest player.
        BUILDER.push("monsterLevels");
        // A plain boolean made with define, so it has a default but no range.
        MONSTER_LEVELS = BUILDER
                .comment("Whether monsters get a level based on the nearest player's level")
                .define("enabled", true);
        // At the default 1, a monster near a level-10 player falls between 9 and 11; 0 pins it to
        // the player's level.
        MONSTER_LEVEL_SPREAD = BUILDER
                .comment("How many levels a monster can be above or below the player")
                .defineInRange("levelSpread", 1, 0, 10);
        // Linear above level 1: 1 + 0.08 × (11 − 1) = 1.8, which is the 80% in the text. The
        // ceiling of 10.0 limits the bonus per level, not the total.
        HEALTH_PER_LEVEL = BUILDER
                .comment("Extra health per level above 1 (0.08 = +8%, so level 11 has 80% more health)")
                .defineInRange("healthPerLevel", 0.08, 0.0, 10.0);
        // Same formula for damage: at 0.07 a level-11 monster deals 1 + 0.07 × 10 = 1.7 times its
        // base damage.
        DAMAGE_PER_LEVEL = BUILDER
                .comment("Extra damage per level above 1 (0.07 = +7%)")
                .defineInRange("damagePerLevel", 0.07, 0.0, 10.0);
        // The last pop, so every section is closed before the build below.
        BUILDER.pop();

        // build turns everything the builder has defined into SPEC; a define placed after this
        // line would not be part of it.
        SPEC = BUILDER.build();
    }

    /**
     * Private constructor: the class holds only static handles and is never instantiated.
     */
    private Config() {}
}
