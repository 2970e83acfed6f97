// Stand-in for Minecraft's RelativeMovement (host not available here): which teleport coordinates are relative.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;

public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT;

    public static final Set<RelativeMovement> ALL = Set.of(values());
}
