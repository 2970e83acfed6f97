/*
 * Game test that a broken chestplate's affix bonus is withdrawn and restored on repair. It rolls
 * legendary netherite chestplates until one carries an affix modifier, equips it on a test player,
 * and runs a sequence that alternates TestPlayers.tick with assertions: the bonus applies, the
 * item breaks, the bonus and combat presence go while armor stays, the item is repaired, and the
 * bonus returns.
 */
package com.calrebex.smithy;

import com.calrebex.combat.PlayerHits;
import com.calrebex.gametest.TestPlayers;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Game tests for worn-out gear. */
@GameTestHolder("calrebex")
@PrefixGameTestTemplate(false)
public final class SmithyTests {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private SmithyTests() {}

    /**
     * A broken chestplate loses its bonus and no longer counts in combat, but keeps its armor;
     * once repaired, the bonus comes back.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void wornOutGearGivesNoBonuses(GameTestHelper helper) {
        RandomSource random = helper.getLevel().getRandom();
        ItemStack chest = ItemStack.EMPTY;
        int i = 0;
        // Starts from the empty stack and rolls up to 100 chestplates until one has an affix
        // modifier; after 100 misses the assertion below fails.
        while (i < 100 && bonusAttribute(chest) == null) {
            chest = Loot.create(random, Rarity.LEGENDARY, 50, Items.NETHERITE_CHESTPLATE);
            i++;
        }
        // The affix attribute found, used to look up the player's modifier after each tick.
        Holder<Attribute> attribute = bonusAttribute(chest);
        helper.assertTrue(attribute != null, "Fandt ingen brystplade med en bonus");
        // Effectively final reference so the lambdas below can capture it.
        ItemStack worn = chest;

        net.minecraft.server.level.ServerPlayer player = TestPlayers.survivor(helper, new BlockPos(2, 2, 2));
        player.setItemSlot(EquipmentSlot.CHEST, worn);

        helper.startSequence()
                .thenExecute(() -> TestPlayers.tick(player)) // the bonus is dealt out
                .thenExecute(() -> {
                    helper.assertTrue(hasBonus(player, attribute), "Brystpladens bonus virker ikke");
                    helper.assertTrue(PlayerHits.equippedItems(player).contains(worn),
                            "Brystpladen tæller ikke med i kamp");
                    // Damage one short of the maximum; the next assertion confirms Durability
                    // counts this as broken.
                    worn.setDamageValue(worn.getMaxDamage() - 1);
                    helper.assertTrue(Durability.isBroken(worn), "Brystpladen er ikke slidt op");
                })
                .thenExecute(() -> TestPlayers.tick(player)) // and now it is taken back
                .thenExecute(() -> {
                    helper.assertFalse(hasBonus(player, attribute), "Den slidte brystplade giver stadig sin bonus");
                    helper.assertFalse(PlayerHits.equippedItems(player).contains(worn),
                            "Den slidte brystplade tæller stadig med i kamp");
                    // and it must not be the whole chestplate that went: the rest still helps.
                    helper.assertTrue(player.getAttributeValue(Attributes.ARMOR) > 0,
                            "Den slidte brystplade giver ingen rustning");
                    // A broken item must report a positive repair cost, which the smithy's REPAIR
                    // button relies on.
                    helper.assertTrue(Durability.repairCost(worn) > 0, "Den slidte brystplade koster intet at reparere");
                    // Zero damage fully mends it, so the next tick should restore the bonus.
                    worn.setDamageValue(0);
                })
                .thenExecute(() -> TestPlayers.tick(player)) // mended, armed once more
                .thenExecute(() -> {
                    helper.assertTrue(hasBonus(player, attribute), "Bonussen kom ikke tilbage efter reparation");
                    // Removes the test player before the sequence succeeds.
                    TestPlayers.remove(player);
                })
                .thenSucceed();
    }

    /**
     * Returns the attribute of the first modifier whose id path starts with affix_, or null when
     * none does.
     */
    private static Holder<Attribute> bonusAttribute(ItemStack stack) {
        for (ItemAttributeModifiers.Entry entry : stack.getAttributeModifiers().modifiers()) {
            if (entry.modifier().id().getPath().startsWith("affix_")) return entry.attribute();
        }
        return null;
    }

    private static boolean hasBonus(net.minecraft.server.level.ServerPlayer player, Holder<Attribute> attribute) {
        // Scans the player's current modifiers on that attribute for a calrebex affix_ id.
        return player.getAttribute(attribute).getModifiers().stream()
                // means OUR bonus, not whatever else hangs a modifier on that attribute.
                .anyMatch(modifier -> modifier.id().getNamespace().equals("calrebex")
                        && modifier.id().getPath().startsWith("affix_"));
    }
}
