// Stand-in for Minecraft's Tier (host not available here): a tool material's durability, speed, damage bonus and enchantability.
package net.minecraft.world.item;

public interface Tier {
    int getUses();

    float getAttackDamageBonus();
}
