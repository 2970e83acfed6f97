// Stand-in for Minecraft's ArmorMaterials (host not available here): the vanilla armor materials the mod's items use, with 1.21.1 numbers.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.Holder;

public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> CHAIN = of(1, 4, 5, 2, 4, 12, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> IRON = of(2, 5, 6, 2, 5, 9, 0.0F, 0.0F);
    public static final Holder<ArmorMaterial> DIAMOND = of(3, 6, 8, 3, 11, 10, 2.0F, 0.0F);
    public static final Holder<ArmorMaterial> NETHERITE = of(3, 6, 8, 3, 11, 15, 3.0F, 0.1F);
    public static final Holder<ArmorMaterial> ARMADILLO = of(3, 6, 8, 3, 11, 10, 0.0F, 0.0F);

    private ArmorMaterials() {}

    private static Holder<ArmorMaterial> of(int boots, int leggings, int chestplate, int helmet, int body,
                                            int enchantmentValue, float toughness, float knockbackResistance) {
        // These are direct, unregistered holders. Vanilla registers each material and also gives
        // it an equip sound, a repair ingredient and texture layers.
        return Holder.direct(new ArmorMaterial(Map.of(
                ArmorItem.Type.BOOTS, boots, ArmorItem.Type.LEGGINGS, leggings, ArmorItem.Type.CHESTPLATE, chestplate,
                ArmorItem.Type.HELMET, helmet, ArmorItem.Type.BODY, body), enchantmentValue, toughness, knockbackResistance));
    }
}
