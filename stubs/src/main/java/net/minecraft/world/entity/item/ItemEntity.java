// Stand-in for Minecraft's ItemEntity (host not available here): a dropped stack with pickup delay, owner target, plain physics and pickup by touching players (ItemEntityPickupEvent.Pre/Post).
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import org.jetbrains.annotations.Nullable;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;
    @Nullable
    private UUID thrower;
    @Nullable
    private UUID target;
    public int lifespan = LIFETIME;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    @Nullable
    public UUID getTarget() {
        return target;
    }

    public void setTarget(@Nullable UUID target) {
        this.target = target;
    }

    @Nullable
    public Entity getOwner() {
        return thrower == null ? null : level().getEntity(thrower);
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNeverPickUp() {
        pickupDelay = INFINITE_PICKUP_DELAY;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    /** Falls and slides plainly, counts down the pickup delay, lets touching players pick it up, expires after its lifespan. */
    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        // Unlike the game, the stub gives no buoyancy in water or lava and never merges this item
        // with nearby stacks.
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        // Ground friction is a fixed 0.6 here, while the game reads it from the block below, so on
        // ice an item slides the same as on stone.
        float friction = onGround() ? 0.6F * 0.98F : 0.98F;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
        if (onGround() && getDeltaMovement().y < 0.0) setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
        if (age != INFINITE_LIFETIME) age++;
        if (!level().isClientSide()) {
            // Here the item scans for players itself. In the game, each player's own tick touches
            // the items within the same inflated box.
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0), p -> true)) {
                if (isRemoved()) break;
                if (player.isAlive() && !player.isSpectator()) playerTouch(player);
            }
            if (!isRemoved() && age >= lifespan) discard();
        }
    }

    /** ItemEntityPickupEvent.Pre (FALSE refuses, TRUE ignores delay and owner), then into the inventory and ItemEntityPickupEvent.Post. */
    public void playerTouch(Player player) {
        if (level().isClientSide()) return;
        ItemStack stack = getItem();
        Item kind = stack.getItem();
        ItemEntityPickupEvent.Pre pre = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this));
        TriState state = pre.getCanPickup();
        if (state == TriState.FALSE) return;
        ItemStack original = stack.copy();
        boolean allowed = pickupDelay == 0 && (target == null || target.equals(player.getUUID())) || state == TriState.TRUE;
        if (allowed && player.getInventory().add(stack)) {
            int taken = original.getCount() - stack.getCount();
            if (taken <= 0) return;
            // The stub posts the stack as it was before pickup. The game first trims that copy to
            // the count taken, so when only 16 of 64 fit, the event sees 16.
            NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this, original));
            player.take(this, taken);
            if (stack.isEmpty()) discard();
            player.awardStat(Stats.ITEM_PICKED_UP.get(kind), taken);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only the entity's own invulnerability is checked. The game also lets the stack refuse
        // damage, as a nether star does against explosions.
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide()) return true;
        markHurt();
        health = (int) (health - amount);
        if (health <= 0) discard();
        return true;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : Component.translatable(item.getItem().getDescriptionId());
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (target != null) tag.putUUID("Owner", target);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getShort("Health");
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) pickupDelay = tag.getShort("PickupDelay");
        if (tag.hasUUID("Owner")) target = tag.getUUID("Owner");
        if (tag.hasUUID("Thrower")) thrower = tag.getUUID("Thrower");
        if (tag.contains("Item")) setItem(ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")));
        if (item.isEmpty()) discard();
    }
}
