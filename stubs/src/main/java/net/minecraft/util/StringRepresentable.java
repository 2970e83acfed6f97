// Stand-in for Minecraft's StringRepresentable (host not available here): a value with a serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
