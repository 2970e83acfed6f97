// Stand-in for Minecraft's ClickType (host not available here): the kinds of slot click.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP,
    THROW
}
