package com.calrebex.journey;

import com.calrebex.Text;
import com.calrebex.bounty.BountyScreen;
import com.calrebex.skill.SkillKeys;
import com.calrebex.ui.ThemedButton;
import com.calrebex.ui.UiTheme;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

/**
 * The journey: four chapters as tabs, and how far along each goal is.
 *
 * <p>One chapter is shown at a time; reached goals are marked.</p>
 */
public class JourneyScreen extends Screen {

	private static final int WIDTH = 260;
	private static final int ROW_HEIGHT = 22;
	private static final int COMPACT_ROW_HEIGHT = 18;

	/**
	 * Static, so the last data and the chosen chapter outlive the screen; the empty starting
	 * payload reads as 0 for every stat.
	 */
	private static JourneyPayload journey = new JourneyPayload(List.of(), false);
	/** The chapter on screen. */
	private static int chapter = 1;

	public JourneyScreen() {
		super(Text.tr("journey.title"));
	}

	/** Data arrived from the server: show it, or just update what's already open. */
	static void receive(JourneyPayload payload) {
		journey = payload;

		Minecraft minecraft = Minecraft.getInstance();
		// With open false and no journey screen showing, the data is only stored for later.
		if (minecraft.screen instanceof JourneyScreen screen) {
			screen.rebuildWidgets();
		} else if (payload.open()) {
			minecraft.setScreen(new JourneyScreen());
		}
	}

	private int left() {
		return (width - WIDTH) / 2;
	}

	/** Centres the panel, never closer than 10 to the top edge. */
	private int top() {
		// Height 300 with 22-pixel rows: panel 48 + 154 + 54 = 256, top (300 - 256) / 2 + 8 = 30.
		return Math.max(10, (height - panelHeight(rowHeight())) / 2 + 8);
	}

	/** Rows squeeze down in small scales so reward and back button always fit. */
	private int rowHeight() {
		// Below a height of 256 rows shrink to 18, making the panel 228.
		return height < panelHeight(ROW_HEIGHT) ? COMPACT_ROW_HEIGHT : ROW_HEIGHT;
	}

	/** Room for seven rows, the most any chapter has. */
	private static int panelHeight(int rowHeight) {
		// Seven must stay at least the largest chapter's goal count; chapters two to four have
		// seven each.
		return 48 + 7 * rowHeight + 54;
	}

	private int rowTop(int row) {
		return top() + 40 + row * rowHeight();
	}

	private static List<Achievement> shown() {
		return Arrays.stream(Achievement.values()).filter(a -> a.chapter == chapter).toList();
	}

	private static boolean done(Achievement achievement) {
		return journey.value(achievement.stat) >= achievement.goal;
	}

	private static int tabWidth() {
		return 62;
	}

	private int tabX(int number) {
		// Tab 4 starts at left + 198 and ends at left + 260, exactly WIDTH.
		return left() + (number - 1) * (tabWidth() + 4);
	}

	// ----- Screen -----

	@Override
	protected void init() {
		// One tab per chapter; the tab of the chapter on screen is disabled.
		String[] numbers = {"I", "II", "III", "IV"};
		// numbers has four labels, so more than four chapters would run past it.
		for (int i = 1; i <= Achievement.CHAPTERS; i++) {
			final int number = i;
			Button tab = Button.builder(
							Text.tr("journey.chapter_tab", numbers[i - 1]),
							b -> {
								chapter = number;
								rebuildWidgets();
							})
					.bounds(tabX(i), top() + 12, tabWidth(), 18)
					.build(ThemedButton::new);
			// The chapter on screen is disabled so it can't be clicked again.
			tab.active = (i != chapter);
			addRenderableWidget(tab);
		}

		// Below the three text lines drawn at rowTop(7), +10 and +20.
		addRenderableWidget(Button.builder(Text.tr("button.back"),
						b -> minecraft.setScreen(new BountyScreen()))
				.bounds(width / 2 - 40, rowTop(7) + 30, 80, 18)
				.build(ThemedButton::new));
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(graphics, mouseX, mouseY, partialTick);
		int bottom = rowTop(7) + 48 + 6;
		UiTheme.panel(graphics, left() - 10, top() - 8, WIDTH + 20, bottom - (top() - 8));
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);

		// Counted from the synced values, not the server's list of paid goals.
		long total = Arrays.stream(Achievement.values()).filter(JourneyScreen::done).count();
		UiTheme.title(graphics, font,
				Text.tr("journey.heading", total, Achievement.values().length).getString(),
				width / 2, top());

		// Underline under the tab of the chapter on screen.
		int tabX = tabX(chapter);
		graphics.fill(tabX + 2, top() + 31, tabX + tabWidth() - 2, top() + 32, UiTheme.TITLE);

		List<Achievement> list = shown();
		int barWidth = WIDTH - 60;
		for (int i = 0; i < list.size(); i++) {
			Achievement achievement = list.get(i);
			int rowLeft = left();
			int rowY = rowTop(i);
			boolean done = done(achievement);

			graphics.drawString(font,
					(done ? "✔ " : "") + achievement.text().getString(),
					rowLeft, rowY, done ? UiTheme.GOOD : UiTheme.TEXT);

			// Progress, capped at the goal
			int value = Math.min(achievement.goal, journey.value(achievement.stat));
			// Every goal is above zero, so no division by zero; 250 of 1000 fills a quarter.
			float fraction = (float) value / achievement.goal;
			UiTheme.bar(graphics, rowLeft, rowY + 11, barWidth, 4, fraction,
					done ? 0x55CC55 : 0xCC9933);

			String amount = value + "/" + achievement.goal;
			graphics.drawString(font, amount, rowLeft + WIDTH - font.width(amount), rowY + 9, UiTheme.MUTED);
		}

		// Chapter name and its rewards below the rows
		int bottom = rowTop(7);
		UiTheme.divider(graphics, left(), bottom - 4, WIDTH);

		graphics.drawString(font,
				Text.tr("journey.chapter_heading", chapter, Achievement.chapterName(chapter)),
				left(), bottom, 0xFFAA00);
		graphics.drawString(font,
				Text.tr("journey.each_gives", Achievement.chapterReward(chapter)),
				left(), bottom + 10, UiTheme.DIM);
		graphics.drawString(font,
				Text.tr("journey.all_gives"),
				left(), bottom + 20, 0xCC55FF);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// The skills key closes the screen
		if (SkillKeys.SKILLS.matches(keyCode, scanCode)) {
			onClose();
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the screen is open.
		return false;
	}
}
