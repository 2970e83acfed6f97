// Stand-in for Minecraft's BossHealthOverlay (host not available here): the boss bars the player sees, top center, each announced by CustomizeGuiOverlayEvent.BossEventProgress.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

public class BossHealthOverlay {
    private final Minecraft minecraft;
    private final Map<UUID, BossEvent> events = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Takes the boss bars the server shows this player, in the order they appeared. */
    public void update(ServerPlayer player) {
        // Minecraft fills this map from the server's boss event packets; this stub reads the
        // server's boss events directly on each call.
        List<UUID> seen = new ArrayList<>();
        for (ServerBossEvent event : new ArrayList<>(ServerBossEvent.ALL)) {
            if (player == null || !event.isVisible() || !event.getPlayers().contains(player)) continue;
            events.putIfAbsent(event.getId(), event);
            seen.add(event.getId());
        }
        events.keySet().retainAll(seen);
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (events.isEmpty()) return;
        int width = guiGraphics.guiWidth();
        int y = 12;
        for (BossEvent event : events.values()) {
            int x = width / 2 - 91;
            CustomizeGuiOverlayEvent.BossEventProgress progress = NeoForge.EVENT_BUS.post(
                    new CustomizeGuiOverlayEvent.BossEventProgress(guiGraphics, deltaTracker, x, y, 10 + minecraft.font.lineHeight));
            if (!progress.isCanceled()) {
                // This stub draws flat colored fills where Minecraft draws the bar sprites with
                // their overlay notches.
                int color = barColor(event.getColor());
                guiGraphics.fill(x, y, x + 182, y + 5, 0xFF000000 | (color >> 2 & 0x3F3F3F));
                guiGraphics.fill(x, y, x + (int) (event.getProgress() * 183.0F), y + 5, 0xFF000000 | color);
                String name = event.getName().getString();
                guiGraphics.drawString(minecraft.font, name, width / 2 - minecraft.font.width(name) / 2, y - 9, 0xFFFFFF);
            }
            y += progress.getIncrement();
            if (y >= guiGraphics.guiHeight() / 3) break;
        }
    }

    private static int barColor(BossEvent.BossBarColor color) {
        switch (color.name()) {
            case "PINK": return 0xEC00B8;
            case "BLUE": return 0x00B7EC;
            case "RED": return 0xEC3500;
            case "GREEN": return 0x1DEC00;
            case "YELLOW": return 0xE9EC00;
            case "PURPLE": return 0x7B00EC;
            default: return 0xECECEC;
        }
    }
}
