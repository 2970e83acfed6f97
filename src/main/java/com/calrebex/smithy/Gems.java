package com.calrebex.smithy;

import com.calrebex.Text;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;

/**
 * Gem tiers and socketed gems.
 *
 * <p>Sockets live in CustomData as a plain count. The socketed gems are kept
 * in the tag calrebex_gems as comma-separated "NAME:TIER" pairs.
 */
public final class Gems {

    /** A socketed gem with its tier. */
    public record Socketed(Gem gem, int tier) {}

    private Gems() {}

    /** A gem stack of the given type and tier. */
    public static ItemStack stack(Gem gem, int tier) {
        ItemStack stack = new ItemStack(Smithy.GEMS.get(gem).get());
        if (Gem.clamp(tier) > 1) {
            // Tier 1 is not written. tier() reads a missing tag as 0 and clamps it to 1, so a
            // tier-1 gem carries no custom data, just like a new gem item.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(TIER_TAG, Gem.clamp(tier)));
        }
        return stack;
    }

    public static int tier(ItemStack gem) {
        return Gem.clamp(tag(gem).getInt(TIER_TAG));
    }

    /** A random gem: the best tier the level allows, or one below. */
    public static ItemStack random(RandomSource random, int level, int bonusTiers) {
        Gem gem = Gem.values()[random.nextInt(Gem.values().length)];
        // Level 45 with no bonus gives clamp(1 + 2) = 3, so the tier is 3 or 2. From level 80 on,
        // the best tier is capped at 5.
        int best = Gem.clamp(1 + level / 20 + bonusTiers);
        int tier = Math.max(1, best - random.nextInt(2));
        return stack(gem, tier);
    }

    /**
     * How many empty sockets an item of this rarity starts with.
     * Common gear has none at all.
     */
    public static int rollSockets(RandomSource random, Rarity rarity) {
        return switch (rarity) {
            case COMMON -> 0;
            case MAGIC -> random.nextDouble() < 0.20 ? 1 : 0;
            case RARE -> random.nextDouble() < 0.35 ? 1 + random.nextInt(2) : 0;
            case LEGENDARY, SET -> random.nextDouble() < 0.50 ? 1 + random.nextInt(2) : 0;
            case MYTHIC -> 2;
        };
    }

    public static int sockets(ItemStack stack) {
        return tag(stack).getInt(SOCKETS_TAG);
    }

    /** The socketed gems, in socket order. */
    public static List<Socketed> gems(ItemStack stack) {
        List<Socketed> gems = new ArrayList<>();
        // An empty string splits into one empty entry that byName rejects, giving no gems. Unknown
        // names are dropped, and a missing or bad tier reads as 1.
        for (String entry : tag(stack).getString(GEMS_TAG).split(",")) {
            String[] parts = entry.split(":");
            Gem gem = Gem.byName(parts[0]);
            if (gem != null) {
                int tier = parts.length > 1 ? parseTier(parts[1]) : 1;
                gems.add(new Socketed(gem, tier));
            }
        }
        return gems;
    }

    private static int parseTier(String text) {
        try {
            return Gem.clamp(Integer.parseInt(text));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    public static boolean hasGems(ItemStack stack) {
        return !gems(stack).isEmpty();
    }

    public static boolean hasFreeSocket(ItemStack stack) {
        // A missing socket count reads as 0, so an item without sockets has no free socket.
        return gems(stack).size() < sockets(stack);
    }

    /** Set the socket count of an item. */
    public static void setSockets(ItemStack stack, int sockets) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(SOCKETS_TAG, sockets));
        // Refresh so the lore shows the new number of empty sockets.
        refresh(stack);
    }

    /** Place a gem in the next free socket. Returns false if none is free. */
    public static boolean insert(ItemStack stack, Gem gem, int tier) {
        if (!hasFreeSocket(stack)) {
            return false;
        }
        List<Socketed> gems = gems(stack);
        // Gems are appended, so the next free socket is the one after the last filled one.
        gems.add(new Socketed(gem, tier));
        setGems(stack, gems);
        return true;
    }

    /** Take all gems out of an item and return them as gem stacks. */
    public static List<ItemStack> removeAll(ItemStack stack) {
        List<ItemStack> items = new ArrayList<>();
        for (Socketed gem : gems(stack)) {
            items.add(stack(gem.gem, gem.tier));
        }
        setGems(stack, List.of());
        return items;
    }

    /** Carry socket count and gems over from one item to another. */
    public static void copy(ItemStack from, ItemStack to) {
        // The socket count is written first, because setGems refreshes the lore from it.
        CustomData.update(DataComponents.CUSTOM_DATA, to, tag -> tag.putInt(SOCKETS_TAG, sockets(from)));
        setGems(to, gems(from));
    }

    private static void setGems(ItemStack stack, List<Socketed> gems) {
        String saved = String.join(",", gems.stream().map(gem -> gem.gem.name() + ":" + gem.tier).toList());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(GEMS_TAG, saved));
        refresh(stack);
    }

    /** Rebuild the gem attribute modifiers, the mana regen tag and the socket lore lines... */
    private static void refresh(ItemStack stack) {
        List<Gems.Socketed> gems = gems(stack);
        int sockets = sockets(stack);
        ItemAttributeModifiers old = Loot.baseModifiers(stack);
        List<ItemAttributeModifiers.Entry> kept = old.modifiers().stream()
                .filter(entry -> !entry.modifier().id().getPath().startsWith(GEM_MODIFIER_PREFIX)).toList();
        ItemAttributeModifiers modifiers = new ItemAttributeModifiers(kept, old.showInTooltip());
        int manaRegen = 0;
        for (int i = 0; i < gems.size(); i++) {
            Gems.Socketed socketed = gems.get(i);
            Gem gem = socketed.gem;
            if (gem.attribute == null) {
                // SAPPHIRE at tier 3 adds round(20 * 2) = 40.
                manaRegen += gem.amount(socketed.tier);
                continue;
            }
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                    "calrebex", GEM_MODIFIER_PREFIX + i);
            modifiers = modifiers.withModifierAdded(
                    gem.attribute, new AttributeModifier(id, gem.amount(socketed.tier), gem.operation()),
                    Loot.slotGroup(stack));
        }
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);

        // The lambda needs an effectively final copy.
        int mana = manaRegen;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (mana > 0) {
                tag.putInt(MANA_REGEN_TAG, mana);
            } else {
                // The tag is removed when no gem grants mana regen, rather than stored as 0.
                tag.remove(MANA_REGEN_TAG);
            }
        });

        // ...with the socket lines at the bottom of the lore, keeping the rest of the lore.
        List<Component> lore = new ArrayList<>();
        for (Component line : stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) {
            String text = line.getString();
            // Socket lines are recognised by their leading symbol and rebuilt. Other lore lines
            // keep their order.
            if (!text.startsWith(FILLED) && !text.startsWith(EMPTY)) {
                lore.add(line);
            }
        }
        for (int i = 0; i < sockets; i++) {
            if (i < gems.size()) {
                Gems.Socketed socketed = gems.get(i);
                lore.add(Component.literal(FILLED).append(socketed.gem.name(socketed.tier)).append(": ")
                        .append(socketed.gem.bonus(socketed.tier)).withColor(socketed.gem.color));
            } else {
                lore.add(Component.literal(EMPTY).append(Text.tr("lore.empty_socket")).withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        stack.set(DataComponents.LORE, new ItemLore(lore));
    }

    private static final String TIER_TAG = "calrebex_gem_tier";
    private static final String SOCKETS_TAG = "calrebex_sockets";
    private static final String GEMS_TAG = "calrebex_gems";
    private static final String GEM_MODIFIER_PREFIX = "gem_";
    public static final String MANA_REGEN_TAG = "calrebex_mana_regen";

    private static final String FILLED = "◆ ";
    private static final String EMPTY = "◇ ";

    private static CompoundTag tag(ItemStack stack) {
        // This is a copy, so changes to it are not stored. Writes go through CustomData.update.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
