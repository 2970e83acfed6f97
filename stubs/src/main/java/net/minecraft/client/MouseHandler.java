// Stand-in for Minecraft's MouseHandler (host not available here): the pointer position and button presses, dispatched to the open screen with NeoForge's screen mouse events.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The pointer position in GUI-scaled coordinates (the host keeps window pixels). */
    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /**
     * Stand-in: moves the pointer to a GUI-scaled position, as the cursor callback would. With a screen open a
     * frame is drawn, as the host draws many between a move and a click (hover state comes from drawing).
     */
    public void moveTo(double guiX, double guiY) {
        boolean moved = guiX != xpos || guiY != ypos;
        this.xpos = guiX;
        this.ypos = guiY;
        if (minecraft.screen != null) {
            minecraft.screen.mouseMoved(guiX, guiY);
            if (moved) minecraft.renderFrame();
        }
    }

    /** Stand-in: a button went down (true) or up, as the button callback would. */
    public void onPress(int button, boolean down) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
            if (down) KeyMapping.click(key);
            KeyMapping.set(key, down);
            return;
        }
        if (down) {
            if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, xpos, ypos, button)).isCanceled()) return;
            screen.mouseClicked(xpos, ypos, button);
        } else {
            if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, xpos, ypos, button)).isCanceled()) return;
            screen.mouseReleased(xpos, ypos, button);
        }
    }

    /** Stand-in: moves to the position, then presses and releases the button. */
    public void click(double guiX, double guiY, int button) {
        moveTo(guiX, guiY);
        onPress(button, true);
        onPress(button, false);
    }
}
