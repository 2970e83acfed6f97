/*
 * Defines the four playable classes, each with a text color and an ordered list of seven skills,
 * and builds the translation keys for name, description and bonus from the lowercased constant
 * name. The class screen draws one panel per constant in declaration order, and ChooseClassPayload
 * sends the ordinal, so reordering the constants changes both.
 */
package com.calrebex.progress;

import com.calrebex.Text;
import com.calrebex.skill.Skill;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.MutableComponent;

/** The four classes, each with its color and signature skills. */
public enum PlayerClass {
    /**
     * Colors are 0xRRGGBB values, used for the panel, the name and the bonus text on the class
     * screen.
     */
    BARBARIAN(0xFF5544, List.of(Skill.WHIRLWIND, Skill.BATTLE_CRY, Skill.LEAP, Skill.FRENZY,
            Skill.EARTHQUAKE, Skill.RUSH, Skill.DOOM_SLAM)),
    SORCERER(0xB070FF, List.of(Skill.FROST_NOVA, Skill.CHAIN_LIGHTNING, Skill.BLINK, Skill.FIREBALL,
            Skill.METEOR, Skill.ICE_ARMOR, Skill.THUNDERSTORM)),
    RANGER(0x55DD55, List.of(Skill.MULTISHOT, Skill.ARROW_RAIN, Skill.SMOKE_BOMB, Skill.WOLVES,
            Skill.EXPLOSIVE_ARROW, Skill.BEAR_TRAP, Skill.ARROW_HURRICANE)),
    NECROMANCER(0x50C8B4, List.of(Skill.BONE_SPEAR, Skill.RAISE_SKELETONS, Skill.BONE_ARMOR,
            Skill.CURSE, Skill.BLOOD_NOVA, Skill.BONE_PRISON, Skill.ARMY_OF_THE_DEAD));

    public final int color;
    public final List<Skill> skills;

    PlayerClass(int color, List<Skill> skills) {
        this.color = color;
        this.skills = skills;
    }

    public MutableComponent displayName() {
        return Text.tr("class." + name().toLowerCase(java.util.Locale.ROOT) + ".name");
    }

    public MutableComponent description() {
        return Text.tr("class." + name().toLowerCase(java.util.Locale.ROOT) + ".desc");
    }

    public MutableComponent bonus() {
        return Text.tr("class." + name().toLowerCase(java.util.Locale.ROOT) + ".bonus");
    }

    /**
     * Matches the exact upper-case constant name, such as "RANGER"; any other spelling, including
     * "ranger", returns null.
     */
    public static PlayerClass byName(String name) {
        for (PlayerClass playerClass : values()) {
            if (playerClass.name().equals(name)) return playerClass;
        }
        return null;
    }
}
