// Stand-in for Minecraft's MoverType (host not available here): what caused an entity's move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER
}
