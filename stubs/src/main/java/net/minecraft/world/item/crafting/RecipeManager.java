// Stand-in for Minecraft's RecipeManager (host not available here): crafting recipes read from data/*/recipe/*.json on the classpath.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);

    private Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();
    private boolean loaded;

    public RecipeManager() {
    }

    /** Reads every data/<namespace>/recipe/<path>.json on the classpath (crafting_shaped and crafting_shapeless). */
    public void loadFromClasspath() {
        Items.bootstrap();
        Map<ResourceLocation, RecipeHolder<?>> recipes = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = RecipeManager.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                try {
                    readRoot(url, recipes);
                } catch (Exception e) {
                    LOGGER.error("Could not read recipes from {}", url, e);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Could not list data folders", e);
        }
        byName = recipes;
        loaded = true;
    }

    private void readRoot(URL url, Map<ResourceLocation, RecipeHolder<?>> recipes) throws Exception {
        URI uri = url.toURI();
        if ("jar".equals(uri.getScheme())) {
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(uri);
            }
            readTree(fs.getPath("/data"), recipes);
        } else {
            readTree(Paths.get(uri), recipes);
        }
    }

    private void readTree(Path data, Map<ResourceLocation, RecipeHolder<?>> recipes) throws IOException {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.toList()) {
                Path folder = namespace.resolve("recipe");
                if (!Files.isDirectory(folder)) continue;
                try (Stream<Path> files = Files.walk(folder)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        String relative = folder.relativize(file).toString().replace('\\', '/');
                        String ns = namespace.getFileName().toString().replace("/", "");
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, relative.substring(0, relative.length() - 5));
                        try (InputStream in = Files.newInputStream(file); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                            Recipe<?> recipe = parse(JsonParser.parseReader(reader).getAsJsonObject());
                            if (recipe != null) recipes.put(id, new RecipeHolder<>(id, recipe));
                        } catch (RuntimeException e) {
                            LOGGER.error("Parsing error loading recipe {}", id, e);
                        }
                    }
                }
            }
        }
    }

    /** One recipe JSON in the 1.21.1 format; null for types the stand-in does not know. */
    public static Recipe<?> parse(JsonObject json) {
        String type = json.get("type").getAsString();
        String group = json.has("group") ? json.get("group").getAsString() : "";
        ItemStack result = parseResult(json.getAsJsonObject("result"));
        switch (ResourceLocation.parse(type).toString()) {
            case "minecraft:crafting_shaped" -> {
                List<String> pattern = new ArrayList<>();
                for (JsonElement row : json.getAsJsonArray("pattern")) pattern.add(row.getAsString());
                pattern = shrink(pattern);
                Map<Character, Ingredient> key = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("key").entrySet()) {
                    // Only each key's first character is used, and ' ' keys, unused keys, rows of
                    // unequal width and patterns over three by three pass, all of which the game's
                    // 1.21.1 shaped format rejects.
                    key.put(e.getKey().charAt(0), parseIngredient(e.getValue()));
                }
                int height = pattern.size();
                int width = height == 0 ? 0 : pattern.get(0).length();
                NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        char c = pattern.get(y).charAt(x);
                        if (c == ' ') continue;
                        Ingredient ingredient = key.get(c);
                        if (ingredient == null) throw new IllegalArgumentException("Pattern references symbol '" + c + "' but it's not defined in the key");
                        ingredients.set(x + y * width, ingredient);
                    }
                }
                return new ShapedRecipe(group, width, height, ingredients, result);
            }
            case "minecraft:crafting_shapeless" -> {
                NonNullList<Ingredient> ingredients = NonNullList.create();
                for (JsonElement e : json.getAsJsonArray("ingredients")) ingredients.add(parseIngredient(e));
                // Any number of ingredients is accepted, whereas the game rejects a shapeless
                // recipe with none or with more than nine.
                return new ShapelessRecipe(group, result, ingredients);
            }
            default -> {
                // The game logs an unknown recipe type as a parsing error; here such a file is
                // skipped without a message.
                return null;
            }
        }
    }

    /** Drops the empty rows and columns around the pattern, as the game does. */
    private static List<String> shrink(List<String> pattern) {
        int first = Integer.MAX_VALUE, last = -1;
        for (String row : pattern) {
            for (int x = 0; x < row.length(); x++) {
                if (row.charAt(x) != ' ') {
                    first = Math.min(first, x);
                    last = Math.max(last, x);
                }
            }
        }
        List<String> rows = new ArrayList<>();
        if (last < 0) return rows;
        for (String row : pattern) {
            if (!row.isBlank()) rows.add(row.substring(first, Math.min(last + 1, row.length())));
            else if (!rows.isEmpty()) rows.add(" ".repeat(last - first + 1));
        }
        while (!rows.isEmpty() && rows.get(rows.size() - 1).isBlank()) rows.remove(rows.size() - 1);
        for (int i = 0; i < rows.size(); i++) {
            String row = rows.get(i);
            if (row.length() < last - first + 1) rows.set(i, row + " ".repeat(last - first + 1 - row.length()));
        }
        return rows;
    }

    private static Ingredient parseIngredient(JsonElement json) {
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        JsonArray array = json.isJsonArray() ? json.getAsJsonArray() : null;
        if (array == null) {
            array = new JsonArray();
            array.add(json);
        }
        for (JsonElement e : array) {
            // A bare string is taken as an item id and an object with neither item nor tag is
            // dropped, while the game's 1.21.1 ingredient format accepts only item or tag objects.
            if (e.isJsonPrimitive()) {
                items.add(item(e.getAsString()));
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            if (o.has("item")) items.add(item(o.get("item").getAsString()));
            else if (o.has("tag")) tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(o.get("tag").getAsString())));
        }
        return Ingredient.of(items, tags);
    }

    private static ItemStack parseResult(JsonObject json) {
        // The "item" key is read when "id" is missing and any "components" are ignored, while the
        // game's 1.21.1 result needs "id" and applies the components it lists.
        String id = json.has("id") ? json.get("id").getAsString() : json.get("item").getAsString();
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        return new ItemStack(item(id), count);
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null || item == Items.AIR) throw new IllegalArgumentException("Unknown item '" + id + "'");
        return item;
    }

    private void ensureLoaded() {
        if (!loaded) loadFromClasspath();
    }

    // ---- lookups ----

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // Loads the classpath recipes on first lookup, unlike the game's RecipeManager, which
        // stays empty until a data reload fills it.
        ensureLoaded();
        if (input.isEmpty()) return Optional.empty();
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value().getType() == type && ((Recipe<I>) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        ensureLoaded();
        return Optional.ofNullable(byName.get(id));
    }
}
