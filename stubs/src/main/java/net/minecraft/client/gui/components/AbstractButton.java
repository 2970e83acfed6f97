// Stand-in for Minecraft's AbstractButton (host not available here): a widget pressed by a click or Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    /** The host's plain button look: gray box, lighter when hovered, darker when inactive. */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // This stub fills plain rectangles where Minecraft draws the button sprites.
        int x = getX(), y = getY();
        int face = !active ? 0xFF2A2A2A : isHoveredOrFocused() ? 0xFF8A8AB0 : 0xFF6F6F6F;
        guiGraphics.fill(x, y, x + getWidth(), y + getHeight(), isHoveredOrFocused() && active ? 0xFFFFFFFF : 0xFF000000);
        guiGraphics.fill(x + 1, y + 1, x + getWidth() - 1, y + getHeight() - 1, face);
        renderString(guiGraphics, Minecraft.getInstance().font, active ? 0xFFFFFF : 0xA0A0A0);
    }

    public void renderString(GuiGraphics guiGraphics, Font font, int color) {
        renderScrollingString(guiGraphics, font, 2, color);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            onPress();
            return true;
        }
        return false;
    }
}
