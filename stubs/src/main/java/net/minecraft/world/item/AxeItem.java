// Stand-in for Minecraft's AxeItem (host not available here): a digger tool that also serves as a heavy melee weapon.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
