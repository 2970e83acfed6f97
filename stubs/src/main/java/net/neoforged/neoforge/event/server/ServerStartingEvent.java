// Stand-in for NeoForge's ServerStartingEvent (host not available here): posted when the server has its levels and is about to tick.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
        ServerLifecycleHooks.setCurrentServer(server);
    }
}
