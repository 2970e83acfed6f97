// Stand-in for Minecraft's ProjectileWeaponItem (host not available here): a ranged weapon: finding ammo, drawing it and shooting arrows.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.getItem() instanceof ArrowItem;
    /**
     * Only arrows pass here, unlike Minecraft, where this predicate also accepts firework rockets.
     */
    public static final Predicate<ItemStack> ARROW_OR_FIREWORK = ARROW_ONLY;

    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }

    public Predicate<ItemStack> getSupportedHeldProjectiles() {
        return getAllSupportedProjectiles();
    }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    public Predicate<ItemStack> getSupportedHeldProjectiles(ItemStack weapon) {
        return getSupportedHeldProjectiles();
    }

    public Predicate<ItemStack> getAllSupportedProjectiles(ItemStack weapon) {
        return getAllSupportedProjectiles();
    }

    public static ItemStack getHeldProjectile(LivingEntity entity, Predicate<ItemStack> supported) {
        if (supported.test(entity.getItemInHand(InteractionHand.OFF_HAND))) return entity.getItemInHand(InteractionHand.OFF_HAND);
        if (supported.test(entity.getItemInHand(InteractionHand.MAIN_HAND))) return entity.getItemInHand(InteractionHand.MAIN_HAND);
        return ItemStack.EMPTY;
    }

    /** Player.getProjectile as in vanilla: ammo in a hand, then in the inventory, else an arrow for creative. */
    public static ItemStack findAmmo(Player player, ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem item)) return ItemStack.EMPTY;
        ItemStack held = getHeldProjectile(player, item.getSupportedHeldProjectiles(weapon));
        if (!held.isEmpty()) return held;
        Predicate<ItemStack> supported = item.getAllSupportedProjectiles(weapon);
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (supported.test(stack)) return stack;
        }
        return player.getAbilities().instabuild ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    /** Takes one ammo (none for a creative player) and returns what is fired. */
    protected static List<ItemStack> draw(ItemStack weapon, ItemStack ammo, LivingEntity shooter) {
        // The weapon is never read and at most one projectile is drawn, unlike Minecraft, where
        // weapon enchantments such as Multishot can add projectiles and Infinity can spare the
        // ammo.
        if (ammo.isEmpty()) return List.of();
        boolean infinite = shooter instanceof Player player && player.getAbilities().instabuild;
        return List.of(infinite ? ammo.copyWithCount(1) : ammo.split(1));
    }

    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean critical) {
        ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = arrowItem.createArrow(level, ammo, shooter, weapon);
        if (critical) arrow.setCritArrow(true);
        if (shooter instanceof Player player && player.getAbilities().instabuild) arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
        return arrow;
    }

    /** Fires each drawn projectile along the shooter's view, adds it to the level and wears the weapon. */
    protected void shoot(Level level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, List<ItemStack> projectiles,
                         float velocity, float inaccuracy, boolean critical) {
        // Every projectile leaves in the same direction with no spread, unlike Minecraft, which
        // fans several projectiles across an angle.
        for (ItemStack ammo : projectiles) {
            Projectile projectile = createProjectile(level, shooter, weapon, ammo, critical);
            projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, velocity, inaccuracy);
            level.addFreshEntity(projectile);
            weapon.hurtAndBreak(1, shooter, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            if (weapon.isEmpty()) break;
        }
    }
}
