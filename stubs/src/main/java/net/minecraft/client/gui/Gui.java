// Stand-in for Minecraft's Gui (host not available here): the HUD: the ordered layers (vanilla ones drawn plainly, mods' registered ones), chat and action-bar lines, RenderGuiEvent around them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private static final int CHAT_TICKS = 200;

    private final Minecraft minecraft;
    private final List<RegisterGuiLayersEvent.Entry> layers = new ArrayList<>();
    private final List<Message> chat = new ArrayList<>();
    private final BossHealthOverlay bossOverlay;
    private Component overlayMessage;
    private int overlayMessageTime;
    private int tickCount;
    private ServerGamePacketListenerImpl readConnection;
    private int readLines;

    private record Message(String text, int addedTime) {
    }

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.bossOverlay = new BossHealthOverlay(minecraft);
        // Only these seven vanilla layers exist, and the experience bar and level draw nothing.
        // Minecraft's Gui also has health, armor, food, air, title, tab list and other layers.
        layers.add(new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.CROSSHAIR, this::renderCrosshair));
        layers.add(new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.HOTBAR, this::renderHotbar));
        layers.add(new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.EXPERIENCE_BAR, (g, d) -> {
        }));
        layers.add(new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.EXPERIENCE_LEVEL, (g, d) -> {
        }));
        layers.add(new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.BOSS_OVERLAY, bossOverlay::render));
        layers.add(new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.OVERLAY_MESSAGE, this::renderOverlayMessage));
        layers.add(new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.CHAT, this::renderChat));
    }

    /** Stand-in accessor: the layers in drawing order (the list RegisterGuiLayersEvent edits). */
    public List<RegisterGuiLayersEvent.Entry> layers() {
        return layers;
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(guiGraphics, deltaTracker)).isCanceled()) return;
        for (RegisterGuiLayersEvent.Entry entry : layers) {
            guiGraphics.pose().pushPose();
            entry.layer().render(guiGraphics, deltaTracker);
            guiGraphics.pose().popPose();
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics, deltaTracker));
    }

    /** Takes the lines the player was shown since the last tick: chat lines and the action-bar message. */
    public void tick() {
        tickCount++;
        if (overlayMessageTime > 0) overlayMessageTime--;
        LocalPlayer player = minecraft.player;
        bossOverlay.update(player == null ? null : player.serverPlayer());
        ServerGamePacketListenerImpl connection = player == null ? null : player.serverPlayer().connection;
        if (connection == null) return;
        if (connection != readConnection) {
            readConnection = connection;
            readLines = connection.log.size();
        }
        while (readLines < connection.log.size()) {
            String line = connection.log.get(readLines++);
            if (line.startsWith("[action bar] ")) setOverlayMessage(Component.literal(line.substring(13)), false);
            else if (line.startsWith("[chat] ")) chat.add(new Message(line.substring(7), tickCount));
        }
    }

    /**
     * animateColor is ignored, whereas Minecraft's Gui cycles the message's color when it is set.
     */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    /** Stand-in: the action-bar message while it is shown, else null. */
    public Component overlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    private void renderCrosshair(GuiGraphics g, DeltaTracker d) {
        if (minecraft.screen != null) return;
        int x = g.guiWidth() / 2, y = g.guiHeight() / 2;
        g.fill(x - 4, y, x + 5, y + 1, 0xC0FFFFFF);
        g.fill(x, y - 4, x + 1, y + 5, 0xC0FFFFFF);
    }

    /** The nine hotbar slots with their items and the selected one framed; the off-hand slot when it holds something. */
    private void renderHotbar(GuiGraphics g, DeltaTracker d) {
        LocalPlayer player = minecraft.player;
        // A spectator gets nothing here rather than the spectator menu. Plain boxes stand in for
        // Minecraft's hotbar sprites.
        if (player == null || player.isSpectator()) return;
        int left = g.guiWidth() / 2 - 91, top = g.guiHeight() - 22;
        g.fill(left, top, left + 182, top + 22, 0xC0202020);
        for (int i = 0; i < 9; i++) g.fill(left + 3 + i * 20, top + 3, left + 19 + i * 20, top + 19, 0x80505050);
        int selected = player.getInventory().selected;
        g.renderOutline(left - 1 + selected * 20, top - 1, 24, 24, 0xFFFFFFFF);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            g.renderItem(stack, left + 3 + i * 20, top + 3);
            g.renderItemDecorations(minecraft.font, stack, left + 3 + i * 20, top + 3);
        }
        ItemStack offhand = player.getOffhandItem();
        if (!offhand.isEmpty()) {
            g.fill(left - 29, top, left - 7, top + 22, 0xC0202020);
            g.renderItem(offhand, left - 26, top + 3);
            g.renderItemDecorations(minecraft.font, offhand, left - 26, top + 3);
        }
    }

    private void renderOverlayMessage(GuiGraphics g, DeltaTracker d) {
        Component message = overlayMessage();
        if (message == null) return;
        g.drawCenteredString(minecraft.font, message, g.guiWidth() / 2, g.guiHeight() - 68, 0xFFFFFFFF);
    }

    /** The last ten chat lines of the past 10 seconds, bottom left. */
    private void renderChat(GuiGraphics g, DeltaTracker d) {
        int y = g.guiHeight() - 40;
        int shown = 0;
        for (int i = chat.size() - 1; i >= 0 && shown < 10; i--, shown++) {
            Message message = chat.get(i);
            // Old lines vanish at once here, whereas Minecraft's chat fades them out near the end
            // of their 200 ticks.
            if (tickCount - message.addedTime() > CHAT_TICKS) break;
            g.fill(0, y - 1, 322, y + 8, 0x80000000);
            g.drawString(minecraft.font, message.text(), 2, y, 0xFFFFFFFF);
            y -= 9;
        }
    }
}
