// Stand-in for NeoForge's FMLEnvironment (host not available here): the physical side, set by the launcher.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Set by the launcher before the mods are constructed. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
