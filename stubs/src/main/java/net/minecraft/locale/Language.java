// Stand-in for Minecraft's Language (host not available here): the loaded translation table; loads every assets/<ns>/lang/<locale>.json on the classpath.
package net.minecraft.locale;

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
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Unlike the game's Language, which is abstract and whose default instance holds vanilla's en_us,
 * this one is a concrete table built from a map, and it starts empty.
 */
public class Language {
    public static final String DEFAULT = "en_us";
    private static final Pattern UNSUPPORTED_FORMAT_PATTERN = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> storage;

    public Language(Map<String, String> storage) {
        this.storage = Collections.unmodifiableMap(new HashMap<>(storage));
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key) {
        // A missing key falls back to the listed GUI texts, then to a title-cased id for vanilla
        // item, block and entity keys, and only then to the key itself, whereas the game returns
        // the key. Example: item.minecraft.diamond_sword gives Diamond Sword.
        return getOrDefault(key, VANILLA_TEXT.getOrDefault(key, VANILLA_NAME.matcher(key).matches() ? vanillaName(key) : key));
    }

    /** Vanilla GUI texts that the mod's screens show, as vanilla's en_us has them. */
    private static final Map<String, String> VANILLA_TEXT = Map.ofEntries(Map.entry("container.inventory", "Inventory"),
            Map.entry("attribute.modifier.plus.0", "+%s %s"), Map.entry("attribute.modifier.plus.1", "+%s%% %s"),
            Map.entry("attribute.modifier.plus.2", "+%s%% %s"), Map.entry("attribute.modifier.take.0", "-%s %s"),
            Map.entry("attribute.modifier.take.1", "-%s%% %s"), Map.entry("attribute.modifier.take.2", "-%s%% %s"),
            Map.entry("attribute.modifier.equals.0", "%s %s"), Map.entry("attribute.modifier.equals.1", "%s%% %s"),
            Map.entry("attribute.modifier.equals.2", "%s%% %s"),
            Map.entry("attribute.name.generic.armor", "Armor"), Map.entry("attribute.name.generic.armor_toughness", "Armor Toughness"),
            Map.entry("attribute.name.generic.attack_damage", "Attack Damage"), Map.entry("attribute.name.generic.attack_speed", "Attack Speed"),
            Map.entry("attribute.name.generic.knockback_resistance", "Knockback Resistance"), Map.entry("attribute.name.generic.luck", "Luck"),
            Map.entry("attribute.name.generic.max_health", "Max Health"), Map.entry("attribute.name.generic.movement_speed", "Speed"),
            Map.entry("attribute.name.generic.attack_knockback", "Attack Knockback"),
            Map.entry("item.modifiers.any", "When equipped:"), Map.entry("item.modifiers.mainhand", "When in Main Hand:"),
            Map.entry("item.modifiers.offhand", "When in Off Hand:"), Map.entry("item.modifiers.hand", "When in Hand:"),
            Map.entry("item.modifiers.head", "When on Head:"), Map.entry("item.modifiers.chest", "When on Body:"),
            Map.entry("item.modifiers.legs", "When on Legs:"), Map.entry("item.modifiers.feet", "When on Feet:"),
            Map.entry("item.modifiers.armor", "When worn:"), Map.entry("item.modifiers.body", "When equipped:"));

    /** Vanilla's own language file is not here: its item, block and entity names are their ids in title case. */
    private static final Pattern VANILLA_NAME = Pattern.compile("(item|block|entity)\\.minecraft\\.[a-z0-9_]+");

    private static String vanillaName(String key) {
        StringBuilder name = new StringBuilder();
        for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
            if (!word.isEmpty()) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    public String getOrDefault(String key, String defaultValue) {
        String value = storage.get(key);
        return value != null ? value : defaultValue;
    }

    public boolean has(String key) {
        return storage.containsKey(key);
    }

    /**
     * The pieces stay in their logical order with no bidirectional reordering, which the game's
     * client language applies.
     */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, s) -> {
            parts.add(FormattedCharSequence.forward(s, style));
            return java.util.Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    public List<FormattedCharSequence> getVisualOrder(List<FormattedText> texts) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (FormattedText t : texts) out.add(getVisualOrder(t));
        return out;
    }

    /** Loads en_us and then (if different) {@code locale} from every namespace on the classpath, injects and returns it. */
    public static Language loadFromClasspath(String locale) {
        // The game has no such method and fills its table from resource packs through its resource
        // manager. Here later files overwrite earlier keys, so the locale's entries replace en_us
        // ones.
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        loadLocale(loader, DEFAULT, map);
        if (!DEFAULT.equals(locale)) loadLocale(loader, locale, map);
        Language language = new Language(map);
        inject(language);
        return language;
    }

    /** Puts the entries of every assets/<ns>/lang/<locale>.json found on the classpath into {@code into}. */
    public static void loadLocale(ClassLoader loader, String locale, Map<String, String> into) {
        for (String path : findLangFiles(loader, locale)) {
            try {
                Enumeration<URL> urls = loader.getResources(path);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        loadFromJson(in, into::put);
                    }
                }
            } catch (IOException | RuntimeException e) {
                org.slf4j.LoggerFactory.getLogger(Language.class).warn("Failed to load translations {}: {}", path, e.toString());
            }
        }
    }

    public static void loadFromJson(InputStream stream, java.util.function.BiConsumer<String, String> output) {
        Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            String value = UNSUPPORTED_FORMAT_PATTERN.matcher(e.getValue().getAsString()).replaceAll("%$1s");
            output.accept(e.getKey(), value);
        }
    }

    /** Resource paths "assets/<ns>/lang/<locale>.json" of every namespace found in classpath directories and jars. */
    private static Set<String> findLangFiles(ClassLoader loader, String locale) {
        Set<String> namespaces = new TreeSet<>();
        Set<URL> roots = new LinkedHashSet<>();
        try {
            roots.addAll(Collections.list(loader.getResources("assets")));
            roots.addAll(Collections.list(loader.getResources("assets/")));
        } catch (IOException ignored) {
            // no roots
        }
        for (URL url : roots) {
            try {
                if ("file".equals(url.getProtocol())) {
                    Path dir = Path.of(url.toURI());
                    if (Files.isDirectory(dir)) {
                        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
                            for (Path ns : ds) if (Files.isRegularFile(ns.resolve("lang").resolve(locale + ".json"))) namespaces.add(ns.getFileName().toString());
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    URLConnection connection = url.openConnection();
                    if (connection instanceof JarURLConnection jar) scanJar(jar.getJarFile(), locale, namespaces);
                }
            } catch (IOException | URISyntaxException | RuntimeException ignored) {
                // skip unreadable root
            }
        }
        String cp = System.getProperty("java.class.path", "");
        for (String entry : cp.split(java.io.File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path p = Path.of(entry);
            try {
                if (Files.isDirectory(p.resolve("assets"))) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(p.resolve("assets"))) {
                        for (Path ns : ds) if (Files.isRegularFile(ns.resolve("lang").resolve(locale + ".json"))) namespaces.add(ns.getFileName().toString());
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(p)) {
                    try (JarFile jar = new JarFile(p.toFile())) {
                        scanJar(jar, locale, namespaces);
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // skip unreadable entry
            }
        }
        Set<String> paths = new LinkedHashSet<>();
        for (String ns : namespaces) paths.add("assets/" + ns + "/lang/" + locale + ".json");
        return paths;
    }

    private static void scanJar(JarFile jar, String locale, Set<String> namespaces) {
        String suffix = "/lang/" + locale + ".json";
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            if (name.startsWith("assets/") && name.endsWith(suffix)) {
                String ns = name.substring("assets/".length(), name.length() - suffix.length());
                if (!ns.contains("/")) namespaces.add(ns);
            }
        }
    }
}
