// Stand-in for Minecraft's Vec3 (host not available here): an immutable double vector with the usual arithmetic.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

public class Vec3 implements Position {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(Vec3i v) {
        return new Vec3(v.getX() + 0.5, v.getY() + 0.5, v.getZ() + 0.5);
    }

    public static Vec3 atBottomCenterOf(Vec3i v) {
        return new Vec3(v.getX() + 0.5, v.getY(), v.getZ() + 0.5);
    }

    public static Vec3 atLowerCornerOf(Vec3i v) {
        return new Vec3(v.getX(), v.getY(), v.getZ());
    }

    /** Look vector for a pitch (xRot) and yaw (yRot) in degrees, as entities use. */
    public static Vec3 directionFromRotation(float xRot, float yRot) {
        // Exact Math.cos and Math.sin are used where vanilla reads Mth's sine table, so the vector
        // can differ slightly in its last digits.
        float yawCos = (float) Math.cos(-yRot * (Math.PI / 180) - Math.PI);
        float yawSin = (float) Math.sin(-yRot * (Math.PI / 180) - Math.PI);
        float pitchCos = (float) -Math.cos(-xRot * (Math.PI / 180));
        float pitchSin = (float) Math.sin(-xRot * (Math.PI / 180));
        return new Vec3(yawSin * pitchCos, pitchSin, yawCos * pitchCos);
    }

    @Override
    public double x() { return x; }

    @Override
    public double y() { return y; }

    @Override
    public double z() { return z; }

    public Vec3 add(Vec3 v) { return add(v.x, v.y, v.z); }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 subtract(Vec3 v) { return add(-v.x, -v.y, -v.z); }

    public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }

    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }

    public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }

    public Vec3 multiply(Vec3 v) { return multiply(v.x, v.y, v.z); }

    public Vec3 normalize() {
        double len = length();
        return len < 1.0E-4 ? ZERO : new Vec3(x / len, y / len, z / len);
    }

    public double length() { return Math.sqrt(lengthSqr()); }

    public double lengthSqr() { return x * x + y * y + z * z; }

    public double horizontalDistance() { return Math.sqrt(x * x + z * z); }

    public double distanceTo(Vec3 v) { return Math.sqrt(distanceToSqr(v)); }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = px - x, dy = py - y, dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 lerp(Vec3 to, double t) {
        return new Vec3(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t);
    }

    /** Rotates around the Y axis by the angle in radians. */
    public Vec3 yRot(float angle) {
        // As in directionFromRotation, exact trigonometry replaces vanilla's Mth sine table, so
        // the rotated vector can differ slightly; xRot below does the same.
        double c = Math.cos(angle), s = Math.sin(angle);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }

    /** Rotates around the X axis by the angle in radians. */
    public Vec3 xRot(float angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return new Vec3(x, y * c + z * s, z * c - y * s);
    }

    public Vec3 with(net.minecraft.core.Direction.Axis axis, double value) {
        return switch (axis) {
            case X -> new Vec3(value, y, z);
            case Y -> new Vec3(x, value, z);
            case Z -> new Vec3(x, y, value);
        };
    }

    public double get(net.minecraft.core.Direction.Axis axis) {
        return axis.choose(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0
                && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
