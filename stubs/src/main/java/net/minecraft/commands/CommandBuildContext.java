// Stand-in for Minecraft's CommandBuildContext (host not available here): the registries command arguments look things up in.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public class CommandBuildContext {
    private final HolderLookup.Provider registries;

    public CommandBuildContext(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public static CommandBuildContext simple(HolderLookup.Provider registries) {
        return new CommandBuildContext(registries);
    }

    public HolderLookup.Provider registries() {
        return registries;
    }
}
