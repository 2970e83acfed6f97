// Stand-in for Minecraft's Frustum (host not available here): view culling; everything counts as visible.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public class Frustum {
    private double camX, camY, camZ;

    public Frustum(Matrix4f frustum, Matrix4f projection) {
    }

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(AABB box) {
        return true;
    }
}
