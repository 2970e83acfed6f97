/*
 * Writes a settings file that holds only one loot value, then boots and stops the server. It
 * checks that the mod read that value and wrote the keys the file lacked back into it.
 */
package com.calrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** An edited settings file is what the mod reads at the next start. */
class ConfigTest {
    @Test
    void editedSettingIsRead() throws Exception {
        Path gameDir = Files.createTempDirectory("calrebex-config");
        Path file = gameDir.resolve("config/calrebex-common.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "[loot]\ndropChance = 0.75\n");

        // Starting is enough for the file to be read and completed, so the server is stopped at
        // once.
        StandInLauncher.start(gameDir, false).stopServer();

        assertEquals(0.75, Config.DROP_CHANCE.get());
        assertTrue(Files.readString(file).contains("xpMultiplier"), "the missing defaults were written");
    }
}
