// Stand-in for Minecraft's Options (host not available here): the client settings the mod reads, and the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.KEY_E, "key.categories.inventory");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    public KeyMapping[] keyMappings;

    public Options() {
        for (int i = 0; i < 9; i++)
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.KEY_1 + i, "key.categories.inventory");
        List<KeyMapping> all = new ArrayList<>();
        all.add(keyInventory);
        all.addAll(Arrays.asList(keyHotbarSlots));
        keyMappings = all.toArray(new KeyMapping[0]);
    }
}
