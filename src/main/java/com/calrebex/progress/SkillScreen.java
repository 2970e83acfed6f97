/*
 * Draws the skill tree of the player's chosen class from the ClientProgress snapshot: tree nodes
 * on the left, the shared upgrades and class bonus in a right column, and a row of four key slots
 * underneath. Every layout helper recomputes from the current width and height on each call, so
 * init, renderBackground, render and mouseClicked always agree on where things are. init builds
 * the buttons, renderBackground paints panels and boxes, and render draws text, icons and the
 * hover tooltip on top. The selected field carries a picked skill from a node click to a slot
 * click or slot key, where assign sends it to the server.
 */
package com.calrebex.progress;

import com.calrebex.Text;
import com.calrebex.bounty.BountyActionPayload;
import com.calrebex.jewelry.OpenJewelryPayload;
import com.calrebex.merchant.OpenMerchantPayload;
import com.calrebex.skill.Skill;
import com.calrebex.skill.SkillBar;
import com.calrebex.skill.SkillKeys;
import com.calrebex.smithy.OpenSmithyPayload;
import com.calrebex.stash.OpenStashPayload;
import com.calrebex.ui.ThemedButton;
import com.calrebex.ui.UiTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The skill-tree screen. A row of the tree opens once enough points are spent in the tree. When the screen
 * is too short for the full layout, a fixed compact layout is used. Learned skills are bound to the key
 * slots with a two-step pick: click a skill, then its key.
 */
public class SkillScreen extends Screen {
	/**
	 * Full panel width; screenWidth falls back to COMPACT_WIDTH when the window is under 454 wide,
	 * e.g. a 450-wide window gets 412.
	 */
	private static final int WIDTH = 440;
	private static final int COMPACT_WIDTH = 412;
	private static final int NODE_WIDTH = 86;
	private static final int NODE_HEIGHT = 40;
	private static final int NODE_GAP = 4;
	/**
	 * Row pitch of the full layout, 40 + 4 = 44; the compact layout uses 30 + 3 = 33 instead.
	 */
	private static final int TREE_ROW_HEIGHT = NODE_HEIGHT + NODE_GAP;
	private static final int COMPACT_NODE_HEIGHT = 30;
	private static final int HEADER = 52;
	private static final int COMPACT_HEADER = 40;
	private static final int FOOTER = 44;
	private static final int SHARED_WIDTH = 140;
	private static final int SHARED_ROW_HEIGHT = 28;
	/**
	 * Shown for every class in the right column; the list index sets both the text row and the
	 * matching "+" button position.
	 */
	private static final List<Upgrade> SHARED = List.of(Upgrade.VITALITY, Upgrade.SPIRIT, Upgrade.STRENGTH);
	/** Side length of a key slot square. */
	private static final int KEY_SIZE = 20;
	/**
	 * Skill picked for binding, or null; while set, the key slots glow gold and slot clicks or
	 * slot keys bind it.
	 */
	private Skill selected;

	public SkillScreen() {
		super(Text.tr("skills.title"));
	}

	/** Left edge of the centred panel. */
	private int left() {
		// Centres the panel, e.g. width 854 gives (854 - 440) / 2 = 207.
		return (width - screenWidth()) / 2;
	}

	private int top() {
		// Centres the content, shifted 12 down and never above 12; e.g. height 480 with three full
		// rows gives (480 - 240) / 2 + 12 = 132.
		return Math.max(12, (height - contentHeight(compact())) / 2 + 12);
	}

	/**
	 * Static so compact() can measure the full layout; three rows give 12 + 52 + 3 * 44 + 44 =
	 * 240, or 12 + 40 + 3 * 33 + 44 = 195 when compact.
	 */
	private static int contentHeight(boolean compact) {
		int rowHeight = (compact ? COMPACT_NODE_HEIGHT : NODE_HEIGHT) + (compact ? 3 : NODE_GAP);
		return 12 + (compact ? COMPACT_HEADER : HEADER) + treeRows() * rowHeight + FOOTER;
	}

	private int screenWidth() {
		return width < WIDTH + 14 ? COMPACT_WIDTH : WIDTH;
	}

	/**
	 * The compact layout is chosen whenever the window is shorter than the full layout would need,
	 * e.g. under 240 for a three-row tree.
	 */
	private boolean compact() {
		return height < contentHeight(false);
	}

	private int nodeHeight() {
		return compact() ? COMPACT_NODE_HEIGHT : NODE_HEIGHT;
	}

	private int sharedRowHeight() {
		return compact() ? 22 : SHARED_ROW_HEIGHT;
	}

	private int rowHeight() {
		return compact() ? COMPACT_NODE_HEIGHT + 3 : TREE_ROW_HEIGHT;
	}

	/** How many rows the current class's tree has, at least three. */
	private static int treeRows() {
		PlayerClass clazz = ClientProgress.get().chosenClass();
		return clazz == null ? 3 : Math.max(3, SkillTree.rows(clazz));
	}

	/**
	 * Columns step by 90 pixels, so column 2 starts at left + 180.
	 */
	private int nodeX(int column) {
		return left() + column * (NODE_WIDTH + NODE_GAP);
	}

	/**
	 * Row r starts below the header, e.g. top + 52 + r * 44 in the full layout.
	 */
	private int nodeY(int row) {
		return top() + (compact() ? COMPACT_HEADER : HEADER) + row * rowHeight();
	}

	private int sharedX() {
		return left() + screenWidth() - SHARED_WIDTH;
	}

	/**
	 * The key row takes the place of one extra tree row; the stash, bounty, paragon and reset
	 * buttons are all placed relative to it.
	 */
	private int keysY() {
		return nodeY(treeRows()) + 4;
	}

	/**
	 * Slots start 44 pixels in to leave room for the keys label and step by 26, so slot 3 sits at
	 * left + 122.
	 */
	private int keyX(int slot) {
		return left() + 44 + slot * (KEY_SIZE + 6);
	}

	@Override
	protected void init() {
		// Navigation buttons along the header bar.
		addRenderableWidget(Button.builder(Text.tr("button.equipment"),
				button -> PacketDistributor.sendToServer(OpenJewelryPayload.INSTANCE))
				.bounds(left() + screenWidth() - 60, top() - 4, 60, 16).build(ThemedButton::new));
		addRenderableWidget(Button.builder(Text.tr("smithy.title"),
				button -> PacketDistributor.sendToServer(OpenSmithyPayload.INSTANCE))
				.bounds(left() + screenWidth() - 124, top() - 4, 60, 16).build(ThemedButton::new));
		addRenderableWidget(Button.builder(Text.tr("merchant.title"),
				button -> PacketDistributor.sendToServer(OpenMerchantPayload.INSTANCE))
				.bounds(left() + 74, top() - 4, 60, 16).build(ThemedButton::new));
		addRenderableWidget(Button.builder(Text.tr("button.change_class"),
				button -> minecraft.setScreen(new ClassScreen()))
				.bounds(left(), top() - 4, 70, 16).build(ThemedButton::new));
		// Stash and bounty buttons side by side in the right column, above the key row.
		int half = SHARED_WIDTH / 2 - 2;
		addRenderableWidget(Button.builder(Text.tr("stash.title"),
				button -> PacketDistributor.sendToServer(OpenStashPayload.INSTANCE))
				.bounds(sharedX(), keysY() - 44, half, 18).build(ThemedButton::new));
		addRenderableWidget(Button.builder(Text.tr("bounties.title"),
				button -> PacketDistributor.sendToServer(new BountyActionPayload(BountyActionPayload.OPEN)))
				.bounds(sharedX() + SHARED_WIDTH - half, keysY() - 44, half, 18)
				.build(ThemedButton::new));

		ProgressPayload snapshot = ClientProgress.get();
		PlayerClass clazz = snapshot.chosenClass();
		// Without a class only the navigation, stash and bounty buttons exist; the tree, shared,
		// paragon and reset buttons are skipped.
		if (clazz == null) return;
		// Each node gets a "+" in its bottom-right corner, 16 pixels in from the node's right and
		// bottom edges.
		for (int r = 0; r < treeRows(); r++) {
			List<Upgrade> row = SkillTree.row(clazz, r);
			for (int c = 0; c < row.size(); c++) plusButton(snapshot, clazz, row.get(c),
					nodeX(c) + NODE_WIDTH - 16, nodeY(r) + nodeHeight() - 16);
		}
		for (int i = 0; i < SHARED.size(); i++) plusButton(snapshot, clazz, SHARED.get(i),
				sharedX() + SHARED_WIDTH - 16, nodeY(0) + i * sharedRowHeight() + 4);

		// The paragon button appears only at max level, and its label shows unspent paragon points
		// when there are any.
		if (snapshot.level() >= Progression.MAX_LEVEL) {
			Component paragonLabel = snapshot.paragonPoints() > 0
				? Text.tr("skills.paragon_points", snapshot.paragonPoints())
				: Text.tr("paragon.title");
			addRenderableWidget(Button.builder(paragonLabel,
					button -> minecraft.setScreen(new ParagonScreen()))
				.bounds(sharedX(), keysY() - 22, SHARED_WIDTH, 18).build(ThemedButton::new));
		}
		// Reset reuses the class-choice payload with the class already held.
		addRenderableWidget(Button.builder(Text.tr("skills.reset"),
				button -> PacketDistributor.sendToServer(new ChooseClassPayload(clazz)))
			.bounds(sharedX(), keysY(), SHARED_WIDTH, 18).build(ThemedButton::new));
	}

	/**
	 * Whether the button is active is fixed when it is built, from free points and
	 * SkillTree.canRaise; it only changes when the widgets are rebuilt, e.g. through refresh.
	 */
	private void plusButton(ProgressPayload snapshot, PlayerClass clazz, Upgrade upgrade, int x, int y) {
		Button plus = Button.builder(Component.literal("+"),
				button -> PacketDistributor.sendToServer(new UpgradePayload(upgrade)))
			.bounds(x, y, 14, 14).build(ThemedButton::new);
		plus.active = snapshot.points() > 0 && SkillTree.canRaise(clazz, upgrade, snapshot::rank);
		addRenderableWidget(plus);
	}

	/** Rebuilds the widgets so the "+" buttons reflect the latest progress. */
	public void refresh() {
		rebuildWidgets();
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		// The panel runs from 12 above top down to 40 below the key row, so the slots and their
		// hint line fit inside it.
		UiTheme.panel(g, left() - 6, top() - 12, screenWidth() + 12, keysY() + NODE_HEIGHT - (top() - 12));

		ProgressPayload snapshot = ClientProgress.get();
		PlayerClass clazz = snapshot.chosenClass();
		if (clazz == null) return;
		for (int r = 0; r < treeRows(); r++) {
			boolean open = SkillTree.isRowOpen(clazz, r, snapshot::rank);
			List<Upgrade> row = SkillTree.row(clazz, r);
			for (int c = 0; c < row.size(); c++) {
				Upgrade upgrade = row.get(c);
				int x = nodeX(c), y = nodeY(r);
				int rank = snapshot.rank(upgrade);
				// Passives have no skill, so they can never show the gold selected frame.
				boolean chosen = upgrade.skill != null && upgrade.skill == selected;
				// Gold for the selected skill, the class colour for taken nodes.
				UiTheme.box(g, x, y, NODE_WIDTH, nodeHeight(),
						chosen ? 0xFFD700 : (rank > 0 ? clazz.color : 0),
						open || chosen);
				UiTheme.slot(g, x + 3, y + 3);
			}
		}
		// Where the class-bonus text starts, directly under the last shared row; render wraps the
		// text from the same y.
		int sideY = nodeY(0) + SHARED.size() * sharedRowHeight() + 4;
		int sideLines = font.split(Text.tr("skills.class_bonus", clazz.bonus()), SHARED_WIDTH).size();
		// The box grows with the wrapped bonus lines but stops at keysY - 47, just above the stash
		// and bounty buttons at keysY - 44.
		int sideBottom = Math.min(sideY + sideLines * font.lineHeight + 2, keysY() - 47);
		UiTheme.box(g, sharedX() - 3, nodeY(0) - 2, SHARED_WIDTH + 5, sideBottom - nodeY(0) + 2, 0, true);
		UiTheme.divider(g, sharedX(), sideY - 4, SHARED_WIDTH - 2);
		for (int slot = 0; slot < 4; slot++) {
			int x = keyX(slot), y = keysY();
			// The gold backing on all four slots tells the player that a key is now expected.
			if (selected != null) g.fill(x, y, x + KEY_SIZE, y + KEY_SIZE, 0xFFFFD700);
			UiTheme.slot(g, x + 2, y + 2);
		}
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		ProgressPayload snapshot = ClientProgress.get();
		PlayerClass clazz = snapshot.chosenClass();
		int l = left(), top = top(), cx = width / 2;
		boolean paragon = snapshot.paragonLevel() > 0;
		var levelLabel = paragon
			? Text.tr("paragon.level", snapshot.paragonLevel())
			: Text.tr("skills.level", snapshot.level());
		Component title = clazz != null ? clazz.displayName().append(" - ").append(levelLabel) : levelLabel;
		// Spare room handed to UiTheme.title, clamped to 0..40 and shrinking as the title widens;
		// a 100-wide title on the full panel gives 220 - 134 - 50 - 10 = 26.
		int reserved = Math.max(0, Math.min(40, screenWidth() / 2 - 134 - font.width(title) / 2 - 10));
		UiTheme.title(g, font, title, cx, top,
				paragon ? 0x55FFFF : (clazz != null ? clazz.color : 0xFFD700), reserved);

		// XP bar with the XP and free points shown below it.
		int barLeft = l + 20, barRight = l + screenWidth() - 20;
		boolean maxed = snapshot.level() >= Progression.MAX_LEVEL;
		// The Math.max keeps a zero xpNeeded from dividing by zero.
		float fraction = (float) snapshot.xp() / Math.max(1, snapshot.xpNeeded());
		UiTheme.bar(g, barLeft, top + 16, barRight - barLeft, 4, fraction,
				maxed ? 0x33CCCC : 0x9B4DFF);
		int xpPointsColor = snapshot.points() > 0 ? UiTheme.GOOD : UiTheme.MUTED;
		String xpText = snapshot.xp() + " / " + snapshot.xpNeeded() + " XP";
		String pointsText = "Skill-points: " + snapshot.points();
		// Compact mode puts XP and points side by side at top + 25, centred as one pair with a
		// 16-pixel gap; the full layout uses two centred lines.
		if (compact()) {
			int middleGap = 16;
			int pairWidth = font.width(xpText) + middleGap + font.width(pointsText);
			int startX = cx - pairWidth / 2;
			g.drawString(font, xpText, startX, top + 25, UiTheme.MUTED);
			g.drawString(font, pointsText, startX + font.width(xpText) + middleGap, top + 25, xpPointsColor);
		} else {
			g.drawCenteredString(font, xpText, cx, top + 24, UiTheme.MUTED);
			g.drawCenteredString(font, pointsText, cx, top + 38, xpPointsColor);
		}

		// Without a class only the prompt is drawn, so there are no nodes, key slots or tooltip.
		if (clazz == null) {
			g.drawCenteredString(font, Text.tr("skills.pick_class_first"), cx, nodeY(0) + 8, UiTheme.TITLE);
			return;
		}

		Upgrade hovered = null;
		for (int r = 0; r < treeRows(); r++) {
			boolean open = SkillTree.isRowOpen(clazz, r, snapshot::rank);
			List<Upgrade> row = SkillTree.row(clazz, r);
			for (int c = 0; c < row.size(); c++) {
				Upgrade upgrade = row.get(c);
				int x = nodeX(c), y = nodeY(r);
				drawNode(g, snapshot, upgrade, x, y, open);
				// Hit tests use half-open rectangles, so a pixel on a shared edge belongs to only
				// one node.
				if (mouseX >= x && mouseX < x + NODE_WIDTH && mouseY >= y && mouseY < y + nodeHeight()) hovered = upgrade;
			}
			// The locked note goes beside the row only if at least 30 pixels remain before the
			// shared column; otherwise drawNode shows it inside the node.
			if (!open && nodeX(row.size()) + 30 < sharedX()) {
				int x = nodeX(row.size());
				// Points spent in the whole tree, measured against the threshold for this row.
				int spent = SkillTree.spent(clazz, snapshot::rank);
				g.drawString(font, Text.tr("skills.locked"), x, nodeY(r) + 10, 0xAA5555);
				g.drawString(font, spent + "/" + SkillTree.pointsForRow(r), x, nodeY(r) + 21, UiTheme.MUTED);
			}
		}

		// Shared upgrades in the side column, with the class bonus below.
		for (int i = 0; i < SHARED.size(); i++) {
			Upgrade upgrade = SHARED.get(i);
			int y = nodeY(0) + i * sharedRowHeight();
			int rank = snapshot.rank(upgrade);
			g.drawString(font, upgrade.displayName().append("  " + rank + "/" + upgrade.maxRank()),
				sharedX(), y + 3, rank >= upgrade.maxRank() ? 0xFFD700 : UiTheme.TEXT);
			g.drawString(font, upgrade.description(), sharedX(), y + 14, UiTheme.MUTED);
		}
		g.drawWordWrap(font, Text.tr("skills.class_bonus", clazz.bonus()), sharedX(),
			nodeY(0) + SHARED.size() * sharedRowHeight() + 4, SHARED_WIDTH, clazz.color);

		drawKeys(g, snapshot);
		if (hovered != null) g.renderComponentTooltip(font, tooltip(snapshot, clazz, hovered), mouseX, mouseY);
	}

	private void drawNode(GuiGraphics g, ProgressPayload snapshot, Upgrade upgrade, int x, int y, boolean open) {
		int rank = snapshot.rank(upgrade);
		g.renderItem(icon(upgrade), x + 3, y + 3);
		// The icon is dimmed when the row is locked (0xC0) or the node has no rank (0x80); the z
		// shift of 200 puts the fill above the rendered item.
		if (!open || rank == 0) {
			g.pose().pushPose();
			g.pose().translate(0, 0, 200);
			g.fill(x + 3, y + 3, x + 19, y + 19, open ? 0x80000000 : 0xC0000000);
			g.pose().popPose();
		}
		int nameColor = !open ? UiTheme.DIM : (rank >= upgrade.maxRank() ? 0xFFD700 : UiTheme.TEXT);
		// The name is cut to fit the 62 pixels right of the icon.
		g.drawString(font, font.plainSubstrByWidth(upgrade.displayName().getString(), NODE_WIDTH - 24), x + 22, y + 4, nameColor);
		// The kind line is dropped because a compact node is only 30 tall.
		if (!compact()) {
			String kind = Text.tr(upgrade.isPassive() ? "skills.passive" : "skills.skill").getString();
			g.drawString(font, kind, x + 22, y + 14, upgrade.isPassive() ? 0x8888CC : UiTheme.MUTED);
		}
		// Mirrors the space check in render for this node's row, so locked progress shows in
		// exactly one of the two places.
		if (!open && snapshot.chosenClass() != null && nodeX(SkillTree.row(snapshot.chosenClass(), upgrade.row).size()) + 30 >= sharedX()) {
			int spent = SkillTree.spent(snapshot.chosenClass(), snapshot::rank);
			g.drawString(font, Text.tr("skills.locked_progress", spent, SkillTree.pointsForRow(upgrade.row)),
				x + 4, y + nodeHeight() - 10, 0xAA5555);
		} else {
			g.drawString(font, rank + "/" + upgrade.maxRank(), x + 4, y + nodeHeight() - 10, rank > 0 ? UiTheme.TEXT : UiTheme.DIM);
		}
		// The bound key label is right-aligned 20 pixels in from the edge, clear of the "+"
		// button.
		int bound = slotOf(snapshot, upgrade.skill);
		if (bound >= 0) {
			String label = "[" + keyName(bound) + "]";
			g.drawString(font, label, x + NODE_WIDTH - 20 - font.width(label), y + nodeHeight() - 10, 0xFFD700);
		}
	}

	/** The row of skill key slots with their bound skills. */
	private void drawKeys(GuiGraphics g, ProgressPayload snapshot) {
		int y = keysY();
		// The label is centred on the slot height.
		g.drawString(font, Text.tr("skills.keys"), left(), y + KEY_SIZE / 2 - font.lineHeight / 2, UiTheme.MUTED);
		for (int slot = 0; slot < 4; slot++) {
			int x = keyX(slot);
			// An empty slot draws no icon but still shows its key name.
			Skill skill = snapshot.slot(slot);
			if (skill != null) g.renderItem(SkillBar.icon(skill), x + 2, y + 2);

			// The key name sits in the corner, drawn above the item icon.
			g.pose().pushPose();
			g.pose().translate(0, 0, 200);
			String key = keyName(slot);
			g.drawString(font, key, x + KEY_SIZE - 1 - font.width(key), y + KEY_SIZE - font.lineHeight, 0xFFD700);
			g.pose().popPose();
		}
		Component hint = selected != null
			? Text.tr("skills.key_hint_selected", selected.displayName())
			: Text.tr("skills.key_hint");
		g.drawString(font, hint, left(), y + KEY_SIZE + 5, selected != null ? 0xFFD700 : UiTheme.DIM);
	}

	private List<Component> tooltip(ProgressPayload snapshot, PlayerClass clazz, Upgrade upgrade) {
		List<Component> lines = new ArrayList<>();
		lines.add(upgrade.displayName().withStyle(ChatFormatting.GOLD));
		lines.add(Text.tr(upgrade.isPassive() ? "skills.passive" : "skills.skill").withStyle(ChatFormatting.DARK_GRAY));
		lines.add(upgrade.description().withStyle(ChatFormatting.GRAY));
		// This line is added only for active skills, not passives.
		if (upgrade.skill != null) lines.add(Text.tr("skills.high_ranks", 11, upgrade.maxRank(), Upgrade.UTILITY_MAX_RANK, 2)
			.withStyle(ChatFormatting.DARK_AQUA));
		// Only one hint is added, checked in order: locked row, then unlearned skill, then bind; a
		// passive in an open row gets none.
		if (!SkillTree.isRowOpen(clazz, upgrade.row, snapshot::rank)) {
			lines.add(Text.tr("skills.needs_points", SkillTree.pointsForRow(upgrade.row)).withStyle(ChatFormatting.RED));
		} else if (upgrade.skill != null && snapshot.rank(upgrade) == 0) {
			lines.add(Text.tr("skills.first_point").withStyle(ChatFormatting.YELLOW));
		} else if (upgrade.skill != null) {
			lines.add(Text.tr("skills.click_to_bind").withStyle(ChatFormatting.YELLOW));
		}
		return lines;
	}

	/** The key slot a skill is bound to right now, or -1. */
	private static int slotOf(ProgressPayload snapshot, Skill skill) {
		if (skill == null) return -1;
		// Scans the four slots by identity and returns the first match.
		for (int slot = 0; slot < 4; slot++) if (snapshot.slot(slot) == skill) return slot;
		return -1;
	}

	private static String keyName(int slot) {
		// Uses the key mapping's current display name, so labels follow the player's rebinding.
		return SkillKeys.SKILL_SLOTS.get(slot).getTranslatedKeyMessage().getString();
	}

	private static ItemStack icon(Upgrade upgrade) {
		if (upgrade.skill != null) return SkillBar.icon(upgrade.skill); // the same icon the skill bar shows

		// Passives map to fixed items, and any other upgrade falls back to a book.
		return new ItemStack(switch (upgrade) {
			case UNYIELDING -> Items.SHIELD;
			case BLOODTHIRSTY -> Items.RED_DYE;
			case RELENTLESS -> Items.IRON_AXE;
			case GLASS_CANNON -> Items.GLASS;
			case ARCANE_FLOW -> Items.LAPIS_LAZULI;
			case TIME_WARP -> Items.CLOCK;
			case MARKSMAN -> Items.SPECTRAL_ARROW;
			case AGILE -> Items.SUGAR;
			case PACK_LEADER -> Items.LEAD;
			case GRAVE_CHILL -> Items.SOUL_LANTERN;
			case DEATH_LORD -> Items.SKELETON_SKULL;
			case SOUL_HARVEST -> Items.SCULK;
			default -> Items.BOOK;
		});
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Children first — the + buttons live on top of the row rectangles.
		if (super.mouseClicked(mouseX, mouseY, button)) return true;

		ProgressPayload snapshot = ClientProgress.get();
		PlayerClass clazz = snapshot.chosenClass();
		if (clazz == null) return false;

		// Slots react only while a skill is picked; otherwise the click falls through to the tree
		// test.
		for (int slot = 0; slot < 4; slot++) {
			int x = keyX(slot);
			if (selected != null && mouseX >= x && mouseX < x + KEY_SIZE
					&& mouseY >= keysY() && mouseY < keysY() + KEY_SIZE) {
				assign(slot);
				return true;
			}
		}
		for (int r = 0; r < treeRows(); r++) {
			List<Upgrade> row = SkillTree.row(clazz, r);
			for (int c = 0; c < row.size(); c++) {
				Upgrade upgrade = row.get(c);
				int x = nodeX(c), y = nodeY(r);
				if (mouseX >= x && mouseX < x + NODE_WIDTH && mouseY >= y && mouseY < y + nodeHeight()) {
					// Only learned skills can be picked; clicking the picked one again clears the pick.
					selected = (upgrade.skill != null && snapshot.rank(upgrade) > 0 && upgrade.skill != selected)
						? upgrade.skill : null;
					return true;
				}
			}
		}
		// A click on empty space drops any pick.
		selected = null;
		return false;
	}

	private void assign(int slot) {
		// The pick is cleared right after sending; node labels come from the snapshot, so they
		// change only when ClientProgress does.
		PacketDistributor.sendToServer(new AssignSlotPayload(slot, selected));
		selected = null;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (SkillKeys.SKILLS.matches(keyCode, scanCode)) { // the rebindable toggle closes the screen
			onClose();
			return true;
		}
		// Slot keys bind only while a skill is picked; other keys, Escape among them, go to the
		// base Screen.
		if (selected != null) for (int slot = 0; slot < 4; slot++) {
			if (SkillKeys.SKILL_SLOTS.get(slot).matches(keyCode, scanCode)) {
				assign(slot);
				return true;
			}
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean isPauseScreen() {
		// Returns false so the game does not pause while the screen is open.
		return false;
	}
}
