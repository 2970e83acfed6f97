// Stand-in for Minecraft's ArmorMaterial (host not available here): defense per armor piece, toughness and knockback resistance.
package net.minecraft.world.item;

import java.util.Map;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, float toughness, float knockbackResistance) {
    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }
}
