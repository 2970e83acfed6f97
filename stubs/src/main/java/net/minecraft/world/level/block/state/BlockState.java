// Stand-in for Minecraft's BlockState (host not available here): a block with its property values; immutable, setValue returns a new state.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return block.isAirBlock(); }

    /** Vanilla's "legacy solid": full enough blocks that mobs can stand on. */
    public boolean isSolid() { return block.isSolidBlock(); }

    public boolean blocksMotion() { return block.hasCollision(); }

    /** Whether entities and collider rays are stopped by this block (a full cube here). */
    public boolean hasCollision() { return block.hasCollision(); }

    public boolean liquid() { return block.isLiquid(); }

    public boolean hasBlockEntity() { return block.hasBlockEntity(); }

    /** A right click on this block with nothing used from the hand (opening a chest, a crafting table). */
    public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (values.get(property).equals(value)) {
            return this;
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return new BlockState(block, next);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return "Block{" + block.getId() + "}" + (values.isEmpty() ? "" : values.toString());
    }
}
