// Stand-in for Minecraft's TieredItem (host not available here): an item made of a tool tier, which sets its durability.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }
}
