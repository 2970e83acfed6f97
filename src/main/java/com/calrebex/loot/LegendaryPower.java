package com.calrebex.loot;

import com.calrebex.Text;
import com.calrebex.combat.PlayerHits;
import com.calrebex.progress.PlayerClass;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The special power a legendary item can carry.
 *
 * <p>Most powers belong to a class, and {@link #roll} favours the given class's own powers;
 * universal powers have no class.
 */
public enum LegendaryPower {
    // Barbarian
    MAELSTROM(PlayerClass.BARBARIAN),
    EARTHBREAKER(PlayerClass.BARBARIAN),
    // Sorcerer
    STORM_EYE(PlayerClass.SORCERER),
    FROST_TRAIL(PlayerClass.SORCERER),
    // Ranger
    ARROW_STORM(PlayerClass.RANGER),
    ENDLESS_RAIN(PlayerClass.RANGER),
    // Necromancer
    CORPSE_EXPLOSION(PlayerClass.NECROMANCER),
    CONTAGIOUS_CURSE(PlayerClass.NECROMANCER),
    // Barbarian 2
    AFTERSHOCK(PlayerClass.BARBARIAN),
    // Sorcerer 2
    METEOR_SHOWER(PlayerClass.SORCERER),
    // Ranger 2
    CLUSTER_BOMB(PlayerClass.RANGER),
    // Necromancer 2
    DEATHS_CAGE(PlayerClass.NECROMANCER),
    // Universal
    CHEAT_DEATH(null),
    SOUL_EATER(null),
    THUNDERSTRIKE(null),
    BLOODLUST(null);

    /**
     * The power is stored by constant name. Renaming a constant leaves existing items without a
     * power.
     */
    private static final String POWER_TAG = "calrebex_legendary_power";
    /** Chance that a roll is limited to the class's own powers plus the universal ones. */
    private static final double OWN_CLASS_CHANCE = 0.70;

    /** {@code null} for universal powers that work for every class. */
    public final PlayerClass playerClass;

    LegendaryPower(PlayerClass playerClass) {
        this.playerClass = playerClass;
    }

    public MutableComponent displayName() {
        return Text.tr("power." + this.name().toLowerCase(Locale.ROOT) + ".name");
    }

    public MutableComponent description() {
        return Text.tr("power." + this.name().toLowerCase(Locale.ROOT) + ".desc");
    }

    /**
     * Rolls a power for the given class. Usually one of its own class's powers or a universal
     * one; otherwise, or without a class, any power.
     */
    public static LegendaryPower roll(RandomSource random, PlayerClass forClass) {
        // This is a fixed-size view of all 16 powers. It is only read, never modified.
        List<LegendaryPower> possible = Arrays.asList(values());

        // The random double is drawn only when a class is given. A class-specific roll keeps 3 own
        // powers plus 4 universal ones, 7 in all. One own power then comes up with chance 0.7/7 +
        // 0.3/16 ≈ 11.9%.
        if (forClass != null && random.nextDouble() < OWN_CLASS_CHANCE) {
            possible = possible.stream()
                    .filter(power -> power.playerClass == null || power.playerClass == forClass)
                    .toList();
        }

        // The list is never empty, because universal powers always pass the filter.
        return possible.get(random.nextInt(possible.size()));
    }

    /** @return the power on this item, or {@code null} for a normal item */
    public static LegendaryPower of(ItemStack stack) {
        String id = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getString(POWER_TAG);
        for (LegendaryPower power : values()) {
            if (power.name().equals(id)) {
                return power;
            }
        }
        return null;
    }

    /** Whether any of the player's equipped items carries this power. */
    public static boolean has(ServerPlayer player, LegendaryPower power) {
        // This returns on the first equipped item with the power. Several copies count the same as
        // one.
        for (ItemStack stack : PlayerHits.equippedItems(player)) {
            if (of(stack) == power) {
                return true;
            }
        }
        return false;
    }

    public void markOn(ItemStack stack) {
        // This overwrites any power already on the stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(POWER_TAG, this.name()));
    }
}
