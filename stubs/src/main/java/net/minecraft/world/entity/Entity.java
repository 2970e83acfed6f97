// Stand-in for Minecraft's Entity (host not available here): id, UUID, level, position, motion, box, fire/freeze, names, persistent data, removal, teleports and plain physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps an entity's identity, level, position, box, motion, fire and freeze counters, flags and
 * saved data in plain fields, without the game's synched data, passengers, teams or chunk
 * tracking. Physics, ticking, damage, dimension changes and saving each cover only part of what
 * the game's Entity does.
 */
public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final int TICKS_REQUIRED_TO_FREEZE = 140;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected String stringUUID;
    protected final RandomSource random = RandomSource.create();

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public int tickCount;
    public int invulnerableTime;
    public float fallDistance;
    private int remainingFireTicks;
    private int ticksFrozen;
    private boolean invulnerable;
    private boolean silent;
    private boolean noGravity;
    private boolean glowingTag;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean customNameVisible;
    @Nullable
    private Component customName;
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        this.stringUUID = uuid.toString();
        this.dimensions = type.getDimensions();
        this.bb = makeBoundingBox();
    }

    // --- identity ---

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
        this.stringUUID = uuid.toString();
    }

    public String getStringUUID() {
        return stringUUID;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean is(Entity other) {
        return this == other;
    }

    // --- level ---

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // --- position, rotation, box ---

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public double getRandomX(double scale) {
        return position.x + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale;
    }

    public double getRandomZ(double scale) {
        return position.z + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale;
    }

    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            int bx = Mth.floor(x), by = Mth.floor(y), bz = Mth.floor(z);
            if (bx != blockPosition.getX() || by != blockPosition.getY() || bz != blockPosition.getZ()) {
                blockPosition = new BlockPos(bx, by, bz);
            }
        }
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        bb = makeBoundingBox();
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void setOldPosAndRot() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored, so the current rotation is used; the game blends the previous
        // and current rotation by it.
        return getLookAngle();
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getEyeY(), position.z);
    }

    public Vec3 getEyePosition(float partialTick) {
        // partialTick is ignored, so the current position is used; the game blends the previous
        // and current position by it.
        return getEyePosition();
    }

    /** Entity size of the type, scaled (living entities scale by the SCALE attribute). */
    public EntityDimensions getDimensions() {
        return type.getDimensions().scale(getScale());
    }

    public float getScale() {
        return 1.0F;
    }

    public void refreshDimensions() {
        dimensions = getDimensions();
        bb = makeBoundingBox();
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    protected AABB makeBoundingBox() {
        double half = dimensions.width() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + dimensions.height(), position.z + half);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public AABB getHitbox() {
        return bb;
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x, dy = position.y - y, dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // --- motion and plain physics ---

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public void push(Vec3 v) {
        push(v.x, v.y, v.z);
    }

    public void markHurt() {
        hurtMarked = true;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }

    /** Whether the block at this position stops movement (solid blocks count as full cubes). */
    protected boolean isSolidAt(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).isSolid();
    }

    /** Moves by the given motion, stopped by solid blocks axis by axis (Y, then X, then Z). */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics) {
            setPos(position.x + motion.x, position.y + motion.y, position.z + motion.z);
            return;
        }
        // Each solid block counts as a full cube, and nothing steps up, stops at a sneaking edge
        // or collides with other entities. The game uses the blocks' real shapes, step height and
        // entity collisions; MoverType is ignored here.
        AABB box = getBoundingBox();
        double dy = collideAxis(box, motion.y, 1);
        box = box.move(0, dy, 0);
        double dx = collideAxis(box, motion.x, 0);
        box = box.move(dx, 0, 0);
        double dz = collideAxis(box, motion.z, 2);
        horizontalCollision = dx != motion.x || dz != motion.z;
        verticalCollision = dy != motion.y;
        onGround = verticalCollision && motion.y < 0.0;
        // Landing only resets fallDistance; the game's move() also lets the landed-on block apply
        // fall damage.
        if (onGround) {
            fallDistance = 0.0F;
        } else if (dy < 0.0) {
            fallDistance -= (float) dy;
        }
        setPos(position.x + dx, position.y + dy, position.z + dz);
        if (horizontalCollision) {
            setDeltaMovement(dx != motion.x ? 0.0 : deltaMovement.x, deltaMovement.y, dz != motion.z ? 0.0 : deltaMovement.z);
        }
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
    }

    private double collideAxis(AABB box, double d, int axis) {
        if (d == 0.0) return 0.0;
        double eps = 1.0E-7;
        AABB swept = box.expandTowards(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        int x0 = Mth.floor(swept.minX + eps), x1 = Mth.floor(swept.maxX - eps);
        int y0 = Mth.floor(swept.minY + (axis == 1 ? 0 : eps)), y1 = Mth.floor(swept.maxY - eps);
        int z0 = Mth.floor(swept.minZ + eps), z1 = Mth.floor(swept.maxZ - eps);
        if (axis == 1 && d < 0) y0 = Mth.floor(swept.minY);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (!isSolidAt(x, y, z)) continue;
                    double lo = axis == 0 ? x : axis == 1 ? y : z;
                    double hi = lo + 1.0;
                    double min = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
                    double max = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
                    if (d > 0 && lo >= max - eps) {
                        d = Math.min(d, lo - max);
                    } else if (d < 0 && hi <= min + eps) {
                        d = Math.max(d, hi - min);
                    }
                }
            }
        }
        return d;
    }

    /** Whether the box at the current position overlaps a solid block. */
    public boolean isInWall() {
        // The whole box is tested against any solid block; the game tests a thin box at eye height
        // against suffocating blocks and answers false when noPhysics is set.
        AABB box = getBoundingBox();
        double eps = 1.0E-7;
        for (int x = Mth.floor(box.minX + eps); x <= Mth.floor(box.maxX - eps); x++) {
            for (int y = Mth.floor(box.minY + eps); y <= Mth.floor(box.maxY - eps); y++) {
                for (int z = Mth.floor(box.minZ + eps); z <= Mth.floor(box.maxZ - eps); z++) {
                    if (isSolidAt(x, y, z)) return true;
                }
            }
        }
        return false;
    }

    // --- ticking ---

    public void tick() {
        baseTick();
    }

    /**
     * Only burning is handled; the game's baseTick also deals with water, lava, portals and
     * falling below the world.
     */
    public void baseTick() {
        if (remainingFireTicks > 0) {
            if (fireImmune()) {
                setRemainingFireTicks(Math.max(0, remainingFireTicks - 4));
            } else {
                if (remainingFireTicks % 20 == 0 && !level.isClientSide()) hurt(damageSources().onFire(), 1.0F);
                setRemainingFireTicks(remainingFireTicks - 1);
            }
        }
        if (invulnerableTime > 0 && !(this instanceof LivingEntity)) invulnerableTime--;
    }

    // --- fire and freezing ---

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) setRemainingFireTicks(ticks);
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return TICKS_REQUIRED_TO_FREEZE;
    }

    public float getPercentFrozen() {
        return Math.min(ticksFrozen, getTicksRequiredToFreeze()) / (float) getTicksRequiredToFreeze();
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    public boolean canFreeze() {
        // Always true; the game answers false for entity types in the freeze-immune tag.
        return true;
    }

    public boolean isInPowderSnow() {
        // Always false; in the game it is set by powder snow blocks the entity is inside.
        return false;
    }

    // --- flags ---

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPassenger() {
        // Riding is not modelled: nothing is ever a passenger, there is no vehicle and stopRiding
        // does nothing.
        return false;
    }

    @Nullable
    public Entity getVehicle() {
        return null;
    }

    public void stopRiding() {
    }

    /** A player's right click on this entity (the interact packet); nothing happens by default. */
    public net.minecraft.world.InteractionResult interact(Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        // Always false; the game compares the two entities' teams.
        return false;
    }

    public boolean canChangeDimensions(Level from, Level to) {
        return true;
    }

    // --- names ---

    @Nullable
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    public Component getDisplayName() {
        return getName().copy();
    }

    // --- persistent data ---

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // --- damage ---

    public boolean isInvulnerableTo(DamageSource source) {
        // The game also makes fall damage harmless to entity types in the fall-damage-immune tag;
        // that check is absent here.
        return isRemoved()
                || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()
                || source.is(DamageTypeTags.IS_FIRE) && fireImmune();
    }

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    // --- removal ---

    public boolean isAlive() {
        return !isRemoved();
    }

    public final boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /** Sets the reason and lets the level drop the entity (which posts EntityLeaveLevelEvent). */
    public final void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.entityRemoved(this);
    }

    public void unsetRemoved() {
        removalReason = null;
    }

    // --- teleporting ---

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public boolean teleportTo(ServerLevel dest, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        double tx = relative.contains(RelativeMovement.X) ? getX() + x : x;
        double ty = relative.contains(RelativeMovement.Y) ? getY() + y : y;
        double tz = relative.contains(RelativeMovement.Z) ? getZ() + z : z;
        float ry = relative.contains(RelativeMovement.Y_ROT) ? getYRot() + yRot : yRot;
        float rx = relative.contains(RelativeMovement.X_ROT) ? getXRot() + xRot : xRot;
        if (dest != level) {
            if (!changeLevel(dest)) return false;
        }
        moveTo(tx, ty, tz, ry, Mth.clamp(rx, -90.0F, 90.0F));
        return true;
    }

    /**
     * Moves this entity into another level: EntityTravelToDimensionEvent (cancel keeps it here), removal from the old
     * level (CHANGED_DIMENSION, so EntityLeaveLevelEvent), then it joins the new one.
     */
    protected boolean changeLevel(ServerLevel dest) {
        if (isRemoved() || !canChangeDimensions(level, dest)) return false;
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, dest.dimension())).isCanceled()) return false;
        // The same object, id and fields included, moves into dest. For entities other than
        // players, the game instead builds a new entity of the same type, copies this one into it
        // and removes this one.
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        setLevel(dest);
        unsetRemoved();
        dest.addDuringTeleport(this);
        return true;
    }

    // --- drops ---

    @Nullable
    public ItemEntity spawnAtLocation(ItemLike item) {
        return spawnAtLocation(new ItemStack(item), 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (!captureDrop(item)) level.addFreshEntity(item);
        return item;
    }

    /** NeoForge's drop capture: while a list is set, drops go into it instead of the level. */
    @Nullable
    public Collection<ItemEntity> captureDrops() {
        return capturedDrops;
    }

    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> drops) {
        Collection<ItemEntity> old = capturedDrops;
        capturedDrops = drops;
        return old;
    }

    public boolean captureDrop(ItemEntity item) {
        if (capturedDrops == null) return false;
        capturedDrops.add(item);
        return true;
    }

    // --- sounds and rendering (no-ops) ---

    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public void playSound(SoundEvent sound) {
    }

    public boolean shouldRender(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz);
    }

    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        double size = getBoundingBox().getSize();
        if (Double.isNaN(size)) size = 1.0;
        size *= 64.0;
        return distanceSqr < size * size;
    }

    // --- saving ---

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Nullable
    public final String getEncodeId() {
        ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    public boolean save(CompoundTag tag) {
        if (isRemoved() && !removalReason.shouldSave()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    /**
     * The custom name, air supply, scoreboard tags and passengers are not written, unlike the
     * game's save, so a custom name is lost on reload.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.x));
        motion.add(DoubleTag.valueOf(deltaMovement.y));
        motion.add(DoubleTag.valueOf(deltaMovement.z));
        tag.put("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putInt("Fire", remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowingTag) tag.putBoolean("Glowing", true);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        if (level != null) {
            CompoundTag attachments = serializeAttachments(registryAccess());
            if (attachments != null && !attachments.isEmpty()) tag.put(ATTACHMENTS_NBT_KEY, attachments);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        ListTag motion = tag.getList("Motion", 6);
        ListTag rotation = tag.getList("Rotation", 5);
        // Stored values are used as they are; the game clamps the loaded position and sets motion
        // components larger than 10 in size to zero.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) setPosRaw(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
        }
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getInt("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) setUUID(tag.getUUID("UUID"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowingTag = tag.getBoolean("Glowing");
        ticksFrozen = tag.getInt("TicksFrozen");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        if (tag.contains(ATTACHMENTS_NBT_KEY) && level != null) {
            deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS_NBT_KEY));
        }
        bb = makeBoundingBox();
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    /**
     * The game's UNLOADED_TO_CHUNK, the one reason that saves, is absent here. Every reason here
     * therefore answers false to shouldSave, and save() refuses any removed entity. destroy has no
     * getter here.
     */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
