// Stand-in for NeoForge's IConfigSpec (host not available here): a config layout that can load a file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file (writing it with defaults when absent) so the values return what it holds. */
    void loadFrom(Path file);
}
