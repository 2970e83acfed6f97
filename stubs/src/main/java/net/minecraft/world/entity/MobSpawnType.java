// Stand-in for Minecraft's MobSpawnType (host not available here): why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    MOB_SUMMONED,
    COMMAND,
    EVENT
}
