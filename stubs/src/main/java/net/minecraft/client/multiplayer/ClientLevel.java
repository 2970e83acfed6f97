// Stand-in for Minecraft's ClientLevel (host not available here): the client's view of the level its player is in; entities, blocks and time are read from that server level (same JVM), particles and sounds are no-ops.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ServerLevel serverLevel;

    public ClientLevel(Minecraft minecraft, ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.minecraft = minecraft;
        this.serverLevel = serverLevel;
    }

    /** Stand-in: the server level this view shows. */
    public ServerLevel serverLevel() {
        return serverLevel;
    }

    @Override
    public RegistryAccess registryAccess() {
        return serverLevel.registryAccess();
    }

    @Override
    public RecipeManager getRecipeManager() {
        return serverLevel.getRecipeManager();
    }

    @Override
    public long getGameTime() {
        return serverLevel.getGameTime();
    }

    @Override
    public long getDayTime() {
        return serverLevel.getDayTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return serverLevel.getBlockEntity(pos);
    }

    @Override
    public Entity getEntity(int id) {
        if (minecraft.player != null && minecraft.player.getId() == id) return minecraft.player;
        return serverLevel.getEntity(id);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        if (minecraft.player != null && minecraft.player.getUUID().equals(uuid)) return minecraft.player;
        return serverLevel.getEntity(uuid);
    }

    @Override
    public List<Entity> getAllEntities() {
        return serverLevel.getAllEntities();
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return serverLevel.getEntities(except, box, predicate);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        return serverLevel.getEntitiesOfClass(type, box, predicate);
    }

    @Override
    public List<? extends Player> players() {
        return serverLevel.players();
    }
}
