// Stand-in for Minecraft's CreativeModeTab (host not available here): a creative inventory tab (title only; contents come from events).
package net.minecraft.world.item;

import java.util.Collection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;

    public CreativeModeTab(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
