// Stand-in for NeoForge's ModConfigSpec (host not available here): the layout of a TOML config (sections, comments, defaults, ranges), loaded from the file with night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private boolean loaded;
    @Nullable
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    /**
     * Reads the file: values that are present and valid are used; missing or invalid ones get their
     * default and the file is (re)written with every value and its comment.
     */
    @Override
    public void loadFrom(Path file) {
        this.file = file;
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try {
                read = new TomlParser().parse(Files.readString(file, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (RuntimeException e) {
                // An unreadable file is replaced by the defaults, as NeoForge does with a broken config.
                org.slf4j.LoggerFactory.getLogger(ModConfigSpec.class).warn("Config file {} could not be parsed, using defaults: {}", file, e.getMessage());
            }
        }
        boolean corrected = read == null;
        for (ConfigValue<?> value : values) {
            Object raw = read == null ? null : read.get(value.path);
            corrected |= !value.load(raw);
        }
        loaded = true;
        if (corrected) {
            save();
        }
    }

    /** Writes every value with its comments to the file it was loaded from. */
    public void save() {
        // Before loadFrom there is no file, and this stub silently skips the save; NeoForge's save
        // throws IllegalStateException when no config is loaded.
        if (file == null) {
            return;
        }
        CommentedConfig out = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.toFileValue());
            out.setComment(value.path, value.fileComment());
        }
        for (Map.Entry<List<String>, String> entry : sectionComments.entrySet()) {
            if (out.contains(entry.getKey())) {
                out.setComment(entry.getKey(), entry.getValue());
            }
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, new TomlWriter().writeToString(out), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> pendingComment = new ArrayList<>();

        public Builder comment(String comment) {
            pendingComment.add(comment);
            return this;
        }

        public Builder comment(String... comment) {
            pendingComment.addAll(Arrays.asList(comment));
            return this;
        }

        /** Opens a section; a comment given just before becomes the section's comment. */
        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (!pendingComment.isEmpty()) {
                sectionComments.put(List.copyOf(currentPath), String.join("\n", pendingComment));
                pendingComment.clear();
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = List.copyOf(pendingComment);
            pendingComment.clear();
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Missing pop(): still inside " + currentPath);
            }
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }

    /** One entry of the config; get() returns the loaded value (reading before the file loaded throws, as in NeoForge). */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        List<String> comment = List.of();
        ModConfigSpec spec;
        @Nullable
        private T cached;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded || cached == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return cached;
        }

        public void set(T value) {
            this.cached = value;
        }

        public void save() {
            if (spec != null) {
                spec.save();
            }
        }

        /** Takes the value read from the file; returns false when it was missing or invalid (the default is used). */
        boolean load(@Nullable Object raw) {
            T value = raw == null ? null : convert(raw);
            cached = value == null ? defaultValue : value;
            return value != null;
        }

        /** The value as this entry's type, or null when it does not fit. */
        @SuppressWarnings("unchecked")
        @Nullable
        T convert(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }

        Object toFileValue() {
            return cached == null ? defaultValue : cached;
        }

        String extraComment() {
            return null;
        }

        String fileComment() {
            List<String> lines = new ArrayList<>(comment);
            lines.add(" Default: " + defaultValue);
            String extra = extraComment();
            if (extra != null) {
                lines.add(extra);
            }
            return String.join("\n", lines);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }

        public boolean getAsBoolean() {
            return get();
        }

        public boolean isTrue() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public int getAsInt() {
            return get();
        }

        @Override
        Integer convert(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return null;
            long value = ((Number) raw).longValue();
            // A number outside min..max gives null here, so load() falls back to the default (for
            // min 1 and max 10, a file value of 15 becomes the default); NeoForge's range
            // correction clamps it to the nearest bound (10) instead.
            return value >= min && value <= max ? (int) value : null;
        }

        @Override
        String extraComment() {
            return " Range: " + min + " ~ " + max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public double getAsDouble() {
            return get();
        }

        @Override
        Double convert(Object raw) {
            if (!(raw instanceof Number number)) return null;
            double value = number.doubleValue();
            // As with IntValue, an out-of-range number falls back to the default rather than being
            // clamped to min or max as NeoForge does.
            return value >= min && value <= max ? value : null;
        }

        @Override
        String extraComment() {
            return " Range: " + (min == -Double.MAX_VALUE ? "> " + max : max == Double.MAX_VALUE ? "> " + min : min + " ~ " + max);
        }
    }
}
