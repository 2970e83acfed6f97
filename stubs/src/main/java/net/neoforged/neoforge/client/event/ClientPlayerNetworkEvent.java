// Stand-in for NeoForge's ClientPlayerNetworkEvent (host not available here): the client's player joined or left a server.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * Stored but never read back: unlike NeoForge, this stub has no getMultiPlayerGameMode() and
     * no getConnection().
     */
    private final MultiPlayerGameMode multiPlayerGameMode;
    private final LocalPlayer player;

    protected ClientPlayerNetworkEvent(MultiPlayerGameMode multiPlayerGameMode, LocalPlayer player) {
        this.multiPlayerGameMode = multiPlayerGameMode;
        this.player = player;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(MultiPlayerGameMode multiPlayerGameMode, LocalPlayer player) {
            super(multiPlayerGameMode, player);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(MultiPlayerGameMode multiPlayerGameMode, LocalPlayer player) {
            super(multiPlayerGameMode, player);
        }
    }
}
