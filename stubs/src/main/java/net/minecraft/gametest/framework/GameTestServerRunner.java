// Stand-in for Minecraft's game-test server runner (host not available here): finds the @GameTestHolder classes of a namespace on the class path, runs every test in its own floored area of the overworld while ticking the server, runs @AfterBatch methods and reports each result.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GameTestServerRunner {
    /** One test outcome; message is empty when it passed. */
    public record Result(String name, boolean passed, boolean required, String message) {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("GameTestServer");
    private static final String HOLDER = "Lnet/neoforged/neoforge/gametest/GameTestHolder;";
    /** Areas lie along x from here, far from spawn and from each other. */
    private static final int FIRST_X = 1024;
    private static final int Z = 1024;
    private static final int SPACING = 256;
    /** Floor reaches this far beyond the test bounds, so what is pushed or spawned nearby still stands. */
    private static final int MARGIN = 16;
    /** Entities this close to an area are cleared away when its test ends (calrebex:arena tests reach 48 blocks). */
    private static final int REACH = 64;
    private static int areas;

    private GameTestServerRunner() {
    }

    public static List<Result> runAll(MinecraftServer server, String namespace) {
        Map<String, List<TestFunction>> batches = new LinkedHashMap<>();
        Map<String, List<Method>> afterBatch = new LinkedHashMap<>();
        for (Class<?> holder : findHolders(namespace)) {
            collect(holder, namespace, batches, afterBatch);
        }
        ServerLevel level = server.overworld();
        List<Result> results = new ArrayList<>();
        for (Map.Entry<String, List<TestFunction>> batch : batches.entrySet()) {
            LOGGER.info("Running batch {} ({} tests)", batch.getKey(), batch.getValue().size());
            for (TestFunction function : batch.getValue()) {
                results.add(run(server, level, function));
            }
            for (Method method : afterBatch.getOrDefault(batch.getKey(), List.of())) {
                try {
                    invoke(method, level);
                } catch (Throwable t) {
                    LOGGER.error("@AfterBatch {} failed", method, t);
                }
            }
        }
        return results;
    }

    /** Runs one test in a fresh area: ticks the server, then the test, until it is done. */
    public static Result run(MinecraftServer server, ServerLevel level, TestFunction function) {
        // No structure files here: calrebex:arena is a 48-block square, every other template 32.
        int size = function.structureName().endsWith("arena") ? 48 : 32;
        // Unlike vanilla's grid of test areas, every test here, in any batch, takes the next slot
        // along x, 256 blocks apart, and no slot is reused. For example, the third test run starts
        // at (1024 + 2 * 256, 0, 1024) = (1536, 0, 1024).
        BlockPos origin = new BlockPos(FIRST_X + areas++ * SPACING, 0, Z);
        // Where vanilla pastes the test's structure template, this only lays a stone-brick floor,
        // so any other block a test needs it has to place itself.
        buildFloor(level, origin, size);
        AABB bounds = new AABB(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + size, origin.getY() + 16, origin.getZ() + size);
        GameTestInfo info = new GameTestInfo(function, level, origin, bounds);
        while (!info.isDone()) {
            try {
                // Vanilla advances its tests from within the server's own tick. Here this thread
                // calls server.tick() and then the test's tick. An error thrown by the server tick
                // fails only the current test and ends its loop.
                server.tick();
            } catch (Throwable t) {
                info.fail(t);
                break;
            }
            info.tick();
        }
        cleanUp(server, info);
        Result result = result(info);
        if (result.passed()) {
            LOGGER.info("{} passed at tick {}", result.name(), info.getTick());
        } else {
            LOGGER.warn("{} failed at tick {}: {}", result.name(), info.getTick(), result.message());
        }
        return result;
    }

    private static Result result(GameTestInfo info) {
        Throwable error = info.getError();
        if (error == null) {
            return new Result(info.getTestName(), true, info.isRequired(), "");
        }
        if (!(error instanceof GameTestAssertException)) {
            LOGGER.error("{} threw", info.getTestName(), error);
        }
        String message = error instanceof GameTestAssertException ? error.getMessage() : error.toString();
        return new Result(info.getTestName(), false, info.isRequired(), message);
    }

    /** A solid floor at y = 1 (relative and absolute) under the area and a margin around it; air above. */
    private static void buildFloor(ServerLevel level, BlockPos origin, int size) {
        BlockState floor = Blocks.STONE_BRICKS.defaultBlockState();
        for (int x = -MARGIN; x < size + MARGIN; x++) {
            for (int z = -MARGIN; z < size + MARGIN; z++) {
                level.setBlock(origin.offset(x, 1, z), floor, 2);
            }
        }
    }

    /** Logs out the test's mock players still online and discards every other entity left around the area. */
    private static void cleanUp(MinecraftServer server, GameTestInfo info) {
        for (ServerPlayer player : info.players) {
            try {
                if (server.getPlayerList().getPlayer(player.getUUID()) != null) {
                    server.getPlayerList().remove(player);
                }
            } catch (Throwable t) {
                LOGGER.error("Could not remove test player {}", player.getUUID(), t);
            }
        }
        try {
            AABB around = info.getStructureBounds().inflate(REACH, 0, REACH).setMinY(-512).setMaxY(1024);
            for (Entity entity : info.getLevel().getEntities((Entity) null, around, e -> !(e instanceof Player))) {
                entity.discard();
            }
        } catch (Throwable t) {
            LOGGER.error("Could not clear the area of {}", info.getTestName(), t);
        }
    }

    // ---- finding the tests ----

    private static void collect(Class<?> holder, String namespace, Map<String, List<TestFunction>> batches,
                                Map<String, List<Method>> afterBatch) {
        String className = holder.getSimpleName().toLowerCase(Locale.ROOT);
        Method[] methods = holder.getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            GameTest test = method.getAnnotation(GameTest.class);
            if (test != null) {
                String name = className + "." + method.getName().toLowerCase(Locale.ROOT);
                String template = template(holder, method, test.template(), className, name, namespace);
                TestFunction function = new TestFunction(test.batch(), name, template, test.timeoutTicks(),
                        test.setupTicks(), test.required(), helper -> invoke(method, helper));
                batches.computeIfAbsent(function.batchName(), k -> new ArrayList<>()).add(function);
            }
            if (method.isAnnotationPresent(GameTestGenerator.class)) {
                Collection<?> made;
                try {
                    made = (Collection<?>) invoke(method);
                } catch (Throwable t) {
                    // reported as a failing test under the generator's name
                    String error = "Generator failed: " + t;
                    made = List.of(new TestFunction("defaultBatch", className + "." + method.getName().toLowerCase(Locale.ROOT),
                            "", 100, 0, true, helper -> helper.fail(error)));
                }
                for (Object each : made) {
                    TestFunction function = (TestFunction) each;
                    batches.computeIfAbsent(function.batchName(), k -> new ArrayList<>()).add(function);
                }
            }
            AfterBatch after = method.getAnnotation(AfterBatch.class);
            if (after != null) {
                afterBatch.computeIfAbsent(after.batch(), k -> new ArrayList<>()).add(method);
            }
        }
    }

    /** As NeoForge: the template (or the test name), prefixed by the class name unless told not to, in the holder's namespace. */
    private static String template(Class<?> holder, Method method, String template, String className, String name,
                                   String namespace) {
        PrefixGameTestTemplate prefix = method.getAnnotation(PrefixGameTestTemplate.class);
        if (prefix == null) {
            prefix = holder.getAnnotation(PrefixGameTestTemplate.class);
        }
        String path = template.isEmpty() ? name : (prefix == null || prefix.value() ? className + "." + template : template);
        return path.contains(":") ? path : namespace + ":" + path;
    }

    private static Object invoke(Method method, Object... args) {
        try {
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Classes on the class path (directories and jars, following manifest Class-Path) annotated @GameTestHolder(namespace). */
    static List<Class<?>> findHolders(String namespace) {
        // NeoForge takes @GameTestHolder classes from its mod scan data. Here every class file on
        // the class path is searched for the annotation's descriptor bytes. Each match is then
        // loaded without being initialised and kept only if its annotation names this namespace.
        Set<String> names = new TreeSet<>();
        for (Path root : classPath()) {
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            if (file.toString().endsWith(".class") && mentionsHolder(Files.readAllBytes(file))) {
                                names.add(className(root.relativize(file).toString()));
                            }
                        }
                    }
                } else if (Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();
                            if (entry.getName().endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    if (mentionsHolder(in.readAllBytes())) {
                                        names.add(className(entry.getName()));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Could not scan {}: {}", root, e.toString());
            }
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = GameTestServerRunner.class.getClassLoader();
        }
        List<Class<?>> holders = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> type = Class.forName(name, false, loader);
                GameTestHolder holder = type.getAnnotation(GameTestHolder.class);
                if (holder != null && holder.value().equals(namespace) && !Modifier.isAbstract(type.getModifiers())) {
                    holders.add(type);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Could not load {}: {}", name, e.toString());
            }
        }
        return holders;
    }

    private static boolean mentionsHolder(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1).contains(HOLDER);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('\\', '/').replace('/', '.');
    }

    /** java.class.path entries plus the Class-Path of their jar manifests (as surefire's booter jar uses). */
    private static Set<Path> classPath() {
        Set<Path> roots = new LinkedHashSet<>();
        Deque<Path> todo = new ArrayDeque<>();
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (!entry.isEmpty()) {
                todo.add(Paths.get(entry).toAbsolutePath().normalize());
            }
        }
        while (!todo.isEmpty()) {
            Path path = todo.poll();
            if (!roots.add(path) || !Files.isRegularFile(path)) {
                continue;
            }
            try (JarFile jar = new JarFile(path.toFile())) {
                Manifest manifest = jar.getManifest();
                String more = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (more != null) {
                    URI base = path.toUri();
                    for (String item : more.trim().split("\\s+")) {
                        try {
                            todo.add(Paths.get(base.resolve(item)).toAbsolutePath().normalize());
                        } catch (RuntimeException e) {
                            LOGGER.warn("Bad Class-Path entry {} in {}", item, path);
                        }
                    }
                }
            } catch (IOException e) {
                // not a jar
            }
        }
        return roots;
    }
}
