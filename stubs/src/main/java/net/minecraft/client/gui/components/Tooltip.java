// Stand-in for Minecraft's Tooltip (host not available here): the text shown while a widget is hovered.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Tooltip {
    private static final int MAX_WIDTH = 170;

    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) {
        this.message = message;
        this.narration = narration;
    }

    public static Tooltip create(Component message, Component narration) {
        return new Tooltip(message, narration);
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message, message);
    }

    /** Stand-in accessor: the tooltip's text. */
    public Component message() {
        return message;
    }

    public List<FormattedCharSequence> toCharSequence(Minecraft minecraft) {
        return minecraft.font.split(message, MAX_WIDTH);
    }
}
