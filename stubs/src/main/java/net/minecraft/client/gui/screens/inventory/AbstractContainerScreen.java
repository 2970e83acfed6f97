// Stand-in for Minecraft's AbstractContainerScreen (host not available here): a screen over a container menu: background, slots with items, labels, hover, slot clicks sent to the server menu.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.datafixers.util.Pair;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate((float) leftPos, (float) topPos, 0.0F);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            renderSlot(guiGraphics, slot);
            if (isHovering(slot, mouseX, mouseY)) {
                hoveredSlot = slot;
                guiGraphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        }
        renderLabels(guiGraphics, mouseX, mouseY);
        NeoForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, guiGraphics, mouseX, mouseY));
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            guiGraphics.pose().translate(0.0F, 0.0F, 232.0F);
            guiGraphics.renderItem(carried, mouseX - leftPos - 8, mouseY - topPos - 8);
            guiGraphics.renderItemDecorations(font, carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        }
        guiGraphics.pose().popPose();
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        renderBg(guiGraphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    protected void renderSlot(GuiGraphics guiGraphics, Slot slot) {
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) {
            Pair<ResourceLocation, ResourceLocation> icon = slot.getNoItemIcon();
            if (icon != null)
                guiGraphics.blit(slot.x, slot.y, 0, 16, 16, minecraft.getTextureAtlas(icon.getFirst()).apply(icon.getSecond()));
            return;
        }
        guiGraphics.renderItem(stack, slot.x, slot.y);
        guiGraphics.renderItemDecorations(font, stack, slot.x, slot.y);
    }

    /** The hovered stack's tooltip, when nothing is carried. */
    protected void renderTooltip(GuiGraphics guiGraphics, int x, int y) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem())
            guiGraphics.renderComponentTooltip(font, getTooltipFromContainerItem(hoveredSlot.getItem()), x, y);
    }

    protected java.util.List<Component> getTooltipFromContainerItem(ItemStack stack) {
        return getTooltipFromItem(minecraft, stack);
    }

    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        mouseX -= leftPos;
        mouseY -= topPos;
        return mouseX >= x - 1 && mouseX < x + width + 1 && mouseY >= y - 1 && mouseY < y + height + 1;
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) if (slot.isActive() && isHovering(slot, mouseX, mouseY)) return slot;
        return null;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int mouseButton) {
        return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight;
    }

    /** Widgets first; otherwise the slot under the mouse is clicked (shift: quick move), or the carried stack thrown when outside. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        if (slot != null) {
            // Only pickup and quick move are sent from this stub; the game's screen also spreads a
            // carried stack by dragging across slots and gathers matching items on a double click.
            slotClicked(slot, slot.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        } else if (hasClickedOutside(mouseX, mouseY, leftPos, topPos, button) && !menu.getCarried().isEmpty()) {
            slotClicked(null, AbstractContainerMenu.SLOT_CLICKED_OUTSIDE, button, ClickType.PICKUP);
        }
        return true;
    }

    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) slotId = slot.index;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, type, minecraft.player);
    }

    /** Escape or the inventory key closes; a hotbar key swaps the hovered slot with that hotbar slot. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        // Only the nine hotbar keys are checked in this stub; the game's screen also throws the
        // hovered stack with the drop key and swaps it with the offhand using the swap-offhand
        // key.
        if (menu.getCarried().isEmpty() && hoveredSlot != null) {
            for (int i = 0; i < 9; i++) {
                if (minecraft.options.keyHotbarSlots[i].matches(keyCode, scanCode)) {
                    slotClicked(hoveredSlot, hoveredSlot.index, i, ClickType.SWAP);
                    return true;
                }
            }
        }
        return false;
    }

    public Slot getSlotUnderMouse() {
        return hoveredSlot;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    public final void tick() {
        super.tick();
        if (minecraft.player.isAlive() && !minecraft.player.isRemoved()) containerTick();
        else minecraft.player.closeContainer();
    }

    protected void containerTick() {
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public void removed() {
        if (minecraft.player != null) menu.removed(minecraft.player);
    }
}
