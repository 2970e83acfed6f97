// Stand-in for Minecraft's TextColor (host not available here): an RGB text colour, named when it is a legacy colour.
package net.minecraft.network.chat;

import java.util.Locale;
import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    /**
     * Names the colour when the RGB value matches a legacy colour, so serialize then writes that
     * name; Minecraft's fromRgb keeps no name, and its result serializes as #RRGGBB.
     */
    public static TextColor fromRgb(int rgb) {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor() && f.getColor() == (rgb & 0xFFFFFF)) return new TextColor(rgb, f.getName());
        }
        return new TextColor(rgb, null);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : formatValue();
    }

    public String formatValue() {
        return String.format(Locale.ROOT, "#%06X", value);
    }

    /** A colour from its name ("gold") or "#RRGGBB"; null when neither. */
    public static TextColor parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                return fromRgb(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting f = ChatFormatting.getByName(text);
        return f != null && f.isColor() ? fromLegacyFormat(f) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor c && c.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return serialize();
    }
}
