// Stand-in for Minecraft's BossEvent (host not available here): a boss bar's id, name, progress, colour and overlay.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() { return id; }

    public Component getName() { return name; }

    public void setName(Component name) { this.name = name; }

    public float getProgress() { return progress; }

    public void setProgress(float progress) { this.progress = progress; }

    public BossBarColor getColor() { return color; }

    public void setColor(BossBarColor color) { this.color = color; }

    public enum BossBarColor {
        /**
         * Lacks the game's first colour, PINK, so each ordinal here is one lower than the game's.
         */
        BLUE("blue"), RED("red"), GREEN("green"), YELLOW("yellow"), PURPLE("purple"), WHITE("white");

        private final String name;

        BossBarColor(String name) {
            this.name = name;
        }

        public String getName() { return name; }
    }

    public enum BossBarOverlay {
        /**
         * Lacks NOTCHED_6, 12 and 20, so NOTCHED_10 has ordinal 1 here but 2 in the game.
         */
        PROGRESS("progress"), NOTCHED_10("notched_10");

        private final String name;

        BossBarOverlay(String name) {
            this.name = name;
        }

        public String getName() { return name; }
    }
}
