// Stand-in for Minecraft's VertexConsumer (host not available here): takes vertices and draws nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer NOOP = new VertexConsumer() {
    };

    /**
     * Drops the vertex, whereas in Minecraft this method has no default and each consumer stores
     * or draws it.
     */
    default VertexConsumer addVertex(float x, float y, float z) {
        return this;
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(v.x, v.y, v.z);
    }

    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }
}
