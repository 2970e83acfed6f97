// Stand-in for Minecraft's MenuType (host not available here): a registered menu kind that builds the client-side menu.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = register("generic_9x3", ChestMenu::threeRows);
    public static final MenuType<ChestMenu> GENERIC_9x6 = register("generic_9x6", ChestMenu::sixRows);
    public static final MenuType<CraftingMenu> CRAFTING = register("crafting", CraftingMenu::new);

    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    /** The client-side menu (with its own empty containers). */
    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    public FeatureFlagSet requiredFeatures() {
        return requiredFeatures;
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name, MenuSupplier<T> supplier) {
        return Registry.register(BuiltInRegistries.MENU, ResourceLocation.withDefaultNamespace(name),
                new MenuType<>(supplier, FeatureFlags.VANILLA_SET));
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.MENU.getKey(this);
        return key != null ? key.toString() : super.toString();
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
