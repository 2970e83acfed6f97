// Stand-in for Minecraft's Component (host not available here): chat text as contents + style + siblings, getString() resolving translations through Language, and JSON (de)serialization.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(text -> {
            sb.append(text);
            return Optional.empty();
        });
        return sb.toString();
    }

    default String getString(int maxLength) {
        String s = getString();
        return s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    default MutableComponent copy() {
        return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle());
    }

    default FormattedCharSequence getVisualOrderText() {
        return Language.getInstance().getVisualOrder(this);
    }

    @Override
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        Optional<T> r = getContents().visit(consumer);
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) {
            r = sibling.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = getContents().visit(consumer, style);
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) {
            r = sibling.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }

    /** JSON form as vanilla writes it: text/translate/fallback/with, style keys, extra. */
    class Serializer {
        private Serializer() {
        }

        /**
         * The registries argument is unused here and in the other public methods of this class,
         * while Minecraft encodes and decodes through registry-aware ops.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return serialize(component).toString();
        }

        public static JsonElement serialize(Component component, HolderLookup.Provider registries) {
            return serialize(component);
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            if (json == null) return null;
            return deserialize(JsonParser.parseString(json));
        }

        public static MutableComponent fromJson(JsonElement json, HolderLookup.Provider registries) {
            return json == null ? null : deserialize(json);
        }

        /**
         * Always writes a JSON object, even for unstyled plain text with no siblings, which
         * Minecraft collapses to a bare string; contents other than literal or translatable become
         * empty text.
         */
        private static JsonElement serialize(Component component) {
            JsonObject o = new JsonObject();
            ComponentContents contents = component.getContents();
            if (contents instanceof TranslatableContents t) {
                o.addProperty("translate", t.getKey());
                if (t.getFallback() != null) o.addProperty("fallback", t.getFallback());
                if (t.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : t.getArgs()) {
                        if (arg instanceof Component c) with.add(serialize(c));
                        else if (arg instanceof Number n) with.add(n);
                        else if (arg instanceof Boolean b) with.add(b);
                        else with.add(String.valueOf(arg));
                    }
                    o.add("with", with);
                }
            } else if (contents instanceof PlainTextContents p) {
                o.addProperty("text", p.text());
            } else {
                o.addProperty("text", "");
            }
            // Only color and the five format flags are written, while Minecraft also writes
            // insertion, font, and click and hover events, so those are lost here.
            Style style = component.getStyle();
            if (style.getColor() != null) o.addProperty("color", style.getColor().serialize());
            if (style.boldRaw() != null) o.addProperty("bold", style.boldRaw());
            if (style.italicRaw() != null) o.addProperty("italic", style.italicRaw());
            if (style.underlinedRaw() != null) o.addProperty("underlined", style.underlinedRaw());
            if (style.strikethroughRaw() != null) o.addProperty("strikethrough", style.strikethroughRaw());
            if (style.obfuscatedRaw() != null) o.addProperty("obfuscated", style.obfuscatedRaw());
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) extra.add(serialize(sibling));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent deserialize(JsonElement json) {
            if (json.isJsonPrimitive()) return literal(json.getAsString());
            if (json.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement e : json.getAsJsonArray()) {
                    MutableComponent c = deserialize(e);
                    if (out == null) out = c;
                    else out.append(c);
                }
                if (out == null) throw new IllegalArgumentException("Unexpected empty array of components");
                return out;
            }
            JsonObject o = json.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) {
                c = literal(o.get("text").getAsString());
            } else if (o.has("translate")) {
                String key = o.get("translate").getAsString();
                String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
                Object[] args = TranslatableContents.NO_ARGS;
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) args[i] = argument(with.get(i));
                }
                c = translatableWithFallback(key, fallback, args);
            } else {
                // Objects carrying score, selector, keybind or nbt contents end up here, though
                // Minecraft decodes them.
                throw new IllegalArgumentException("Don't know how to turn " + json + " into a Component");
            }
            // Insertion, font, click and hover keys are ignored while reading, unlike in
            // Minecraft.
            Style style = Style.EMPTY;
            if (o.has("color")) style = style.withColor(TextColor.parseColor(o.get("color").getAsString()));
            if (o.has("bold")) style = style.withBold(o.get("bold").getAsBoolean());
            if (o.has("italic")) style = style.withItalic(o.get("italic").getAsBoolean());
            if (o.has("underlined")) style = style.withUnderlined(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) style = style.withStrikethrough(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) style = style.withObfuscated(o.get("obfuscated").getAsBoolean());
            c.setStyle(style);
            if (o.has("extra")) {
                for (JsonElement e : o.getAsJsonArray("extra")) c.append(deserialize(e));
            }
            return c;
        }

        private static Object argument(JsonElement e) {
            if (e.isJsonPrimitive()) {
                JsonPrimitive p = e.getAsJsonPrimitive();
                if (p.isBoolean()) return p.getAsBoolean();
                if (p.isNumber()) {
                    String text = p.getAsString();
                    try {
                        return Integer.parseInt(text);
                    } catch (NumberFormatException ignored) {
                        // not an int
                    }
                    try {
                        return Long.parseLong(text);
                    } catch (NumberFormatException ignored) {
                        // not a long
                    }
                    return p.getAsDouble();
                }
                return p.getAsString();
            }
            return deserialize(e);
        }
    }
}
