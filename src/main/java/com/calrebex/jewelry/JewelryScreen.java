package com.calrebex.jewelry;

import com.calrebex.Text;
import com.calrebex.progress.SkillScreen;
import com.calrebex.skill.SkillKeys;
import com.calrebex.ui.ThemedButton;
import com.calrebex.ui.UiTheme;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;

/**
 * Vanlig inventarbakgrunn med ring- og amulettslotter, rustning, hender og våpen-slot, skills-
 * knappen øverst til høyre, og et stats-panel til høyre.
 */
public class JewelryScreen extends AbstractContainerScreen<JewelryMenu> {

	/** Bredden på statspanelet til høyre for inventaret. */
	private static final int STATS_WIDTH = 132;
	private static final int STATS_GAP = 4;
	private static final int LINE = 9;

	/** Siste snapshot serveren sendte; tom liste før noe er mottatt. */
	private static List<EquipmentStats.Line> latest = List.of();
	/** «Før»-snapshotet: det første som kom mens skjermen var åpen. */
	private List<EquipmentStats.Line> baseline;

	public JewelryScreen(JewelryMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = 176;
		this.imageHeight = 188;
		this.inventoryLabelY = 95;
		// latest is static, so it is cleared here. Otherwise a new screen would show the previous
		// visit's stats until the server sends again.
		latest = List.of(); // hver ny skjerm starter med tomt statspanel
	}

	@Override
	protected void init() {
		// The combined width is 176 + 4 + 132 = 312. Shifting left by 68, half of the extra 136,
		// centers the menu and stats panel together.
		super.init();
		// flytter inventaret til venstre så statspanelet får plass
		this.leftPos -= 68;
		// Placed after the shift, so the button stays at the menu's top right.
		addRenderableWidget(Button.builder(Text.tr("button.skills"),
				button -> backToSkills())
				.bounds(this.leftPos + this.imageWidth - 50, this.topPos + 4, 46, 16)
				.build(ThemedButton::new));
	}

	/** Ny stats-pakke fra serveren. */
	public static void receive(EquipmentStats.Payload payload) {
		latest = payload.lines();
		if (Minecraft.getInstance().screen instanceof JewelryScreen screen
				&& screen.baseline == null) {
			// Only the first packet received while this screen is open sets the baseline; later
			// packets update latest only.
			screen.baseline = latest; // første snapshot denne visningen = «før»
		}
	}

	private void backToSkills() {
		// lukker beholderen før skills-skjermen åpnes
		minecraft.player.closeContainer();
		minecraft.setScreen(new SkillScreen());
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		renderTooltip(graphics, mouseX, mouseY);
	}

	@Override
	protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
		UiTheme.panel(g, leftPos, topPos, imageWidth, imageHeight);
		renderStats(g);
		for (Slot slot : menu.slots) {
			UiTheme.slot(g, leftPos + slot.x, topPos + slot.y);
		}
		// hurtiglinjens første plass er våpen-slotten: vis et svakt sverdikon der
		int x = leftPos + 8;
		// This place is not a menu slot because the hotbar loop skips index 0, so its background
		// is drawn here.
		int y = topPos + JewelryMenu.HOTBAR_Y;
		UiTheme.slot(g, x, y);
		g.setColor(1f, 1f, 1f, 0.35f);
		g.blit(x, y, 0, 16, 16,
				minecraft.getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
						.apply(JewelryMenu.WEAPON_ICON));
		// Resets the tint; otherwise everything drawn afterwards would stay at 35% opacity.
		g.setColor(1f, 1f, 1f, 1f);
	}

	private void renderStats(GuiGraphics g) {
		int x = this.leftPos + this.imageWidth + STATS_GAP;
		UiTheme.panel(g, x, this.topPos, STATS_WIDTH, this.imageHeight);
		UiTheme.title(g, this.font, Text.tr("stats.title").getString(),
				x + STATS_WIDTH / 2, this.topPos + 6);

		int y = this.topPos + 18;
		String group = null;
		for (EquipmentStats.Line line : latest) {
			if (!line.group().equals(group)) {
				group = line.group();
				// Adds two extra pixels before every group whose name differs from the first
				// line's group.
				y += group.equals(latest.get(0).group()) ? 0 : 2;
				g.drawString(this.font, Text.tr("stats.group." + group),
						x + 8, y, UiTheme.TITLE, false);
				y += LINE + 1;
			}
			g.drawString(this.font, Text.tr("stats." + line.name()),
					x + 10, y, UiTheme.MUTED, false);
			String value = format(line.value(), line.decimals()) + line.unit();
			int valueRight = x + STATS_WIDTH - 30; // plass til endringen
			g.drawString(this.font, value, valueRight - this.font.width(value), y,
					UiTheme.TEXT, false);
			// endring siden «før»: vekst i grønt, tap i rødt
			float delta = line.value() - before(line);
			// Hides changes smaller than half the last printed digit. With 1 decimal, anything
			// under 0.05 would print as 0.0.
			if (Math.abs(delta) >= Math.pow(10, -line.decimals()) / 2) {
				// Only positive values get a sign added here, since format already prints the
				// minus.
				String change = (delta > 0 ? "+" : "") + format(delta, line.decimals());
				g.drawString(this.font, change, valueRight + 4, y,
						delta > 0 ? UiTheme.GOOD : UiTheme.BAD, false);
			}
			y += LINE;
		}
		if (latest.isEmpty()) {
			g.drawString(this.font, "...", x + 10, y, UiTheme.DIM, false);
		}
	}

	/**
	 * Verdien i «før»-snapshotet; uten snapshot ingen endring, og stats som mangler der regnes fra
	 * null.
	 */
	private float before(EquipmentStats.Line line) {
		if (this.baseline != null) {
			for (EquipmentStats.Line old : this.baseline) {
				if (old.name().equals(line.name())) {
					return old.value();
				}
			}
		}
		// Without a baseline the current value is returned, so delta is zero. A stat missing from
		// the baseline counts from 0.
		return this.baseline == null ? line.value() : 0;
	}

	private static String format(float value, int decimals) {
		// Locale.ROOT keeps the dot as the decimal separator whatever the system language.
		return String.format(Locale.ROOT, "%." + decimals + "f", value);
	}

	@Override
	protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
		g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, UiTheme.TITLE, false);
		UiTheme.divider(g, 7, this.inventoryLabelY - 4, this.imageWidth - 14);
		g.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
				UiTheme.MUTED, false);
		g.drawString(this.font, Text.tr("stats.rings"),
				JewelryMenu.JEWELRY_X, JewelryMenu.RINGS_Y - 10, 0xFFD27A, false);
		g.drawString(this.font, Text.tr("stats.amulets"),
				JewelryMenu.JEWELRY_X, JewelryMenu.AMULETS_Y - 10, 0xFF8A8A, false);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// skills-tasten lukker skjermen
		if (SkillKeys.SKILLS.matches(keyCode, scanCode)) {
			onClose();
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}
}
