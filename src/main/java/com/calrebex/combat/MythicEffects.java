/*
 * Applies mythic item effects in combat: scaling damage before it lands, follow-up area or chain
 * strikes after a player's hit, cooldown resets on boss or elite kills, and per-second healing and
 * max-health changes. register hooks four listeners onto the game event bus, and
 * PlayerHits.onDamagePost calls afterHit with the damage that actually landed. The attack listener
 * records the swung-at entity in swingTarget, and afterHit uses it up to tell a real melee swing
 * apart from other direct hits. All effect damage goes through hurtAll, which sets the striking
 * flag so the hits it causes return early from afterHit and do not cascade.
 */
package com.calrebex.combat;

import com.calrebex.Text;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.loot.MythicItem;
import com.calrebex.skill.Minions;
import com.calrebex.skill.Skills;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Signature effects for the capstone mythics. */
public final class MythicEffects {

    /**
     * Doombringer counts swings in the player's persistent data under this tag, and every fourth
     * counted swing sends a wave 1.5 times the hit's damage through enemies within 5 blocks.
     */
    private static final int DOOMBRINGER_HITS = 4;
    private static final double DOOMBRINGER_RADIUS = 5.0;
    private static final float DOOMBRINGER_DAMAGE = 1.5F;
    private static final String DOOMBRINGER_HITS_TAG = "calrebex_doombringer_hits";

    /**
     * Starfall arrows jump to up to 2 further enemies, each within 8 blocks of the previous link,
     * for 75 % of the arrow's damage.
     */
    private static final double STARFALL_RANGE = 8.0;
    private static final int STARFALL_JUMPS = 2;
    private static final float STARFALL_DAMAGE = 0.75F;

    /** Archangel's mail: take 30 % less damage from bosses and elites. */
    private static final float ARCHANGEL_DAMAGE_TAKEN = 0.7F;
    /**
     * With 20 max health this heals 0.2 health each second.
     */
    private static final float ARCHANGEL_HEAL = 0.01F; // of max health per second

    /**
     * Amulet hits deal 1.4 times damage, and the amulet also costs 20 % max health in
     * onPlayerTick.
     */
    private static final float AMULET_DAMAGE = 1.4F;
    private static final ResourceLocation AMULET_HEALTH_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "mythic_ancestors_amulet");

    /** Recursion guard: effect hits must not themselves trigger mythic effects again. */
    private static boolean striking;
    /**
     * Set only on the server by the attack listener and cleared when afterHit consumes it, so a
     * stale target can match at most one later hit.
     */
    private static Entity swingTarget;

    private MythicEffects() {
    }

    static void register() {
        NeoForge.EVENT_BUS.addListener(MythicEffects::onDamagePre);
        NeoForge.EVENT_BUS.addListener(MythicEffects::onDeath);
        NeoForge.EVENT_BUS.addListener(MythicEffects::onPlayerTick);
        // The attack event fires before the swing's damage, so the target is recorded before
        // afterHit runs for that hit.
        NeoForge.EVENT_BUS.addListener((AttackEntityEvent event) -> {
            if (!event.getEntity().level().isClientSide()) {
                swingTarget = event.getTarget();
            }
        });
    }

    private static void onDamagePre(LivingDamageEvent.Pre event) {
        Entity attacker = event.getSource().getEntity();
        // The check uses the source's causing entity, so an elite's arrows are reduced as well as
        // its melee hits.
        if (event.getEntity() instanceof ServerPlayer player && attacker != null
                && (Bosses.isBoss(attacker) || Elites.isElite(attacker))
                && MythicItem.has(player, MythicItem.ARCHANGELS_MAIL)) {
            event.setNewDamage(event.getNewDamage() * ARCHANGEL_DAMAGE_TAKEN);
        }
        // Self-inflicted damage is excluded. When both blocks apply, the reduction is applied
        // first and then this multiplier.
        if (attacker instanceof ServerPlayer player && player != event.getEntity()
                && MythicItem.has(player, MythicItem.ANCESTORS_AMULET)) {
            event.setNewDamage(event.getNewDamage() * AMULET_DAMAGE);
        }
    }

    /** Called after every hit the player lands. */
    static void afterHit(ServerPlayer player, LivingEntity target, DamageSource source, ItemStack weapon,
                         float damage) {
        if (striking) {
            return;
        }
        MythicItem mythic = MythicItem.of(weapon);
        // Arrows and hits on entities other than the recorded one, such as sweep hits, do not
        // count as a swing.
        boolean swing = source.getDirectEntity() == player && target == swingTarget;
        if (swing) {
            // Consume the swing so only the first hit on the swung-at target counts.
            swingTarget = null;
        }
        if (mythic == MythicItem.DOOMBRINGER && swing) {
            // The stored counter stays in 0 to 3: a stored 3 becomes 4, 0 is written back and the
            // wave fires.
            int hits = player.getPersistentData().getInt(DOOMBRINGER_HITS_TAG) + 1;
            player.getPersistentData().putInt(DOOMBRINGER_HITS_TAG, hits % DOOMBRINGER_HITS);
            if (hits >= DOOMBRINGER_HITS) {
                shadowWave(player, target, damage * DOOMBRINGER_DAMAGE);
            }
        } else if (mythic == MythicItem.STARFALL && source.getDirectEntity() instanceof AbstractArrow) {
            starfall(player, target, damage * STARFALL_DAMAGE);
        }
    }

    private static void shadowWave(ServerPlayer player, LivingEntity target, float damage) {
        ServerLevel level = player.serverLevel();
        // 32 rays at distances 1.5, 3.0 and 4.5 give 96 particles, since 6.0 exceeds the radius.
        for (int i = 0; i < 32; i++) {
            double angle = 2 * Math.PI * i / 32;
            for (double distance = 1.5; distance <= DOOMBRINGER_RADIUS; distance += 1.5) {
                level.sendParticles(ParticleTypes.SCULK_SOUL,
                        player.getX() + Math.cos(angle) * distance, player.getY() + 0.3,
                        player.getZ() + Math.sin(angle) * distance,
                        1, 0.0, 0.05, 0.0, 0.01);
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_ATTACK_IMPACT,
                SoundSource.PLAYERS, 1.0F, 0.7F);
        // The search area is the player's box grown by 5 in every direction, so corners reach
        // further than the particle ring, and the struck target is left out because it already
        // took the hit.
        hurtAll(player, level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(DOOMBRINGER_RADIUS),
                entity -> entity != target && Minions.isEnemy(entity)), damage);
    }

    private static void starfall(ServerPlayer player, LivingEntity target, float damage) {
        ServerLevel level = player.serverLevel();
        // Seeding the chain with the target keeps it, and every later link, out of each search.
        List<LivingEntity> chain = new ArrayList<>(List.of(target));
        LivingEntity from = target;
        for (int jump = 0; jump < STARFALL_JUMPS; jump++) {
            LivingEntity start = from;
            // Each search is centred on the current link, not the player, and picks the nearest
            // enemy to it that is not already chained.
            LivingEntity next = level.getEntitiesOfClass(LivingEntity.class,
                            start.getBoundingBox().inflate(STARFALL_RANGE),
                            entity -> !chain.contains(entity) && Minions.isEnemy(entity)).stream()
                    .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(start)))
                    .orElse(null);
            if (next == null) {
                break;
            }
            Vec3 a = start.position().add(0.0, start.getBbHeight() / 2, 0.0);
            Vec3 b = next.position().add(0.0, next.getBbHeight() / 2, 0.0);
            // Draws a line of particles between the two links' mid-heights in tenth steps.
            for (double t = 0.0; t <= 1.0; t += 0.1) {
                Vec3 point = a.lerp(b, t);
                level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0, 0, 0, 0);
            }
            chain.add(next);
            from = next;
        }
        // If no jump was found, nothing sounds or is hurt. The sublist skips the first target,
        // which the arrow already hit.
        if (chain.size() > 1) {
            level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 1.0F, 1.6F);
            hurtAll(player, chain.subList(1, chain.size()), damage);
        }
    }

    private static void hurtAll(ServerPlayer player, List<LivingEntity> targets, float damage) {
        // These hurts use a player-attack source, so onDamagePre multiplies them by 1.4 again for
        // amulet wearers. Dividing here cancels that: 6 becomes about 4.29, then 6 again.
        if (MythicItem.has(player, MythicItem.ANCESTORS_AMULET)) {
            damage /= AMULET_DAMAGE;
        }
        // The finally block clears the flag even if a hurt call throws, so later hits are not
        // blocked for good.
        striking = true;
        try {
            for (LivingEntity entity : targets) {
                entity.hurt(player.damageSources().playerAttack(player), damage);
            }
        } finally {
            striking = false;
        }
    }

    private static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Only the player credited with the kill benefits, even if others damaged the boss.
        if ((Bosses.isBoss(dead) || Elites.isElite(dead))
                && dead.getKillCredit() instanceof ServerPlayer player
                && MythicItem.has(player, MythicItem.STARLESS_RING)) {
            Skills.resetCooldowns(player);
            player.displayClientMessage(Text.tr("mythic.starless_ring.ready").withStyle(ChatFormatting.LIGHT_PURPLE), true);
            player.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 1.4F);
        }
    }

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        // Every 20 ticks, so the heal and health modifier update once per second.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }
        if (MythicItem.has(player, MythicItem.ARCHANGELS_MAIL) && player.getHealth() < player.getMaxHealth()) {
            player.heal(player.getMaxHealth() * ARCHANGEL_HEAL);
        }
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            if (MythicItem.has(player, MythicItem.ANCESTORS_AMULET)) {
                // The -0.2 total multiplier leaves 80 % of max health, for example 20 becomes 16.
                // Reusing the same id replaces the modifier instead of stacking it each second.
                health.addOrUpdateTransientModifier(new AttributeModifier(AMULET_HEALTH_ID, -0.2,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                // Current health is clamped down because lowering the maximum can leave it above
                // the new cap.
                if (player.getHealth() > player.getMaxHealth()) {
                    player.setHealth(player.getMaxHealth());
                }
            } else {
                // Removing the modifier by id restores full max health once the amulet is no
                // longer worn.
                health.removeModifier(AMULET_HEALTH_ID);
            }
        }
    }
}
