// Stand-in for Minecraft's BowItem (host not available here): drawn with use, releaseUsing fires an arrow whose speed follows the draw time.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        ItemStack ammo = findAmmo(player, stack);
        if (ammo.isEmpty()) return;
        // No ArrowLooseEvent is posted here to change the draw time, and after firing no sound
        // plays and no stat is awarded, unlike vanilla.
        int drawn = getUseDuration(stack, entity) - timeLeft;
        if (drawn < 0) return;
        float power = getPowerForTime(drawn);
        if (power < 0.1F) return;
        List<ItemStack> fired = draw(stack, ammo, player);
        if (!level.isClientSide() && !fired.isEmpty()) {
            InteractionHand hand = player.getItemInHand(InteractionHand.OFF_HAND) == stack ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            shoot(level, player, hand, stack, fired, power * 3.0F, 1.0F, power == 1.0F);
        }
    }

    public static float getPowerForTime(int charge) {
        float f = charge / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Vanilla posts ArrowNockEvent first and lets a creative player draw without ammo.
        if (findAmmo(player, stack).isEmpty()) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        return ARROW_ONLY;
    }
}
