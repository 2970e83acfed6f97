// Stand-in for Minecraft's MobEffectCategory (host not available here): beneficial, harmful or neutral.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
