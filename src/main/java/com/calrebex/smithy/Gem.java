package com.calrebex.smithy;

import com.calrebex.Text;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Socketable gems. What a gem grants scales with its tier.
 */
public enum Gem {
    /** Attack damage. */
    RUBY(0xE0284A, Attributes.ATTACK_DAMAGE, 2, 1),
    /** Max health. */
    EMERALD(0x2EC45A, Attributes.MAX_HEALTH, 4, 2),
    /** Armor. */
    TOPAZ(0xF2B92A, Attributes.ARMOR, 2, 1),
    /** Mana regeneration; no attribute. */
    SAPPHIRE(0x3A6BEF, null, 20, 1);

    /**
     * MULTIPLIERS has one entry per tier, so its length must equal MAX_TIER.
     */
    public static final int MAX_TIER = 5;

    /** What a gem grows by, tier by tier: 1, 1.5, 2, 3, 4. */
    private static final double[] MULTIPLIERS = {1, 1.5, 2, 3, 4};

    public final int color;
    final Holder<Attribute> attribute;
    private final double baseAmount;
    private final int shownDivisor;

    /**
     * A null attribute means the gem grants no attribute. Gems.refresh sums those amounts into
     * mana regen instead.
     */
    Gem(int color, Holder<Attribute> attribute, double baseAmount, int shownDivisor) {
        this.color = color;
        this.attribute = attribute;
        this.baseAmount = baseAmount;
        this.shownDivisor = shownDivisor;
    }

    public MutableComponent displayName() {
        return Text.tr("gem." + name().toLowerCase(Locale.ROOT));
    }

    /** The granted amount at the given tier, rounded to a whole number. */
    double amount(int tier) {
        // The tier is clamped to 1..MAX_TIER, so the index stays within 0..4. EMERALD at tier 2
        // gives round(4 * 1.5) = 6.
        return Math.round(baseAmount * MULTIPLIERS[clamp(tier) - 1]);
    }

    public MutableComponent bonus(int tier) {
        String key = "gem." + name().toLowerCase(Locale.ROOT) + ".bonus";
        // The tooltip shows the amount divided by shownDivisor: EMERALD at tier 1 grants 4 and
        // shows 2.
        return Text.tr(key, Text.number(amount(tier) / shownDivisor));
    }

    /** The gem's name with its tier. */
    public MutableComponent name(int tier) {
        return Text.tr("gem.tier." + clamp(tier),
                Text.tr("gem." + name().toLowerCase(Locale.ROOT) + ".in_name"));
    }

    /** Gem amounts are always added flat. */
    AttributeModifier.Operation operation() {
        return AttributeModifier.Operation.ADD_VALUE;
    }

    static int clamp(int tier) {
        return Math.max(1, Math.min(MAX_TIER, tier));
    }

    public static Gem of(ItemStack stack) {
        for (Gem gem : values()) {
            // Returns null for a stack that is not a gem item.
            if (stack.is(Smithy.GEMS.get(gem).get())) {
                return gem;
            }
        }
        return null;
    }

    public static Gem byName(String name) {
        for (Gem gem : values()) {
            // Matches the exact constant name, as Gems writes it. Returns null for an unknown
            // name.
            if (gem.name().equals(name)) {
                return gem;
            }
        }
        return null;
    }
}
