package com.calrebex.smithy;

import com.calrebex.Text;
import com.calrebex.jewelry.JewelryMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Durability loss on death and the cost of repairing it.
 */
public final class Durability {

    /** Share of max durability lost on every death. */
    private static final double DEATH_LOSS = 0.10;

    /** Cost of repairing a fully damaged item. */
    private static final int FULL_REPAIR_COST = 10;

    private Durability() {}

    static void register() {
        // HIGH priority runs this before listeners at the default priority for the same death.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, Durability::onDeath);
    }

    private static void onDeath(LivingDeathEvent event) {
        // Creative players keep their durability.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative()) {
            return;
        }
        boolean lost = false;
        for (ItemStack stack : equipped(player)) {
            if (!stack.isDamageableItem()) {
                continue;
            }
            boolean wasBroken = isBroken(stack);
            int max = stack.getMaxDamage();
            // Stop at max - 1: the item counts as broken but is never destroyed.
            int damage = Math.min(max - 1, stack.getDamageValue() + (int) Math.ceil(DEATH_LOSS * max));
            stack.setDamageValue(damage);
            // This is set for every damageable item, even one already at max - 1, so the summary
            // message is sent.
            lost = true;
            // Only the death that first breaks an item reports it. Later deaths while broken stay
            // silent.
            if (!wasBroken && isBroken(stack)) {
                player.sendSystemMessage(
                        Text.tr("durability.broken", stack.getHoverName()).withStyle(ChatFormatting.RED));
            }
        }
        if (lost) {
            player.sendSystemMessage(Text.tr("durability.lost", Math.round(DEATH_LOSS * 100)).withStyle(ChatFormatting.GRAY));
        }
    }

    /** Gear down to its last point of durability counts as broken. */
    public static boolean isBroken(ItemStack stack) {
        return stack.isDamageableItem() && stack.getDamageValue() >= stack.getMaxDamage() - 1;
    }

    /** Worn and held items (except the body slot) plus the first hotbar slot. */
    private static List<ItemStack> equipped(ServerPlayer player) {
        List<ItemStack> items = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot != EquipmentSlot.BODY) {
                items.add(player.getItemBySlot(slot));
            }
        }
        ItemStack weapon = player.getInventory().getItem(JewelryMenu.WEAPON_SLOT);
        // This is an identity check: if slot 0 is the same stack as the main hand, it is not
        // damaged twice.
        if (items.stream().noneMatch(stack -> stack == weapon)) {
            items.add(weapon);
        }
        return items;
    }

    /** Cost of fully repairing this item; 0 if it is undamaged. */
    public static int repairCost(ItemStack stack) {
        if (!stack.isDamageableItem() || stack.getDamageValue() == 0) {
            return 0;
        }
        // With max 250: damage 25 gives ceil(10 * 25 / 250) = 1, and damage 249 gives ceil(9.96) =
        // 10. Any damaged item costs at least 1.
        return Math.max(1, (int) Math.ceil((double) (FULL_REPAIR_COST * stack.getDamageValue()) / stack.getMaxDamage()));
    }
}
