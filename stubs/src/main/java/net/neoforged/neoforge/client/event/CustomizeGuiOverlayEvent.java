// Stand-in for NeoForge's CustomizeGuiOverlayEvent (host not available here): posted while a boss bar is drawn, with its place on screen.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class CustomizeGuiOverlayEvent extends Event {
    private final GuiGraphics guiGraphics;
    private final DeltaTracker partialTick;

    protected CustomizeGuiOverlayEvent(GuiGraphics guiGraphics, DeltaTracker partialTick) {
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    public static class BossEventProgress extends CustomizeGuiOverlayEvent implements ICancellableEvent {
        private final int x;
        private final int y;
        /**
         * Not final, yet this stub has no setter, so the value stays as constructed; NeoForge's
         * setIncrement() can change it.
         */
        private int increment;

        public BossEventProgress(GuiGraphics guiGraphics, DeltaTracker partialTick, int x, int y, int increment) {
            super(guiGraphics, partialTick);
            this.x = x;
            this.y = y;
            this.increment = increment;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getIncrement() {
            return increment;
        }
    }
}
