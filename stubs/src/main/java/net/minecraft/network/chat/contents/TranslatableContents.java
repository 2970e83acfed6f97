// Stand-in for Minecraft's TranslatableContents (host not available here): a language key plus arguments, resolved through Language with %s / %1$s / %%.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The parts of the translated text, arguments in place; the raw text when it cannot be formatted. */
    private List<FormattedText> decompose() {
        // The parts are rebuilt from the current Language on every visit; Minecraft caches them
        // and decomposes again only when the Language instance changes.
        Language language = Language.getInstance();
        String format = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        try {
            Matcher matcher = FORMAT_PATTERN.matcher(format);
            int next = 0;
            int done = 0;
            while (matcher.find(done)) {
                int start = matcher.start();
                int end = matcher.end();
                if (start > done) {
                    String before = format.substring(done, start);
                    if (before.indexOf('%') != -1) throw new TranslatableFormatException(this, "Unsupported format: '" + before + "'");
                    parts.add(FormattedText.of(before));
                }
                String type = matcher.group(2);
                String whole = format.substring(start, end);
                if ("%".equals(type) && "%%".equals(whole)) {
                    parts.add(FormattedText.of("%"));
                } else {
                    if (!"s".equals(type)) throw new TranslatableFormatException(this, "Unsupported format: '" + whole + "'");
                    String index = matcher.group(1);
                    int i = index != null ? Integer.parseInt(index) - 1 : next++;
                    parts.add(argument(i));
                }
                done = end;
                if (done >= format.length()) break;
            }
            if (done < format.length()) {
                String rest = format.substring(done);
                if (rest.indexOf('%') != -1) throw new TranslatableFormatException(this, "Unsupported format: '" + rest + "'");
                parts.add(FormattedText.of(rest));
            }
            return parts;
        } catch (TranslatableFormatException e) {
            return List.of(FormattedText.of(format));
        }
    }

    private FormattedText argument(int index) {
        if (index < 0 || index >= args.length) throw new TranslatableFormatException(this, "Invalid index " + index);
        Object arg = args[index];
        if (arg instanceof Component c) return c;
        return FormattedText.of(arg == null ? "null" : String.valueOf(arg));
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback) * 31 + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "") + ", args=" + Arrays.toString(args) + "}";
    }
}
