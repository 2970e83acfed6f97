// Stand-in for Minecraft's PlayerList (host not available here): the online players, operators, joining/leaving with saved player files, respawn and broadcasts.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;

public class PlayerList {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    /** Called with each respawned player (the launcher uses it to point the client at the new player). */
    public java.util.function.Consumer<ServerPlayer> onRespawn;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return playersByUUID.get(uuid);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    // --- operators ---

    public void op(GameProfile profile, int level) {
        ops.put(profile.getId(), level);
    }

    public void op(GameProfile profile) {
        op(profile, 4);
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public int getPermissionLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    // --- joining and leaving ---

    /**
     * Joins a new player as the host's placeNewPlayer does: its saved file is read (inventory, persistent
     * data, attachments, position and level), it enters its level and the list, PlayerLoggedInEvent is posted.
     */
    public void placeNewPlayer(ServerPlayer player) {
        placeNewPlayer(player, null);
    }

    /** As placeNewPlayer; beforeLoggedIn runs just before PlayerLoggedInEvent (the launcher sets up the client there). */
    public void placeNewPlayer(ServerPlayer player, java.util.function.Consumer<ServerPlayer> beforeLoggedIn) {
        if (player.connection == null) new ServerGamePacketListenerImpl(server, player);
        CompoundTag saved = load(player);
        ServerLevel level = player.serverLevel();
        if (saved != null) {
            ServerLevel savedLevel = server.getLevel(ServerPlayer.dimensionOf(saved));
            if (savedLevel != null) level = savedLevel;
        }
        if (level != player.level()) player.setServerLevel(level);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        level.addNewPlayer(player);
        LOGGER.info("{} joined the game at ({}, {}, {}) in {}", player.getGameProfile().getName(),
                player.getX(), player.getY(), player.getZ(), level.dimension().location());
        if (beforeLoggedIn != null) beforeLoggedIn.accept(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Reads {@code <world>/playerdata/<uuid>.dat} into the player; null when it has no file. */
    public CompoundTag load(ServerPlayer player) {
        Path file = playerFile(player.getUUID());
        if (!Files.exists(file)) return null;
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            player.loadPlayerData(tag);
            return tag;
        } catch (IOException e) {
            LOGGER.warn("Failed to load player data for {}", player.getGameProfile().getName(), e);
            return null;
        }
    }

    /** Writes the player's file (to a temporary file first, then moved into place). */
    protected void save(ServerPlayer player) {
        Path file = playerFile(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            NbtIo.writeCompressed(player.savePlayerData(), tmp);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.warn("Failed to save player data for {}", player.getGameProfile().getName(), e);
        }
    }

    public Path playerFile(UUID uuid) {
        return server.getWorldPath().resolve("playerdata").resolve(uuid + ".dat");
    }

    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }

    /** Logs a player out: PlayerLoggedOutEvent, its file saved, out of its level and the list. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) {
            // A player replaced by respawn: its successor (same UUID) is the one online.
            ServerPlayer successor = playersByUUID.get(player.getUUID());
            if (successor == null || successor == player) return;
            player = successor;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.containerMenu != player.inventoryMenu) player.doCloseContainer();
        save(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        if (playersByUUID.get(player.getUUID()) == player) playersByUUID.remove(player.getUUID());
        LOGGER.info("{} left the game", player.getGameProfile().getName());
    }

    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) remove(player);
    }

    // --- respawn ---

    /**
     * Replaces a player by a new one, as the host does after death (keepAllPlayerData false) or when
     * leaving the End (true): the new player gets the old one's data (PlayerEvent.Clone), is placed at
     * the respawn point or the world spawn, and PlayerRespawnEvent is posted.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);

        ServerLevel level = null;
        double x = 0, y = 0, z = 0;
        float yRot = 0;
        BlockPos respawn = player.getRespawnPosition();
        if (respawn != null) {
            level = server.getLevel(player.getRespawnDimension());
            x = respawn.getX() + 0.5;
            y = respawn.getY() + 0.1;
            z = respawn.getZ() + 0.5;
            yRot = player.getRespawnAngle();
        }
        if (level == null) {
            level = server.overworld();
            BlockPos spawn = level.getSharedSpawnPos();
            x = spawn.getX() + 0.5;
            y = spawn.getY();
            z = spawn.getZ() + 0.5;
        }

        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile(), player.clientInformation());
        fresh.connection = player.connection;
        if (fresh.connection != null) fresh.connection.player = fresh;
        fresh.restoreFrom(player, keepAllPlayerData);
        fresh.setId(player.getId());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, player, !keepAllPlayerData));
        fresh.moveTo(x, y, z, yRot, 0.0F);
        level.addRespawnedPlayer(fresh);
        players.add(fresh);
        playersByUUID.put(fresh.getUUID(), fresh);
        fresh.setHealth(fresh.getHealth());
        if (onRespawn != null) onRespawn.accept(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepAllPlayerData));
        return fresh;
    }

    // --- messages, ticking ---

    public void broadcastSystemMessage(Component message, boolean actionBar) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) player.sendSystemMessage(message, actionBar);
    }

    /** The connections' tick (a client's answers: dimension acknowledgements, the Respawn button). */
    public void tick() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            if (player.connection != null) player.connection.tick();
        }
    }
}
