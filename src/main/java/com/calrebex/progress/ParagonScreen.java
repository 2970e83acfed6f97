/*
 * Draws the paragon board: the stats in two columns with a + button each, and below them the glyph
 * socket rows, all placed from the window size through a chain of layout helpers (top, rowTop,
 * glyphsTop, bottom). Buttons send ParagonPayload or GlyphActionPayload to the server and change
 * nothing locally. The numbers come from ClientProgress and ClientGlyphs, and refresh rebuilds the
 * widgets when ClientProgress receives new progress.
 */
package com.calrebex.progress;

import com.calrebex.Text;
import com.calrebex.glyph.ClientGlyphs;
import com.calrebex.glyph.Glyph;
import com.calrebex.glyph.GlyphActionPayload;
import com.calrebex.glyph.Glyphs;
import com.calrebex.skill.SkillKeys;
import com.calrebex.ui.ThemedButton;
import com.calrebex.ui.UiTheme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/** The paragon board: spend points on permanent stat bonuses, and socket glyphs. */
public class ParagonScreen extends Screen {
    private static final int COLUMN_WIDTH = 190;
    private static final int COLUMN_GAP = 20;
    private static final int TOTAL_WIDTH = 2 * COLUMN_WIDTH + COLUMN_GAP;
    private static final int ROW_HEIGHT = 30;
    private static final int COMPACT_ROW_HEIGHT = 22;
    /**
     * With eight stats this is 4 rows; an odd count rounds up so the first column gets the extra
     * row.
     */
    private static final int ROWS = (Paragon.values().length + 1) / 2; // 2 columns
    /** The glyph section: a title line plus four slot rows. */
    private static final int GLYPH_ROW = 14;
    /**
     * 4 + 14 × (1 + MAX_SLOTS) pixels, which gives the 74 used in the rowHeight note when there
     * are four slots.
     */
    private static final int GLYPHS_HEIGHT = 4 + GLYPH_ROW * (1 + Glyph.MAX_SLOTS);
    /** Paragon levels needed for slots 1-4. */
    private static final int[] SLOT_LEVELS = {1, 10, 25, 50};

    public ParagonScreen() {
        super(Text.tr("paragon.title"));
    }

    /** The board is centered horizontally. */
    private int left() {
        return (width - TOTAL_WIDTH) / 2;
    }

    private int columnLeft(Paragon stat) {
        // Stats whose ordinal is below ROWS fill the left column from top to bottom; the rest go
        // to the right column, 210 pixels further over.
        return left() + (stat.ordinal() >= ROWS ? COLUMN_WIDTH + COLUMN_GAP : 0);
    }

    private int top() {
        // Centres the panel vertically with an 8-pixel downward nudge, but never closer than 10
        // pixels to the top edge.
        return Math.max(10, (height - panelHeight(rowHeight())) / 2 + 8);
    }

    /** In small GUI scales the rows tighten up so everything still fits on screen. */
    private int rowHeight() {
        // Measured at full row height: 44 + 4 × 30 + 74 + 32 = 270, so shorter windows use
        // 22-pixel rows (238 total, so the back button still fits a 240-pixel window).
        return height < panelHeight(ROW_HEIGHT) ? COMPACT_ROW_HEIGHT : ROW_HEIGHT;
    }

    private static int panelHeight(int rowHeight) {
        // 44 pixels of header, then the stat rows, the glyph section and 32 more for the back
        // button.
        return 44 + ROWS * rowHeight + GLYPHS_HEIGHT + 32;
    }

    private int rowTop(int row) {
        return top() + 36 + row * rowHeight();
    }

    private int rowTop(Paragon stat) {
        // ordinal % ROWS gives the row within the column, so DAMAGE and TOUGHNESS (ordinals 0 and
        // 4) share row 0.
        return rowTop(stat.ordinal() % ROWS);
    }

    private int glyphsTop() {
        // rowTop(ROWS) is the position just past the last stat row, so the glyph section follows
        // the rows at either row height.
        return rowTop(ROWS) + 4;
    }

    private int glyphRowTop(int slot) {
        // Slot rows start 16 pixels into the section, below the glyph title line.
        return glyphsTop() + 16 + slot * GLYPH_ROW;
    }

    private int bottom() {
        return glyphsTop() + GLYPHS_HEIGHT;
    }

    @Override
    protected void init() {
        ProgressPayload progress = ClientProgress.get();
        for (Paragon stat : Paragon.values()) {
            // Shift is read at click time, so holding it while clicking sends 10 instead of 1.
            Button button = Button.builder(Component.literal("+"),
                            b -> PacketDistributor.sendToServer(new ParagonPayload(stat, hasShiftDown() ? 10 : 1)))
                    .bounds(columnLeft(stat) + COLUMN_WIDTH - 20, rowTop(stat) + 4, 20, 20)
                    .build(ThemedButton::new);
            // The button is disabled when no points are left or the stat is at its cap; refresh
            // rebuilds it, so it follows the latest payload.
            button.active = progress.paragonPoints() > 0 && progress.rank(stat) < stat.maxRank;
            addRenderableWidget(button);
        }
        // [take out] buttons for the socketed glyphs.
        java.util.List<Glyphs.Socketed> glyphs = ClientGlyphs.get(Glyph.slots(progress.paragonLevel()));
        for (int slot = 0; slot < glyphs.size(); slot++) {
            // A null entry is a free slot and gets no take-out button.
            if (glyphs.get(slot) == null) continue;
            // A copy of slot is needed because the lambda can only capture an effectively final
            // variable.
            int index = slot;
            addRenderableWidget(Button.builder(Text.tr("paragon.take_out"),
                            b -> PacketDistributor.sendToServer(new GlyphActionPayload(index)))
                    .bounds(left() + TOTAL_WIDTH - 50, glyphRowTop(slot) - 2, 50, 12)
                    .build(ThemedButton::new));
        }
        addRenderableWidget(Button.builder(Text.tr("button.back"),
                        b -> minecraft.setScreen(new SkillScreen()))
                .bounds(width / 2 - 40, bottom() + 6, 80, 18).build(ThemedButton::new));
    }

    public void refresh() {
        rebuildWidgets();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // The panel runs 32 pixels past bottom so that it encloses the back button placed at
        // bottom + 6.
        UiTheme.panel(graphics, left() - 8, top() - 8, TOTAL_WIDTH + 16, bottom() + 32 - (top() - 8));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        ProgressPayload progress = ClientProgress.get();
        int center = width / 2;
        UiTheme.title(graphics, font, Text.tr("paragon.level", progress.paragonLevel()), center, top(), 0x55FFFF);

        int pointsColor = progress.paragonPoints() > 0 ? UiTheme.GOOD : UiTheme.MUTED;
        graphics.drawCenteredString(font, Text.tr("paragon.points", progress.paragonPoints()), center, top() + 14, pointsColor);

        UiTheme.divider(graphics, left(), rowTop(0) - 6, TOTAL_WIDTH);

        for (Paragon stat : Paragon.values()) {
            int x = columnLeft(stat);
            int y = rowTop(stat);
            int rank = progress.rank(stat);
            // A maxed stat is drawn in gold, for example SPEED at 60/60.
            graphics.drawString(font, stat.displayName().append("  " + rank + "/" + stat.maxRank),
                    x, y + 4, rank >= stat.maxRank ? 0xFFD700 : UiTheme.TEXT);
            graphics.drawString(font, stat.description(), x, y + 16, UiTheme.MUTED);
        }

        renderGlyphs(graphics, progress.paragonLevel());
    }

    private void renderGlyphs(GuiGraphics graphics, int paragonLevel) {
        UiTheme.divider(graphics, left(), glyphsTop() - 2, TOTAL_WIDTH);
        int slots = Glyph.slots(paragonLevel);
        graphics.drawString(font, Text.tr("paragon.glyphs", slots, Glyph.MAX_SLOTS),
                left(), glyphsTop() + 2, UiTheme.TEXT);

        java.util.List<Glyphs.Socketed> glyphs = ClientGlyphs.get(slots);
        for (int slot = 0; slot < Glyph.MAX_SLOTS; slot++) {
            int y = glyphRowTop(slot);
            // A locked slot shows the paragon level that opens it from SLOT_LEVELS, so slot index
            // 2 reads 25.
            if (slot >= slots) {
                graphics.drawString(font, Text.tr("paragon.locked", SLOT_LEVELS[slot]), left(), y, UiTheme.MUTED);
                continue;
            }
            Glyphs.Socketed socketed = glyphs.get(slot);
            if (socketed == null) {
                graphics.drawString(font, Text.tr("paragon.free_slot"), left(), y, UiTheme.MUTED);
                continue;
            }
            Glyph glyph = socketed.glyph();
            graphics.drawString(font,
                    glyph.displayName().append(" " + socketed.level() + "/" + Glyph.MAX_LEVEL),
                    left(), y, glyph.color.getColor());
            graphics.drawString(font, glyph.describe(socketed.level()), left() + 110, y, UiTheme.TEXT);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The skills key binding also closes this board.
        if (SkillKeys.SKILLS.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
