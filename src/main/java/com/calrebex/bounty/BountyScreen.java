/*
 * Client screen that lists the daily bounties held in a static payload last sent by the server.
 * receive stores each new payload, then either rebuilds the open screen's widgets or opens a new
 * screen when the payload asks for it. init turns the stored data into one claim button per bounty
 * row, a bonus claim button and two navigation buttons, while render draws the row text, progress
 * bars and bonus row. Claim buttons only send BountyActionPayload requests; the labels and enabled
 * states change once the server answers with a fresh payload.
 */
package com.calrebex.bounty;

import com.calrebex.Text;
import com.calrebex.journey.JourneyPayload;
import com.calrebex.progress.SkillScreen;
import com.calrebex.skill.SkillKeys;
import com.calrebex.ui.ThemedButton;
import com.calrebex.ui.UiTheme;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The daily bounties as a standalone screen: three tasks, plus a bonus for claiming all three.
 * The bounty data is sent by the server.
 */
public class BountyScreen extends Screen {

    private static final int WIDTH = 260;
    private static final int ROW_HEIGHT = 34;
    private static final int BUTTON_WIDTH = 60;

    /**
     * Shared by every instance and replaced wholesale by receive; it starts empty with both flags
     * false, so a screen opened before any data shows only the bonus row with a disabled button.
     */
    private static BountiesPayload bounties = new BountiesPayload(List.of(), false, false);

    public BountyScreen() {
        super(Text.tr("bounties.title"));
    }

    /** Take fresh bounty data, and open the screen when the server asks for it. */
    static void receive(BountiesPayload payload) {
        // Stored before rebuilding, because init reads this field rather than the payload
        // argument.
        bounties = payload;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof BountyScreen screen) {
            // rebuildWidgets re-runs init so labels and active states follow the new data; an open
            // screen is refreshed even when open() is false.
            screen.rebuildWidgets();
        } else if (payload.open()) {
            minecraft.setScreen(new BountyScreen());
        }
    }

    private int left() {
        // Centres the 260-pixel panel, e.g. a 480-wide window gives a left edge of 110.
        return (width - WIDTH) / 2;
    }

    private int top() {
        // The panel starts 80 pixels above the vertical centre.
        return height / 2 - 80;
    }

    private int rowTop(int index) {
        // The 24-pixel offset leaves room for the title and the midnight note; row i starts at top
        // + 24 + 34i, so index 3 (the bonus row) sits at top + 126.
        return top() + 24 + index * ROW_HEIGHT;
    }

    @Override
    protected void init() {
        List<Bounty> list = bounties.bounties();
        for (int i = 0; i < list.size(); i++) {
            Bounty bounty = list.get(i);
            // Copied into an effectively final local so the click lambda can capture it.
            int index = i;
            // The button is right-aligned inside the panel, 4 pixels below its row's top.
            Button claim = Button.builder(
                            Text.tr(bounty.claimed() ? "bounties.claimed" : "bounties.claim"),
                            button -> PacketDistributor.sendToServer(new BountyActionPayload(index)))
                    .bounds(left() + WIDTH - BUTTON_WIDTH, rowTop(i) + 4, BUTTON_WIDTH, 20)
                    .build(ThemedButton::new);
            // Enabled only for finished, unclaimed bounties; claimed rows keep a disabled button
            // with the claimed label.
            claim.active = bounty.done() && !bounty.claimed();
            addRenderableWidget(claim);
        }

        // The bonus row sits below the three bounty rows; action index 3 claims the bonus.
        int bonus = rowTop(3);
        Button claimBonus = Button.builder(
                        Text.tr(bounties.bonusClaimed() ? "bounties.claimed" : "bounties.claim_bonus"),
                        button -> PacketDistributor.sendToServer(new BountyActionPayload(BountyActionPayload.BONUS)))
                .bounds(left() + WIDTH - BUTTON_WIDTH, bonus + 4, BUTTON_WIDTH, 20)
                .build(ThemedButton::new);
        // The bonus becomes claimable only after every bounty is claimed, and only once.
        claimBonus.active = bounties.allClaimed() && !bounties.bonusClaimed();
        addRenderableWidget(claimBonus);

        // Navigation to the skill and journey screens.
        addRenderableWidget(Button.builder(Text.tr("button.back"), button -> minecraft.setScreen(new SkillScreen()))
                .bounds(width / 2 - 84, bonus + 40, 80, 18)
                .build(ThemedButton::new));
        // The journey screen is not opened here; the server is asked to open it.
        addRenderableWidget(Button.builder(Text.tr("journey.title"), button -> PacketDistributor.sendToServer(new JourneyPayload.Open()))
                .bounds(width / 2 + 4, bonus + 40, 80, 18)
                .build(ThemedButton::new));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // The bottom is fixed at rowTop(3) + 66 = top + 192, so the panel is always 202 pixels
        // tall whatever the list size.
        int bottom = rowTop(3) + 58 + 8;
        UiTheme.panel(graphics, left() - 10, top() - 10, WIDTH + 20, bottom - (top() - 10));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        UiTheme.title(graphics, font, Text.tr("bounties.heading").getString(), width / 2, top());
        graphics.drawCenteredString(font, Text.tr("bounties.new_at_midnight"), width / 2, top() + 11, UiTheme.MUTED);

        List<Bounty> list = bounties.bounties();
        // Leaves 68 pixels on the right for the 60-pixel claim button plus a gap.
        int barWidth = WIDTH - 68;
        for (int i = 0; i < list.size(); i++) {
            Bounty bounty = list.get(i);
            int x = left();
            int y = rowTop(i);
            // Claimed rows are muted, finished ones highlighted, the rest plain.
            int color = bounty.claimed() ? UiTheme.MUTED : bounty.done() ? UiTheme.GOOD : UiTheme.TEXT;
            graphics.drawString(font, bounty.type().text(bounty.goal()), x, y + 2, color);

            // Math.max guards against a goal of zero; e.g. 30 of 60 gives 0.5.
            float fraction = (float) bounty.progress() / Math.max(1, bounty.goal());
            UiTheme.bar(graphics, x, y + 14, barWidth, 4, fraction, bounty.done() ? 0x55CC55 : 0xCC9933);
            String progress = bounty.progress() + "/" + bounty.goal();
            // Right-aligns the count with the bar's end.
            graphics.drawString(font, progress, x + barWidth - font.width(progress), y + 2, UiTheme.MUTED);
            graphics.drawString(font, Text.tr("bounties.reward"), x, y + 21, UiTheme.DIM);
        }

        int bonus = rowTop(3);
        UiTheme.divider(graphics, left(), bonus - 2, WIDTH);
        graphics.drawString(font, Text.tr("bounties.all_three"), left(), bonus + 4,
                bounties.allClaimed() ? UiTheme.GOOD : 0xFFAA00);
        graphics.drawString(font, Text.tr("bounties.bonus_reward"), left(), bonus + 15, UiTheme.DIM);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Close on the skills key.
        if (SkillKeys.SKILLS.matches(keyCode, scanCode)) {
            onClose();
            // Returning true stops the key from also being handled by the default screen handling.
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
