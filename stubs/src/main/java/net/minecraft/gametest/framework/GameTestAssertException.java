// Stand-in for Minecraft's GameTestAssertException (host not available here): the failure a game-test assertion throws.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
