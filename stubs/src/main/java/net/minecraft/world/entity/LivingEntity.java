// Stand-in for Minecraft's LivingEntity (host not available here): health, attributes, effects, equipment modifiers, the damage and death chain with NeoForge's events, drops, heal, knockback, freezing.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private static final ResourceLocation POWDER_SNOW_SLOW = ResourceLocation.withDefaultNamespace("powder_snow");

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected boolean dead;
    protected float lastHurt;
    protected int noActionTime;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private Entity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private DamageSource lastDamageSource;
    private long lastDamageStamp;
    private float yHeadRot;
    public float yBodyRot;
    public float xxa;
    public float zza;
    protected boolean jumping;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.attributes.setListener(this::onAttributeUpdated);
        this.health = getMaxHealth();
        refreshDimensions();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.ATTACK_KNOCKBACK);
    }

    // --- attributes ---

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    protected void onAttributeUpdated(AttributeInstance instance) {
        Holder<Attribute> attribute = instance.getAttribute();
        if (attribute == Attributes.MAX_HEALTH) {
            float max = getMaxHealth();
            if (health > max) health = max;
        } else if (attribute == Attributes.MAX_ABSORPTION) {
            float max = getMaxAbsorption();
            if (absorptionAmount > max) absorptionAmount = max;
        } else if (attribute == Attributes.SCALE) {
            refreshDimensions();
        }
    }

    @Override
    public float getScale() {
        return attributes == null ? 1.0F : (float) getAttributeValue(Attributes.SCALE);
    }

    public int getArmorValue() {
        return Mth.floor(getAttributeValue(Attributes.ARMOR));
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    // --- health ---

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        absorptionAmount = Mth.clamp(amount, 0.0F, getMaxAbsorption());
    }

    public float getMaxAbsorption() {
        return (float) getAttributeValue(Attributes.MAX_ABSORPTION);
    }

    /** Heals through LivingHealEvent (the amount can change; cancelled heals nothing). */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled()) return;
        amount = event.getAmount();
        if (amount <= 0.0F) return;
        if (health > 0.0F) setHealth(health + amount);
    }

    // --- effects ---

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public final boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** MobEffectEvent.Applicable decides (APPLY / DO_NOT_APPLY / DEFAULT = canBeAffected), then the effect is added or merged. */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance, source));
        MobEffectEvent.Applicable.Result result = event.getResult();
        if (result == MobEffectEvent.Applicable.Result.DO_NOT_APPLY
                || result == MobEffectEvent.Applicable.Result.DEFAULT && !canBeAffected(instance)) {
            return false;
        }
        // NeoForge posts MobEffectEvent.Added at this point; this stub doesn't.
        MobEffectInstance existing = activeEffects.get(instance.getEffect());
        if (existing == null) {
            activeEffects.put(instance.getEffect(), instance);
            onEffectAdded(instance, source);
            return true;
        }
        if (existing.update(instance)) {
            onEffectUpdated(existing, true, source);
            return true;
        }
        return false;
    }

    public boolean canBeAffected(MobEffectInstance instance) {
        return true;
    }

    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        if (!level().isClientSide()) {
            instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
            instance.onEffectStarted(this);
        }
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean forced, @Nullable Entity source) {
        if (forced && !level().isClientSide()) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
            instance.onEffectStarted(this);
        }
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!level().isClientSide()) instance.getEffect().value().removeAttributeModifiers(attributes);
    }

    @Nullable
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return activeEffects.remove(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // No MobEffectEvent.Remove is posted here, unlike NeoForge, so a listener can't cancel the
        // removal.
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) removeEffect(effect);
        return true;
    }

    protected void tickEffects() {
        for (Holder<MobEffect> key : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(key);
            if (instance == null) continue;
            // The empty callback means that when an effect's hidden weaker instance takes over,
            // modifiers aren't refreshed, where vanilla calls onEffectUpdated here; NeoForge's
            // MobEffectEvent.Expired isn't posted either.
            if (!instance.tick(this, () -> {})) {
                if (activeEffects.get(key) == instance) {
                    activeEffects.remove(key);
                    onEffectRemoved(instance);
                }
            }
        }
    }

    // --- equipment ---

    public abstract Iterable<ItemStack> getArmorSlots();

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean canUseSlot(EquipmentSlot slot) {
        return true;
    }

    /** Sound hook when equipment changes (no-op: sounds aren't played). */
    public void onEquipItem(EquipmentSlot slot, ItemStack oldItem, ItemStack newItem) {
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        EquipmentSlot slot = stack.getEquipmentSlot();
        return slot != null ? slot : EquipmentSlot.MAINHAND;
    }

    /** The per-tick diff: a changed slot takes the old stack's modifiers off and puts the new stack's on (ItemAttributeModifierEvent via ItemStack). */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            if (ItemStack.matches(last, current)) continue;
            if (!last.isEmpty()) {
                last.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = attributes.getInstance(attribute);
                    if (instance != null) instance.removeModifier(modifier.id());
                });
            }
            if (!current.isEmpty() && canUseSlot(slot)) {
                current.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = attributes.getInstance(attribute);
                    if (instance != null) {
                        instance.removeModifier(modifier.id());
                        instance.addTransientModifier(modifier);
                    }
                });
            }
            lastEquipment.put(slot, current.copy());
        }
    }

    // --- using items (state only) ---

    public void startUsingItem(InteractionHand hand) {
        // NeoForge posts LivingEntityUseItemEvent.Start here, which can change the duration or
        // cancel the use; this stub doesn't.
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
            usedHand = hand;
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedHand = null;
    }

    /**
     * Empty, as is the overload below, while vanilla starts the arm-swing animation and, on a
     * server, sends it to watching players.
     */
    public void swing(InteractionHand hand) {
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
    }

    // --- rotation ---

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    // --- combat state ---

    @Nullable
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        // Vanilla stores tickCount as this timer; this stub sets 100 (0 for null), the same window
        // hurt() grants, so baseTick drops the player after 100 ticks.
        lastHurtByPlayer = player;
        lastHurtByPlayerTime = player == null ? 0 : 100;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob instanceof LivingEntity living ? living : null;
    }

    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity;
        lastHurtMobTimestamp = tickCount;
    }

    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        if (this instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        return !isInvulnerable() && isAlive();
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType()
                == HitResult.Type.MISS;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isAttackable() {
        return true;
    }

    // --- the damage chain ---

    /**
     * HOST.md order: invulnerability -> LivingIncomingDamageEvent -> hurt cooldown -> armor, toughness, resistance, absorption
     * -> LivingDamageEvent.Pre -> health -> LivingDamageEvent.Post -> at 0 health totem or death.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide()) return false;
        if (isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        noActionTime = 0;
        if (amount < 0.0F) amount = 0.0F;
        // Vanilla also checks shield blocking, multiplies freeze damage for mobs that take extra,
        // and cuts falling-block damage for a worn helmet; none of that happens here.
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        amount = Math.max(0.0F, container.getNewDamage());
        boolean fullHit = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            container.setNewDamage(amount - lastHurt);
            actuallyHurt(source, container);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = container.getPostAttackInvulnerabilityTicks();
            container.setNewDamage(amount);
            actuallyHurt(source, container);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living && !source.is(DamageTypeTags.NO_ANGER)) setLastHurtByMob(living);
            if (attacker instanceof Player player) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = player;
            } else if (attacker instanceof TamableAnimal pet && pet.isTame()) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = pet.getOwner() instanceof Player owner ? owner : null;
            }
        }
        if (fullHit) {
            if (!source.is(DamageTypeTags.NO_IMPACT)) markHurt();
            if (!source.is(DamageTypeTags.NO_KNOCKBACK)) {
                double dx = 0.0, dz = 0.0;
                if (source.getDirectEntity() instanceof Projectile projectile) {
                    Vec3 motion = projectile.getDeltaMovement();
                    dx = -motion.x;
                    dz = -motion.z;
                } else if (source.getSourcePosition() != null) {
                    dx = source.getSourcePosition().x - getX();
                    dz = source.getSourcePosition().z - getZ();
                }
                knockback(0.4F, dx, dz);
            }
        }
        if (isDeadOrDying()) {
            if (!checkTotemDeathProtection(source)) die(source);
        }
        lastDamageSource = source;
        lastDamageStamp = level().getGameTime();
        return true;
    }

    /** Armor, toughness, resistance and absorption, LivingDamageEvent.Pre, health, LivingDamageEvent.Post. */
    protected void actuallyHurt(DamageSource source, DamageContainer container) {
        if (isInvulnerableTo(source)) return;
        float amount = container.getNewDamage();
        // Armor items aren't worn down here, and enchantments don't adjust the armor formula,
        // unlike vanilla.
        float afterArmor = getDamageAfterArmorAbsorb(source, amount);
        float afterMagic = getDamageAfterMagicAbsorb(source, afterArmor);
        float absorbed = Math.min(afterMagic, getAbsorptionAmount());
        if (absorbed > 0.0F) setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float left = afterMagic - absorbed;
        container.addBlockedDamage(amount - left);
        container.setNewDamage(left);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float dealt = container.getNewDamage();
        if (dealt > 0.0F) {
            if (this instanceof Player player) player.causeFoodExhaustion(source.getFoodExhaustion());
            setHealth(getHealth() - dealt);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return damage;
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0F + toughness / 4.0F;
        float effective = Mth.clamp(armor - damage / f, armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float damage) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return damage;
        // Enchantment protection, which vanilla subtracts after resistance, is left out here.
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            int reduction = (resistance.getAmplifier() + 1) * 5;
            damage = Math.max(damage * (25 - reduction) / 25.0F, 0.0F);
        }
        return damage;
    }

    /** A totem in either hand saves the entity at 0 health (not from damage that bypasses invulnerability). */
    protected boolean checkTotemDeathProtection(DamageSource source) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        ItemStack totem = null;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = getItemInHand(hand);
            if (stack.is(Items.TOTEM_OF_UNDYING)) {
                totem = stack.copy();
                stack.shrink(1);
                break;
            }
        }
        if (totem == null) return false;
        setHealth(1.0F);
        // NeoForge posts LivingUseTotemEvent before using the totem and clears only effects the
        // totem cures; here there's no event and every effect is removed.
        removeAllEffects();
        addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
        return true;
    }

    /** LivingDeathEvent (cancel keeps it alive), then drops; removal follows 20 ticks later. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        // Vanilla also awards kill credit to the killer and sets the dying pose here; this stub
        // only marks it dead and drops.
        dead = true;
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
    }

    /** Loot, then equipment, captured as ItemEntities into LivingDropsEvent; unless cancelled they go into the level. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        captureDrops(new ArrayList<>());
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // No doMobLoot game-rule check and no experience drop here, unlike vanilla.
        if (shouldDropLoot()) {
            dropFromLootTable(source, recentlyHit);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        Collection<ItemEntity> drops = captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            for (ItemEntity item : drops) level.addFreshEntity(item);
        }
    }

    protected boolean shouldDropLoot() {
        return true;
    }

    /** The type's loot (vanilla-like, plain); none by default. */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    /** Drops count items of one kind with a random count in [min, max]. */
    protected void dropRandom(ItemStack stack, int min, int max) {
        int count = min + random.nextInt(max - min + 1);
        if (count > 0) {
            ItemStack copy = stack.copy();
            copy.setCount(count);
            spawnAtLocation(copy);
        }
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted here, unlike NeoForge, so listeners can't change or
        // cancel the push.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        while (x * x + z * z < 1.0E-5) {
            x = (random.nextDouble() - random.nextDouble()) * 0.01;
            z = (random.nextDouble() - random.nextDouble()) * 0.01;
        }
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    /** Moves to the ground below (x, y, z) if it is free there; false leaves the entity where it was. */
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        double ox = getX(), oy = getY(), oz = getZ();
        int bx = Mth.floor(x), bz = Mth.floor(z);
        int by = Mth.floor(y);
        // Searches at most 64 blocks down, checks only isInWall and ignores the particles flag,
        // while vanilla searches to the world's minimum height and also rejects spots with
        // collisions or liquid.
        int lowest = by - 64;
        while (by > lowest && !isSolidAt(bx, by - 1, bz)) by--;
        if (by <= lowest) return false;
        teleportTo(x, by, z);
        if (isInWall()) {
            teleportTo(ox, oy, oz);
            return false;
        }
        return true;
    }

    // --- ticking ---

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) detectEquipmentUpdates();
        if (isUsingItem()) {
            // When the timer runs out this calls releaseUsing, whereas vanilla finishes the use
            // through finishUsingItem (eating, drinking) unless the item is used on release.
            if (--useItemRemaining <= 0) releaseUsingItem();
        }
        aiStep();
        if (isDeadOrDying()) tickDeath();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0 && !(this instanceof ServerPlayer)) invulnerableTime--;
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtMob != null && !lastHurtMob.isAlive()) lastHurtMob = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            setLastHurtByMob(null);
        }
        if (!level().isClientSide()) tickEffects();
    }

    /** AI (mobs), freezing, then movement. */
    public void aiStep() {
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        if (!level().isClientSide() && !isDeadOrDying()) {
            int frozen = getTicksFrozen();
            if (isInPowderSnow() && canFreeze()) {
                setTicksFrozen(Math.min(getTicksRequiredToFreeze(), frozen + 1));
            } else {
                setTicksFrozen(Math.max(0, frozen - 2));
            }
        }
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            if (getTicksFrozen() > 0 && canFreeze()) {
                speed.addOrUpdateTransientModifier(new AttributeModifier(POWDER_SNOW_SLOW, -0.05F * getPercentFrozen(),
                        AttributeModifier.Operation.ADD_VALUE));
            } else if (speed.hasModifier(POWDER_SNOW_SLOW)) {
                speed.removeModifier(POWDER_SNOW_SLOW);
            }
        }
        if (!level().isClientSide() && tickCount % 40 == 0 && isFullyFrozen() && canFreeze()) {
            hurt(damageSources().freeze(), 1.0F);
        }
        if (!isImmobile()) travel();
    }

    protected void serverAiStep() {
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    /** Plain physics: move by the motion (stopped by solid blocks), gravity, drag and ground friction. */
    public void travel() {
        // Ignores xxa and zza, which vanilla turns into movement with the speed attribute; ground
        // friction is fixed at 0.546, vanilla's value for ordinary blocks, where vanilla takes it
        // from the block below, so ice isn't slippery here.
        if (jumping && onGround()) {
            setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
            jumping = false;
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double y = motion.y;
        if (!noPhysics) y -= getGravity();
        float friction = onGround() ? 0.546F : 0.91F;
        setDeltaMovement(motion.x * friction, y * 0.98, motion.z * friction);
    }

    // --- saving ---

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", absorptionAmount);
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) effects.add(instance.save());
            tag.put("active_effects", effects);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes")) attributes.load(tag.getList("attributes", 10));
        if (tag.contains("active_effects")) {
            ListTag effects = tag.getList("active_effects", 10);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(effects.getCompound(i));
                if (instance != null) {
                    activeEffects.put(instance.getEffect(), instance);
                    instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
                }
            }
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        absorptionAmount = Mth.clamp(tag.getFloat("AbsorptionAmount"), 0.0F, getMaxAbsorption());
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }

    /**
     * Empty, whereas vanilla keeps health, effect particles and similar state in synched data;
     * here health is a plain field that isn't sent to clients.
     */
    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }
}
