// Stand-in for Minecraft's Enemy (host not available here): marker of hostile creatures.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
