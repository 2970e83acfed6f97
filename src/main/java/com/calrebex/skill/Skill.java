/*
 * Lists every castable skill and the two potions, each bound to config entries for mana cost and
 * cooldown in seconds. The config values are read on each call, not cached in the enum. byId
 * indexes values() by position, so an id stands for declaration order, and reordering or inserting
 * constants changes which skill an id selects.
 */
package com.calrebex.skill;

import com.calrebex.Config;
import com.calrebex.Text;

import java.util.Locale;

import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.common.ModConfigSpec;

public enum Skill {
    WHIRLWIND(Config.WHIRLWIND_MANA, Config.WHIRLWIND_COOLDOWN),
    FROST_NOVA(Config.FROST_NOVA_MANA, Config.FROST_NOVA_COOLDOWN),
    BLINK(Config.BLINK_MANA, Config.BLINK_COOLDOWN),
    CHAIN_LIGHTNING(Config.CHAIN_LIGHTNING_MANA, Config.CHAIN_LIGHTNING_COOLDOWN),
    BATTLE_CRY(Config.BATTLE_CRY_MANA, Config.BATTLE_CRY_COOLDOWN),
    LEAP(Config.LEAP_MANA, Config.LEAP_COOLDOWN),
    FRENZY(Config.FRENZY_MANA, Config.FRENZY_COOLDOWN),
    FIREBALL(Config.FIREBALL_MANA, Config.FIREBALL_COOLDOWN),
    MULTISHOT(Config.MULTISHOT_MANA, Config.MULTISHOT_COOLDOWN),
    ARROW_RAIN(Config.ARROW_RAIN_MANA, Config.ARROW_RAIN_COOLDOWN),
    SMOKE_BOMB(Config.SMOKE_BOMB_MANA, Config.SMOKE_BOMB_COOLDOWN),
    WOLVES(Config.WOLVES_MANA, Config.WOLVES_COOLDOWN),
    BONE_SPEAR(Config.BONE_SPEAR_MANA, Config.BONE_SPEAR_COOLDOWN),
    RAISE_SKELETONS(Config.RAISE_SKELETONS_MANA, Config.RAISE_SKELETONS_COOLDOWN),
    BONE_ARMOR(Config.BONE_ARMOR_MANA, Config.BONE_ARMOR_COOLDOWN),
    CURSE(Config.CURSE_MANA, Config.CURSE_COOLDOWN),
    EARTHQUAKE(Config.EARTHQUAKE_MANA, Config.EARTHQUAKE_COOLDOWN),
    RUSH(Config.RUSH_MANA, Config.RUSH_COOLDOWN),
    METEOR(Config.METEOR_MANA, Config.METEOR_COOLDOWN),
    ICE_ARMOR(Config.ICE_ARMOR_MANA, Config.ICE_ARMOR_COOLDOWN),
    EXPLOSIVE_ARROW(Config.EXPLOSIVE_ARROW_MANA, Config.EXPLOSIVE_ARROW_COOLDOWN),
    BEAR_TRAP(Config.BEAR_TRAP_MANA, Config.BEAR_TRAP_COOLDOWN),
    BLOOD_NOVA(Config.BLOOD_NOVA_MANA, Config.BLOOD_NOVA_COOLDOWN),
    BONE_PRISON(Config.BONE_PRISON_MANA, Config.BONE_PRISON_COOLDOWN),
    THUNDERSTORM(Config.THUNDERSTORM_MANA, Config.THUNDERSTORM_COOLDOWN),
    DOOM_SLAM(Config.DOOM_SLAM_MANA, Config.DOOM_SLAM_COOLDOWN),
    ARROW_HURRICANE(Config.ARROW_HURRICANE_MANA, Config.ARROW_HURRICANE_COOLDOWN),
    ARMY_OF_THE_DEAD(Config.ARMY_OF_THE_DEAD_MANA, Config.ARMY_OF_THE_DEAD_COOLDOWN),
    // Poppar — ingen manakostnad, eget cooldown.
    HEALTH_POTION(null, Config.HEALTH_POTION_COOLDOWN),
    MANA_POTION(null, Config.MANA_POTION_COOLDOWN);

    // null = poppe
    private final ModConfigSpec.DoubleValue manaCost;
    /**
     * Every constant passes a config entry here, so only manaCost is ever null.
     */
    private final ModConfigSpec.DoubleValue cooldownSeconds;

    Skill(ModConfigSpec.DoubleValue manaCost, ModConfigSpec.DoubleValue cooldownSeconds) {
        this.manaCost = manaCost;
        this.cooldownSeconds = cooldownSeconds;
    }

    // Slår upp en översättningsnyckel i stället för att visa enum-namnet.
    public MutableComponent displayName() {
        // Example: FROST_NOVA becomes "skill.frost_nova". Locale.ROOT keeps the lowercasing the
        // same on every system locale.
        return Text.tr("skill." + name().toLowerCase(Locale.ROOT));
    }

    public boolean isPotion() {
        return manaCost == null;
    }

    public float manaCost() {
        // Potions report a cost of 0.
        return manaCost != null ? manaCost.get().floatValue() : 0;
    }

    public int cooldown() {
        // Seconds become ticks at 20 a second, rounded. For example, 1.5 s gives 30 and 0.33 s
        // gives 7.
        return (int) Math.round(cooldownSeconds.get() * 20);
    }

    public static Skill byId(int id) {
        Skill[] values = values();
        // Any out-of-range id, including a negative one, falls back to WHIRLWIND instead of
        // throwing.
        return id >= 0 && id < values.length ? values[id] : WHIRLWIND;
    }
}
