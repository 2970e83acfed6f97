package com.calrebex.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;

/**
 * Button drawn in the mod's own look: own colors for the inactive, hovered and normal state.
 * The style follows {@link com.calrebex.ui.UiTheme}.
 */
public class ThemedButton extends Button {
    public ThemedButton(Builder builder) {
        super(builder);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY(), right = x + getWidth(), bottom = y + getHeight();
        // A disabled button never uses the hover colors, even when hovered or focused.
        boolean lit = active && isHoveredOrFocused();

        int border = !active ? 0xFF3A342E : lit ? 0xFFE8C46A : 0xFF8C6E3A;
        int top = !active ? 0xFF262224 : lit ? 0xFF5A4428 : 0xFF3A2D1E;
        int bot = !active ? 0xFF1A1719 : lit ? 0xFF33250F : 0xFF21180F;

        // Layers overdraw inward: 1px black outline, 1px state border, then the gradient inset by
        // 2px.
        g.fill(x, y, right, bottom, 0xFF000000);
        g.fill(x + 1, y + 1, right - 1, bottom - 1, border);
        g.fillGradient(x + 2, y + 2, right - 2, bottom - 2, top, bot);
        // Glass edge above — same trick as in the panel, just quieter
        g.fill(x + 2, y + 2, right - 2, y + 3, active ? 0x30FFFFFF : 0x10FFFFFF);

        int text = !active ? 0xFF7A7064 : lit ? 0xFFFFF0C0 : 0xFFE6D3A3;
        // Draws the button message over the gradient in the state color.
        renderString(g, Minecraft.getInstance().font, text);
    }
}
