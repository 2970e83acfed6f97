// Stand-in for Minecraft's FeatureFlagSet (host not available here): a set of experimental feature flags (all content is enabled).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    static final FeatureFlagSet VANILLA = new FeatureFlagSet();

    private FeatureFlagSet() {}

    public static FeatureFlagSet of() {
        return VANILLA;
    }
}
