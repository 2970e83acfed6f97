/*
 * Shows one panel per player class, side by side, each listing its skills and bonus, with a button
 * that asks the server to pick or reset that class. Pressing it sets the chosen flag and sends a
 * ChooseClassPayload, and ClientProgress.set opens the skill screen once a progress update
 * carrying a class arrives. Layout comes from the window size: the panels are centred as one row,
 * and windows under 264 pixels tall drop the descriptions to shorten each panel.
 */
package com.calrebex.progress;

import com.calrebex.Text;
import com.calrebex.skill.Skill;
import com.calrebex.skill.SkillBar;
import com.calrebex.ui.ThemedButton;
import com.calrebex.ui.UiTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/** Class choice. */
public class ClassScreen extends Screen {
    private static final int PANEL_WIDTH = 104;
    /** Full panel height; compact windows drop the class description instead. */
    private static final int PANEL_HEIGHT = 200;
    private static final int DESCRIPTION_HEIGHT = 28;
    private static final int GAP = 2;
    /** Set when a class button is pressed; the progress update that answers it opens the skill screen. */
    boolean chosen;

    public ClassScreen() {
        super(Text.tr("class.title"));
    }

    private int panelLeft(PlayerClass playerClass) {
        // Width of the whole row: with four classes it is 4 × 104 + 3 × 2 = 422, so in a 480-wide
        // window the first panel starts at 29 and each next one 106 pixels further.
        int total = PlayerClass.values().length * PANEL_WIDTH + (PlayerClass.values().length - 1) * GAP;
        return (width - total) / 2 + playerClass.ordinal() * (PANEL_WIDTH + GAP);
    }

    private int top() {
        // Centres the panels vertically but keeps at least 32 pixels above them for the heading
        // and note drawn at top - 24 and top - 12.
        return Math.max(32, height / 2 - panelHeight() / 2);
    }

    /** In small windows the class descriptions drop out so everything still fits on screen. */
    private boolean compact() {
        return height < 264;
    }

    private int panelHeight() {
        // Compact panels are 200 - 28 = 172 pixels tall.
        return compact() ? PANEL_HEIGHT - DESCRIPTION_HEIGHT : PANEL_HEIGHT;
    }

    @Override
    protected void init() {
        PlayerClass current = ClientProgress.get().chosenClass();
        for (PlayerClass playerClass : PlayerClass.values()) {
            // The button on the current class reads as reset and the others as pick; both send the
            // same payload.
            Component label = Text.tr(playerClass == current ? "class.reset" : "class.pick");
            addRenderableWidget(Button.builder(label,
                    button -> {
                        // The flag is set before sending so that the progress reply, whenever it
                        // arrives, already sees it and switches to the skill screen.
                        chosen = true;
                        PacketDistributor.sendToServer(new ChooseClassPayload(playerClass));
                    })
                    .bounds(panelLeft(playerClass) + 6, top() + panelHeight() - 24, PANEL_WIDTH - 12, 18)
                    .build(ThemedButton::new));
        }
        // Only a character that already has a class can go back to the skill screen.
        if (current != null) {
            addRenderableWidget(Button.builder(Text.tr("button.back"),
                    button -> minecraft.setScreen(new SkillScreen()))
                    .bounds(width / 2 - 40, top() + panelHeight() + 8, 80, 18)
                    .build(ThemedButton::new));
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int top = top();
        PlayerClass current = ClientProgress.get().chosenClass();
        // Same row width as in panelLeft, recomputed to size the frame.
        int total = PlayerClass.values().length * PANEL_WIDTH + (PlayerClass.values().length - 1) * GAP;
        // Small pad, but never past the window edge.
        int pad = Math.max(0, Math.min(8, (width - total) / 2 - 3));
        int bottom = top + panelHeight() + (current != null ? 32 : 6);
        // The frame spans the row plus pad on each side; a 422-wide row in a 430-wide window gives
        // pad (430 - 422) / 2 - 3 = 1. It starts 30 pixels above the panels to take in the
        // heading, and reaches 32 pixels below them when the back button is shown, 6 otherwise.
        UiTheme.panel(graphics, (width - total) / 2 - pad, top - 30, total + 2 * pad, bottom - (top - 30));
        for (PlayerClass playerClass : PlayerClass.values()) {
            int x = panelLeft(playerClass);
            boolean hovered = mouseX >= x && mouseX < x + PANEL_WIDTH && mouseY >= top && mouseY < top + panelHeight();
            UiTheme.box(graphics, x, top, PANEL_WIDTH, panelHeight(), playerClass.color, playerClass == current || hovered);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int top = top();
        UiTheme.title(graphics, font, Text.tr("class.heading"), width / 2, top - 24);
        Component note = Text.tr(ClientProgress.get().chosenClass() == null ? "class.note_first" : "class.note_change");
        graphics.drawCenteredString(font, note, width / 2, top - 12, UiTheme.MUTED);

        for (PlayerClass playerClass : PlayerClass.values()) {
            int x = panelLeft(playerClass);
            graphics.drawCenteredString(font, playerClass.displayName(), x + PANEL_WIDTH / 2, top + 6, playerClass.color);
            int y = top + 18;
            // The description takes 28 pixels, the same amount panelHeight removes in compact
            // mode.
            if (!compact()) {
                graphics.drawWordWrap(font, playerClass.description(), x + 5, y, PANEL_WIDTH - 10, UiTheme.MUTED);
                y += DESCRIPTION_HEIGHT;
            }
            // Each skill row is 15 pixels tall, with the icon at x + 3 and the name at x + 21.
            for (Skill skill : playerClass.skills) {
                graphics.renderItem(SkillBar.icon(skill), x + 3, y);
                graphics.drawString(font, skill.displayName(), x + 21, y + 4, UiTheme.TEXT);
                y += 15;
            }
            graphics.drawWordWrap(font, playerClass.bonus(), x + 5, y + 2, PANEL_WIDTH - 10, playerClass.color);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
