// Stand-in for Minecraft's Style (host not available here): an immutable text style (colour and formats; unset parts inherit).
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/**
 * Holds only a colour and the five format flags, while Minecraft's Style also carries click and
 * hover events, an insertion string and a font, so this stub can neither set, compare nor inherit
 * those through applyTo.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    private static Style create(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        Style s = new Style(color, bold, italic, underlined, strikethrough, obfuscated);
        return s.equals(EMPTY) ? EMPTY : s;
    }

    public TextColor getColor() {
        return color;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    /** The raw, possibly unset (null) flags, for serialization. */
    Boolean boldRaw() {
        return bold;
    }

    Boolean italicRaw() {
        return italic;
    }

    Boolean underlinedRaw() {
        return underlined;
    }

    Boolean strikethroughRaw() {
        return strikethrough;
    }

    Boolean obfuscatedRaw() {
        return obfuscated;
    }

    public Style withColor(TextColor color) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format == null ? null : TextColor.fromLegacyFormat(format));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(Boolean bold) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(Boolean italic) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(Boolean underlined) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withStrikethrough(Boolean strikethrough) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withObfuscated(Boolean obfuscated) {
        return create(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style applyFormat(ChatFormatting format) {
        TextColor c = color;
        Boolean b = bold, i = italic, u = underlined, s = strikethrough, o = obfuscated;
        switch (format) {
            case OBFUSCATED -> o = true;
            case BOLD -> b = true;
            case STRIKETHROUGH -> s = true;
            case UNDERLINE -> u = true;
            case ITALIC -> i = true;
            case RESET -> {
                return EMPTY;
            }
            default -> c = TextColor.fromLegacyFormat(format);
        }
        return create(c, b, i, u, s, o);
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    /** This style with every unset part taken from {@code parent}. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return create(color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
