// Stand-in for Minecraft's Screenshot (host not available here): saves the current frame (screen plus HUD layers, GUI-scaled) as a PNG under screenshots/.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public class Screenshot {
    private Screenshot() {
    }

    public static void grab(File gameDirectory, RenderTarget buffer, Consumer<Component> messageConsumer) {
        grab(gameDirectory, null, buffer, messageConsumer);
    }

    /** Draws a fresh frame into the main target, then writes it; the message names the file or the failure. */
    public static void grab(File gameDirectory, String screenshotName, RenderTarget buffer, Consumer<Component> messageConsumer) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && buffer == minecraft.getMainRenderTarget()) minecraft.renderFrame();
        BufferedImage image = takeScreenshot(buffer);
        File dir = new File(gameDirectory, "screenshots");
        dir.mkdirs();
        File file = screenshotName == null ? getFile(dir) : new File(dir, screenshotName);
        try {
            ImageIO.write(image, "png", file);
            messageConsumer.accept(Component.translatable("screenshot.success", file.getName()));
        } catch (IOException e) {
            messageConsumer.accept(Component.translatable("screenshot.failure", e.getMessage()));
        }
    }

    public static BufferedImage takeScreenshot(RenderTarget framebuffer) {
        return framebuffer.image();
    }

    private static File getFile(File dir) {
        String name = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        for (int i = 1; ; i++) {
            File file = new File(dir, name + (i == 1 ? "" : "_" + i) + ".png");
            if (!file.exists()) return file;
        }
    }
}
