// Stand-in for Minecraft's Util (host not available here): time helpers and small utilities.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static String makeDescriptionId(String type, net.minecraft.resources.ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
