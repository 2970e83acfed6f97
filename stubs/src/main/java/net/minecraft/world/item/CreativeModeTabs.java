// Stand-in for Minecraft's CreativeModeTabs (host not available here): keys of the vanilla tabs the mod fills.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities");

    static {
        // Vanilla registers these in its bootstrap and titles the last tab itemGroup.tools, where
        // this derives itemGroup.tools_and_utilities.
        for (ResourceKey<CreativeModeTab> key : List.of(COMBAT, INGREDIENTS, TOOLS_AND_UTILITIES)) {
            Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key,
                    new CreativeModeTab(Component.translatable("itemGroup." + key.location().getPath())));
        }
    }

    private CreativeModeTabs() {}

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
    }
}
