// Stand-in for Minecraft's ServerBossEvent (host not available here): a boss bar and the players who see it (drawing is the client's).
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;
    /** Every boss bar made, so an integrated client finds the ones its player sees (stand-in for the boss event packets). */
    public static final Set<ServerBossEvent> ALL = Collections.newSetFromMap(new java.util.WeakHashMap<>());

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(java.util.UUID.randomUUID(), name, color, overlay);
        ALL.add(this);
    }

    public void addPlayer(ServerPlayer player) { players.add(player); }

    public void removePlayer(ServerPlayer player) { players.remove(player); }

    public void removeAllPlayers() { players.clear(); }

    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }

    public boolean isVisible() { return visible; }
}
