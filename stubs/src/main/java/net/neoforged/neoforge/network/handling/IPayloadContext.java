// Stand-in for NeoForge's IPayloadContext (host not available here): where a payload arrived: the player (server player on the server, local player on the client), work queue, reply.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public interface IPayloadContext {
    /** The server player that sent it (server side) or the client's own player (client side). */
    Player player();

    /** True when the payload is handled on the client. */
    boolean isClientSide();
}
