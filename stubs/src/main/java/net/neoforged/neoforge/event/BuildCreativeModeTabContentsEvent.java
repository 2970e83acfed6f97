// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (host not available here): posted on the mod bus per creative tab so mods add their items to it.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, List<ItemStack> entries) {
        this.tabKey = tabKey;
        this.entries = entries;
    }

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this(tabKey, new ArrayList<>());
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /**
     * Every stack goes into one list here, whereas NeoForge's event files entries under the parent
     * tab and the search tab by visibility.
     */
    public void accept(ItemStack stack) {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("The stack count must be greater than 0.");
        }
        entries.add(stack);
    }

    public void accept(ItemLike item) {
        accept(new ItemStack(item));
    }

    public List<ItemStack> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
