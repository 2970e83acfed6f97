/*
 * Game tests for the loot rules, each run in the empty template with the level's random source.
 * Most tests roll many items through Loot.create and assert caps, material choice, masterwork
 * growth, re-roll floors and set pieces on every result. The jewelry test sets the static
 * worn-jewelry list in LootTooltips and resets it in a finally block, so no other test sees that
 * state.
 */
package com.calrebex.loot;

import com.calrebex.jewelry.Jewelry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Game tests for the loot rules in {@link Loot}. */
@GameTestHolder("calrebex")
@PrefixGameTestTemplate(false)
public final class LootTests {
    /**
     * How many items or re-rolls each loop checks; more rolls make a rare cap breach likelier to
     * show.
     */
    private static final int ROLLS = 300;

    /**
     * Highest value each special affix may have, read back with Loot.affix.
     */
    private static final Map<String, Integer> SPECIAL_CAPS = Map.of(
        "calrebex_lifesteal", 20, "calrebex_fire", 10,
        "calrebex_crushing", 30, "calrebex_arrow_damage", 60, "calrebex_thorns", 60);

    //Base roll range of each special affix.
    private static final Map<String, int[]> SPECIAL_RANGES = Map.of(
        "calrebex_lifesteal", new int[]{3, 10}, "calrebex_fire", new int[]{2, 5},
        "calrebex_crushing", new int[]{5, 15}, "calrebex_arrow_damage", new int[]{10, 30},
        "calrebex_thorns", new int[]{10, 30});

    /**
     * Upper bounds for the amount of affix attribute modifiers on these attributes.
     */
    private static final Map<Holder<Attribute>, Double> PERCENT_CAPS = Map.of(
        Attributes.ATTACK_SPEED, 0.40, Attributes.MOVEMENT_SPEED, 0.24,
        Attributes.LUCK, 6.0, Attributes.ATTACK_KNOCKBACK, 3.0);

    private LootTests() {
    }

    @GameTest(template = "empty")
    public static void percentBonusesAreCapped(GameTestHelper helper) {
        RandomSource random = helper.getLevel().getRandom();
        // One fixed Quality is reused for all rolls, with legendary rarity at level 100.
        Loot.Quality best = new Loot.Quality(1, 1, 10, 4, 3, false);

        for (int i = 0; i < ROLLS; i++) {
            ItemStack item = Loot.create(random, Rarity.LEGENDARY, 100, null, best);
            for (var cap : SPECIAL_CAPS.entrySet()) {
                int value = Loot.affix(item, cap.getKey());
                helper.assertTrue(value <= cap.getValue(), cap.getKey()
                    + " rullede " + value + ", over grænsen " + cap.getValue());
            }
            for (ItemAttributeModifiers.Entry entry : item.getAttributeModifiers().modifiers()) {
                // Attributes without a cap give null and are skipped.
                Double cap = PERCENT_CAPS.get(entry.attribute());
                //Only affix modifiers count.
                if (cap != null && entry.modifier().id().getPath().startsWith("affix_")) {
                    // The 1.0e-9 margin allows for floating-point rounding at exactly the cap.
                    helper.assertTrue(entry.modifier().amount() <= cap + 1.0e-9,
                        entry.attribute().getRegisteredName() + " rullede "
                            + entry.modifier().amount() + ", over grænsen " + cap);
                }
            }
        }
        helper.succeed();
    }

    /** Dungeon loot is never of an outclassed material. */
    @GameTest(template = "empty")
    public static void dungeonLootIsBestMaterials(GameTestHelper helper) {
        RandomSource random = helper.getLevel().getRandom();
        for (int i = 0; i < ROLLS; i++) {
            ItemStack item = Loot.create(random, Rarity.RARE, 30, null, Loot.Quality.dungeon(5, 0, 0));
            // Material is checked at the same level, 30, that the item was rolled at.
            helper.assertFalse(Loot.outclassed(item.getItem(), 30),
                "Dungeon-loot gav " + item.getItem() + " på level 30");
        }
        helper.succeed();
    }

    /**
     * Twelve masterwork ranks grow percent bonuses such as lifesteal about
     * half as much as flat damage.
     */
    @GameTest(template = "empty")
    public static void masterworkGrowsPercentBonusesHalfAsFast(GameTestHelper helper) {
        RandomSource random = helper.getLevel().getRandom();
        //Roll legendary swords until one has at least 10 lifesteal.
        ItemStack sword = ItemStack.EMPTY;
        // Stops as soon as a sword has at least 10 lifesteal, or after 1000 tries.
        for (int i = 0; i < 1000 && Loot.affix(sword, "calrebex_lifesteal") < 10; i++) {
            sword = Loot.create(random, Rarity.LEGENDARY, 60, Items.NETHERITE_SWORD);
        }
        int lifesteal = Loot.affix(sword, "calrebex_lifesteal");
        // Fails the test if no try reached 10.
        helper.assertTrue(lifesteal >= 10, "Fandt intet sværd med livsstjæl");
        // Baseline before any upgrades.
        double damage = flatDamage(sword);

        for (int rank = 0; rank < 12; rank++) {
            Masterwork.upgrade(sword, random);
        }
        double grown = (double) Loot.affix(sword, "calrebex_lifesteal") / lifesteal;
        // The 1.0 / lifesteal slack covers integer rounding: with lifesteal 10 the accepted range
        // is 1.2 to 1.775, so 12 to 17. The 30 to 67.5 percent growth is half the 60 to 135
        // percent checked for damage.
        helper.assertTrue(grown >= 1.3 - 1.0 / lifesteal
                && grown <= 1.675 + 1.0 / lifesteal,
            "Livsstjæl voksede fra " + lifesteal + " til "
                + Loot.affix(sword, "calrebex_lifesteal") + " med mesterværk 12");
        // Skipped when the sword has no affix damage, which also avoids dividing by zero.
        if (damage > 0) {
            double damageGrown = flatDamage(sword) / damage;
            helper.assertTrue(damageGrown >= 1.599999999 && damageGrown <= 2.350000001,
                "Skade voksede " + damageGrown + " gange med mesterværk 12");
        }
        helper.succeed();
    }

    /**
     * Sums only attack-damage modifiers whose id path starts with affix_, so the weapon's own base
     * damage is left out.
     */
    private static double flatDamage(ItemStack item) {
        double total = 0;
        for (ItemAttributeModifiers.Entry entry : item.getAttributeModifiers().modifiers()) {
            if (entry.attribute() == Attributes.ATTACK_DAMAGE
                && entry.modifier().id().getPath().startsWith("affix_")) {
                total += entry.modifier().amount();
            }
        }
        return total;
    }

    /**
     * A re-roll keeps the dungeon roll's floor, and re-rolled special affixes
     * never drop below it. An old dungeon item without a stored floor still
     * gets its roll worked out.
     */
    @GameTest(template = "empty")
    public static void rerollKeepsDungeonRolls(GameTestHelper helper) {
        RandomSource random = helper.getLevel().getRandom();
        // Expected floor for this dungeon quality, compared against stored floors with a 1.0e-9
        // margin.
        double best = Loot.Quality.dungeon(10, 0, 0).floor();

        ItemStack item = Loot.create(random, Rarity.LEGENDARY, 50, null, Loot.Quality.dungeon(10, 0, 0));
        helper.assertTrue(Math.abs(Loot.floor(item) - best) < 1.0e-9,
            "Dungeon-genstanden husker ikke sit rul (" + Loot.floor(item) + ")");

        // The re-roll is checked as a new stack, apart from the original.
        ItemStack rerolled = Loot.reroll(item, random);
        helper.assertTrue(Math.abs(Loot.floor(rerolled) - best) < 1.0e-9,
            "Re-roll mistede dungeon-rullet (" + Loot.floor(rerolled) + ")");

        //A low-level item re-rolled many times never rolls a special below the floor.
        ItemStack low = Loot.create(random, Rarity.LEGENDARY, 1, null, Loot.Quality.dungeon(10, 0, 0));
        // Each pass re-rolls the previous result, so a lost floor would show in the following
        // passes.
        for (int i = 0; i < ROLLS; i++) {
            low = Loot.reroll(low, random);
            for (var entry : SPECIAL_RANGES.entrySet()) {
                int value = Loot.affix(low, entry.getKey());
                //Only the lower bound is checked.
                int min = (int) Math.floor(
                        (entry.getValue()[0] + (entry.getValue()[1] - entry.getValue()[0]) * best) * 1.4);
                // Zero means the affix was not rolled, which is allowed.
                helper.assertTrue(value == 0 || value >= min,
                    entry.getKey() + " rullede " + value + " efter re-roll, under dungeon-rullets " + min);
            }
        }

        //A dungeon item without the stored floor still gets its roll worked out...
        CustomData.update(DataComponents.CUSTOM_DATA, item, tag -> tag.remove("calrebex_floor"));
        // Removing the stored tag forces Loot.floor to work the value out from the item alone.
        helper.assertTrue(Math.abs(Loot.floor(item) - best) < 1.0e-9,
            "En gammel dungeon-genstand fik ikke sit rul regnet ud (" + Loot.floor(item) + ")");
        //... while a normal item never gets a dungeon roll.
        helper.assertTrue(Loot.floor(Loot.create(random, Rarity.LEGENDARY, 50)) == 0,
            "En almindelig genstand fik et dungeon-rul");
        helper.succeed();
    }

    /** The stormcaller set's weapon piece is always a staff of that set. */
    @GameTest(template = "empty")
    public static void stormcallerWeaponIsStaff(GameTestHelper helper) {
        RandomSource random = helper.getLevel().getRandom();
        // Covers a low level and several higher ones.
        for (int level : new int[]{1, 5, 15, 50}) {
            ItemStack weapon = Loot.createSet(random, level, ItemSet.STORMCALLER, ItemSet.Piece.STAFF);
            helper.assertTrue(Staffs.isStaff(weapon),
                "Stormkalderens våben på level " + level + " er " + weapon.getItem());
            // The staff must also carry the set, not just be a staff.
            helper.assertTrue(ItemSet.of(weapon) == ItemSet.STORMCALLER, "Staven hører ikke til sættet");
        }
        //The set has no regular weapon piece.
        helper.assertFalse(ItemSet.STORMCALLER.pieces.contains(ItemSet.Piece.WEAPON),
            "Stormkalderens sæt har stadig et sværd");
        helper.succeed();
    }

    /** New jewelry is compared with the weakest worn piece of its kind, or with an empty slot. */
    @GameTest(template = "empty")
    public static void jewelryIsComparedWithTheWeakest(GameTestHelper helper) {
        RandomSource random = helper.getLevel().getRandom();
        List<ItemStack> rings = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            rings.add(Loot.create(random, Rarity.RARE, 10 + i * 10, Jewelry.RING.get()));
        }
        ItemStack amulet = Loot.create(random, Rarity.RARE, 30, Jewelry.AMULET.get());
        // Found by item power, and later compared with ==, so the exact stack object must come
        // back.
        ItemStack weakestRing = rings.stream()
            .min(java.util.Comparator.comparingInt(Loot::itemPower)).orElseThrow();
        ItemStack newRing = Loot.create(random, Rarity.LEGENDARY, 50, Jewelry.RING.get());
        ItemStack newAmulet = Loot.create(random, Rarity.LEGENDARY, 50, Jewelry.AMULET.get());
        // The worn list is static state, so the finally block clears it even if an assertion
        // fails.
        try {
            //Four rings and two amulets worn: a new ring meets the weakest ring,
            //a worn ring is compared with nothing.
            wear(rings, amulet, Loot.create(random, Rarity.RARE, 40, Jewelry.AMULET.get()));
            helper.assertTrue(LootTooltips.weakestWorn(newRing) == weakestRing,
                "En ny ring blev ikke sammenlignet med den svageste ring");
            ItemStack weakestAmulet = LootTooltips.weakestWorn(newAmulet);
            helper.assertTrue(weakestAmulet != null && weakestAmulet.is(Jewelry.AMULET.get()),
                "En ny amulet blev ikke sammenlignet med en amulet");
            // A ring that is itself worn gets null, not a comparison with itself.
            helper.assertTrue(LootTooltips.weakestWorn(rings.get(2)) == null,
                "En ring, man har på, blev sammenlignet med sig selv");

            //One empty amulet slot: a new ring still meets the weakest ring,
            //a new amulet the empty slot.
            wear(rings, amulet, ItemStack.EMPTY);
            helper.assertTrue(LootTooltips.weakestWorn(newRing) == weakestRing,
                "En ny ring fik at vide, at der er en ledig plads, fordi en amulet-plads er ledig");
            // An empty stack is the signal for a free slot.
            helper.assertTrue(LootTooltips.weakestWorn(newAmulet).isEmpty(),
                "En ny amulet fik ikke at vide, at der er en ledig plads");

            //One empty ring slot: a new ring meets the empty slot.
            List<ItemStack> threeRings = new ArrayList<>(rings.subList(0, 3));
            // The fourth ring slot is left empty.
            threeRings.add(ItemStack.EMPTY);
            // A copy fills the second amulet slot, so only the ring slot is free.
            wear(threeRings, amulet, amulet.copy());
            helper.assertTrue(LootTooltips.weakestWorn(newRing).isEmpty(),
                "En ny ring fik ikke at vide, at der er en ledig plads");
        } finally {
            LootTooltips.setWornJewelry(List.of());
        }
        helper.succeed();
    }

    /**
     * Lays out the worn list as the rings followed by two amulet slots, then installs it in
     * LootTooltips.
     */
    private static void wear(List<ItemStack> rings, ItemStack amulet1, ItemStack amulet2) {
        List<ItemStack> worn = new ArrayList<>(rings);
        worn.add(amulet1);
        worn.add(amulet2);
        LootTooltips.setWornJewelry(worn);
    }
}
