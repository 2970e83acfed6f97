// Stand-in for Minecraft's NbtException (host not available here): a bad or too large NBT input.
package net.minecraft.nbt;

public class NbtException extends RuntimeException {
    public NbtException(String message) {
        super(message);
    }
}
