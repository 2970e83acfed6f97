// Stand-in for Minecraft's Mob (host not available here): goals, target, NoAI, plain chase-and-hit AI, equipment with drop chances, spawn equipment, persistence, loot pickup.
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import org.jetbrains.annotations.Nullable;

/**
 * Imitates Minecraft's Mob, keeping goal selectors, a target, NoAI and persistence flags, hand,
 * armor and body slots with per-slot drop chances, and their NBT save and load. Its server tick
 * runs the selectors, then a built-in chase-and-melee routine on the current target, and then loot
 * pickup.
 */
public abstract class Mob extends LivingEntity {
    public static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;
    private static final double DEFAULT_ATTACK_REACH = Math.sqrt(2.04F) - 0.6F;

    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    @Nullable
    private LivingEntity target;
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    protected final float[] handDropChances = new float[2];
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);
    protected final float[] armorDropChances = new float[4];
    private ItemStack bodyArmorItem = ItemStack.EMPTY;
    protected float bodyArmorDropChance;
    private boolean canPickUpLoot;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;
    private int ticksUntilNextAttack;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        Arrays.fill(handDropChances, DEFAULT_EQUIPMENT_DROP_CHANCE);
        Arrays.fill(armorDropChances, DEFAULT_EQUIPMENT_DROP_CHANCE);
        bodyArmorDropChance = DEFAULT_EQUIPMENT_DROP_CHANCE;
        navigation = createNavigation(level);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    // --- target and flags ---

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean canHoldItem(ItemStack stack) {
        return true;
    }

    // --- equipment ---

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return armorItems;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handItems.get(slot.getIndex());
            case HUMANOID_ARMOR -> armorItems.get(slot.getIndex());
            case ANIMAL_ARMOR -> bodyArmorItem;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = getItemBySlot(slot);
        switch (slot.getType()) {
            case HAND -> handItems.set(slot.getIndex(), stack);
            case HUMANOID_ARMOR -> armorItems.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> bodyArmorItem = stack;
        }
        onEquipItem(slot, old, stack);
    }

    public void setBodyArmorItem(ItemStack stack) {
        setItemSlot(EquipmentSlot.BODY, stack);
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()] = chance;
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()] = chance;
            case ANIMAL_ARMOR -> bodyArmorDropChance = chance;
        }
    }

    public float getEquipmentDropChance(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()];
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()];
            case ANIMAL_ARMOR -> bodyArmorDropChance;
        };
    }

    public void setGuaranteedDrop(EquipmentSlot slot) {
        setDropChance(slot, 2.0F);
    }

    /** Equipment falls with its drop chance (over 1 = always, else only after a player hit). */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            boolean always = chance > 1.0F;
            if (!stack.isEmpty() && (recentlyHit || always) && random.nextFloat() < chance) {
                if (!always && stack.isDamageableItem()) {
                    int max = stack.getMaxDamage();
                    stack.setDamageValue(max - random.nextInt(1 + random.nextInt(Math.max(max - 3, 1))));
                }
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    // --- spawning ---

    /** Vanilla-like spawn setup; subclasses give their default equipment. */
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData) {
        // Only returns the given group data. Vanilla's Mob also adds a random follow-range bonus
        // here and may make the mob left-handed.
        return spawnGroupData;
    }

    /** Random armor as vanilla gives it (leather and gold tiers give nothing here). */
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        if (random.nextFloat() < 0.15F * difficulty.getSpecialMultiplier()) {
            int tier = random.nextInt(2);
            float stop = level().getDifficulty() == Difficulty.HARD ? 0.1F : 0.25F;
            if (random.nextFloat() < 0.095F) tier++;
            if (random.nextFloat() < 0.095F) tier++;
            if (random.nextFloat() < 0.095F) tier++;
            boolean first = true;
            for (EquipmentSlot slot : List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD)) {
                if (!first && random.nextFloat() < stop) break;
                first = false;
                if (getItemBySlot(slot).isEmpty()) {
                    Item item = getEquipmentForSlot(slot, tier);
                    if (item != null) setItemSlot(slot, new ItemStack(item));
                }
            }
        }
    }

    @Nullable
    public static Item getEquipmentForSlot(EquipmentSlot slot, int tier) {
        return switch (slot) {
            case HEAD -> tier == 2 ? Items.CHAINMAIL_HELMET : tier == 3 ? Items.IRON_HELMET : tier == 4 ? Items.DIAMOND_HELMET : null;
            case CHEST -> tier == 2 ? Items.CHAINMAIL_CHESTPLATE : tier == 3 ? Items.IRON_CHESTPLATE : tier == 4 ? Items.DIAMOND_CHESTPLATE : null;
            case LEGS -> tier == 2 ? Items.CHAINMAIL_LEGGINGS : tier == 3 ? Items.IRON_LEGGINGS : tier == 4 ? Items.DIAMOND_LEGGINGS : null;
            case FEET -> tier == 2 ? Items.CHAINMAIL_BOOTS : tier == 3 ? Items.IRON_BOOTS : tier == 4 ? Items.DIAMOND_BOOTS : null;
            default -> null;
        };
    }

    // --- plain AI ---

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || isNoAi();
    }

    /** Speed factor while chasing a target. */
    protected double getChaseSpeedModifier() {
        return 1.0;
    }

    /** Ticks between melee hits. */
    protected int getAttackInterval() {
        return 20;
    }

    /** Flying mobs step in three dimensions and ignore gravity. */
    protected boolean isFlyingMob() {
        return false;
    }

    /**
     * Vanilla only ticks sensing, the selectors, navigation and the move, look and jump controls,
     * so any chasing comes from goals. This stub also walks to its target and hits it itself, and
     * it ticks navigation only while it has no target.
     */
    @Override
    protected void serverAiStep() {
        noActionTime++;
        targetSelector.tick();
        goalSelector.tick();
        LivingEntity current = getTarget();
        if (current != null && (!current.isAlive() || current.level() != level() || !canAttack(current))) {
            setTarget(null);
            current = null;
        }
        if (ticksUntilNextAttack > 0) ticksUntilNextAttack--;
        if (current != null) {
            setAggressive(true);
            lookAt(current, 30.0F, 30.0F);
            if (!isWithinMeleeAttackRange(current)) {
                stepToward(current.position(), getChaseSpeedModifier());
            }
            if (ticksUntilNextAttack <= 0 && isWithinMeleeAttackRange(current) && hasLineOfSight(current)) {
                ticksUntilNextAttack = getAttackInterval();
                swing(net.minecraft.world.InteractionHand.MAIN_HAND);
                doHurtTarget(current);
            }
        } else {
            setAggressive(false);
            navigation.tick();
        }
        if (canPickUpLoot() && isAlive() && !dead && EventHooks.canEntityGrief(level(), this)) pickUpNearbyItems();
    }

    /** One step of a straight walk (or flight) toward a point; walking mobs hop up a blocked step. */
    public void stepToward(Vec3 goal, double speedModifier) {
        Vec3 delta = goal.subtract(position());
        double speed = getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        if (isFlyingMob()) {
            double length = delta.length();
            if (length < 1.0E-4) return;
            double step = Math.min(length, speed * 0.5);
            move(MoverType.SELF, delta.scale(step / length));
            setYRot((float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F);
            return;
        }
        double horizontal = delta.horizontalDistance();
        if (horizontal < 1.0E-4) return;
        double step = Math.min(horizontal, speed * speed / 0.454);
        boolean grounded = onGround();
        move(MoverType.SELF, new Vec3(delta.x / horizontal * step, 0.0, delta.z / horizontal * step));
        if (horizontalCollision && grounded) jumping = true;
        setOnGround(grounded);
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        setYRot(yaw);
        setYHeadRot(yaw);
        yBodyRot = yaw;
    }

    public void lookAt(Entity entity, float maxYRot, float maxXRot) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setYRot((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
        setXRot((float) -(Mth.atan2(dy, horizontal) * Mth.RAD_TO_DEG));
        setYHeadRot(getYRot());
    }

    protected AABB getAttackBoundingBox() {
        return getBoundingBox().inflate(DEFAULT_ATTACK_REACH, 0.0, DEFAULT_ATTACK_REACH);
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getAttackBoundingBox().intersects(target.getHitbox());
    }

    /** A melee hit: ATTACK_DAMAGE as a mob attack, then ATTACK_KNOCKBACK. */
    public boolean doHurtTarget(Entity target) {
        // Damage and knockback come from the attributes alone. Vanilla also adds weapon
        // enchantment damage and knockback and runs the weapon's post-hit effects.
        AttributeInstance damageAttribute = getAttribute(Attributes.ATTACK_DAMAGE);
        float damage = damageAttribute == null ? 0.0F : (float) damageAttribute.getValue();
        boolean hit = target.hurt(damageSources().mobAttack(this), damage);
        if (hit) {
            AttributeInstance knockbackAttribute = getAttribute(Attributes.ATTACK_KNOCKBACK);
            float knockback = knockbackAttribute == null ? 0.0F : (float) knockbackAttribute.getValue();
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                float rad = getYRot() * Mth.DEG_TO_RAD;
                living.knockback(knockback * 0.5F, Mth.sin(rad), -Mth.cos(rad));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    /** Picks up equipment lying close by into an empty fitting slot (it then always drops). */
    protected void pickUpNearbyItems() {
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.0, 1.0), e -> true)) {
            if (item.isRemoved() || item.getItem().isEmpty() || item.hasPickUpDelay()) continue;
            ItemStack stack = item.getItem();
            EquipmentSlot slot = getEquipmentSlotForItem(stack);
            if (!getItemBySlot(slot).isEmpty() || !canHoldItem(stack)) continue;
            // Vanilla lets an empty main hand take any item the mob can hold, and swaps better
            // gear into filled slots while dropping the old piece. Here only weapon-like items
            // fill an empty main hand, and a filled slot is never replaced.
            if (slot == EquipmentSlot.MAINHAND && !isWeaponLike(stack)) continue;
            ItemStack one = stack.copy();
            one.setCount(1);
            setItemSlot(slot, one);
            setGuaranteedDrop(slot);
            persistenceRequired = true;
            stack.shrink(1);
            if (stack.isEmpty()) item.discard();
        }
    }

    private static boolean isWeaponLike(ItemStack stack) {
        return stack.getItem() instanceof net.minecraft.world.item.TieredItem
                || stack.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem
                || stack.getItem() instanceof net.minecraft.world.item.TridentItem
                || stack.getItem() instanceof net.minecraft.world.item.MaceItem;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        if (target instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL) return false;
        return super.canAttack(target);
    }

    // --- saving ---

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Unlike vanilla, neither this method nor the read below handles the leash, the
        // left-handed flag or a death loot table.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
        ListTag armor = new ListTag();
        for (ItemStack stack : armorItems) armor.add(stack.saveOptional(registryAccess()));
        tag.put("ArmorItems", armor);
        ListTag hands = new ListTag();
        for (ItemStack stack : handItems) hands.add(stack.saveOptional(registryAccess()));
        tag.put("HandItems", hands);
        if (!bodyArmorItem.isEmpty()) tag.put("body_armor_item", bodyArmorItem.save(registryAccess()));
        ListTag armorChances = new ListTag();
        for (float f : armorDropChances) armorChances.add(FloatTag.valueOf(f));
        tag.put("ArmorDropChances", armorChances);
        ListTag handChances = new ListTag();
        for (float f : handDropChances) handChances.add(FloatTag.valueOf(f));
        tag.put("HandDropChances", handChances);
        tag.putFloat("body_armor_drop_chance", bodyArmorDropChance);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
        ListTag armor = tag.getList("ArmorItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < armorItems.size() && i < armor.size(); i++) {
            armorItems.set(i, ItemStack.parseOptional(registryAccess(), armor.getCompound(i)));
        }
        ListTag hands = tag.getList("HandItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < handItems.size() && i < hands.size(); i++) {
            handItems.set(i, ItemStack.parseOptional(registryAccess(), hands.getCompound(i)));
        }
        if (tag.contains("body_armor_item")) {
            bodyArmorItem = ItemStack.parseOptional(registryAccess(), tag.getCompound("body_armor_item"));
        }
        ListTag armorChances = tag.getList("ArmorDropChances", Tag.TAG_FLOAT);
        for (int i = 0; i < armorDropChances.length && i < armorChances.size(); i++) armorDropChances[i] = armorChances.getFloat(i);
        ListTag handChances = tag.getList("HandDropChances", Tag.TAG_FLOAT);
        for (int i = 0; i < handDropChances.length && i < handChances.size(); i++) handDropChances[i] = handChances.getFloat(i);
        if (tag.contains("body_armor_drop_chance")) bodyArmorDropChance = tag.getFloat("body_armor_drop_chance");
    }
}
