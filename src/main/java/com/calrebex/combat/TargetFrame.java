package com.calrebex.combat;

import com.calrebex.elite.MonsterLevels;
import com.calrebex.progress.ClientProgress;
import com.calrebex.ui.UiTheme;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The target frame: name and level of whatever the player is fighting, with a health bar. Shown
 * for the enemy under the crosshair, otherwise for the last enemy hit.
 */
public final class TargetFrame {

    /** A target stays up this many ticks (5 s) after the last hit. */
    private static final int HIT_MEMORY = 100;

    /**
     * -1 until the first hit, so no entity matches before then.
     */
    private static int lastHitId = -1;
    private static long lastHitTime;
    private static int bossBarsBottom;

    private TargetFrame() {
    }

    /** A player just hit something: keep its frame up. */
    static void onHit(Entity entity) {
        lastHitId = entity.getId();
        // Stored as game time and compared with the client level's game time in target().
        lastHitTime = entity.level().getGameTime();
    }

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY,
                ResourceLocation.fromNamespaceAndPath("calrebex", "target_frame"),
                TargetFrame::render);
    }

    /** Reset the lowest boss bar extent at the start of each frame. */
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        bossBarsBottom = 0;
    }

    /** Records how far down the boss bars reach, so the frame is drawn below them. */
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        // Keeps the lowest extent across all boss bars drawn this frame.
        bossBarsBottom = Math.max(bossBarsBottom, event.getY() + event.getIncrement() - 12);
    }

    /** What the frame should show: the looked-at enemy, else the last enemy hit. */
    private static LivingEntity target(Minecraft minecraft) {
        // The enemy under the crosshair wins; it must be an Enemy, while the last-hit fallback
        // accepts any living entity.
        if (minecraft.crosshairPickEntity instanceof LivingEntity entity
                && entity instanceof Enemy && entity.isAlive()) {
            return entity;
        }
        // The last-hit fallback lasts 100 ticks and is dropped once the entity is gone or dead.
        if (minecraft.level != null && minecraft.level.getGameTime() - lastHitTime < HIT_MEMORY
                && minecraft.level.getEntity(lastHitId) instanceof LivingEntity entity && entity.isAlive()) {
            return entity;
        }
        return null;
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || minecraft.player == null) {
            return;
        }
        LivingEntity target = target(minecraft);
        if (target == null) {
            return;
        }
        Font font = minecraft.font;
        int width = 140;
        // The 140-wide health bar is centred on the screen.
        int left = graphics.guiWidth() / 2 - 70;
        int top = bossBarsBottom + 4;
        // Name and level; the level is red above the player's, dimmed below it.
        Component name = target.getDisplayName();
        int modLevel = MonsterLevels.get(target);
        String levelText = "Level " + modLevel;
        int nameWidth = font.width(name);
        // The level label, with a 6 px gap, appears only for a positive level.
        int totalWidth = modLevel > 0 ? nameWidth + 6 + font.width(levelText) : nameWidth;
        // The frame is at least as wide as the bar, plus 8 px of padding.
        int frameWidth = Math.max(width, totalWidth) + 8;
        UiTheme.box(graphics, graphics.guiWidth() / 2 - frameWidth / 2, top - 4, frameWidth, 30, 0, true);
        int labelX = graphics.guiWidth() / 2 - totalWidth / 2;
        graphics.drawString(font, name, labelX, top, UiTheme.TEXT);
        if (modLevel > 0) {
            // Example: level 50 with paragon 35 compares as 53.
            int character = ClientProgress.get().level() + ClientProgress.get().paragonLevel() / 10;
            int levelColor = modLevel > character ? 0xFF5555
                    : modLevel < character ? UiTheme.MUTED : UiTheme.TEXT;
            graphics.drawString(font, levelText, labelX + nameWidth + 6, top, levelColor);
        }
        // Health bar with current and max health.
        int barY = top + 11;
        float health = target.getHealth();
        float maxHealth = target.getMaxHealth();
        UiTheme.bar(graphics, left, barY, width, 10,
                Math.max(0.0F, Math.min(1.0F, health / maxHealth)), 0xC0262D);
        graphics.drawCenteredString(font, (Math.round(health) + " / " + Math.round(maxHealth)),
                graphics.guiWidth() / 2, barY + 1, 0xFFFFFF);
    }
}
