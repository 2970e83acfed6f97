// Stand-in for Minecraft's ClientLevel (host not available here): the client's view of the level its player is in; entities, blocks and time are read from that server level (same JVM), except that dropped items also get client copies ticked each client tick; particles go to the particle engine, sounds are no-ops.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ServerLevel serverLevel;
    /** Client copies of the server level's dropped items, by entity id, as the spawn packets make them. */
    private final Map<Integer, ItemEntity> items = new HashMap<>();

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

    /**
     * One client tick of the entities: each dropped item of the server level has a client copy (made when it
     * appears, gone when it is removed) that takes the server's position and stack, as the packets bring them,
     * then ticks as a client entity: tickCount + 1, EntityTickEvent.Pre, tick, EntityTickEvent.Post.
     */
    public void tickEntities() {
        for (Iterator<Map.Entry<Integer, ItemEntity>> it = items.entrySet().iterator(); it.hasNext(); ) {
            Entity server = serverLevel.getEntity(it.next().getKey());
            if (!(server instanceof ItemEntity) || server.isRemoved()) it.remove();
        }
        for (Entity entity : serverLevel.getAllEntities()) {
            if (!(entity instanceof ItemEntity server) || server.isRemoved()) continue;
            ItemEntity copy = items.computeIfAbsent(server.getId(), id -> {
                ItemEntity made = new ItemEntity(this, server.getX(), server.getY(), server.getZ(), server.getItem().copy(), 0, 0, 0);
                made.setId(id);
                made.tickCount = server.tickCount;
                return made;
            });
            copy.setPos(server.getX(), server.getY(), server.getZ());
            copy.setDeltaMovement(server.getDeltaMovement());
            if (!ItemStack.matches(copy.getItem(), server.getItem())) copy.setItem(server.getItem().copy());
            copy.setOldPosAndRot();
            copy.tickCount++;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(copy)).isCanceled()) continue;
            copy.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(copy));
        }
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        minecraft.particleEngine.createParticle(options, x, y, z, dx, dy, dz);
    }
}
