package com.calrebex.skill;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Gear and growth for summoned minions, scaled by one 0-4 tier: every 5 ranks raise the tier by one.
 *
 * <ul>
 *   <li>Wither skeletons get a sword and, from tier 1, armor for the tier (chainmail helmet and
 *       chestplate, then full iron, diamond and netherite sets).</li>
 *   <li>Wolves get dyed Wolf Armor from tier 1.</li>
 *   <li>Both grow +8% base size per tier. Tier 4 gear gets the enchantment glint, nothing a
 *       summon wears ever drops, and summoned wolves can't be sheared.</li>
 * </ul>
 */
final class SummonGear {

    private SummonGear() {}

    private static final int RANKS_PER_TIER = 5;
    private static final int MAX_TIER = 4;

    private static final ResourceLocation SIZE =
            ResourceLocation.fromNamespaceAndPath("calrebex", "summon_size");

    /** Index = tier. */
    private static final List<Item> SWORDS = List.of(
            Items.STONE_SWORD,
            Items.IRON_SWORD,
            Items.IRON_SWORD,
            Items.DIAMOND_SWORD,
            Items.NETHERITE_SWORD);

    /** Armor pieces per tier, in ARMOR_SLOTS order. */
    private static final List<List<Item>> ARMOR = List.of(
            List.of(),                                  // tier 0: sword only
            List.of(Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE),
            List.of(Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS),
            List.of(Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS),
            List.of(Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE, Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS));
    private static final List<EquipmentSlot> ARMOR_SLOTS = List.of(
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

    /** Wolf Armor dye for tiers 1-4 (RGB): brown → grey → cyan → dark. */
    private static final int[] WOLF_COLORS = {0x8B5A2B, 0xB8B8B8, 0x4AEDD9, 0x3A2E36};

    static int tier(int rank) {
        // Ranks 0-4 give tier 0, 5-9 give tier 1, and 20 or more cap at 4. A negative rank gives a
        // negative tier, and the list lookups then throw.
        return Math.min(MAX_TIER, rank / RANKS_PER_TIER);
    }

    static void equip(WitherSkeleton skeleton, int rank) {
        int tier = tier(rank);
        skeleton.setItemSlot(EquipmentSlot.MAINHAND, shiny(new ItemStack(SWORDS.get(tier)), tier));
        List<Item> pieces = ARMOR.get(tier);
        // Only as many slots as the tier lists are filled, so tier 1 sets head and chest only.
        // ARMOR and ARMOR_SLOTS must keep the same order.
        for (int i = 0; i < pieces.size(); i++) {
            skeleton.setItemSlot(ARMOR_SLOTS.get(i), shiny(new ItemStack(pieces.get(i)), tier));
        }
        neverDrop(skeleton);
        grow(skeleton, tier);
    }

    static void equip(Wolf wolf, int rank) {
        int tier = tier(rank);
        if (tier > 0) {
            ItemStack armor = new ItemStack(Items.WOLF_ARMOR);
            // tier - 1 because tier 0 gets no armor. WOLF_COLORS needs one entry for each tier
            // from 1 to MAX_TIER.
            armor.set(DataComponents.DYED_COLOR, new DyedItemColor(WOLF_COLORS[tier - 1], false));
            wolf.setBodyArmorItem(shiny(armor, tier));
        }
        neverDrop(wolf);
        grow(wolf, tier);
    }

    /** Stops players from shearing the armor off summoned wolves. */
    static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget() instanceof Wolf summon
                && summon.getPersistentData().getLong("calrebex_summon_until") > 0
                && event.getItemStack().is(Items.SHEARS)) {
            event.setCanceled(true);
        }
    }

    /** Enchantment glint for tier 4 (netherite) gear. */
    private static ItemStack shiny(ItemStack stack, int tier) {
        if (tier >= MAX_TIER) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return stack;
    }

    /** Nothing a summon wears ever drops. */
    private static void neverDrop(Mob mob) {
        // Covers every slot, including ones this class never fills.
        for (EquipmentSlot slot : EquipmentSlot.values()) mob.setDropChance(slot, 0f);
    }

    /** +8% base size per tier, as a SCALE attribute modifier. */
    private static void grow(Mob mob, int tier) {
        AttributeInstance scale = mob.getAttribute(Attributes.SCALE);
        // Tier 0 adds no modifier. At tier 3 the modifier is +0.24 × base, so a base scale of 1.0
        // becomes 1.24.
        if (scale != null && tier > 0) {
            // addOrUpdate: never stacks if ever re-applied to the same instance.
            scale.addOrUpdateTransientModifier(new AttributeModifier(
                    SIZE, 0.08 * tier, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }
}
