// Stand-in for Minecraft's Property (host not available here): a named block-state property with its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
