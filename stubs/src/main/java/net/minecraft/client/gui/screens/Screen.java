// Stand-in for Minecraft's Screen (host not available here): a GUI screen with its widgets, drawing, and mouse/key handling.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    /** Called when the screen is shown (and on resize): sets the GUI size, then builds the widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        // In Minecraft, NeoForge posts ScreenEvent.Init around this step and the first build also
        // sets the initial focus; this stub does neither.
        if (!initialized) init();
        else rebuildWidgets();
        initialized = true;
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        focused = null;
        init();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    /** Stand-in accessor: what the screen draws each frame, in order. */
    public List<Renderable> renderables() {
        return renderables;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        // Minecraft has each widget schedule its own tooltip; here the screen draws only the first
        // hovered one.
        for (Renderable renderable : renderables) {
            if (renderable instanceof AbstractWidget widget && widget.visible && widget.isHovered() && widget.getTooltip() != null) {
                guiGraphics.renderTooltip(font, widget.getTooltip().toCharSequence(minecraft), mouseX, mouseY);
                break;
            }
        }
    }

    /** In a world the host dims it with a dark transparent gradient. */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // This stub draws the gradient even with no world loaded.
        renderTransparentBackground(guiGraphics);
    }

    public void renderTransparentBackground(GuiGraphics guiGraphics) {
        guiGraphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    public void tick() {
    }

    public void added() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // This stub has no Tab or arrow-key focus moves, which Minecraft tries when the focused
        // widget declines the key.
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
    }

    /** Offers the click to the widgets in order; the first that takes it gets the focus. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
        }
        for (GuiEventListener child : children)
            if (child.isMouseOver(mouseX, mouseY)) return child.mouseReleased(mouseX, mouseY, button);
        return false;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return true;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    @Override
    public void setFocused(boolean focused) {
    }

    /** The stack's tooltip lines (ItemTooltipEvent included), as the hovered slot shows them. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        // Always NORMAL here; Minecraft picks ADVANCED when advanced tooltips are on in the
        // options.
        return stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.NORMAL);
    }

    public static boolean hasShiftDown() {
        // Minecraft passes the game window's handle; this stub passes 0.
        return InputConstants.isKeyDown(0L, InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(0L, InputConstants.KEY_RSHIFT);
    }

    public static boolean hasAltDown() {
        return InputConstants.isKeyDown(0L, InputConstants.KEY_LALT) || InputConstants.isKeyDown(0L, InputConstants.KEY_RALT);
    }
}
