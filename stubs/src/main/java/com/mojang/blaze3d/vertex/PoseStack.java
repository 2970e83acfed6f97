// Stand-in for Minecraft's PoseStack (host not available here): a real stack of transformation matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose pose = stack.getLast();
        pose.pose.scale(x, y, z);
        // Scales the normal matrix by the inverse even for an even scale, whereas Minecraft leaves
        // it unchanged there apart from a sign flip.
        if (x != 0 && y != 0 && z != 0) pose.normal.scale(1f / x, 1f / y, 1f / z);
    }

    public void mulPose(Quaternionf rotation) {
        Pose pose = stack.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    public void mulPose(Matrix4f matrix) {
        stack.getLast().pose.mul(matrix);
    }

    public void pushPose() {
        Pose last = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void popPose() {
        if (stack.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        stack.removeLast();
    }

    public Pose last() {
        return stack.getLast();
    }

    public boolean clear() {
        return stack.size() == 1;
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }
    }
}
