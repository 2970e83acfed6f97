// Stand-in for NeoForge's launch sequence (host not available here): boots the mods, the optional client, languages, the server with its dimensions and commands, and joins players.
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import org.slf4j.Logger;

public final class StandInLauncher {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean modsLoaded;
    private static boolean clientBooted;
    private static MinecraftServer current;

    private StandInLauncher() {
    }

    /**
     * Boots everything in NeoForge's order: game folder and side; the mods (constructed, registries
     * filled, config, payloads, creative tabs); with a client, the client and its registration events;
     * languages; the server with the overworld and one level per data/(ns)/dimension/(name).json;
     * RegisterCommandsEvent; ServerStartingEvent. Mods load once per JVM; a running server is reused.
     */
    public static synchronized MinecraftServer start(Path gameDir, boolean client) {
        if (current != null && !current.isStopped()) return current;
        FMLPaths.loadAbsolutePaths(gameDir);
        try {
            Files.createDirectories(FMLPaths.GAMEDIR.get());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create the game folder " + gameDir, e);
        }
        if (!modsLoaded) {
            FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
            net.minecraft.core.registries.BuiltInRegistries.bootStrap(); // vanilla content first, as Bootstrap does
            ModLoader.load();
            modsLoaded = true;
            if (client) {
                ClientSide.boot();
                clientBooted = true;
            }
            Language.loadFromClasspath("en_us");
        } else {
            ModLoader.loadConfigs(); // the config file is read at each start (area 6)
        }

        MinecraftServer server = new MinecraftServer(FMLPaths.GAMEDIR.get());
        for (ServerLevel level : ServerLevel.createLevels(server).values()) server.addLevel(level);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(),
                CommandBuildContext.simple(server.registryAccess())));
        if (clientBooted) {
            server.clientTick = ClientSide::tick;
            server.getPlayerList().onRespawn = ClientSide::respawned;
        }
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        LOGGER.info("Stand-in server started in {} with levels {}", FMLPaths.GAMEDIR.get(), server.levelKeys());
        current = server;
        return server;
    }

    /** Starts with the default game folder, {@code run/} under the working folder. */
    public static MinecraftServer start(boolean client) {
        return start(Paths.get("run"), client);
    }

    /**
     * Joins a player as an offline-mode login does: offline UUID, operator level, its saved file read,
     * into its level and the player list, PlayerLoggedInEvent; with a client, the client's player
     * mirrors it (set up before the login event, so login payloads reach it).
     */
    public static ServerPlayer join(MinecraftServer server, String name, int permissionLevel) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(uuid, name);
        if (permissionLevel > 0) {
            server.getPlayerList().op(profile, permissionLevel);
        } else {
            server.getPlayerList().deop(profile);
        }
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, player);
        connection.client = true;
        boolean mirror = clientBooted && server.getPlayerList().getPlayerCount() == 0;
        server.getPlayerList().placeNewPlayer(player, mirror ? ClientSide::joined : null);
        return player;
    }

    /** Presses Respawn for a dead player now (a joined player's client also does it 20 ticks after death). */
    public static ServerPlayer respawn(ServerPlayer player) {
        return player.server.getPlayerList().respawn(player, false);
    }

    /** Runs a command as the player, as typed in chat. */
    public static void command(ServerPlayer player, String command) {
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** The client half, only touched when a client runs. */
    private static final class ClientSide {
        static void boot() {
            net.minecraft.client.Minecraft.boot();
        }

        static void tick() {
            net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
            if (minecraft != null) minecraft.tick();
        }

        static void joined(ServerPlayer player) {
            net.minecraft.client.Minecraft.joined(player);
        }

        static void respawned(ServerPlayer player) {
            net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
            if (minecraft != null && minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID())) {
                net.minecraft.client.Minecraft.joined(player);
            }
        }
    }
}
