// Stand-in for Minecraft's AnimalArmorItem (host not available here): body armor for a wolf or horse.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class AnimalArmorItem extends ArmorItem {
    private final BodyType bodyType;

    public AnimalArmorItem(Holder<ArmorMaterial> material, BodyType bodyType, Item.Properties properties) {
        super(material, ArmorItem.Type.BODY, properties);
        this.bodyType = bodyType;
    }

    public enum BodyType {
        CANINE
    }
}
