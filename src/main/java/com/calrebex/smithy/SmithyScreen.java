/*
 * Builds the client side of the smithy container: a main panel whose buttons act on the item and
 * gem slots, and a codex column that browses discovered legendary powers and holds extract,
 * imprint and repair. Apart from the two static selections, no button changes anything locally;
 * each sends a numeric id through handleInventoryButtonClick for the server menu to act on. Button
 * enablement and labels are recomputed from the menu's slots and the player's essence count on
 * init and on every container tick, so they follow slot changes without extra hooks. The salvage
 * limit and selected power live in static fields and so survive closing and reopening the screen.
 */
package com.calrebex.smithy;

import com.calrebex.loot.LegendaryPower;
import com.calrebex.loot.Masterwork;
import com.calrebex.loot.Rarity;
import com.calrebex.progress.SkillScreen;
import com.calrebex.ui.UiTheme;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The smithy: item and gem slots with their buttons on the left, the codex of legendary powers to the right.
 * Every action is sent to the server as a menu button click.
 */
public class SmithyScreen extends AbstractContainerScreen<SmithyMenu> {

    /**
     * BUTTON_Y is the top of the first button row relative to topPos, and ROW is the step between
     * rows; row n sits at BUTTON_Y + n * ROW, so row 3 is at 102.
     */
    private static final int BUTTON_Y = 42, ROW = 20;

    /**
     * Assigned in init and read by updateButtons, so updateButtons must not run before init has
     * created them.
     */
    private Button salvage, reroll, masterwork, repair, socket, unsocket, combine;
    /** Sticky across the whole session. */
    private static Rarity salvageUpTo = Rarity.MAGIC;

    /** The width of the main panel, before the codex column. */
    private static final int MAIN_WIDTH = 176;
    /**
     * The codex column starts 6 pixels right of the main panel, at x 182, and is 136 wide.
     */
    private static final int CODEX_X = MAIN_WIDTH + 6, CODEX_WIDTH = 136;
    /**
     * Top of the codex body text, below the power name drawn at y 45.
     */
    private static final int CODEX_DESCRIPTION_Y = 62;
    /** The REPAIR button's row in the codex column. */
    private static final int REPAIR_Y = 146;

    /**
     * Codex-column buttons; previousPower and nextPower page selected through the known powers.
     */
    private Button extract, imprint, previousPower, nextPower;
    /** The power shown in the codex and imprinted next. Sticky across the session. */
    private static LegendaryPower selected;

    public SmithyScreen(SmithyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 176 + 6 + 136 = 318; leftPos is centered on this width, so it must include the codex
        // column.
        this.imageWidth = MAIN_WIDTH + 6 + CODEX_WIDTH;
        this.imageHeight = 238;
        // The divider, the inventory label and the essence count in renderLabels are all
        // positioned from this value.
        this.inventoryLabelY = 145;
    }

    @Override
    protected void init() {
        // super.init computes leftPos and topPos, which every bounds call below depends on.
        super.init();
        // Leaves the smithy for the skills screen through backToSkills.
        addRenderableWidget(Button.builder(com.calrebex.Text.tr("button.skills"), click -> backToSkills())
                .bounds(leftPos + MAIN_WIDTH - 50, topPos + 4, 46, 16).build(com.calrebex.ui.ThemedButton::new));

        // Codex buttons get a 6 pixel inset on each side of the column, giving a usable width of
        // 124.
        int codexLeft = leftPos + CODEX_X + 6, codexWidth = CODEX_WIDTH - 12;
        extract = addRenderableWidget(Button.builder(com.calrebex.Text.tr("smithy.extract"),
                        click -> click(SmithyMenu.EXTRACT)).bounds(codexLeft, topPos + 18, codexWidth, 18)
                .tooltip(net.minecraft.client.gui.components.Tooltip
                        .create(com.calrebex.Text.tr("smithy.extract.tooltip"))).build(com.calrebex.ui.ThemedButton::new));
        // The arrows change only the client-side selection; nothing reaches the server until
        // imprint is pressed.
        previousPower = addRenderableWidget(Button.builder(Component.literal("<"), click -> step(-1))
                .bounds(codexLeft, topPos + 40, 16, 18).build(com.calrebex.ui.ThemedButton::new));
        nextPower = addRenderableWidget(Button.builder(Component.literal(">"), click -> step(1))
                .bounds(codexLeft + codexWidth - 16, topPos + 40, 16, 18).build(com.calrebex.ui.ThemedButton::new));
        // The lambda reads selected at click time, not at init. It is only reachable while the
        // button is active, and updateButtons keeps the button inactive while selected is null.
        imprint = addRenderableWidget(Button.builder(
                com.calrebex.Text.tr("smithy.imprint", Codex.IMPRINT_COST),
                click -> click(SmithyMenu.IMPRINT + selected.ordinal()))
                .bounds(codexLeft, topPos + 118, codexWidth, 18).build(com.calrebex.ui.ThemedButton::new));
        // REPAIR sits in its own panel below the codex, at REPAIR_Y plus a 5 pixel inset.
        repair = addRenderableWidget(Button.builder(com.calrebex.Text.tr("smithy.repair"), click -> click(SmithyMenu.REPAIR))
                .tooltip(net.minecraft.client.gui.components.Tooltip
                        .create(com.calrebex.Text.tr("smithy.repair.tooltip")))
                .bounds(codexLeft, topPos + REPAIR_Y + 5, codexWidth, 18).build(com.calrebex.ui.ThemedButton::new));

        // Grid cells: column 0 at x 8, column 1 at x 90, each 78 wide; row 0 holds salvage and
        // reroll, row 2 socket and unsocket, leaving row 1 for the full-width masterwork button.
        salvage = button(SmithyMenu.SALVAGE, com.calrebex.Text.tr("smithy.salvage"), 0, 0);
        reroll = button(SmithyMenu.REROLL, com.calrebex.Text.tr("smithy.reroll"), 1, 0);
        masterwork = addRenderableWidget(Button.builder(com.calrebex.Text.tr("smithy.masterwork"),
                        click -> click(SmithyMenu.MASTERWORK))
                .tooltip(net.minecraft.client.gui.components.Tooltip
                        .create(com.calrebex.Text.tr("smithy.masterwork.tooltip", Masterwork.MAX_RANK)))
                .bounds(leftPos + 8, topPos + BUTTON_Y + ROW, 160, 18).build(com.calrebex.ui.ThemedButton::new));
        socket = button(SmithyMenu.SOCKET, com.calrebex.Text.tr("smithy.socket"), 0, 2);
        unsocket = button(SmithyMenu.UNSOCKET, com.calrebex.Text.tr("smithy.unsocket", SmithyMenu.UNSOCKET_COST), 1, 2);
        // The rarity limit and SALVAGE ALL sit side by side below the slots.
        addRenderableWidget(Button.builder(limitText(), click -> {
                    // Steps to the next rarity and wraps to ordinal 0 after SET, so any rarity
                    // ordered after SET is never offered as a limit.
                    salvageUpTo = Rarity.values()[(salvageUpTo.ordinal() + 1) % (Rarity.SET.ordinal() + 1)];
                    // The button carries its own label, so it is refreshed here rather than in
                    // updateButtons.
                    click.setMessage(limitText());
                }).bounds(leftPos + 8, topPos + BUTTON_Y + 3 * ROW, 78, 18)
                .build(com.calrebex.ui.ThemedButton::new));
        // The button id carries the limit as SALVAGE_ALL + ordinal. This range must stay clear of the
        // fixed ids 0 to 7 and of the IMPRINT range.
        addRenderableWidget(Button.builder(com.calrebex.Text.tr("smithy.salvage_all"),
                        click -> click(SmithyMenu.SALVAGE_ALL + salvageUpTo.ordinal()))
                .tooltip(net.minecraft.client.gui.components.Tooltip
                        .create(com.calrebex.Text.tr("smithy.salvage_all.tooltip")))
                .bounds(leftPos + 90, topPos + BUTTON_Y + 3 * ROW, 78, 18)
                .build(com.calrebex.ui.ThemedButton::new));
        // Full width on row 4, under the salvage-limit row.
        combine = addRenderableWidget(Button.builder(com.calrebex.Text.tr("smithy.combine"),
                        click -> click(SmithyMenu.COMBINE))
                .bounds(leftPos + 8, topPos + BUTTON_Y + 4 * ROW, 160, 18)
                .build(com.calrebex.ui.ThemedButton::new));
        // Sets the real state at once so buttons do not show defaults until the first tick.
        updateButtons();
    }

    /**
     * Places a half-width button in the two-column grid; its click sends the fixed id.
     */
    private Button button(int id, Component text, int column, int row) {
        return addRenderableWidget(Button.builder(text, click -> click(id))
                .bounds(leftPos + 8 + column * 82, topPos + BUTTON_Y + row * ROW, 78, 18)
                .build(com.calrebex.ui.ThemedButton::new));
    }

    /**
     * Label for the limit button, with the rarity name drawn in that rarity's color.
     */
    private static Component limitText() {
        return com.calrebex.Text.tr("bag.up_to", salvageUpTo.displayName().withStyle(salvageUpTo.color));
    }

    /** The powers this player has discovered. */
    private List<LegendaryPower> known() {
        // Kept in LegendaryPower declaration order, so the codex count and the arrows always
        // follow that order.
        return Arrays.stream(LegendaryPower.values()).filter(menu::knows).toList();
    }

    /**
     * Moves selected through the known powers with wraparound: with three known and the first
     * selected, step(-1) gives floorMod(-1, 3) = 2, the last one. If selected is not in the list,
     * indexOf gives -1, clamped to 0, so stepping starts from the first power.
     */
    private void step(int direction) {
        List<LegendaryPower> known = known();
        if (known.isEmpty()) return;
        int index = Math.max(0, known.indexOf(selected));
        selected = known.get(Math.floorMod(index + direction, known.size()));
    }

    private void click(int button) {
        // Sends the id with this menu's containerId to the server, where the menu decides what it
        // does.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
    }

    private void backToSkills() {
        // Closing first ends the container session before the skills screen replaces this one.
        minecraft.player.closeContainer();
        minecraft.setScreen(new SkillScreen());
    }

    private int essence() {
        // Counts essence across the whole player inventory; used for button gating and for the
        // essence label.
        return minecraft.player.getInventory().countItem(Smithy.ESSENCE.get());
    }

    private void updateButtons() {
        // A null rarity means the item slot holds nothing salvageable, and it disables salvage,
        // reroll, socket and unsocket below.
        Rarity rarity = Smithy.salvageRarity(menu.item());
        boolean favorite = com.calrebex.loot.Favorites.is(menu.item());
        salvage.active = rarity != null && !favorite;
        // A favorite shows a favorite label in place of the salvage yield, so the disabled state
        // has a visible reason.
        salvage.setMessage(favorite ? com.calrebex.Text.tr("smithy.favorite")
                : rarity != null ? com.calrebex.Text.tr("smithy.salvage.gives", Smithy.salvageValue(rarity))
                : com.calrebex.Text.tr("smithy.salvage"));

        int rank = Masterwork.rank(menu.item());
        boolean canMasterwork = Masterwork.canUpgrade(menu.item());
        // Both checks are needed: canUpgrade says the item can gain a rank, the essence check says
        // the player can pay for it.
        masterwork.active = canMasterwork && essence() >= Masterwork.cost(menu.item());
        // Three labels: next rank with its cost when upgradable, the full message once rank
        // reaches MAX_RANK, otherwise the plain name.
        masterwork.setMessage(canMasterwork
                ? com.calrebex.Text.tr("smithy.masterwork.next", rank, rank + 1, Masterwork.cost(menu.item()))
                : rank >= Masterwork.MAX_RANK ? com.calrebex.Text.tr("smithy.masterwork.full", rank) : com.calrebex.Text.tr("smithy.masterwork"));

        // A cost of 0 stands for nothing to reroll; it disables the button and drops the cost from
        // the label.
        int cost = rarity != null ? Smithy.rerollCost(rarity) : 0;
        reroll.active = cost > 0 && essence() >= cost;
        reroll.setMessage(cost > 0 ? com.calrebex.Text.tr("smithy.reroll.cost", cost) : com.calrebex.Text.tr("smithy.reroll"));

        // Socketing needs a rated item with a free socket and a recognized gem in the gem slot.
        socket.active = rarity != null && Gems.hasFreeSocket(menu.item()) && Gem.of(menu.gem()) != null;
        unsocket.active = rarity != null && Gems.hasGems(menu.item())
                && essence() >= SmithyMenu.UNSOCKET_COST;

        int tier = Gems.tier(menu.gem());
        // Three or more gems of tier t are offered as a tier t + 1 gem priced by combineCost(t);
        // at MAX_TIER combining is off.
        boolean canCombine = Gem.of(menu.gem()) != null && menu.gem().getCount() >= 3
                && tier < Gem.MAX_TIER;
        combine.active = canCombine && essence() >= Smithy.combineCost(tier);
        combine.setMessage(canCombine
                ? com.calrebex.Text.tr("smithy.combine.into", Gem.of(menu.gem()).name(tier + 1), Smithy.combineCost(tier))
                : com.calrebex.Text.tr("smithy.combine"));

        List<LegendaryPower> known = known();
        // Keeps the selection valid: if it is unset or no longer known, it falls back to the first
        // known power, or null when none are known.
        if (selected == null || !known.contains(selected)) selected = known.isEmpty() ? null : known.get(0);
        // The power on the slotted item, compared below with the known list and with the
        // selection.
        LegendaryPower onItem = LegendaryPower.of(menu.item());
        // Only unknown powers can be extracted, and never from a favorite.
        extract.active = onItem != null && !menu.knows(onItem) && !favorite;

        int repairCost = Durability.repairCost(menu.item());
        repair.active = repairCost > 0 && essence() >= repairCost;
        repair.setMessage(repairCost > 0 ? com.calrebex.Text.tr("smithy.repair.cost", repairCost)
                : com.calrebex.Text.tr("smithy.repair"));

        // With one or zero known powers there is nothing to page to.
        previousPower.active = known.size() > 1;
        nextPower.active = known.size() > 1;
        // Imprinting needs a legendary item, a selection differing from its current power, and the
        // imprint cost in essence; the null check also guards the click lambda.
        imprint.active = selected != null && rarity == Rarity.LEGENDARY && onItem != selected
                && essence() >= Codex.IMPRINT_COST;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Re-evaluating each tick keeps buttons in step with slot contents and essence count.
        updateButtons();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Draws hover tooltips after the widgets so they sit on top.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The main panel, the codex panel, and a separate panel for the REPAIR row below the codex.
        com.calrebex.ui.UiTheme.panel(graphics, leftPos + 1, topPos + 1, MAIN_WIDTH - 2, imageHeight - 2);
        // The codex panel ends at y 141, above the repair panel that starts at REPAIR_Y 146.
        com.calrebex.ui.UiTheme.panel(graphics, leftPos + CODEX_X + 1, topPos + 1, CODEX_WIDTH - 2, 140);
        com.calrebex.ui.UiTheme.panel(graphics, leftPos + CODEX_X + 1, topPos + REPAIR_Y, CODEX_WIDTH - 2, 28);
        // Slot backgrounds follow each menu slot's own position, so this layout tracks the menu's
        // slot coordinates.
        for (Slot slot : menu.slots) {
            com.calrebex.ui.UiTheme.slot(graphics, leftPos + slot.x, topPos + slot.y);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel origin, unlike renderBg, which adds leftPos
        // and topPos.
        graphics.drawString(font, title, titleLabelX, titleLabelY, UiTheme.TITLE, false);
        com.calrebex.ui.UiTheme.divider(graphics, 7, inventoryLabelY - 4, MAIN_WIDTH - 14);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY,
                UiTheme.MUTED, false);
        // Right-aligned.
        String essence = com.calrebex.Text.tr("smithy.essence", essence()).getString();
        // Right edge at MAIN_WIDTH - 8 = 168, so x is 168 minus the text width.
        graphics.drawString(font, essence, MAIN_WIDTH - 8 - font.width(essence), inventoryLabelY,
                0xC080FF, false);
        // Drawn in the same relative space, which is why renderCodex uses CODEX_X without leftPos.
        renderCodex(graphics);

        // Labels for the item and gem slots.
        Component itemLabel = com.calrebex.Text.tr("smithy.slot.item");
        Component gemLabel = com.calrebex.Text.tr("smithy.slot.gem");
        // Each label is right-aligned, ending at x 58 and x 94 respectively.
        graphics.drawString(font, itemLabel, 58 - font.width(itemLabel), 24, UiTheme.MUTED, false);
        graphics.drawString(font, gemLabel, 94 - font.width(gemLabel), 24, UiTheme.MUTED, false);
        // Socket count of the item in the slot.
        if (!menu.item().isEmpty()) {
            // Shows used over total sockets, or a no-sockets message when the item has none.
            int sockets = Gems.sockets(menu.item());
            String text = (sockets == 0
                    ? com.calrebex.Text.tr("smithy.no_sockets")
                    : com.calrebex.Text.tr("smithy.sockets", Gems.gems(menu.item()).size(), sockets)).getString();
            graphics.drawString(font, text, 118, 24, UiTheme.MUTED, false);
        }
    }

    private void renderCodex(GuiGraphics graphics) {
        // Horizontal center of the codex column, 182 + 68 = 250.
        int center = CODEX_X + CODEX_WIDTH / 2;
        // Shows how many powers are known out of all that exist.
        Component title = com.calrebex.Text.tr("smithy.codex", known().size(), LegendaryPower.values().length);
        graphics.drawString(font, title, center - font.width(title) / 2, 6, UiTheme.TITLE, false);

        // selected is only null when no power is known, so the body explains how to discover
        // powers instead.
        if (selected == null) {
            Component empty = com.calrebex.Text.tr("smithy.codex.empty");
            graphics.drawString(font, empty, center - font.width(empty) / 2, 45, UiTheme.MUTED, false);
            int y = CODEX_DESCRIPTION_Y;
            for (var line : font.split(com.calrebex.Text.tr("smithy.codex.how"), CODEX_WIDTH - 12)) {
                graphics.drawString(font, line, CODEX_X + 6, y, UiTheme.MUTED, false);
                y += 10;
            }
            return;
        }

        // Cut to 88 pixels so a long name stays between the two arrow buttons on that row.
        String name = font.plainSubstrByWidth(selected.displayName().getString(), CODEX_WIDTH - 48);
        graphics.drawString(font, name, center - font.width(name) / 2, 45, 0xFFAA00, false);

        int y = CODEX_DESCRIPTION_Y;
        // Class-bound powers get a colored class line first, pushing the description down by one
        // 10 pixel line.
        if (selected.playerClass != null) {
            graphics.drawString(font, selected.playerClass.displayName(), CODEX_X + 6, y, selected.playerClass.color, false);
            y += 10;
        }
        // Wrapped to 124 pixels, the column width minus its 6 pixel insets.
        for (var line : font.split(selected.description(), CODEX_WIDTH - 12)) {
            graphics.drawString(font, line, CODEX_X + 6, y, 0xFFFF55, false);
            y += 10;
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The skills key closes the smithy and consumes the press so the default handling does not
        // also run.
        if (com.calrebex.skill.SkillKeys.SKILLS.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
