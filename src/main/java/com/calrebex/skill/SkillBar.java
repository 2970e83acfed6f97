package com.calrebex.skill;

import com.calrebex.loot.MythicItem;
import com.calrebex.progress.ClientProgress;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Upgrade;
import com.calrebex.ui.UiTheme;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The ability hotbar, drawn beside the Minecraft hotbar: dodge and skill slots continue to the
 * right of the item hotbar and the potions sit on the off-hand side.
 */
public final class SkillBar {

    /** One slot, spacing included. */
    private static final int SLOT = 17;

    private static final ItemStack DODGE_ICON = new ItemStack(Items.FEATHER);

    /** Remaining and total cooldown ticks, for the sweep overlay. */
    private static final int[] remaining = new int[Skill.values().length];

    /**
     * Parallel to remaining and indexed by Skill ordinal. It is kept separately so the sweep can
     * show remaining as a fraction of the cooldown that was started.
     */
    private static final int[] total = new int[Skill.values().length];

    private SkillBar() {}

    /** Starts a skill's cooldown from a {@link CooldownPayload}. */
    public static void set(CooldownPayload payload) {
        // Both arrays get the same value, so a fresh cooldown draws a full overlay. For example,
        // 100 ticks shows 5 seconds on a fully darkened slot.
        remaining[payload.skill().ordinal()] = payload.ticks();
        total[payload.skill().ordinal()] = payload.ticks();
    }

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(
                VanillaGuiLayers.HOTBAR, ResourceLocation.fromNamespaceAndPath("calrebex", "skill_bar"), SkillBar::render);
    }

    /** Count cooldowns down on the game tick, not the frame, so sweeps run at 20 Hz. */
    public static void onClientTick(ClientTickEvent.Post event) {
        // While paused the counters hold still, so sweeps neither advance nor expire behind the
        // pause screen.
        if (Minecraft.getInstance().isPaused()) return;
        for (int i = 0; i < remaining.length; i++) {
            // Counters stop at zero, and the render check cooldown > 0 then hides the overlay.
            if (remaining[i] > 0) remaining[i]--;
        }
    }

    /** The item a skill is represented by. */
    public static ItemStack icon(Skill skill) {
        // The switch has no default, so a new Skill constant without a case here fails to compile.
        // Two skills share the wither skeleton skull.
        return switch (skill) {
            case WHIRLWIND -> new ItemStack(Items.IRON_SWORD);
            case FROST_NOVA -> new ItemStack(Items.BLUE_ICE);
            case BLINK -> new ItemStack(Items.ENDER_PEARL);
            case CHAIN_LIGHTNING -> new ItemStack(Items.LIGHTNING_ROD);
            case THUNDERSTORM -> new ItemStack(Items.TRIDENT);
            case DOOM_SLAM -> new ItemStack(Items.MACE);
            case ARROW_HURRICANE -> new ItemStack(Items.TIPPED_ARROW);
            case ARMY_OF_THE_DEAD -> new ItemStack(Items.WITHER_SKELETON_SKULL);
            case BATTLE_CRY -> new ItemStack(Items.GOAT_HORN);
            case LEAP -> new ItemStack(Items.RABBIT_FOOT);
            case FRENZY -> new ItemStack(Items.REDSTONE);
            case FIREBALL -> new ItemStack(Items.FIRE_CHARGE);
            case MULTISHOT -> new ItemStack(Items.CROSSBOW);
            case ARROW_RAIN -> new ItemStack(Items.ARROW);
            case SMOKE_BOMB -> new ItemStack(Items.GUNPOWDER);
            case WOLVES -> new ItemStack(Items.WOLF_ARMOR);
            case BONE_SPEAR -> new ItemStack(Items.BONE);
            case RAISE_SKELETONS -> new ItemStack(Items.WITHER_SKELETON_SKULL);
            case BONE_ARMOR -> new ItemStack(Items.BONE_BLOCK);
            case CURSE -> new ItemStack(Items.FERMENTED_SPIDER_EYE);
            case EARTHQUAKE -> new ItemStack(Items.CRACKED_STONE_BRICKS);
            case RUSH -> new ItemStack(Items.SADDLE);
            case METEOR -> new ItemStack(Items.MAGMA_BLOCK);
            case ICE_ARMOR -> new ItemStack(Items.PACKED_ICE);
            case EXPLOSIVE_ARROW -> new ItemStack(Items.TNT);
            case BEAR_TRAP -> new ItemStack(Items.TRIPWIRE_HOOK);
            case BLOOD_NOVA -> new ItemStack(Items.REDSTONE_BLOCK);
            case BONE_PRISON -> new ItemStack(Items.IRON_BARS);
            case HEALTH_POTION -> potion(0xE02020);
            case MANA_POTION -> potion(0x3060FF);
        };
    }

    /** A pure-colour potion: no effect, just the tint. */
    private static ItemStack potion(int color) {
        var stack = new ItemStack(Items.POTION);
        // No base potion and no effects, only a custom colour, so the stack is purely a tinted
        // icon.
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), Optional.of(color), List.of()));
        return stack;
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || minecraft.player == null || minecraft.player.isSpectator()) return;
        // Half the width plus 91 is the right edge of the 182-wide item hotbar. With a 427-wide
        // GUI this gives 213 + 91 + 16 = 320.
        int right = graphics.guiWidth() / 2 + 91 + 4 + 6 + 6; // past the item hotbar
        // Example for a 427-wide GUI: 213 - 91 - 29 - 4 - 17 = 72. The health potion sits here,
        // and mana sits one SLOT further left.
        int left = graphics.guiWidth() / 2 - 91 - 29 - 4 - 17; // past the off-hand slot
        // The 16 px item height plus a 3 px gap from the bottom edge.
        int y = graphics.guiHeight() - 16 - 3;

        // Frame the dodge slot, plus the skill slots once a class is chosen.
        var playerClass = ClientProgress.get().chosenClass();
        // This is 1 without a class and 5 with one, so the frame grows once a class is chosen.
        int shown = 1 + (playerClass != null ? SkillKeys.SKILL_SLOTS.size() : 0); // dodge + skills
        // Five slots span 5 * 17 = 85 px to the right of the dodge slot.
        frame(graphics, right, right + shown * SLOT, y);
        // Covers both potion slots: mana at left - SLOT and health at left.
        frame(graphics, left - SLOT, left + SLOT, y);

        // Dodge rides the left of the skill slots.
        slot(graphics, minecraft.font, right, y, DODGE_ICON, SkillKeys.DODGE, SkillKeys.dodgeCooldown(), SkillKeys.DODGE_COOLDOWN, false);
        if (playerClass != null) {
            for (int i = 0; i < SkillKeys.SKILL_SLOTS.size(); i++) {
                // Advanced before drawing, so the first skill lands one slot right of dodge.
                right += SLOT;
                var skill = ClientProgress.get().slot(i);
                if (skill != null) skillSlot(graphics, minecraft.font, right, y, skill, SkillKeys.SKILL_SLOTS.get(i));
                else slot(graphics, minecraft.font, right, y, ItemStack.EMPTY, SkillKeys.SKILL_SLOTS.get(i), 0, 0, false);
            }
        }

        // Potions sit by the off-hand slot, health next to it, mana outside.
        skillSlot(graphics, minecraft.font, left, y, Skill.HEALTH_POTION, SkillKeys.HEALTH_POTION);
        // Health is drawn first at left. This overlaps nothing because each slot is 16 px inside a
        // 17 px step.
        skillSlot(graphics, minecraft.font, left - SLOT, y, Skill.MANA_POTION, SkillKeys.MANA_POTION);
    }

    /** A skill slot with its cooldown and a tint when the mana cost can't be paid. */
    private static void skillSlot(GuiGraphics graphics, Font font, int x, int y, Skill skill, KeyMapping key) {
        int i = skill.ordinal();
        // Tinted when current mana is below the discounted cost, which may differ from the base
        // cost.
        slot(graphics, font, x, y, icon(skill), key, remaining[i], total[i], ManaBar.mana() < manaCost(skill));
    }

    /** Mana cost after the Arcane Flow and Jester's Crown discounts. */
    private static float manaCost(Skill skill) {
        var progress = ClientProgress.get();
        // Each Arcane Flow rank takes off 5%. With a base cost of 40, rank 2 gives 40 * 0.9 = 36,
        // and the crown then brings it to 27.
        float cost = skill.manaCost() * (1f - 0.05f * progress.rank(Upgrade.ARCANE_FLOW));
        var minecraft = Minecraft.getInstance();
        if (minecraft.player != null
                && MythicItem.of(minecraft.player.getItemBySlot(EquipmentSlot.HEAD)) == MythicItem.JESTERS_CROWN)
            cost *= 0.75f;
        return cost;
    }

    /** A frame around a whole group of slots. */
    private static void frame(GuiGraphics graphics, int left, int right, int y) {
        // A black border one pixel wider on each side, then the inner fill. The frame is 22 px
        // tall around the 16 px icons.
        graphics.fill(left - 3, y - 3, right + 2, y + 16 + 3, 0xFF000000);
        graphics.fill(left - 2, y - 2, right + 1, y + 16 + 2, 0xFF8C6E3A);
    }

    /** Compartment + icon + key, with a vertical-sweep cooldown and an unaffordable tint. */
    private static void slot(GuiGraphics graphics, Font font, int x, int y, ItemStack icon, KeyMapping key,
            int cooldown, int cooldownTotal, boolean noMana) {
        UiTheme.slot(graphics, x, y);
        graphics.renderItem(icon, x, y);
        // The push and pop keep the z-lift from carrying into the next slot's item.
        graphics.pose().pushPose();
        // Lift the overlays and labels above the rendered item.
        graphics.pose().translate(0, 0, 200);
        if (noMana) graphics.fill(x, y, x + 16, y + 16, 0x903050FF);
        // A zero total would divide by zero. Empty skill slots and an unstarted cooldown pass 0
        // and skip the overlay.
        if (cooldown > 0 && cooldownTotal > 0) {
            // vertical sweep: the recovered part drains downwards
            int h = Math.round(16f * cooldown / cooldownTotal);
            graphics.fill(x, y + (16 - h), x + 16, y + 16, 0xB0000000);
            // Rounds up to whole seconds: 21 ticks shows 2, 20 shows 1, and 1 still shows 1.
            String secs = String.valueOf((cooldown + 19) / 20);
            graphics.drawString(font, secs, x + 8 - font.width(secs) / 2, y + 16 / 2 - 4, 0xFFFFFF);
        }
        if (!key.isUnbound()) {
            // The key name is cut to the 16 px slot width, then right-aligned against x + 17.
            String k = font.plainSubstrByWidth(key.getTranslatedKeyMessage().getString(), 16);
            graphics.drawString(font, k, x + 17 - font.width(k), y + 9, 0xFFD700);
        }
        graphics.pose().popPose();
    }
}
