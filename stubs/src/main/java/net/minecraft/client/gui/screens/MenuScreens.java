// Stand-in for Minecraft's MenuScreens (host not available here): the registered screen factory per menu type (the vanilla chest screens, then the mods'); builds the client menu and its screen when the server opens a menu.
package net.minecraft.client.gui.screens;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

public class MenuScreens {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        register(MenuType.GENERIC_9x3, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
        register(MenuType.GENERIC_9x6, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.put(type, factory) != null)
            throw new IllegalStateException("Duplicate registration for " + type);
    }

    /** Builds the client-side menu from the type and shows the screen registered for it. */
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int windowId, Component title) {
        ScreenConstructor<T, ?> factory = getConstructor(type);
        if (factory == null) {
            LOGGER.warn("Failed to create screen for menu type: {}", type);
            return;
        }
        factory.fromPacket(title, type, minecraft, windowId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<T> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    /** Carries a server menu's changes to its client copy, as the container packets do. */
    private record ClientSynchronizer(Minecraft minecraft, AbstractContainerMenu client) implements ContainerSynchronizer {
        private boolean shown() {
            return minecraft.player != null && minecraft.player.containerMenu == client;
        }

        @Override
        public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
            if (!shown()) return;
            List<ItemStack> copies = new ArrayList<>();
            for (ItemStack stack : items) copies.add(stack.copy());
            client.initializeContents(menu.getStateId(), copies, carried.copy());
            for (int i = 0; i < data.length; i++) client.setData(i, data[i]);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            if (shown() && slot < client.slots.size()) client.setItem(slot, menu.getStateId(), stack.copy());
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            if (shown()) client.setCarried(stack.copy());
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            if (shown()) client.setData(id, value);
        }
    }

    /** U is bounded by Screen only (the host adds MenuAccess&lt;T&gt;): Java 17's javac cannot infer the mods' lambdas against that intersection. */
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        default void fromPacket(Component title, MenuType<T> type, Minecraft minecraft, int windowId) {
            T menu = type.create(windowId, minecraft.player.getInventory());
            U screen = create(menu, minecraft.player.getInventory(), title);
            minecraft.player.containerMenu = menu;
            minecraft.setScreen(screen);
            AbstractContainerMenu serverMenu = minecraft.player.serverPlayer().containerMenu;
            if (serverMenu.containerId == windowId) serverMenu.setSynchronizer(new ClientSynchronizer(minecraft, menu));
        }

        U create(T menu, Inventory inventory, Component title);
    }
}
