// Stand-in for Minecraft's Level (host not available here): a dimension holding entities, blocks in a sparse map over a plain base terrain, block entities, time, random and rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected int minBuildHeight = -64;
    protected int height = 384;
    /** Base terrain by y - minBuildHeight (null = air); the sparse map below overrides it. */
    protected BlockState[] baseLayers = new BlockState[0];
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    protected long gameTime;
    protected long dayTime;
    /** A dimension type's fixed_time: the day time never moves from it. */
    protected Long fixedTime;
    protected Difficulty difficulty = Difficulty.NORMAL;
    protected GameRules gameRules = new GameRules();
    protected BlockPos sharedSpawnPos;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Override
    public RandomSource getRandom() { return random; }

    @Override
    public long getGameTime() { return gameTime; }

    public long getDayTime() { return fixedTime != null ? fixedTime : dayTime; }

    public void setDayTime(long time) { dayTime = time; }

    /**
     * Reads only the clock, so weather and dimension make no difference; vanilla judges day by the
     * sky darkening.
     */
    public boolean isDay() { return Math.floorMod(getDayTime(), 24000L) < 12000L; }

    public boolean isNight() { return !isDay(); }

    @Override
    public Difficulty getDifficulty() { return difficulty; }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time and moon brightness are fixed at zero, so the local difficulty follows
        // only the difficulty setting and the day time, not the chunk's history.
        return new DifficultyInstance(difficulty, getDayTime(), 0L, 0.0F);
    }

    public GameRules getGameRules() { return gameRules; }

    public void setGameRules(GameRules rules) { this.gameRules = rules; }

    @Override
    @Nullable
    public MinecraftServer getServer() { return null; }

    public abstract RegistryAccess registryAccess();

    public abstract RecipeManager getRecipeManager();

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess());
        }
        return damageSources;
    }

    // ---- blocks ----

    public int getMinBuildHeight() { return minBuildHeight; }

    public int getMaxBuildHeight() { return minBuildHeight + height; }

    public int getHeight() { return height; }

    public boolean isOutsideBuildHeight(int y) { return y < minBuildHeight || y >= getMaxBuildHeight(); }

    public boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    /** Sets the plain base terrain: every block from the bottom up to topY is the given state, air above. */
    public void setFloor(int topY, BlockState state) {
        int n = Math.max(0, Math.min(height, topY - minBuildHeight + 1));
        baseLayers = new BlockState[n];
        Arrays.fill(baseLayers, state);
    }

    /** Sets the base terrain layer by layer from the bottom (null entries are air). */
    public void setBaseLayers(BlockState[] layers) {
        baseLayers = layers.clone();
    }

    private BlockState baseState(int y) {
        int i = y - minBuildHeight;
        BlockState s = i >= 0 && i < baseLayers.length ? baseLayers[i] : null;
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : baseState(pos.getY());
    }

    /**
     * The flags are ignored. No neighbour updates, block placement or removal callbacks, lighting
     * or block events happen; only the stored state and block entity change.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        long key = pos.asLong();
        if (state.equals(baseState(pos.getY()))) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        BlockEntity be = blockEntities.get(key);
        if (be != null && (!state.hasBlockEntity() || old.getBlock() != state.getBlock())) {
            be.setRemoved();
            blockEntities.remove(key);
            be = null;
        }
        if (be != null) {
            be.setBlockState(state);
        } else if (state.hasBlockEntity()) {
            BlockEntity created = state.getBlock().newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        return true;
    }

    /**
     * recursionLeft is ignored, as the flags are.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return setBlock(pos, state, flags);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always leaves air, even where a fluid stood; vanilla keeps the fluid's own block in
        // place.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // dropBlock is ignored: nothing drops and no break effect plays, unlike vanilla.
        return !getBlockState(pos).isAir() && removeBlock(pos, false);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos().asLong(), be);
        if (old != null && old != be) {
            old.setRemoved();
        }
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= minBuildHeight; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return minBuildHeight;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    public BlockPos getSharedSpawnPos() {
        // With no spawn set, this falls back to the surface above the origin; vanilla always reads
        // the spawn from the level data.
        if (sharedSpawnPos == null) {
            return getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
        }
        return sharedSpawnPos;
    }

    /** Chunks are always loaded here. */
    public boolean hasChunkAt(BlockPos pos) { return true; }

    /** Walks the blocks along the ray and stops at the first one the context says stops it. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom();
        Vec3 to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.x : from.x - x) * tDeltaX;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.y : from.y - y) * tDeltaY;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.z : from.z - z) * tDeltaZ;
        double tEnter = 0.0;
        Direction face = Direction.getNearest(-dx, -dy, -dz);
        boolean first = true;
        // A block that stops the ray counts as a full cube, so the hit point is where the ray
        // enters that cell, not the block's real collision or outline shape. After 100000 cells
        // the walk gives up and reports a miss.
        for (int guard = 0; guard < 100000; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (ctx.stopsAt(getBlockState(pos))) {
                Vec3 at = new Vec3(from.x + dx * tEnter, from.y + dy * tEnter, from.z + dz * tEnter);
                return new BlockHitResult(at, face, pos, first);
            }
            first = false;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                if (tMaxX > 1.0) break;
                tEnter = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                if (tMaxY > 1.0) break;
                tEnter = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (tMaxZ > 1.0) break;
                tEnter = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(dx, dy, dz), BlockPos.containing(to));
    }

    private boolean anyBlock(AABB box, Predicate<BlockState> test) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX - 1.0E-7);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY - 1.0E-7);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ - 1.0E-7);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (test.test(getBlockState(new BlockPos(x, y, z)))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** True when no colliding block overlaps the box (blocks are full cubes here). */
    public boolean noCollision(AABB box) {
        return !anyBlock(box, BlockState::hasCollision);
    }

    /**
     * The entity is ignored. Vanilla also counts entities with hard collision boxes and, for an
     * entity, the world border.
     */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        return noCollision(box);
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity.getBoundingBox());
    }

    public boolean containsAnyLiquid(AABB box) {
        return anyBlock(box, BlockState::liquid);
    }

    // ---- entities ----

    /** Adds a new entity; posts EntityJoinLevelEvent and refuses the entity when it is cancelled. */
    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity, false);
    }

    protected boolean addEntity(Entity entity, boolean loadedFromDisk) {
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled()) {
            return false;
        }
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Takes the entity out of this level's lookups and posts EntityLeaveLevelEvent (once). */
    public void entityRemoved(Entity entity) {
        if (entitiesById.get(entity.getId()) == entity) {
            entitiesById.remove(entity.getId());
            entitiesByUuid.remove(entity.getUUID());
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** Drops entities that were removed without telling the level. */
    private void purgeRemoved() {
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (e.isRemoved()) {
                entityRemoved(e);
            }
        }
    }

    public boolean containsEntity(Entity entity) {
        return entitiesById.get(entity.getId()) == entity;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e != null && !e.isRemoved() ? e : null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e != null && !e.isRemoved() ? e : null;
    }

    /** Every entity in the level, in the order they were added. */
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (!e.isRemoved()) out.add(e);
        }
        return out;
    }

    public Iterable<Entity> getEntities() {
        return getAllEntities();
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> !e.isSpectator());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> !e.isSpectator());
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e instanceof Player p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        return getEntity(uuid) instanceof Player p ? p : null;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> predicate) {
        Player best = null;
        double bestSqr = -1;
        for (Player p : players()) {
            if (predicate != null && !predicate.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && (bestSqr < 0 || d < bestSqr)) {
                best = p;
                bestSqr = d;
            }
        }
        return best;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Predicate<Entity> test = creativePlayers
                ? e -> !e.isSpectator() && !(e instanceof Player p && p.isCreative())
                : e -> !e.isSpectator();
        return getNearestPlayer(x, y, z, distance, test);
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    // ---- ticking ----

    /** Ticks every entity as vanilla's tickNonPassenger: old pos, tickCount + 1, EntityTickEvent.Pre, tick, EntityTickEvent.Post. */
    protected void tickEntities() {
        purgeRemoved();
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (entity.isRemoved() || !containsEntity(entity) || entity.isPassenger()) {
                continue;
            }
            entity.setOldPosAndRot();
            entity.tickCount++;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                continue;
            }
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        purgeRemoved();
    }

    /** One game tick of this level: entities, then time. */
    public void tick() {
        // Only entities and the clock move: there are no block, fluid or random ticks, weather or
        // spawning. Time also advances after the entities, whereas a vanilla server level advances
        // it before ticking them.
        tickEntities();
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
    }

    // ---- explosions ----

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius,
            ExplosionInteraction interaction) {
        return explode(source, null, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
            ExplosionInteraction interaction) {
        return explode(source, null, x, y, z, radius, fire, interaction);
    }

    /** Posts ExplosionEvent.Start (cancellable), then explodes: Detonate, entity damage, block breaking. */
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, double x, double y,
            double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // BLOCK, TNT and any MOB blast that is allowed all give plain DESTROY. Vanilla chooses
        // between decaying and non-decaying destruction by game rules, a choice this
        // BlockInteraction cannot express.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK, TNT -> Explosion.BlockInteraction.DESTROY;
            case MOB -> source == null || EventHooks.canEntityGrief(this, source)
                    ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
        };
        Explosion explosion = new Explosion(this, source, damageSource, x, y, z, radius, fire, blocks);
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) {
            return explosion;
        }
        explosion.explode();
        explosion.finalizeExplosion(false);
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    // ---- sounds and particles: nothing to hear or see here ----

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source) {
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
