// Stand-in for Minecraft's ContainerData (host not available here): a few ints a menu syncs to the client (progress bars, masks).
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
