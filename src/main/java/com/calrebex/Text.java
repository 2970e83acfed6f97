package com.calrebex;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Helpers for the mod's translatable texts and number formatting. */
public final class Text {
    private Text() {}

    /** Translatable component: {@code calrebex.<key>} with runtime arguments. */
    public static MutableComponent tr(String key, Object... args) {
        return Component.translatable("calrebex." + key, args);
    }

    /** Is this chat line the translatable calrebex component with the given key? */
    public static boolean is(Component line, String key) {
        // Only the key is compared; the arguments are ignored.
        return line.getContents() instanceof TranslatableContents t
                && t.getKey().equals("calrebex." + key);
    }

    /** Compass direction of the offset (dx, dz) as a translatable compass word. */
    public static MutableComponent direction(double dx, double dz) {
        // In Minecraft, +x is east and +z is south, so 0° is east and angles grow clockwise. The
        // names array follows that order.
        double degrees = Math.toDegrees(Math.atan2(dz, dx));
        String[] names = {"east", "south_east", "south", "south_west",
                "west", "north_west", "north", "north_east"};
        // Rounds to the nearest 45° sector, and floorMod wraps negative angles. For example, dz =
        // -1 gives -90°, then -2, then index 6, which is "north".
        return tr("direction." + names[Math.floorMod((int) Math.round(degrees / 45.0), 8)]);
    }

    /** Number without a trailing ".0" for whole values, otherwise with one decimal. */
    public static String number(double value) {
        // 3.0 prints as "3" and 2.47 as "2.5". Locale.ROOT keeps a dot as the separator on any
        // system locale.
        return value == Math.rint(value)
                ? String.valueOf((long) value)
                : String.format(Locale.ROOT, "%.1f", value);
    }
}
