// Stand-in for Minecraft's NbtAccounter (host not available here): counts bytes read and stops at a quota.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public void accountBytes(long bytes) {
        if (usage + bytes > quota) {
            throw new NbtException("Tried to read NBT tag that was too big; tried to allocate: " + (usage + bytes) + " bytes where max allowed: " + quota);
        }
        usage += bytes;
    }
}
