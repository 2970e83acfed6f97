// Stand-in for Minecraft's AbstractArrow (host not available here): an arrow with owner, base damage and pickup rule that flies, sticks in blocks and hurts what it hits (ProjectileImpactEvent first).
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    protected int inGroundTime;
    public int shakeTime;
    private int life;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private ItemStack pickupItemStack = getDefaultPickupItem();
    @Nullable
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
            ItemStack pickupItem, @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItem.copy();
        if (firedFromWeapon != null) this.firedFromWeapon = firedFromWeapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
            ItemStack pickupItem, @Nullable ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItem, firedFromWeapon);
        setOwner(owner);
        if (owner instanceof Player) pickup = Pickup.ALLOWED;
    }

    protected abstract ItemStack getDefaultPickupItem();

    public void setBaseDamage(double damage) {
        this.baseDamage = damage;
    }

    public void setCritArrow(boolean crit) {
        this.critArrow = crit;
    }

    @Nullable
    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public ItemStack getPickupItem() {
        return pickupItemStack.copy();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    /** Flight: the block and entity in the way this tick are found; ProjectileImpactEvent (cancel = fly on), then the hit. */
    @Override
    public void tick() {
        super.tick();
        if (shakeTime > 0) shakeTime--;
        // In Minecraft a stuck arrow starts falling again when the block it sits in goes away;
        // here it stays inGround until it is picked up or despawns after 1200 ticks.
        if (inGround) {
            inGroundTime++;
            if (!level().isClientSide()) {
                for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0), p -> true)) {
                    if (isRemoved()) break;
                    if (player.isAlive() && !player.isSpectator()) playerTouch(player);
                }
                if (!isRemoved() && ++life >= 1200) discard();
            }
            return;
        }
        inGroundTime = 0;
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        if (!isRemoved() && !level().isClientSide()) {
            EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this, from, to,
                    getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity, 0.3F);
            if (entityHit != null) hit = entityHit;
            if (hit.getType() != HitResult.Type.MISS && !noPhysics) {
                if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
                    onHit(hit);
                    hasImpulse = true;
                }
            }
        }
        if (isRemoved() || inGround) return;
        motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        double horizontal = motion.horizontalDistance();
        setYRot((float) (Mth.atan2(motion.x, motion.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(motion.y, horizontal) * Mth.RAD_TO_DEG));
        // Air drag is always 0.99 here, while Minecraft slows an arrow in water by 0.6 instead.
        motion = motion.scale(0.99);
        if (!isNoGravity() && !noPhysics) motion = motion.add(0.0, -getGravity(), 0.0);
        setDeltaMovement(motion);
    }

    /** Damage = ceil(speed x base damage) (+ a random bonus for a crit), as an arrow hit credited to the owner. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Minecraft adds piercing, knockback and enchantment effects here; this stub has none of
        // them, so every successful hit removes the arrow.
        Entity target = result.getEntity();
        double speed = getDeltaMovement().length();
        int damage = Mth.ceil(Mth.clamp(speed * baseDamage, 0.0, Integer.MAX_VALUE));
        if (critArrow) damage = (int) Math.min((long) random.nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (owner instanceof LivingEntity livingOwner) livingOwner.setLastHurtMob(target);
        int fire = target.getRemainingFireTicks();
        if (isOnFire()) target.igniteForSeconds(5.0F);
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) doPostHurtEffects(living);
            discard();
        } else {
            target.setRemainingFireTicks(fire);
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            yRotO += 180.0F;
            if (!level().isClientSide() && getDeltaMovement().lengthSqr() < 1.0E-7) {
                if (pickup == Pickup.ALLOWED) spawnAtLocation(getPickupItem(), 0.1F);
                discard();
            }
        }
    }

    /** A player touching an arrow stuck in the ground picks it up (ALLOWED), or just removes it (CREATIVE_ONLY, creative). */
    public void playerTouch(Player player) {
        // Minecraft also lets a player pick up a no-physics arrow that is not in the ground; this
        // stub always needs inGround.
        if (level().isClientSide() || !inGround || shakeTime > 0) return;
        boolean taken = switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.getAbilities().instabuild;
            case DISALLOWED -> false;
        };
        if (taken) {
            player.take(this, 1);
            discard();
        }
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    /** Sticks in the block where it hit. */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Unlike Minecraft, no hit sound plays here and the struck block gets no projectile-hit
        // callback.
        Vec3 offset = result.getLocation().subtract(getX(), getY(), getZ());
        setDeltaMovement(offset);
        Vec3 back = offset.normalize().scale(0.05);
        setPos(getX() + offset.x - back.x, getY() + offset.y - back.y, getZ() + offset.z - back.z);
        inGround = true;
        shakeTime = 7;
        setCritArrow(false);
        setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public void move(MoverType type, Vec3 motion) {
        super.move(type, motion);
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // This stub saves fewer fields than Minecraft: shakeTime, the pickup item and the weapon
        // are left out, so a reloaded arrow gives getDefaultPickupItem() when picked up.
        tag.putShort("life", (short) life);
        tag.putBoolean("inGround", inGround);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getShort("life");
        inGround = tag.getBoolean("inGround");
        pickup = Pickup.values()[Math.max(0, Math.min(2, tag.getByte("pickup")))];
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
        critArrow = tag.getBoolean("crit");
    }

    /**
     * No synced data is defined here, so unlike Minecraft the crit flag and pierce level never
     * reach clients.
     */
    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
