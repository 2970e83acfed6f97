package com.calrebex.glyph;

import com.calrebex.progress.ParagonScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/** The glyphs the local player has, as the server last sent them. */
public final class ClientGlyphs {
    private static List<String> glyphs = List.of();

    private ClientGlyphs() {}

    /**
     * Replaces the whole list, then refreshes an open ParagonScreen so it shows the new glyphs at
     * once.
     */
    static void set(GlyphsPayload payload) {
        glyphs = payload.glyphs();
        if (Minecraft.getInstance().screen instanceof ParagonScreen screen) screen.refresh();
    }

    /** One entry per slot asked for, null where no glyph is known. */
    public static List<Glyphs.Socketed> get(int slots) {
        List<Glyphs.Socketed> socketed = new ArrayList<>();
        for (int slot = 0; slot < slots; slot++) {
            // Always returns exactly `slots` entries. Slots past the sent list are null, and zero
            // or negative slots give an empty list.
            socketed.add(slot < glyphs.size() ? Glyphs.parse(glyphs.get(slot)) : null);
        }
        return socketed;
    }
}
