// Stand-in for Minecraft's DyedItemColor (host not available here): the dye colour of leather or wolf armor.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
    public DyedItemColor withTooltip(boolean show) {
        return new DyedItemColor(rgb, show);
    }
}
