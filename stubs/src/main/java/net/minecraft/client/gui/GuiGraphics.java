// Stand-in for Minecraft's GuiGraphics (host not available here): draws GUI rectangles, gradients, text and item squares into a java.awt image of the GUI-scaled window.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    private float red = 1, green = 1, blue = 1, alpha = 1;

    public GuiGraphics(Minecraft minecraft, BufferedImage image) {
        this.minecraft = minecraft;
        this.image = image;
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setComposite(AlphaComposite.SrcOver);
    }

    /** Stand-in: the image this draws into. */
    public BufferedImage image() {
        return image;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** The shader color: multiplies everything drawn after it. */
    public void setColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    private Color color(int argb) {
        int a = Math.round((argb >>> 24) * alpha), r = Math.round((argb >> 16 & 255) * red),
                gr = Math.round((argb >> 8 & 255) * green), b = Math.round((argb & 255) * blue);
        return new Color(clamp(r), clamp(gr), clamp(b), clamp(a));
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private int[] corner(float x, float y) {
        // Only x and y of the pose are used, so z offsets such as 200 for item decorations or 400
        // for tooltips lift nothing. Later drawing simply covers earlier drawing, unlike
        // Minecraft, where z takes part in depth.
        Vector3f v = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        return new int[] {Math.round(v.x), Math.round(v.y)};
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fill(x1, y1, x2, y2, 0, color);
    }

    /**
     * z is ignored here, while Minecraft passes it into the quad's vertices.
     */
    public void fill(int x1, int y1, int x2, int y2, int z, int color) {
        int[] a = corner(x1, y1), b = corner(x2, y2);
        int minX = Math.min(a[0], b[0]), maxX = Math.max(a[0], b[0]), minY = Math.min(a[1], b[1]), maxY = Math.max(a[1], b[1]);
        if (maxX <= minX || maxY <= minY) return;
        g.setPaint(color(color));
        g.fillRect(minX, minY, maxX - minX, maxY - minY);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        fillGradient(x1, y1, x2, y2, 0, colorFrom, colorTo);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {
        int[] a = corner(x1, y1), b = corner(x2, y2);
        int minX = Math.min(a[0], b[0]), maxX = Math.max(a[0], b[0]), minY = Math.min(a[1], b[1]), maxY = Math.max(a[1], b[1]);
        if (maxX <= minX || maxY <= minY) return;
        g.setPaint(new GradientPaint(0, minY, color(colorFrom), 0, maxY, color(colorTo)));
        g.fillRect(minX, minY, maxX - minX, maxY - minY);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    // ---- text ----

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        List<Font.Run> runs = new ArrayList<>();
        runs.add(new Font.Run(text, null));
        return draw(font, runs, x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return draw(font, Font.runs(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return draw(font, Font.runs(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** Draws runs of text left to right; returns the x after the text (shadow included), as the host does. */
    private int draw(Font font, List<Font.Run> runs, int x, int y, int color, boolean dropShadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000; // the host draws near-zero alpha as opaque
        if (minecraft != null) minecraft.noteText(runs.stream().map(Font.Run::text).collect(java.util.stream.Collectors.joining()));
        int end = x;
        if (dropShadow) drawRuns(font, runs, x + 1, y + 1, color, true);
        end = drawRuns(font, runs, x, y, color, false);
        return end + (dropShadow ? 1 : 0);
    }

    private int drawRuns(Font font, List<Font.Run> runs, int x, int y, int color, boolean shadow) {
        g.setFont(font.awtFont);
        int[] at = corner(x, y);
        int px = at[0], py = at[1];
        for (Font.Run run : runs) {
            // Only each run's color is applied. Bold, italic, underline and strikethrough are not
            // drawn, unlike Minecraft.
            int argb = run.color() == null ? color : (color & 0xFF000000) | run.color();
            if (shadow) argb = (argb & 0xFF000000) | ((argb >> 16 & 255) / 4 << 16) | ((argb >> 8 & 255) / 4 << 8) | (argb & 255) / 4;
            g.setPaint(color(argb));
            String text = run.text();
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (cp != ' ') {
                    String glyph = new String(Character.toChars(cp));
                    int glyphWidth = g.getFontMetrics().stringWidth(glyph);
                    // Glyphs come from a Java2D sans-serif face, centred in the fixed advance, not
                    // from Minecraft's font textures.
                    g.drawString(glyph, px + Math.max(0, (Font.advance(cp) - 1 - glyphWidth) / 2), py + 7);
                }
                px += Font.advance(cp);
                i += Character.charCount(cp);
            }
        }
        return x + (px - at[0]);
    }

    // ---- items and sprites ----

    /** An item as a framed square tinted by its color handler, with its name's initial. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        int tint = minecraft != null ? minecraft.getItemColors().getColor(stack, 0) : -1;
        int rgb = tint != -1 ? tint & 0xFFFFFF : hashColor(stack.getItem().getDescriptionId());
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | darker(rgb));
        fill(x + 2, y + 2, x + 14, y + 14, 0xFF000000 | rgb);
        String name = stack.getHoverName().getString();
        String initial = name.isEmpty() ? "?" : new String(Character.toChars(Character.toUpperCase(name.codePointAt(0))));
        Font font = minecraft != null ? minecraft.font : new Font();
        drawString(font, initial, x + 8 - font.width(initial) / 2 + 1, y + 4, 0xFFFFFFFF, true);
    }

    /**
     * The seed is ignored; in Minecraft it feeds the randomness of the item's model.
     */
    public void renderItem(ItemStack stack, int x, int y, int seed) {
        renderItem(stack, x, y);
    }

    /** The stack count in the lower right corner, and the damage bar. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 200.0F);
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
        }
        if (stack.isDamageableItem() && stack.getDamageValue() > 0) {
            int width = Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            // The bar is always this green, whereas Minecraft takes the item's bar color, which
            // moves toward red as damage grows. No cooldown overlay is drawn either.
            fill(x + 2, y + 13, x + 2 + width, y + 14, 0xFF55FF55);
        }
        pose.popPose();
    }

    /** A sprite as a plain translucent rectangle (no textures are loaded). */
    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {
        fill(x, y, x + width, y + height, 0x80A0A0A0);
    }

    private static int hashColor(String key) {
        int h = key.hashCode();
        float hue = ((h & 0xFFFF) % 360) / 360F;
        return Color.HSBtoRGB(hue, 0.45F, 0.7F) & 0xFFFFFF;
    }

    private static int darker(int rgb) {
        return ((rgb >> 16 & 255) / 2 << 16) | ((rgb >> 8 & 255) / 2 << 8) | (rgb & 255) / 2;
    }

    // ---- tooltips ----

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderComponentTooltip(font, net.minecraft.client.gui.screens.Screen.getTooltipFromItem(minecraft, stack), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<FormattedCharSequence> sequences = new ArrayList<>();
        for (Component line : lines) sequences.add(line.getVisualOrderText());
        renderTooltip(font, sequences, mouseX, mouseY);
    }

    /** The host's tooltip box: dark background, purple border, lines with a gap after the first. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (FormattedCharSequence line : lines) width = Math.max(width, font.width(line));
        int height = lines.size() == 1 ? 8 : 8 + 2 + (lines.size() - 1) * 10;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + width > guiWidth()) x = Math.max(4, mouseX - 16 - width);
        if (y + height + 3 > guiHeight()) y = guiHeight() - height - 3;
        if (y < 4) y = 4;
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 400.0F);
        fill(x - 3, y - 4, x + width + 3, y - 3, 0xF0100010);
        fill(x - 3, y + height + 3, x + width + 3, y + height + 4, 0xF0100010);
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        fill(x - 4, y - 3, x - 3, y + height + 3, 0xF0100010);
        fill(x + width + 3, y - 3, x + width + 4, y + height + 3, 0xF0100010);
        fillGradient(x - 3, y - 2, x - 2, y + height + 2, 0x505000FF, 0x5028007F);
        fillGradient(x + width + 2, y - 2, x + width + 3, y + height + 2, 0x505000FF, 0x5028007F);
        fill(x - 3, y - 3, x + width + 3, y - 2, 0x505000FF);
        fill(x - 3, y + height + 2, x + width + 3, y + height + 3, 0x5028007F);
        int lineY = y;
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, lineY, 0xFFFFFFFF, true);
            lineY += i == 0 ? 12 : 10;
        }
        pose.popPose();
    }
}
