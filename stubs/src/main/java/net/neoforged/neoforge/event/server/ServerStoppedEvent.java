// Stand-in for NeoForge's ServerStoppedEvent (host not available here): posted when the server has stopped.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
        if (ServerLifecycleHooks.getCurrentServer() == server) {
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }
}
