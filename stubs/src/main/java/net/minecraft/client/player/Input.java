// Stand-in for Minecraft's Input (host not available here): the movement keys' impulses of the local player, read from the movement keys each client tick.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    /** Recomputes the impulses from the held direction flags, as the keyboard input does each tick. */
    public void tick() {
        forwardImpulse = up == down ? 0.0F : (up ? 1.0F : -1.0F);
        leftImpulse = left == right ? 0.0F : (left ? 1.0F : -1.0F);
    }
}
