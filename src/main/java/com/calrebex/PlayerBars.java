package com.calrebex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

/** Per-player boss bars sharing a fixed style: each player sees only their own bar. */
public final class PlayerBars {
    private final BossEvent.BossBarColor color;
    private final BossEvent.BossBarOverlay overlay;

    /**
     * Bars are keyed by player UUID and reused across ticks, so the client keeps one bar rather
     * than getting a new one each tick.
     */
    private final Map<UUID, ServerBossEvent> bars = new HashMap<>();
    private final Set<UUID> shown = new HashSet<>();

    public PlayerBars(BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        this.color = color;
        this.overlay = overlay;
    }

    /** Shows (or updates) this player's bar for the current tick. */
    public void show(ServerPlayer player, Component name, float progress) {
        // Color and overlay come from the constructor and never change; only the name and progress
        // are updated.
        var bar = bars.computeIfAbsent(player.getUUID(), id -> new ServerBossEvent(name, color, overlay));
        bar.setName(name);
        bar.setProgress(progress);
        // A new ServerPlayer with the same UUID is not contained in the bar. Clearing first keeps
        // the bar attached to exactly one player object.
        if (!bar.getPlayers().contains(player)) {
            bar.removeAllPlayers();
            bar.addPlayer(player);
        }
        shown.add(player.getUUID());
    }

    /** Hides and drops every bar not shown since the last call. */
    public void finish() {
        var iterator = bars.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (!shown.contains(entry.getKey())) {
                entry.getValue().removeAllPlayers();
                iterator.remove();
            }
        }
        shown.clear();
    }

    /**
     * Hides every bar from its player and forgets all of them, whether shown or not.
     */
    public void clear() {
        for (var bar : bars.values())
            bar.removeAllPlayers();
        bars.clear();
        shown.clear();
    }
}
