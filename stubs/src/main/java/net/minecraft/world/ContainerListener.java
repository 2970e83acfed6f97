// Stand-in for Minecraft's ContainerListener (host not available here): told when a SimpleContainer changes.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
