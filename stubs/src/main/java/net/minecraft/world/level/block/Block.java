// Stand-in for Minecraft's Block (host not available here): a block type with its default state, properties and plain physical flags.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private final boolean air;
    private final boolean solid;
    private final boolean collision;
    private final boolean liquid;
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private BlockState defaultState;
    /** Registry path, e.g. "stone"; set by Blocks when registered. */
    String id = "unregistered";

    /**
     * @param solid     stands-on-able full block (BlockState.isSolid)
     * @param collision stops entities and collider rays
     */
    public Block(boolean air, boolean solid, boolean collision, boolean liquid) {
        this.air = air;
        this.solid = solid;
        this.collision = collision;
        this.liquid = liquid;
    }

    /** A plain full solid block. */
    public Block() {
        this(false, true, true, false);
    }

    /** Declares a boolean property of this block with its default value (called from subclass constructors). */
    protected void addProperty(BooleanProperty property, boolean value) {
        defaults.put(property, value);
        defaultState = null;
    }

    public BlockState defaultBlockState() {
        if (defaultState == null) {
            defaultState = new BlockState(this, defaults);
        }
        return defaultState;
    }

    public boolean isAirBlock() { return air; }

    public boolean isSolidBlock() { return solid; }

    public boolean hasCollision() { return collision; }

    public boolean isLiquid() { return liquid; }

    public boolean hasBlockEntity() { return false; }

    /** The block entity a block of this type carries, or null. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    /** A right click on the block with nothing used from the hand; PASS lets the held item act. */
    public net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
            BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public String getId() { return id; }

    public String getDescriptionId() { return "block.minecraft." + id; }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() { return "Block{minecraft:" + id + "}"; }
}
