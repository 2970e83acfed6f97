package com.calrebex.loot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side click handling and star rendering for the favorite mark kept by {@link Favorites}.
 */
public final class FavoriteClicks {
    /** Gold color for the star. */
    private static final int STAR_COLOR = 0xFFD700;

    /** Set after a handled press so the matching button release is cancelled too. */
    private static boolean swallowRelease;

    private FavoriteClicks() {}

    /**
     * Alt+left-click toggles favorite on the hovered legendary, in any container screen except
     * creative, as long as nothing is carried. The press is cancelled and its release swallowed,
     * so the screen never sees the click.
     */
    public static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only a left press with Alt held is taken. Every other click, and any click in the
        // creative screen, passes through to the screen unchanged.
        if (event.getButton() != 0 || !Screen.hasAltDown()
                || !(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || screen instanceof CreativeModeInventoryScreen) {
            return;
        }

        Slot slot = screen.getSlotUnderMouse();
        // Stacks without a rarity are not handled here. Neither is anything clicked while a stack
        // is carried, so placing or swapping a carried stack still works.
        if (slot == null || Loot.getRarity(slot.getItem()) == null
                || !screen.getMenu().getCarried().isEmpty()) {
            return;
        }

        // Server-authoritative: it owns the slot.
        PacketDistributor.sendToServer(new FavoritePayload(screen.getMenu().containerId, slot.index));
        // Without this flag, the release would reach the screen with no press before it.
        FavoriteClicks.swallowRelease = true;
        event.setCanceled(true);
    }

    public static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        // Only a left release clears the flag. A release of another button cannot use up the
        // swallow.
        if (!FavoriteClicks.swallowRelease || event.getButton() != 0) {
            return;
        }
        FavoriteClicks.swallowRelease = false;
        event.setCanceled(true);
    }

    /**
     * Draws a star over every favorited stack on the foreground layer, raised above the items.
     * Skipped in the creative screen.
     */
    public static void onForeground(ContainerScreenEvent.Render.Foreground event) {
        if (event.getContainerScreen() instanceof CreativeModeInventoryScreen) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        // Push and pop are paired so the 300 z-offset does not leak into later foreground drawing.
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 300);

        for (Slot slot : event.getContainerScreen().getMenu().slots) {
            // Inactive slots are hidden, so they get no star.
            if (!slot.isActive() || !Favorites.is(slot.getItem())) {
                continue;
            }
            // The offset puts the glyph near the top-right corner of the 16-pixel slot, nudged one
            // pixel up.
            graphics.drawString(event.getContainerScreen().getMinecraft().font, "★",
                    slot.x + 10, slot.y - 1, STAR_COLOR, true);
        }
        graphics.pose().popPose();
    }
}
