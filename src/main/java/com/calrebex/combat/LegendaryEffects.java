package com.calrebex.combat;

import com.calrebex.loot.LegendaryPower;
import com.calrebex.skill.Mana;
import com.calrebex.skill.Minions;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * The behaviour behind the {@link LegendaryPower} perks that trigger at the moment something
 * happens: a near-lethal hit, a hit by a player with Bloodlust stacks, an enemy's death.
 * Also holds the effects shown for a Thunder strike ({@link #thunder}).
 */
public final class LegendaryEffects {

    /** How long the damage resistance from a cheated death lasts — about two seconds. */
    private static final int CHEAT_DEATH_DURATION = 40;

    /** Ticks between two cheated deaths. */
    private static final int CHEAT_DEATH_COOLDOWN = 20 * 60;
    private static final String CHEAT_DEATH_READY_TAG = "calrebex_cheat_death_ready";

    private static final float SOUL_EATER_MANA = 5.0F;

    /** Bloodlust: each kill adds a stack, up to a cap; the stacks expire this many ticks after the last kill. */
    private static final int BLOODLUST_TIME = 20 * 5;
    private static final int BLOODLUST_MAX_STACKS = 10;
    private static final String BLOODLUST_STACKS_TAG = "calrebex_bloodlust_stacks";
    private static final String BLOODLUST_UNTIL_TAG = "calrebex_bloodlust_until";

    private LegendaryEffects() {
    }

    static void register() {
        // This listener has normal priority, so the Bloodlust bonus is already in the damage by
        // the time Cheat Death checks it at the lowest priority.
        NeoForge.EVENT_BUS.addListener(LegendaryEffects::onDamagePre);
        // Lowest priority, so the damage is final before deciding whether it is near-lethal.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingDamageEvent.Pre event) -> {
            if (event.getEntity() instanceof ServerPlayer player) cheatDeath(player, event);
        });
        NeoForge.EVENT_BUS.addListener(LegendaryEffects::onDeath);
    }

    /** Bloodlust: 3% more damage per stack on hits dealt by the player. */
    private static void onDamagePre(LivingDamageEvent.Pre event) {
        // Self-inflicted damage gets no bonus.
        if (event.getSource().getEntity() instanceof ServerPlayer player && player != event.getEntity()) {
            int stacks = bloodlustStacks(player);
            if (stacks > 0 && LegendaryPower.has(player, LegendaryPower.BLOODLUST)) {
                // Ten stacks give 1.3 times the damage.
                event.setNewDamage(event.getNewDamage() * (1.0F + 0.03F * stacks));
            }
        }
    }

    /**
     * Cheat Death: a hit that would leave the player below a fifth of their health grants a short,
     * strong damage resistance, and a lethal one leaves them at one health. Once per cooldown.
     */
    private static void cheatDeath(ServerPlayer player, LivingDamageEvent.Pre event) {
        float healthAfter = player.getHealth() - event.getNewDamage();
        // With 20 max health, only hits that leave the player below 4 health count. Zero or
        // negative damage never triggers it.
        if (healthAfter >= player.getMaxHealth() * 0.2F || event.getNewDamage() <= 0.0F) return;
        long now = player.serverLevel().getGameTime();
        // An absent tag reads as 0, so the first trigger is always ready. The tag holds the game
        // time at which the power is next available.
        if (now < player.getPersistentData().getLong(CHEAT_DEATH_READY_TAG)
                || !LegendaryPower.has(player, LegendaryPower.CHEAT_DEATH)) return;

        // The cooldown starts even when the hit was only near-lethal rather than lethal.
        player.getPersistentData().putLong(CHEAT_DEATH_READY_TAG, now + CHEAT_DEATH_COOLDOWN);
        if (healthAfter < 1.0F) {
            // A lethal hit is cut so the player ends at one health. At one health or less, the hit
            // deals nothing.
            event.setNewDamage(Math.max(0.0F, player.getHealth() - 1.0F));
        }
        // Amplifier 4 is Resistance V, which blocks all damage for its two seconds.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, CHEAT_DEATH_DURATION, 4));
        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0,
                player.getZ(), 40, 0.4, 0.6, 0.4, 0.3);
        level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE,
                SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    private static int bloodlustStacks(ServerPlayer player) {
        net.minecraft.nbt.CompoundTag tag = player.getPersistentData();
        // Expired stacks read as zero without clearing the stored count, so the next kill starts
        // over at one.
        return player.serverLevel().getGameTime() > tag.getLong(BLOODLUST_UNTIL_TAG) ? 0
                : tag.getInt(BLOODLUST_STACKS_TAG);
    }

    // --- Soul Eater + Bloodlust: rewards for a killing blow ---------------------------------

    private static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Allies, and entities that are not an Enemy, give nothing.
        if (!(dead instanceof Enemy) || Minions.isAlly(dead)) return;
        // Only kills credited to a player count.
        if (!(dead.getKillCredit() instanceof ServerPlayer player)) return;

        if (LegendaryPower.has(player, LegendaryPower.SOUL_EATER)) {
            Mana.add(player, SOUL_EATER_MANA);
            player.serverLevel().sendParticles(ParticleTypes.SOUL, dead.getX(), dead.getY() + 1.0,
                    dead.getZ(), 4, 0.2, 0.3, 0.2, 0.02);
        }
        if (LegendaryPower.has(player, LegendaryPower.BLOODLUST)) {
            net.minecraft.nbt.CompoundTag tag = player.getPersistentData();
            // Each kill refreshes the whole window, so a kill at least every 100 ticks keeps the
            // stacks capped at 10.
            tag.putInt(BLOODLUST_STACKS_TAG, Math.min(BLOODLUST_MAX_STACKS, bloodlustStacks(player) + 1));
            tag.putLong(BLOODLUST_UNTIL_TAG, player.serverLevel().getGameTime() + BLOODLUST_TIME);
        }
    }

    // --- Thunder: the effects of a strike on an enemy ---------------------------------------

    /** A column of sparks over the struck enemy, a flash and the lightning impact sound. */
    static void thunder(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.serverLevel();
        // Sparks are placed every 0.3 blocks, up to 6 blocks above the target's feet.
        for (double y = 0; y < 6.0; y += 0.3) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + y,
                    target.getZ(), 2, 0.1, 0.05, 0.1, 0.0);
        }
        level.sendParticles(ParticleTypes.FLASH, target.getX(), target.getY() + 1.0,
                target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        level.playSound(null, target.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, 0.8F, 1.4F);
    }
}
