package com.calrebex.rift;

import com.calrebex.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** A modifier a Rift Stone can roll, making its rift harder and its rewards larger. */
public enum RiftAffix {
    /**
     * Affixes are saved on stones by constant name, so renaming a constant drops it from existing
     * stones; reordering is harmless. The lowercased name also forms the translation keys.
     */
    EXPLOSIVE, ARMORED, FURIOUS, SWIFT, CURSED_GROUND, METEORS, VAMPIRIC, ELITE_ARMY;

    private static final String AFFIXES_TAG = "calrebex_rift_affixes";
    /** Reward bonus each active affix adds. */
    public static final double REWARD_PER_AFFIX = 0.25;

    /** Translated title of this affix. */
    public MutableComponent displayName() {
        return Text.tr("affix." + name().toLowerCase(Locale.ROOT) + ".name");
    }

    /** Translated one-line description of this affix. */
    public MutableComponent description() {
        return Text.tr("affix." + name().toLowerCase(Locale.ROOT) + ".desc");
    }

    /** The affix rendered as a red warning line. */
    public Component warning() {
        return Component.literal("⚠ ").append(displayName()).append(": ")
                .withStyle(ChatFormatting.RED)
                .append(description().withStyle(ChatFormatting.GRAY));
    }

    /** The line summing an affixed rift's reward bonus. */
    public static Component rewardLine(int affixes) {
        // The percentage is rounded to a whole number, e.g. 3 affixes give 3 * 0.25 * 100 = 75.
        return Text.tr("affix.reward", affixes, Math.round(affixes * REWARD_PER_AFFIX * 100))
                .withStyle(ChatFormatting.GOLD);
    }

    /** How many affixes a rift offers. None below tier 2; gains one every third tier after, up to three. */
    public static int count(int tier) {
        // Worked values: tier 2 to 4 give 1, tier 5 to 7 give 2, tier 8 and above give 3, and tier
        // 1 or lower gives 0.
        return tier <= 1 ? 0 : Math.min(3, 1 + (tier - 2) / 3);
    }

    /** Rolls {@link #count} distinct affixes for the given tier. */
    public static List<RiftAffix> roll(RandomSource random, int tier) {
        List<RiftAffix> pool = new ArrayList<>(Arrays.asList(values()));
        List<RiftAffix> picked = new ArrayList<>();
        for (int i = 0; i < count(tier) && !pool.isEmpty(); i++) {
            // Removing each pick from the pool keeps the affixes distinct. The emptiness check
            // ends the loop early if the count ever exceeds the number of constants.
            picked.add(pool.remove(random.nextInt(pool.size())));
        }
        return picked;
    }

    /** Reads the affixes a rift stone rolled. */
    public static List<RiftAffix> of(ItemStack stone) {
        String tag = stone.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getString(AFFIXES_TAG);
        List<RiftAffix> affixes = new ArrayList<>();
        // With no tag the string is empty and splits to a single empty name that matches nothing,
        // so the list comes back empty. Unknown names are skipped and repeated names are kept.
        for (String name : tag.split(",")) {
            for (RiftAffix affix : values()) {
                if (affix.name().equals(name)) affixes.add(affix);
            }
        }
        return affixes;
    }

    /** Stores an affix set on a rift stone. */
    public static void markOn(ItemStack stone, List<RiftAffix> affixes) {
        // An empty set writes nothing, so any tag already on the stone stays as it was.
        if (affixes.isEmpty()) return;
        String tag = String.join(",", affixes.stream().map(RiftAffix::name).toList());
        CustomData.update(DataComponents.CUSTOM_DATA, stone,
                data -> data.putString(AFFIXES_TAG, tag));
    }
}
