// Stand-in for Minecraft's TooltipFlag (host not available here): whether advanced tooltips (F3+H) are on.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new Default(false, false);

    boolean isCreative();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override
        public boolean isCreative() {
            return creative;
        }
    }
}
