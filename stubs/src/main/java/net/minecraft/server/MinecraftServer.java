// Stand-in for Minecraft's MinecraftServer (host not available here): the levels by dimension, the player list, commands, the tick loop and stopping with saving.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;

/**
 * Keeps its levels by dimension key in insertion order, along with a player list and a command
 * dispatcher, and registers itself as the current server when built. Each tickServer posts
 * ServerTickEvent.Pre, counts the tick, ticks every level and then the player list, posts
 * ServerTickEvent.Post and runs clientTick last. Once stopServer has run, further ticks do
 * nothing.
 */
public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Path serverDirectory;
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.builtin();
    private final Commands commands = new Commands();
    private final PlayerList playerList;
    private RecipeManager recipeManager;
    private int tickCount;
    private boolean running = true;
    private boolean stopped;
    /** Runs once after each server tick when a client shares this game (the launcher sets it). */
    public Runnable clientTick;

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        this.playerList = new PlayerList(this);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    // --- levels ---

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    // --- parts ---

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    /** The crafting recipes found on the classpath, loaded on first use. */
    public RecipeManager getRecipeManager() {
        if (recipeManager == null) recipeManager = new RecipeManager();
        return recipeManager;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Where the world's files go: {@code <game folder>/world}. */
    public Path getWorldPath() {
        return serverDirectory.resolve("world");
    }

    public boolean isRunning() {
        return running;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.getPermissionLevel(profile);
    }

    /** The console as a command source: every permission, feedback to the log. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, level == null ? Vec3.ZERO : Vec3.atLowerCornerOf(level.getSharedSpawnPos()),
                level, Commands.LEVEL_OWNERS, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return false;
    }

    // --- ticking ---

    /** One game tick (see tickServer). */
    public void tick() {
        tickServer(() -> false);
    }

    /** ServerTickEvent.Pre, each level's tick (entities, players, game time), the connections, ServerTickEvent.Post; then the client's tick. */
    public void tickServer(BooleanSupplier haveTime) {
        if (stopped) return;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, this));
        tickCount++;
        tickChildren(haveTime);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, this));
        if (clientTick != null) clientTick.run();
    }

    public void tickChildren(BooleanSupplier haveTime) {
        for (ServerLevel level : levels.values().toArray(new ServerLevel[0])) {
            level.tick(haveTime);
        }
        playerList.tick();
    }

    // --- stopping ---

    /** ServerStoppingEvent, every player logged out and saved, ServerStoppedEvent. */
    public void stopServer() {
        if (stopped) return;
        running = false;
        LOGGER.info("Stopping server");
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        // No level or chunk data is written while stopping here, unlike Minecraft, whose
        // stopServer also saves every level.
        playerList.removeAll();
        stopped = true;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }

    public void stop() {
        stopServer();
    }

    public boolean isStopped() {
        return stopped;
    }
}
