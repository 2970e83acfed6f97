// Stand-in for Minecraft's Direction (host not available here): the six block faces with their unit steps.
package net.minecraft.core;

public enum Direction {
    DOWN("down", 0, -1, 0), UP("up", 0, 1, 0), NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1), WEST("west", -1, 0, 0), EAST("east", 1, 0, 0);

    private final String name;
    private final int dx, dy, dz;

    Direction(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int getStepX() { return dx; }

    public int getStepY() { return dy; }

    public int getStepZ() { return dz; }

    public String getName() { return name; }

    public String getSerializedName() { return name; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // A zero vector gives DOWN here, the first face with dot 0, whereas Minecraft starts from
        // a tiny positive bound and keeps NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    @Override
    public String toString() { return name; }

    public enum Axis {
        X, Y, Z;

        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        public int choose(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }
    }
}
