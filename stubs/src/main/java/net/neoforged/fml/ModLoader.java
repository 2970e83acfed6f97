// Stand-in for NeoForge's ModLoader (host not available here): the mod half of the boot: finds and constructs the @Mod classes, fires the registry events, loads configs, payloads and creative tab contents.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final byte[] MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);

    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    private static final Set<Class<?>> CONSTRUCTED = new LinkedHashSet<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TAB_CONTENTS = new LinkedHashMap<>();
    private static boolean registered;

    private ModLoader() {
    }

    /**
     * Boots the mods for FMLEnvironment.dist: constructs the @Mod classes (common first, then those
     * for this dist only), loads their configs, fires RegisterEvent for each registry, then
     * RegisterPayloadHandlersEvent and BuildCreativeModeTabContentsEvent. The registry, payload and
     * tab steps run once per JVM; a later call (e.g. a start with a client) only constructs the
     * classes not built yet and reads the configs again.
     */
    public static synchronized void load() {
        Map<String, List<Class<?>>> found = findModClasses();
        List<Class<?>> order = new ArrayList<>();
        for (List<Class<?>> classes : found.values()) {
            for (Class<?> c : classes) {
                if (isCommon(c)) order.add(c);
            }
        }
        for (List<Class<?>> classes : found.values()) {
            for (Class<?> c : classes) {
                if (!isCommon(c)) order.add(c);
            }
        }
        for (Class<?> modClass : order) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (!Arrays.asList(mod.dist()).contains(FMLEnvironment.dist) || CONSTRUCTED.contains(modClass)) {
                continue;
            }
            ModContainer container = CONTAINERS.computeIfAbsent(mod.value(), ModContainer::new);
            construct(modClass, container);
            CONSTRUCTED.add(modClass);
        }
        loadConfigs();
        if (!registered) {
            registered = true;
            fireRegistryEvents();
            postEvent(new RegisterPayloadHandlersEvent());
            // Only these three tabs get contents, built once here at load, unlike NeoForge, which
            // posts BuildCreativeModeTabContentsEvent for every creative tab whenever that tab's
            // contents are built.
            for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.COMBAT, CreativeModeTabs.INGREDIENTS, CreativeModeTabs.TOOLS_AND_UTILITIES)) {
                BuildCreativeModeTabContentsEvent event = postEvent(new BuildCreativeModeTabContentsEvent(tab));
                TAB_CONTENTS.put(tab, new ArrayList<>(event.getEntries()));
            }
        }
    }

    /** Posts an event on every mod's bus (mod bus events: registration, client setup events...). */
    public static <T extends Event> T postEvent(T event) {
        // Any Event type is accepted and posted on every container's bus, while NeoForge only
        // accepts IModBusEvent events for mod buses.
        for (ModContainer container : CONTAINERS.values()) {
            container.getEventBus().post(event);
        }
        return event;
    }

    public static ModContainer getContainer(String modId) {
        return CONTAINERS.get(modId);
    }

    private static boolean isCommon(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        return Arrays.asList(mod.dist()).containsAll(List.of(Dist.CLIENT, Dist.DEDICATED_SERVER));
    }

    /** Reads each mod's config file from the config folder (written with defaults when absent); call at each start. */
    public static void loadConfigs() {
        for (ModContainer container : CONTAINERS.values()) {
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() == ModConfig.Type.CLIENT && FMLEnvironment.dist != Dist.CLIENT) {
                    continue;
                }
                config.getSpec().loadFrom(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
            }
        }
    }

    /** One RegisterEvent per registry, in the order the registries were created (NeoForge's last). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void fireRegistryEvents() {
        Object touch = NeoForgeRegistries.ATTACHMENT_TYPES;
        List<Registry<?>> registries = new ArrayList<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            registries.add(registry);
        }
        for (Registry<?> registry : registries) {
            postEvent(new RegisterEvent((ResourceKey) registry.key(), registry));
        }
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        Constructor<?> chosen = null;
        List<Constructor<?>> candidates = new ArrayList<>(Arrays.asList(modClass.getConstructors()));
        if (candidates.isEmpty()) {
            candidates.addAll(Arrays.asList(modClass.getDeclaredConstructors()));
        }
        for (Constructor<?> c : candidates) {
            if (Arrays.stream(c.getParameterTypes()).allMatch(ModLoader::injectable)
                    && (chosen == null || c.getParameterCount() > chosen.getParameterCount())) {
                chosen = c;
            }
        }
        if (chosen == null) {
            throw new IllegalStateException("Mod class " + modClass.getName() + " has no constructor taking only IEventBus, ModContainer and Dist");
        }
        Object[] args = new Object[chosen.getParameterCount()];
        Class<?>[] types = chosen.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) args[i] = container.getEventBus();
            else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
            else args[i] = container;
        }
        try {
            chosen.setAccessible(true);
            LOGGER.info("Constructing mod {} ({})", container.getModId(), modClass.getName());
            chosen.newInstance(args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modClass.getName(), e);
        }
    }

    private static boolean injectable(Class<?> type) {
        return type == IEventBus.class || type == Dist.class || type.isAssignableFrom(ModContainer.class);
    }

    /** Mod id -> its @Mod classes, from every classpath root holding a neoforge.mods.toml. */
    private static Map<String, List<Class<?>>> findModClasses() {
        Map<String, List<Class<?>>> result = new LinkedHashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ModLoader.class.getClassLoader();
        try {
            // @Mod classes are found by reading each neoforge.mods.toml on the classpath and
            // searching class bytes for the annotation descriptor, unlike NeoForge, which takes
            // them from its annotation scan of each mod file.
            Enumeration<URL> tomls = loader.getResources(MODS_TOML);
            Set<String> seenRoots = new LinkedHashSet<>();
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                List<String> modIds = readModIds(url);
                for (String className : scanRoot(url, seenRoots)) {
                    Class<?> c;
                    try {
                        c = Class.forName(className, false, loader);
                    } catch (ClassNotFoundException | LinkageError e) {
                        continue;
                    }
                    Mod mod = c.getAnnotation(Mod.class);
                    if (mod == null) continue;
                    if (!modIds.contains(mod.value())) {
                        LOGGER.warn("@Mod class {} names mod id {} that is not in {}", className, mod.value(), url);
                    }
                    result.computeIfAbsent(mod.value(), k -> new ArrayList<>()).add(c);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (List<Class<?>> classes : result.values()) {
            classes.sort((a, b) -> a.getName().compareTo(b.getName()));
        }
        return result;
    }

    private static List<String> readModIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        try (InputStream in = toml.openStream()) {
            CommentedConfig config = new TomlParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Object mods = config.get("mods");
            if (mods instanceof List<?> list) {
                for (Object entry : list) {
                    if (entry instanceof UnmodifiableConfig mod && mod.get("modId") instanceof String id) {
                        ids.add(id);
                    }
                }
            }
        }
        return ids;
    }

    /** Names of the classes in the root (folder or jar) of this mods.toml whose bytes mention @Mod. */
    private static List<String> scanRoot(URL toml, Set<String> seenRoots) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                if (!seenRoots.add(jar.getName())) return names;
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (entry.getName().endsWith(".class") && !entry.getName().contains("-")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (mentionsMod(in.readAllBytes())) names.add(className(entry.getName()));
                        }
                    }
                }
            }
        } else if ("file".equals(toml.getProtocol())) {
            Path root;
            try {
                root = Paths.get(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            if (!seenRoots.add(root.toString())) return names;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String rel = root.relativize(file).toString().replace('\\', '/');
                    if (rel.endsWith(".class") && !rel.contains("-") && mentionsMod(Files.readAllBytes(file))) {
                        names.add(className(rel));
                    }
                }
            }
        }
        return names;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static boolean mentionsMod(byte[] bytes) {
        outer:
        for (int i = 0; i <= bytes.length - MOD_DESCRIPTOR.length; i++) {
            for (int j = 0; j < MOD_DESCRIPTOR.length; j++) {
                if (bytes[i + j] != MOD_DESCRIPTOR[j]) continue outer;
            }
            return true;
        }
        return false;
    }
}
