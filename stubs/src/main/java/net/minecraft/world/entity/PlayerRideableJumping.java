// Stand-in for Minecraft's PlayerRideableJumping (host not available here): a vehicle whose jump the rider charges (the jump bar replaces the XP bar).
package net.minecraft.world.entity;

public interface PlayerRideableJumping {
}
