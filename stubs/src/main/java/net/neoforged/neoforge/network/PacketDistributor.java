// Stand-in for NeoForge's PacketDistributor (host not available here): sends payloads between the server and the in-process client, through their stream codec.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Server to one player. The payload is encoded and decoded; the client handler runs when this
     * process has a client whose player is that player.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload, true);
        for (CustomPacketPayload other : payloads) {
            send(player, other, true);
        }
    }

    /** Client to server. The handler runs on the server with the server player of the client's player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        Player local = minecraft == null ? null : minecraft.player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer target = local == null || server == null ? null : server.getPlayerList().getPlayer(local.getUUID());
        send(target, payload, false);
        for (CustomPacketPayload other : payloads) {
            send(target, other, false);
        }
    }

    /**
     * The payload is decoded and handed straight to the handler in this process. NeoForge writes
     * it to a real connection instead.
     */
    private static void send(ServerPlayer player, CustomPacketPayload payload, boolean toClient) {
        NetworkRegistry.Entry<?> entry = NetworkRegistry.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        deliver(entry, player, payload, toClient);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(NetworkRegistry.Entry<T> entry, ServerPlayer player, CustomPacketPayload payload, boolean toClient) {
        IPayloadHandler<T> handler = toClient ? entry.clientHandler() : entry.serverHandler();
        if (handler == null) {
            throw new IllegalStateException("Payload " + entry.type().id() + " cannot be sent " + (toClient ? "to the client" : "to the server"));
        }
        // Through the wire format, as a real connection would carry it.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.builtin());
        entry.codec().encode(buf, (T) payload);
        T received = entry.codec().decode(buf);
        buf.release();

        Player receiver;
        if (toClient) {
            Minecraft minecraft = FMLEnvironment.dist == Dist.CLIENT ? Minecraft.getInstance() : null;
            // The payload is dropped when this process has no client player with the target's
            // UUID. NeoForge would still send it to that player's connection.
            if (minecraft == null || minecraft.player == null || player == null
                    || !minecraft.player.getUUID().equals(player.getUUID())) {
                return;
            }
            receiver = minecraft.player;
        } else {
            if (player == null) {
                return;
            }
            receiver = player;
        }
        // The handler runs at once on the calling thread, with a context that gives only the
        // player and the side. NeoForge queues handlers on the main thread by default.
        handler.handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public boolean isClientSide() {
                return toClient;
            }
        });
    }
}
