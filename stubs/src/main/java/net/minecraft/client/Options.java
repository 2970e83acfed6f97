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
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, "key.categories.movement");
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.KEY_A, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.KEY_D, "key.categories.movement");
    public KeyMapping[] keyMappings;

    public Options() {
        for (int i = 0; i < 9; i++)
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.KEY_1 + i, "key.categories.inventory");
        List<KeyMapping> all = new ArrayList<>();
        all.add(keyInventory);
        all.add(keyUse);
        all.add(keyAttack);
        all.add(keyShift);
        all.addAll(List.of(keyUp, keyLeft, keyDown, keyRight));
        all.addAll(Arrays.asList(keyHotbarSlots));
        // keyMappings holds only these seventeen mappings, whereas Minecraft's Options also lists
        // jump, sprint, drop, chat and its other default keys.
        keyMappings = all.toArray(new KeyMapping[0]);
    }
}
