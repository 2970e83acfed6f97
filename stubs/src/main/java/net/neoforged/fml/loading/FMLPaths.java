// Stand-in for NeoForge's FMLPaths (host not available here): the game folder and the folders under it.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Paths.get("run").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The folder this entry stands for, resolved against the current game folder. */
    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    /** Points every entry at a new game folder (the launcher calls this). */
    public static void loadAbsolutePaths(Path root) {
        gameDir = root.toAbsolutePath().normalize();
    }
}
