// Stand-in for Minecraft's ServerLevel (host not available here): a server dimension with players, ticking, and building one level per data/*/dimension/*.json on the classpath.
package net.minecraft.server.level;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a server dimension on the host's Level and takes its registries and recipes from its
 * server. createLevels makes the stone-floored overworld first. It then scans every classpath data
 * root, in folders or jars, for data/<ns>/dimension/<path>.json files and applies each one to a
 * new level, or to the existing level with the same key. Files that cannot be read or parsed are
 * skipped, and every level shares one GameRules.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    @Override
    public RecipeManager getRecipeManager() { return server.getRecipeManager(); }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (predicate.test(p)) out.add(p);
        }
        return out;
    }

    /** Entities are always loaded here. */
    public boolean areEntitiesLoaded(long chunkPos) { return true; }

    public void addNewPlayer(ServerPlayer player) { addEntity(player, false); }

    public void addRespawnedPlayer(ServerPlayer player) { addEntity(player, false); }

    public boolean addDuringTeleport(Entity entity) { return addEntity(entity, false); }

    /** Takes a player out of this level at once (logout, dimension change, respawn). */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        entityRemoved(player);
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        // hasTimeLeft is ignored in this stub, and the whole level tick runs every time, unlike
        // Minecraft, where it limits the chunk work done in a tick.
        tick();
    }

    /** Particles are not shown here; returns the number of players that would have been sent them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx,
            double dy, double dz, double speed) {
        return players().size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // In this stub only the player's level is checked, and its distance and longDistance are
        // ignored, unlike Minecraft, which sends to the player only within 32 blocks, or 512 with
        // longDistance.
        return player.level() == this;
    }

    // ---- dimensions from data packs ----

    /**
     * The levels of a server: the overworld first (solid to y = 1, air above), then one per
     * data/<ns>/dimension/<path>.json on the classpath. All share one GameRules.
     */
    public static Map<ResourceKey<Level>, ServerLevel> createLevels(MinecraftServer server) {
        Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
        GameRules rules = new GameRules();
        ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD);
        overworld.setFloor(1, Blocks.STONE.defaultBlockState());
        overworld.setGameRules(rules);
        levels.put(Level.OVERWORLD, overworld);
        for (Map.Entry<ResourceLocation, JsonObject> e : findDimensionJsons().entrySet()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, e.getKey());
            ServerLevel level = levels.containsKey(key) ? levels.get(key) : new ServerLevel(server, key);
            level.applyDimensionJson(e.getValue());
            level.setGameRules(rules);
            levels.put(key, level);
        }
        return levels;
    }

    /** Reads build height from the dimension type and the base terrain from a flat generator's layers. */
    public void applyDimensionJson(JsonObject json) {
        if (json.has("type") && json.get("type").isJsonPrimitive()) {
            ResourceLocation typeId = ResourceLocation.parse(json.get("type").getAsString());
            JsonObject type = readJson("data/" + typeId.getNamespace() + "/dimension_type/" + typeId.getPath() + ".json");
            if (type != null) {
                if (type.has("min_y")) minBuildHeight = type.get("min_y").getAsInt();
                if (type.has("height")) height = type.get("height").getAsInt();
                if (type.has("fixed_time")) fixedTime = type.get("fixed_time").getAsLong();
            }
        }
        JsonObject generator = json.has("generator") ? json.getAsJsonObject("generator") : new JsonObject();
        String kind = generator.has("type") ? generator.get("type").getAsString() : "minecraft:noise";
        if (kind.equals("minecraft:flat") || kind.equals("flat")) {
            List<BlockState> layers = new ArrayList<>();
            JsonObject settings = generator.has("settings") ? generator.getAsJsonObject("settings") : new JsonObject();
            JsonArray array = settings.has("layers") ? settings.getAsJsonArray("layers") : new JsonArray();
            for (JsonElement el : array) {
                JsonObject layer = el.getAsJsonObject();
                BlockState state = blockById(layer.get("block").getAsString());
                int h = layer.has("height") ? layer.get("height").getAsInt() : 1;
                for (int i = 0; i < h; i++) layers.add(state.isAir() ? null : state);
            }
            setBaseLayers(layers.toArray(new BlockState[0]));
        } else if (kind.equals("minecraft:noise")) {
            setFloor(1, Blocks.STONE.defaultBlockState());
        } else {
            setBaseLayers(new BlockState[0]);
        }
    }

    private static BlockState blockById(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        Block block = BuiltInRegistries.BLOCK.get(rl);
        if (block == null) {
            return rl.getPath().equals("air") ? Blocks.AIR.defaultBlockState() : Blocks.STONE.defaultBlockState();
        }
        return block.defaultBlockState();
    }

    @Nullable
    private static JsonObject readJson(String resource) {
        try (InputStream in = ServerLevel.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) return null;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Every data/<ns>/dimension/<path>.json on the classpath (folders and jars), by dimension id. */
    public static Map<ResourceLocation, JsonObject> findDimensionJsons() {
        Map<ResourceLocation, JsonObject> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        List<String> names = new ArrayList<>();
        try {
            ClassLoader loader = ServerLevel.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path data = Paths.get(url.toURI());
                    try (Stream<Path> walk = Files.walk(data, 3)) {
                        walk.filter(Files::isRegularFile).forEach(p -> {
                            Path rel = data.relativize(p);
                            if (rel.getNameCount() == 3) names.add("data/" + rel.toString().replace('\\', '/'));
                        });
                    }
                } else if (url.getProtocol().equals("jar")) {
                    URLConnection conn = url.openConnection();
                    if (conn instanceof JarURLConnection jar) {
                        jar.setUseCaches(false);
                        try (JarFile file = jar.getJarFile()) {
                            Enumeration<JarEntry> entries = file.entries();
                            while (entries.hasMoreElements()) {
                                String n = entries.nextElement().getName();
                                if (n.startsWith("data/") && n.split("/").length == 4) names.add(n);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the classpath for dimensions", e);
        }
        for (String n : names) {
            String[] parts = n.split("/");
            if (parts[2].equals("dimension") && parts[3].endsWith(".json")) {
                JsonObject json = readJson(n);
                if (json != null) {
                    String path = parts[3].substring(0, parts[3].length() - 5);
                    out.put(ResourceLocation.fromNamespaceAndPath(parts[1], path), json);
                }
            }
        }
        return out;
    }
}
