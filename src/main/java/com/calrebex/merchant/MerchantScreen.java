/*
 * Client screen for the merchant menu: one button per Ware in a two-column grid above the player's
 * inventory, each sending its ordinal to the server as a menu button click. Buttons are enabled on
 * every tick from the essence the client sees, while the server still checks the real count when
 * buying. The labels show the essence total and, when the ware count is odd, the legendary chance
 * in the empty last cell.
 */
package com.calrebex.merchant;

import com.calrebex.Text;
import com.calrebex.progress.SkillScreen;
import com.calrebex.skill.SkillKeys;
import com.calrebex.smithy.Smithy;
import com.calrebex.ui.ThemedButton;
import com.calrebex.ui.UiTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
	private static final int BUTTON_Y = 20;
	private static final int ROW = 20;

	private final List<Button> wareButtons = new ArrayList<>();

	public MerchantScreen(MerchantMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = 176;
		this.imageHeight = 218;
		this.inventoryLabelY = 125;
	}

	@Override
	protected void init() {
		super.init();
		// init runs again on resize, so the list is emptied before rebuilding; updateButtons
		// indexes it by ordinal, which holds because buttons are added in Ware.values() order.
		wareButtons.clear();

		addRenderableWidget(Button.builder(Text.tr("button.skills"), b -> backToSkills())
			.bounds(leftPos + imageWidth - 50, topPos + 2, 46, 16)
			.build(ThemedButton::new));

		// With the current chances the tooltip reads 55%, 35% and 10% for magic, rare and
		// legendary.
		Tooltip odds = Tooltip.create(Text.tr("merchant.odds", percent(1 - Merchant.LEGENDARY_CHANCE - Merchant.RARE_CHANCE),
			percent(Merchant.RARE_CHANCE), percent(Merchant.LEGENDARY_CHANCE)));
		for (Ware ware : Ware.values()) {
			// Ordinal 5 lands at column 1, row 2: x offset 8 + 82 = 90, y offset 20 + 40 = 60.
			int column = ware.ordinal() % 2;
			int row = ware.ordinal() / 2;
			Button button = addRenderableWidget(Button.builder(ware.displayName().append(" " + ware.price),
				b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, ware.ordinal()))
				.bounds(leftPos + 8 + column * 82, topPos + BUTTON_Y + row * ROW, 78, 18)
				.tooltip(odds)
				.build(ThemedButton::new));
			wareButtons.add(button);
		}
		updateButtons();
	}

	private static String percent(double chance) {
		return Math.round(chance * 100) + "%";
	}

	private void backToSkills() {
		// The open container is closed before the skill screen replaces this one.
		minecraft.player.closeContainer();
		minecraft.setScreen(new SkillScreen());
	}

	private int essence() {
		return minecraft.player.getInventory().countItem(Smithy.ESSENCE.get());
	}

	private void updateButtons() {
		int essence = essence();
		for (Ware ware : Ware.values())
			wareButtons.get(ware.ordinal()).active = essence >= ware.price;
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		updateButtons();
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		renderTooltip(graphics, mouseX, mouseY);
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		UiTheme.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
		for (Slot slot : menu.slots)
			UiTheme.slot(graphics, leftPos + slot.x, topPos + slot.y);
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.drawString(font, title, titleLabelX, titleLabelY, UiTheme.TITLE, false);
		UiTheme.divider(graphics, 7, inventoryLabelY - 4, imageWidth - 14);
		graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, UiTheme.MUTED, false);
		String essence = Text.tr("smithy.essence", essence()).getString();
		graphics.drawString(font, essence, imageWidth - 8 - font.width(essence), inventoryLabelY, 0xC080FF, false);
		// Drawn only when the last row holds a single button; with the ten current wares it is
		// skipped. The note is centered in the empty right cell, at x 90 plus half of the spare
		// width.
		if (Ware.values().length % 2 == 1) {
			String note = percent(Merchant.LEGENDARY_CHANCE) + " legendarisk";
			int row = (Ware.values().length - 1) / 2;
			graphics.drawString(font, note, 8 + 82 + (78 - font.width(note)) / 2, BUTTON_Y + row * ROW + 5, 0xFF8800, false);
		}
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// The skills key closes this screen instead of being passed on.
		if (SkillKeys.SKILLS.matches(keyCode, scanCode)) {
			onClose();
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}
}
