// Stand-in for Minecraft's Camera (host not available here): the view position and rotation, placed at the player's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;

    /** Puts the camera at the entity's eyes, facing its look direction (first person). */
    public void setup(Entity entity) {
        this.entity = entity;
        this.position = entity.getEyePosition();
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Entity getEntity() {
        return entity;
    }
}
