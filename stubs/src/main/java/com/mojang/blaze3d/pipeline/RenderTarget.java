// Stand-in for Minecraft's RenderTarget (host not available here): holds the last frame as a java.awt image instead of a GPU framebuffer.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public class RenderTarget {
    public int width;
    public int height;
    private BufferedImage image;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }

    /** Stand-in: the frame most recently drawn into this target. */
    public BufferedImage image() {
        return image;
    }

    /** Stand-in: replaces the frame, as drawing into the framebuffer would. */
    public void setImage(BufferedImage image) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }
}
