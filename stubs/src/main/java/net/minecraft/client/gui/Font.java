// Stand-in for Minecraft's Font (host not available here): text metrics of the default font (line height 9) and line splitting; world text draws nothing (its text is noted in the frame's text).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    public final int lineHeight = 9;

    /** The Java2D face used to draw glyphs into GUI images. */
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);

    public enum DisplayMode {
        NORMAL, SEE_THROUGH
    }

    /** Advance of one character in the default font, spacing included. */
    static int advance(int codepoint) {
        // Advances come from this fixed table, not from the loaded glyph providers as in
        // Minecraft. A resource-pack font or bold style therefore changes no width here, while in
        // Minecraft bold adds a pixel per character.
        switch (codepoint) {
            case '!': case '\'': case ',': case '.': case ':': case ';': case '|': case 'i':
                return 2;
            case '`': case 'l':
                return 3;
            case ' ': case '"': case '(': case ')': case '*': case 'I': case '[': case ']': case 't': case '{': case '}':
                return 4;
            case '<': case '>': case 'f': case 'k':
                return 5;
            case '@': case '~':
                return 7;
            case '\n':
                return 0;
            default:
                return codepoint < 0x2000 ? 6 : 9;
        }
    }

    public int width(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            width += advance(cp);
            i += Character.charCount(cp);
        }
        return width;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** The longest start of the text that fits into maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            width += advance(cp);
            if (width > maxWidth) return text.substring(0, i);
            i += Character.charCount(cp);
        }
        return text;
    }

    /** Word-wraps the text into lines no wider than maxWidth (a word longer than a line is cut); styles are kept. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        StringBuilder plain = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        text.visit((style, part) -> {
            plain.append(part);
            for (int i = 0; i < part.length(); i++) styles.add(style);
            return Optional.empty();
        }, Style.EMPTY);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (int[] range : wrap(plain.toString(), maxWidth)) {
            List<FormattedCharSequence> parts = new ArrayList<>();
            int start = range[0];
            for (int i = range[0]; i <= range[1]; i++) {
                if (i == range[1] || styles.get(i) != styles.get(start)) {
                    if (i > start) parts.add(FormattedCharSequence.forward(plain.substring(start, i), styles.get(start)));
                    start = i;
                }
            }
            lines.add(FormattedCharSequence.composite(parts));
        }
        return lines;
    }

    /** Line ranges [start, end) of the text: breaks at newlines and at the last space that fits. */
    List<int[]> wrap(String text, int maxWidth) {
        List<int[]> lines = new ArrayList<>();
        int lineStart = 0, width = 0, lastSpace = -1;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int next = i + Character.charCount(cp);
            if (cp == '\n') {
                lines.add(new int[] {lineStart, i});
                lineStart = next;
                width = 0;
                lastSpace = -1;
                i = next;
                continue;
            }
            if (cp == ' ') lastSpace = i;
            width += advance(cp);
            if (width > maxWidth && i > lineStart) {
                if (cp == ' ') {
                    lines.add(new int[] {lineStart, i});
                    lineStart = next;
                } else if (lastSpace > lineStart) {
                    lines.add(new int[] {lineStart, lastSpace});
                    lineStart = lastSpace + 1;
                } else {
                    lines.add(new int[] {lineStart, i});
                    lineStart = i;
                }
                width = width(text.substring(lineStart, next));
                lastSpace = -1;
            }
            i = next;
        }
        lines.add(new int[] {lineStart, text.length()});
        return lines;
    }

    /** Text drawn into the 3D world: not drawn, only noted in the frame's text. Returns the x after the text. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
            MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLightCoords) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft != null) minecraft.noteText(text);
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    /**
     * This overload draws nothing either. It ignores color, pose, bufferSource, displayMode,
     * backgroundColor and packedLightCoords, which Minecraft uses to put the glyphs into the
     * buffers.
     */
    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
            MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLightCoords) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft != null) minecraft.noteText(text.getString());
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    /** A run of characters drawn in one color (null: the caller's color). */
    record Run(String text, Integer color) {
    }

    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codepoint) -> {
            out.appendCodePoint(codepoint);
            return true;
        });
        return out.toString();
    }

    static List<Run> runs(FormattedCharSequence text) {
        List<Run> runs = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        Integer[] color = {null};
        text.accept((index, style, codepoint) -> {
            Integer c = colorOf(style);
            if (current.length() > 0 && !java.util.Objects.equals(c, color[0])) {
                runs.add(new Run(current.toString(), color[0]));
                current.setLength(0);
            }
            color[0] = c;
            current.appendCodePoint(codepoint);
            return true;
        });
        if (current.length() > 0) runs.add(new Run(current.toString(), color[0]));
        return runs;
    }

    static List<Run> runs(Component text) {
        return runs(text.getVisualOrderText());
    }

    static Integer colorOf(Style style) {
        return style == null || style.getColor() == null ? null : style.getColor().getValue();
    }
}
