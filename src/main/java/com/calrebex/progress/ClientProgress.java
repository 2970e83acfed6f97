package com.calrebex.progress;

import java.util.List;

import net.minecraft.client.Minecraft;

/** Client-side cache of the last progress payload, read by the progress screens. */
public final class ClientProgress {
    /**
     * Placeholder until the server's first payload, so get() is never null on the client.
     */
    private static ProgressPayload progress = new ProgressPayload(
            1, 0, PlayerProgress.xpForNextLevel(1), 0, java.util.List.of(), "", java.util.List.of(), 0, 0,
            java.util.List.of());

    private ClientProgress() {
    }

    public static ProgressPayload get() {
        return progress;
    }

    public static void set(ProgressPayload payload) {
        // XpBar is handed the old and new payloads before the old one is replaced.
        XpBar.update(progress, payload);
        progress = payload;
        // Open progress screens rebuild so their buttons follow the new values.
        if (Minecraft.getInstance().screen instanceof SkillScreen screen) screen.refresh();
        if (Minecraft.getInstance().screen instanceof ParagonScreen screen) screen.refresh();
        // The choice was just made: the skill screen opens by itself.
        if (Minecraft.getInstance().screen instanceof ClassScreen screen && screen.chosen && payload.chosenClass() != null) {
            Minecraft.getInstance().setScreen(new SkillScreen());
        }
    }
}
