// Stand-in for Minecraft's FeatureFlags (host not available here): the default feature flag sets.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.VANILLA;
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.VANILLA;

    private FeatureFlags() {}
}
