// Stand-in for Minecraft's KeyboardHandler (host not available here): key presses go to the open screen, otherwise to the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Stand-in: a key went down (true) or up, as the key callback would (scancode 0, no modifier bits). */
    public void keyPress(int keyCode, boolean down) {
        InputConstants.setKeyDown(keyCode, down);
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        if (minecraft.screen != null) {
            if (down) minecraft.screen.keyPressed(keyCode, 0, 0);
            else minecraft.screen.keyReleased(keyCode, 0, 0);
            return;
        }
        if (down) KeyMapping.click(key);
        KeyMapping.set(key, down);
    }

    /** Stand-in: presses and releases the key. */
    public void press(int keyCode) {
        keyPress(keyCode, true);
        keyPress(keyCode, false);
    }
}
