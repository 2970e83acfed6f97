// Stand-in for Minecraft's Player (host not available here): inventory-backed equipment, abilities, food, menus, attack with attack strength, player ticking.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final Inventory inventory = new Inventory(this);
    protected final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final GameProfile gameProfile;
    protected int attackStrengthTicker;
    private ItemStack lastItemInMainHand = ItemStack.EMPTY;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    /** The attributes every player has (area 3 added: vanilla's Player.createAttributes). */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    // --- identity ---

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    // --- inventory, abilities, food ---

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelected();
        if (slot == EquipmentSlot.OFFHAND) return inventory.offhand.get(0);
        if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) return inventory.armor.get(slot.getIndex());
        return ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old;
        if (slot == EquipmentSlot.MAINHAND) {
            old = inventory.getSelected();
            inventory.items.set(inventory.selected, stack);
        } else if (slot == EquipmentSlot.OFFHAND) {
            old = inventory.offhand.get(0);
            inventory.offhand.set(0, stack);
        } else if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
            old = inventory.armor.get(slot.getIndex());
            inventory.armor.set(slot.getIndex(), stack);
        } else {
            return;
        }
        onEquipItem(slot, old, stack);
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    /** Drops a stack in front of the player (or around it); while dying the drop is captured for LivingDropsEvent. */
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Unlike Minecraft, no 40-tick pickup delay is set, includeThrowerName never records the
        // thrower, and a drop that is not around the player gets no forward throw.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        if (dropAround) {
            float speed = getRandom().nextFloat() * 0.5F;
            float angle = getRandom().nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2, Mth.cos(angle) * speed);
        }
        java.util.Collection<ItemEntity> captured = captureDrops();
        if (captured != null) {
            captured.add(item);
        } else {
            level().addFreshEntity(item);
        }
        return item;
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    /** On death the whole inventory falls, unless the keepInventory rule holds it. */
    @Override
    protected void dropEquipment() {
        super.dropEquipment();
        // Minecraft first destroys items with Curse of Vanishing before dropping the rest, but
        // this stub drops them too.
        if (level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) return;
        for (List<ItemStack> list : List.of(inventory.items, inventory.armor, inventory.offhand)) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    drop(stack, true, false);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    // --- menus ---

    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // --- messages, sounds, stats (server players override) ---

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public void sendSystemMessage(Component message) {
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void awardStat(Stat<?> stat, int amount) {
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void take(Entity entity, int amount) {
    }

    // --- damage and attack ---

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // The drowning, fall, fire and freeze damage game rules are not consulted here, unlike
        // Minecraft, where turning one off makes the player immune to that damage.
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Minecraft scales damage that scales with difficulty before this point (none on peaceful,
        // reduced on easy, 1.5 times on hard), but this stub passes the amount unchanged.
        return super.hurt(source, amount);
    }

    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    public float getAttackStrengthScale(float adjustTicks) {
        return Mth.clamp((attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /**
     * A right click on an entity with that hand: EntityInteract (a cancel ends it with its result), then the
     * entity's own interact, then the held stack's use on a living entity.
     */
    public net.minecraft.world.InteractionResult interactOn(Entity entity, net.minecraft.world.InteractionHand hand) {
        // Spectators here never open the menu of an entity that provides one, unlike Minecraft,
        // which opens it before passing.
        if (isSpectator()) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.InteractionResult cancelled = net.neoforged.neoforge.common.CommonHooks.onInteractEntity(this, entity, hand);
        if (cancelled != null) return cancelled;
        net.minecraft.world.InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) return result;
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && entity instanceof LivingEntity living) return stack.interactLivingEntity(this, living, hand);
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** A melee hit: AttackEntityEvent, damage scaled by attack strength, crit, knockback, sword sweep, item wear. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || target == this) return;
        // No enchantment damage bonus is added to this base, unlike Minecraft.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemStack weapon = getMainHandItem();
        DamageSource source = damageSources().playerAttack(this);
        float strength = getAttackStrengthScale(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        resetAttackStrengthTicker();
        if (damage <= 0.0F) return;
        boolean strong = strength > 0.9F;
        // Minecraft also denies a crit while climbing, in water or under Blindness, but this stub
        // does not check those.
        boolean crit = strong && fallDistance > 0.0F && !onGround() && !isPassenger()
                && target instanceof LivingEntity && !isSprinting();
        if (crit) damage *= 1.5F;
        boolean sweep = strong && !crit && onGround() && weapon.getItem() instanceof SwordItem;
        if (!target.hurt(source, damage)) return;
        float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
        if (knockback > 0.0F && target instanceof LivingEntity living) {
            float rad = getYRot() * Mth.DEG_TO_RAD;
            living.knockback(knockback * 0.5F, Mth.sin(rad), -Mth.cos(rad));
        }
        if (sweep) {
            // This is a flat 1 point, unlike Minecraft, where sweep damage grows with the hit's
            // damage through the sweeping damage ratio.
            float sweepDamage = 1.0F;
            AABB box = target.getBoundingBox().inflate(1.0, 0.25, 1.0);
            for (LivingEntity near : level().getEntitiesOfClass(LivingEntity.class, box)) {
                if (near != this && near != target && !isAlliedTo(near) && distanceToSqr(near) < 9.0) {
                    float rad = getYRot() * Mth.DEG_TO_RAD;
                    near.knockback(0.4F, Mth.sin(rad), -Mth.cos(rad));
                    near.hurt(source, sweepDamage);
                }
            }
        }
        setLastHurtMob(target);
        if (target instanceof LivingEntity living && !weapon.isEmpty()) {
            if (weapon.hurtEnemy(living, this)) weapon.postHurtEnemy(living, this);
        }
        causeFoodExhaustion(0.1F);
    }

    // --- ticking ---

    /** One player tick: PlayerTickEvent.Pre, the living tick, menu check, food, attack-strength timer, PlayerTickEvent.Post. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide() && containerMenu != null && containerMenu != inventoryMenu
                && !containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
        if (!level().isClientSide()) foodData.tick(this);
        attackStrengthTicker++;
        ItemStack main = getMainHandItem();
        if (!ItemStack.matches(lastItemInMainHand, main)) {
            if (!ItemStack.isSameItem(lastItemInMainHand, main)) resetAttackStrengthTicker();
            lastItemInMainHand = main.copy();
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    // --- saving ---

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Minecraft also saves ender chest contents, score and more fields here, but this stub
        // writes only these.
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
