/*
 * Runs the warrior, mage, ranger and rogue abilities for a server player. Each ability method
 * applies its effect at once and returns true; leap is the only one that can return false. Two
 * effects span several ticks and live in static maps keyed by player UUID: LEAPING holds the tick
 * a leap began, and RAINS holds the arrow-rain waves still to fire. onPlayerTick works through
 * both maps each tick, and forget clears both. Summoned wolves carry an expiry tick in their
 * persistent data, which onEntityTick checks every 20 ticks; enemies, arrow and bowScale are
 * helpers shared by the abilities.
 */
package com.calrebex.skill;

import com.calrebex.Config;
import com.calrebex.loot.ItemKind;
import com.calrebex.loot.LegendaryPower;
import com.calrebex.loot.Loot;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;
import com.calrebex.progress.Upgrade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** The class-specific skills: warrior, mage, ranger and rogue abilities. */
final class ClassSkills {
    /**
     * Everything here is static, so the class is never instantiated.
     */
    private ClassSkills() {
    }

    /**
     * Radius of the landing slam's target search and of its dust ring. Because enemies adds one
     * block of slack, targets up to 5 blocks away can be hit.
     */
    private static final double LEAP_RADIUS = 4.0;
    /**
     * Length in ticks of the Earthbreaker slowness and weakness: 40 ticks, which is two seconds at
     * the usual 20 ticks per second.
     */
    private static final int EARTHBREAKER_STUN = 40;

    /**
     * Player UUID mapped to the game tick a leap started. An entry means the player is mid-leap
     * and a landing slam is still pending. The entry is removed on landing, on timeout, on death,
     * or by forget.
     */
    private static final Map<UUID, Long> LEAPING = new HashMap<>();

    /** Warrior: a heavy leap forward; the landing shockwave is what does the damage. */
    static boolean leap(ServerPlayer player) {
        var look = player.getLookAngle();
        // The vertical part of the look is dropped so the leap always pushes along the ground
        // plane, whatever the pitch.
        var forward = new net.minecraft.world.phys.Vec3(look.x, 0, look.z);
        // When looking almost straight up or down, the horizontal length falls below 0.1 (0.01
        // squared). The leap then fails before any state is recorded, so the caller receives
        // false.
        if (forward.lengthSqr() < 0.01) {
            return false;
        }
        forward = forward.normalize();
        // Sets the horizontal speed to 1.6 along the facing and the upward speed to 0.8, replacing
        // the current motion instead of adding to it.
        player.setDeltaMovement(forward.x * 1.6, 0.8, forward.z * 1.6);
        // Marks the velocity change so the server sends the new motion to the client; without this
        // the player would not visibly leap.
        player.hurtMarked = true;
        // The start tick lets onPlayerTick ignore the first few ticks, while the player may still
        // touch the ground, and time out a leap that never lands.
        LEAPING.put(player.getUUID(), player.serverLevel().getGameTime());
        player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.2,
                player.getZ(), 15, 0.4, 0.1, 0.4, 0.05);
        SkillVisuals.burst(player.serverLevel(), player.position(), 0.1, 16, 0.25, ParticleTypes.POOF);
        player.serverLevel().sendParticles(ParticleTypes.DUST_PLUME, player.getX(),
                player.getY() + 0.1, player.getZ(), 8, 0.4, 0.05, 0.4, 0.02);
        player.serverLevel().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP, net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.6f);
        player.serverLevel().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 0.8f);
        return true;
    }

    /**
     * Called after every player tick. Client-side player instances are ignored, so rain waves and
     * slams run only on the server.
     */
    static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        SkillVisuals.buffAuras(player);
        // Let a pending rain volley off when its next wave comes round.
        var rain = RAINS.get(player.getUUID());
        // A wave fires once the game time reaches its scheduled tick. For example, a rain cast at
        // tick 1000 fires at 1010, 1020 and 1030 when it has three waves.
        if (rain != null && player.serverLevel().getGameTime() >= rain.nextWave()) {
            rainWave(player.serverLevel(), player, rain);
            if (rain.wavesLeft() > 1) {
                // Rain is an immutable record, so the entry is replaced by a new one with one wave
                // fewer and its next tick pushed back by ARROW_RAIN_WAVE_TIME.
                RAINS.put(player.getUUID(), new Rain(rain.center(), rain.radius(), rain.damage(),
                        rain.wavesLeft() - 1, rain.nextWave() + ARROW_RAIN_WAVE_TIME));
            } else {
                // The last wave has now fired, so the entry is dropped and no further waves run
                // for this player.
                RAINS.remove(player.getUUID());
            }
        }
        // The rest of the method runs only while a leap is pending.
        Long since = LEAPING.get(player.getUUID());
        if (since == null) {
            return;
        }
        // Fall distance is cleared on every tick of the leap, so the landing causes no fall
        // damage, however high the arc.
        player.resetFallDistance();
        long age = player.serverLevel().getGameTime() - since;
        // Trail particles during the leap's flight.
        if (!player.onGround()) {
            player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.5,
                    player.getZ(), 2, 0.2, 0.3, 0.2, 0.0);
            player.serverLevel().sendParticles(ParticleTypes.CRIT, player.getX(),
                    player.getY() + 1.0, player.getZ(), 1, 0.3, 0.4, 0.3, 0.0);
        }
        // Landing requires more than 5 ticks of age so that take-off ground contact does not
        // count. A leap started at tick 200 that touches down at tick 203 is ignored; touching
        // down at tick 212 triggers the slam. A leap still airborne after 60 ticks, or a dead
        // player, also ends it.
        if ((age > 5 && player.onGround()) || age > 60 || !player.isAlive()) {
            LEAPING.remove(player.getUUID());
            // A player who died mid-leap only loses the entry; no slam is dealt.
            if (player.isAlive()) {
                leapSlam(player);
            }
        }
    }

    /**
     * Damage is attack damage times 2.5 times (1 + 0.2 per LEAP rank). With 6 attack damage at
     * rank 2, that is 6 × 2.5 × 1.4 = 21 to each enemy hit.
     */
    private static void leapSlam(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        double mult = 1.0 + 0.2 * Progression.rank(player, Upgrade.LEAP);
        float damage = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 2.5 * mult);
        boolean earthbreaker = LegendaryPower.has(player, LegendaryPower.EARTHBREAKER);
        // The slam is centred on where the player stands at landing, not on the take-off point.
        for (LivingEntity target : enemies(level, player.position(), LEAP_RADIUS)) {
            target.hurt(player.damageSources().playerAttack(player), damage);
            // knockback pushes opposite to the x/z it is given, so passing the negated away vector
            // drives each target outward from the landing point.
            var away = target.position().subtract(player.position()).normalize();
            target.knockback(0.8, -away.x, -away.z);
            if (earthbreaker) {
                // Earthbreaker stuns: heavy slowness and weakness.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EARTHBREAKER_STUN, 9));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EARTHBREAKER_STUN, 4));
                level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY()
                        + target.getBbHeight() + 0.3, target.getZ(), 8, 0.3, 0.1, 0.3, 0.0);
            }
        }
        // Shockwave: a ring of explosions around the landing point.
        for (int i = 0; i < 16; i++) {
            // The 16 points sit 22.5 degrees apart on a circle 2.5 blocks wide in radius.
            double angle = Math.PI * 2 * i / 16;
            level.sendParticles(ParticleTypes.EXPLOSION, player.getX() + Math.cos(angle) * 2.5,
                    player.getY() + 0.2, player.getZ() + Math.sin(angle) * 2.5, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // The block under the player's feet supplies the debris texture for the impact.
        var ground = level.getBlockState(player.blockPosition().below());
        // Air has no texture to break apart, so a landing over air skips the debris burst.
        if (!ground.isAir()) {
            level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                    ParticleTypes.BLOCK, ground), player.getX(), player.getY() + 0.1, player.getZ(),
                    40, 1.2, 0.1, 1.2, 0.3);
        }
        var at = player.position();
        SkillVisuals.burst(level, at, 0.2, 24, 0.4, ParticleTypes.CLOUD);
        SkillVisuals.burst(level, at, 0.5, 16, 0.6, ParticleTypes.CRIT);
        SkillVisuals.ring(level, at, 0.1, LEAP_RADIUS, 20, ParticleTypes.DUST_PLUME);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ANVIL_LAND,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.6f);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.4f);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 0.5f);
    }

    /**
     * Base frenzy length in ticks (six seconds). Upgrades add to it.
     */
    private static final int FRENZY_DURATION = 120;

    /** Warrior: frenzy — haste, speed and a burst of healing. */
    static boolean frenzy(ServerPlayer player) {
        // Duration is 120 + 20 × Upgrade.utility of the FRENZY rank. If utility returns 3, the
        // effects last 180 ticks.
        int duration = FRENZY_DURATION + 20 * Upgrade.utility(Progression.rank(player, Upgrade.FRENZY));
        // Amplifier 2 gives Haste III, while speed stays at level I (amplifier 0).
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, duration, 2));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, 0));
        // The heal is 15 percent of maximum health, for example 3 points on a 20-health player.
        player.heal(player.getMaxHealth() * 0.15f);
        ServerLevel level = player.serverLevel();
        // Rage visuals around the player.
        level.sendParticles(ParticleTypes.ANGRY_VILLAGER, player.getX(), player.getY() + 1.0,
                player.getZ(), 8, 0.5, 0.6, 0.5, 0.0);
        SkillVisuals.spiral(level, player.position(), 0.9, 2.2, 2.5, 30, SkillVisuals.RAGE);
        SkillVisuals.burst(level, player.position(), 1.0, 16, 0.5, ParticleTypes.CRIT);
        level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 2.0,
                player.getZ(), 3, 0.4, 0.2, 0.4, 0.0);
        // Stores the tick at which the frenzy effects run out. Any code that reads this key to
        // draw the frenzy visual must use the same key string.
        player.getPersistentData().putLong("calrebex_frenzy_visual_until",
                level.getGameTime() + duration);
        level.playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.PIGLIN_BRUTE_ANGRY,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.8f);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.RAVAGER_ROAR,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.5f);
        return true;
    }

    // ------------------------------------------------------------------
    // Mage: fireball. A hurled blast that bursts in flame wherever it lands.
    // ------------------------------------------------------------------

    private static final double FIREBALL_RANGE = 24.0;
    /**
     * Blast radius around the impact point; enemies adds a block of slack, so reach is up to 4.
     */
    private static final double FIREBALL_RADIUS = 3.0;

    /** Mage: a fireball lands where the caster looks and bursts on contact. */
    static boolean fireball(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        var eye = player.getEyePosition();
        var look = player.getLookAngle();
        // Casts a ray along the look against block collision shapes only, ignoring fluids, up to
        // FIREBALL_RANGE. When no block is hit, the location is the ray's far end.
        var ray = level.clip(new net.minecraft.world.level.ClipContext(eye,
                eye.add(look.scale(FIREBALL_RANGE)), net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        var target = ray.getLocation();
        // The flight distance limits how far the trail is drawn and where the enemy check stops.
        double distance = target.distanceTo(eye);
        // The bolt travels: a burst at the caster's palm, then a stream of
        // flame and smoke marking its flight.
        var hand = eye.add(look.scale(0.8)).subtract(0, 0.3, 0);
        level.sendParticles(ParticleTypes.FLAME, hand.x, hand.y, hand.z, 8, 0.15, 0.15, 0.15, 0.03);
        level.sendParticles(ParticleTypes.SMOKE, hand.x, hand.y, hand.z, 4, 0.1, 0.1, 0.1, 0.01);
        int step = 0;
        // Walks the path in half-block steps, up to 48 steps at the full 24-block range.
        for (double d = 0.5; d <= distance; d += 0.5) {
            var point = eye.add(look.scale(d));
            level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 1, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(SkillVisuals.FIRE_FADE, point.x, point.y, point.z, 1, 0.08, 0.08, 0.08, 0.0);
            // Smoke is added on every other step, so it is thinner than the flame.
            if (step++ % 2 == 0) {
                level.sendParticles(ParticleTypes.SMOKE, point.x, point.y, point.z, 1, 0.05, 0.05, 0.05, 0.0);
            }
            // The bolt detonates early if an enemy is in its path.
            if (!level.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(point, point).inflate(0.6),
                    Minions::isEnemy).isEmpty()) {
                target = point;
                break;
            }
        }
        // Damage is attack damage times 2 times (1 + 0.2 per FIREBALL rank). With 5 attack damage
        // at rank 3, that is 5 × 2 × 1.6 = 16.
        double mult = 1.0 + 0.2 * Progression.rank(player, Upgrade.FIREBALL);
        float damage = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 2.0 * mult);
        for (LivingEntity hit : enemies(level, target, FIREBALL_RADIUS)) {
            hit.hurt(player.damageSources().playerAttack(player), damage);
            // Every enemy in the blast is also set on fire for 4 seconds.
            hit.igniteForSeconds(4);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, target.x, target.y, target.z, 3, 0.5, 0.5, 0.5, 0.0);
        level.sendParticles(ParticleTypes.FLAME, target.x, target.y, target.z, 40, 0.8, 0.8, 0.8, 0.1);
        SkillVisuals.burst(level, target, 0.0, 20, 0.25, ParticleTypes.FLAME);
        level.sendParticles(ParticleTypes.LAVA, target.x, target.y, target.z, 10, 0.5, 0.3, 0.5, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, target.x, target.y + 0.5, target.z, 10, 0.6, 0.5, 0.6, 0.02);
        SkillVisuals.ring(level, target, 0.0, FIREBALL_RADIUS, 20, SkillVisuals.FIRE_FADE);
        // The launch sounds play at the caster and the impact sounds play at the target point, so
        // the two can be heard apart at range.
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.BLAZE_SHOOT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.FIRECHARGE_USE,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.8f);
        level.playSound(null, target.x, target.y, target.z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.3f);
        level.playSound(null, target.x, target.y, target.z, net.minecraft.sounds.SoundEvents.LAVA_POP,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.8f);
        return true;
    }

    // ------------------------------------------------------------------
    // Ranger: multishot. A fan of arrows fired at once.
    // ------------------------------------------------------------------

    /** Tag on each multishot arrow. */
    static final String MULTISHOT_TAG = "calrebex_multishot_arrow";
    /**
     * Base damage of each multishot arrow before rank scaling, set through setBaseDamage.
     */
    private static final double ARROW_DAMAGE = 0.9;

    /** Ranger: a fan of arrows — all the power, spent at once. */
    static boolean multishot(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Each MULTISHOT rank adds 15 percent. At rank 4, each arrow gets 0.9 × 1.6 = 1.44 base
        // damage.
        double damage = ARROW_DAMAGE * (1.0 + 0.15 * Progression.rank(player, Upgrade.MULTISHOT));
        // Arrow Storm widens the volley to nine fanned shafts.
        boolean storm = LegendaryPower.has(player, LegendaryPower.ARROW_STORM);
        // The loop runs from -side to side, so a normal volley has 5 arrows and Arrow Storm has 9.
        // The tighter 6-degree step under Storm still fans the volley to ±24 degrees, against ±16
        // degrees normally.
        int side = storm ? 4 : 2;
        float spread = storm ? 6f : 8f;
        for (int i = -side; i <= side; i++) {
            var arrow = arrow(level, player, damage);
            // The tag lets code that sees the arrow later tell it apart from ordinary arrows.
            arrow.getPersistentData().putBoolean(MULTISHOT_TAG, true);
            // Fires along the player's pitch, with the yaw shifted by this arrow's fan offset, at
            // speed 3.0 with inaccuracy 1.0.
            arrow.shootFromRotation(player, player.getXRot(),
                    player.getYRot() + i * spread, 0.0F, 3.0F, 1.0F);
            level.addFreshEntity(arrow);
            // The fan direction is recomputed for the muzzle particles so they line up with where
            // each arrow flies.
            var dir = Vec3.directionFromRotation(player.getXRot(), player.getYRot() + i * spread);
            var muzzle = player.getEyePosition().add(dir.scale(1.2)).subtract(0, 0.2, 0);
            // A particle count of 0 makes sendParticles treat the three offsets as a direction and
            // the last value as speed, so the sparks shoot along the arrow's path.
            level.sendParticles(ParticleTypes.CRIT, muzzle.x, muzzle.y, muzzle.z,
                    0, dir.x, dir.y, dir.z, 1.2);
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, muzzle.x, muzzle.y, muzzle.z,
                    0, dir.x, dir.y, dir.z, 0.8);
        }
        var bowTip = player.getEyePosition().add(player.getLookAngle().scale(1.0)).subtract(0, 0.2, 0);
        level.sendParticles(ParticleTypes.POOF, bowTip.x, bowTip.y, bowTip.z, 5, 0.15, 0.15, 0.15, 0.02);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ARROW_SHOOT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.9f);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.CROSSBOW_SHOOT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }

    // ------------------------------------------------------------------
    // Ranger: arrow rain. A deluge over a ground target, snapped onto a mob.
    // ------------------------------------------------------------------

    private static final double ARROW_RAIN_RANGE = 24.0;
    /**
     * Base radius of the rain circle. Upgrades widen it, and enemies adds one block of reach.
     */
    private static final double ARROW_RAIN_RADIUS = 4.0;
    /**
     * Base damage per wave before bow and rank scaling.
     */
    private static final double ARROW_RAIN_DAMAGE = 6.2;

    /** Scheduled follow-up volleys keyed by player: centre, radius, waves left. */
    private static final Map<UUID, Rain> RAINS = new HashMap<>();
    /**
     * Default number of waves. Endless Rain raises it to 6.
     */
    private static final int ARROW_RAIN_WAVES = 3;
    /**
     * Ticks between one wave and the next; the first wave also waits this long after the cast.
     */
    private static final int ARROW_RAIN_WAVE_TIME = 10;
    /**
     * How far from the aimed point an enemy can be and still pull the rain onto itself.
     */
    private static final double ARROW_RAIN_SNAP = 5.0;

    /** Drop a deluge of arrows over a ground target; a mob in view is targeted. */
    static boolean arrowRain(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        var target = arrowRainTarget(level, player);
        int rank = Progression.rank(player, Upgrade.ARROW_RAIN);
        // Radius is 4 + 0.2 × Upgrade.utility of the rank, so each utility point widens it by a
        // fifth of a block.
        double radius = ARROW_RAIN_RADIUS + 0.2 * Upgrade.utility(rank);
        // Damage per wave is 6.2 × bowScale × (1 + 0.15 per rank). A ranger with no qualifying bow
        // and no Marksman ranks, at rank 2, deals 6.2 × 1.25 × 1.3 ≈ 10.1 to each enemy per wave.
        float damage = (float) (ARROW_RAIN_DAMAGE * bowScale(player) * (1.0 + 0.15 * rank));
        // Endless Rain pours six volleys instead of three.
        int waves = LegendaryPower.has(player, LegendaryPower.ENDLESS_RAIN) ? 6 : ARROW_RAIN_WAVES;
        // Replaces any rain already pending for this player, so re-casting cancels the waves the
        // earlier cast had left. No damage is dealt at cast time; onPlayerTick fires every wave.
        RAINS.put(player.getUUID(), new Rain(target, radius, damage, waves,
                level.getGameTime() + ARROW_RAIN_WAVE_TIME));
        // Mark the target area before the rain comes, with streaks rising
        // from the caster.
        circle(level, target, radius);
        SkillVisuals.ring(level, target, 0.1, radius * 0.5, 12, SkillVisuals.GOLD);
        level.sendParticles(SkillVisuals.GOLD, target.x, target.y + 0.1, target.z, 6, 0.2, 0.0, 0.2, 0.0);
        for (int i = 0; i < 8; i++) {
            // With a count of 0, each spark flies mostly upward with a small random sideways tilt,
            // at speed 1.5.
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                    player.getX(), player.getY() + 1.5, player.getZ(), 0,
                    (player.getRandom().nextDouble() - 0.5) * 0.3, 1.0,
                    (player.getRandom().nextDouble() - 0.5) * 0.3, 1.5);
        }
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ARROW_SHOOT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.CROSSBOW_SHOOT,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.8f);
        return true;
    }

    /** Where an arrow rain lands: snapped onto a mob in view, else the far point. */
    static Vec3 arrowRainTarget(ServerLevel level, ServerPlayer player) {
        // The target is chosen in three steps: an enemy along the line of sight, otherwise the
        // enemy nearest the aimed point, otherwise the aimed point itself.
        var eye = player.getEyePosition();
        var ray = level.clip(new net.minecraft.world.level.ClipContext(eye,
                eye.add(player.getLookAngle().scale(ARROW_RAIN_RANGE)),
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        // Searches for entities between the eye and the block hit. Hitboxes are grown by 0.3 and
        // only enemies are allowed, so an enemy standing in front of the wall wins over the wall.
        var looking = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(level,
                player, eye, ray.getLocation(),
                new net.minecraft.world.phys.AABB(eye, ray.getLocation()).inflate(1.0),
                Minions::isEnemy, 0.3f);
        if (looking != null) {
            // Uses the entity's feet position, so the rain centres on the ground under it.
            return looking.getEntity().position();
        }
        // Otherwise a mob near the far point generously pulls the aim onto it.
        var snapped = enemies(level, ray.getLocation(), ARROW_RAIN_SNAP).stream()
                .min(java.util.Comparator.comparingDouble(
                        e -> e.position().distanceToSqr(ray.getLocation())));
        // With no enemy nearby, the rain falls on the ray's end point, which is the block hit or
        // the far end of the 24-block range.
        return snapped.map(LivingEntity::position).orElse(ray.getLocation());
    }

    /**
     * Fires one wave. Its 14 streaks are drawn at random points for show only; damage falls on
     * every enemy inside the radius.
     */
    private static void rainWave(ServerLevel level, ServerPlayer player, Rain rain) {
        var rng = player.getRandom();
        for (int i = 0; i < 14; i++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            // Angle and distance are both drawn uniformly, so the streaks bunch toward the centre
            // instead of spreading evenly over the disc.
            double dist = rng.nextDouble() * rain.radius();
            double rx = rain.center().x + Math.cos(angle) * dist;
            double rz = rain.center().z + Math.sin(angle) * dist;
            // Falling streaks — two levels tall so they read as a volley —
            // then a dust splash where the arrow lands.
            level.sendParticles(ParticleTypes.CRIT, rx, rain.center().y + 6, rz,
                    0, 0.0, -1.0, 0.0, 1.5);
            level.sendParticles(ParticleTypes.CRIT, rx, rain.center().y + 4, rz,
                    0, 0.0, -1.0, 0.0, 1.5);
            // Only every second point gets a ground splash, which keeps the particle count down.
            if (i % 2 == 0) {
                level.sendParticles(ParticleTypes.POOF, rx, rain.center().y + 0.1,
                        rz, 1, 0.1, 0.0, 0.1, 0.01);
            }
        }
        SkillVisuals.ring(level, rain.center(), 0.2, rain.radius(), 12, ParticleTypes.CRIT);
        for (LivingEntity hit : enemies(level, rain.center(), rain.radius())) {
            // Lift the grace period: each wave must be able to land.
            hit.invulnerableTime = 0;
            // Because the grace period is cleared just before, a wave that comes 10 ticks after
            // the last is not blocked by the usual hurt-immunity window.
            hit.hurt(player.damageSources().playerAttack(player), rain.damage());
        }
        level.playSound(null, rain.center().x, rain.center().y, rain.center().z,
                net.minecraft.sounds.SoundEvents.ARROW_HIT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    /** One pending arrow-rain: where, how wide, how hard and how long. */
    private record Rain(Vec3 center, double radius, float damage, int wavesLeft, long nextWave) {
    }

    /** Drop a player's pending rain and leap state. */
    static void forget(Player player) {
        // Removes both pending states, so no wave or landing slam fires later for this UUID.
        RAINS.remove(player.getUUID());
        LEAPING.remove(player.getUUID());
    }

    /** Bow-power scaling for the arrow rain. */
    static double bowScale(ServerPlayer player) {
        // Only the main-hand item counts, so a bow held in the off hand gives no bonus.
        var bow = player.getMainHandItem();
        double m = 1.0;
        // Only ranged items that have a rarity gain item-level scaling: 1 + AFFIX_PER_LEVEL ×
        // (level - 1). If that setting were 0.05, a level-11 bow would give ×1.5, and a level-1
        // bow gives no bonus.
        if (ItemKind.of(bow) == ItemKind.RANGED && Loot.getRarity(bow) != null) {
            m *= 1.0 + Config.AFFIX_PER_LEVEL.get() * (Loot.itemLevel(bow) - 1);
        }
        // Rangers get a flat extra ×1.25, whatever they hold.
        if (Progression.playerClass(player) == PlayerClass.RANGER) {
            m *= 1.25;
        }
        // Each Marksman rank adds 6 percent. A ×1.5 bow held by a ranger with 2 Marksman ranks
        // gives 1.5 × 1.25 × 1.12 = 2.1.
        return m * (1.0 + 0.06 * Progression.rank(player, Upgrade.MARKSMAN));
    }

    /** A flat circle of crit particles marking a ground target. */
    static void circle(ServerLevel level, Vec3 at, double radius) {
        // Places 24 points 15 degrees apart, 0.2 blocks above the centre's height.
        for (int i = 0; i < 24; i++) {
            double angle = Math.PI * 2 * i / 24;
            level.sendParticles(ParticleTypes.CRIT, at.x + Math.cos(angle) * radius,
                    at.y + 0.2, at.z + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Base length in ticks of the invisibility and speed.
     */
    private static final int SMOKE_BOMB_DURATION = 80;
    /**
     * Enemies within this radius (plus one block of slack) are blinded and slowed.
     */
    private static final double SMOKE_BOMB_RADIUS = 8.0;

    /** Rogue: smoke bomb — vanish, blind and slow the pack, break its aggro. */
    static boolean smokeBomb(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Each utility point adds half a second: 80 + 10 × utility ticks.
        int duration = SMOKE_BOMB_DURATION + 10 * Upgrade.utility(Progression.rank(player, Upgrade.SMOKE_BOMB));
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, duration, 0));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, 1));
        for (LivingEntity enemy : enemies(level, player.position(), SMOKE_BOMB_RADIUS)) {
            // Only mobs currently targeting this player are cleared; mobs chasing someone else
            // keep their target.
            if (enemy instanceof Mob mob && mob.getTarget() == player) {
                mob.setTarget(null); // the pursuers lose the trail
            }
            // The blindness and slowness on enemies always last 60 ticks; the SMOKE_BOMB rank does
            // not lengthen them.
            enemy.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
            enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            level.sendParticles(ParticleTypes.SQUID_INK, enemy.getX(),
                    enemy.getY() + enemy.getBbHeight(), enemy.getZ(), 4, 0.2, 0.1, 0.2, 0.02);
        }
        var at = player.position();
        level.sendParticles(ParticleTypes.FLASH, player.getX(), player.getY() + 1.0,
                player.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0,
                player.getZ(), 80, 1.5, 1.0, 1.5, 0.02);
        level.sendParticles(SkillVisuals.SHADOW, player.getX(), player.getY() + 1.0,
                player.getZ(), 30, 1.5, 0.8, 1.5, 0.0);
        SkillVisuals.burst(level, at, 0.3, 20, 0.35, ParticleTypes.POOF);
        level.sendParticles(ParticleTypes.SQUID_INK, player.getX(), player.getY() + 0.5,
                player.getZ(), 20, 0.8, 0.4, 0.8, 0.05);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, player.getX(), player.getY() + 0.3,
                player.getZ(), 8, 1.2, 0.2, 1.2, 0.01);
        // The cloud's shroud visual fades exactly with the invisibility.
        player.getPersistentData().putLong("calrebex_smoke_bomb_visual_until",
                level.getGameTime() + duration);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXTINGUISH_FIRE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.8f);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.8f);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ILLUSIONER_MIRROR_MOVE,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.8f);
        return true;
    }

    /**
     * Modifier id used for the wolf stat boost. scale runs once per attribute on each newly
     * created wolf, so the id is never applied twice to the same attribute.
     */
    private static final ResourceLocation WOLF_BOOST =
            ResourceLocation.fromNamespaceAndPath("calrebex", "wolf_boost");

    /** Tag on summoned entities with a timestamp for expiry. */
    static final String SUMMON_UNTIL_TAG = "calrebex_summon_until";

    /** Summon a pack of wolves that scales with the player. */
    static boolean wolves(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // A fresh summon dismisses any wolves still running from the last one,
        // so re-casting replaces the pack instead of stacking it.
        for (Wolf old : level.getEntitiesOfClass(Wolf.class, player.getBoundingBox().inflate(64),
                w -> w.getPersistentData().contains(SUMMON_UNTIL_TAG) && w.isOwnedBy(player))) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                    old.getX(), old.getY() + 0.5, old.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
            old.discard();
        }
        int rank = Progression.rank(player, Upgrade.WOLVES);
        // Growth multiplies three factors: +2.5 percent per player level above 1, +15 percent per
        // WOLVES rank and +10 percent per PACK_LEADER rank. At level 21, rank 2 and one Pack
        // Leader rank, that is 1.5 × 1.3 × 1.1 ≈ 2.15.
        double growth = (1.0 + 0.025 * (com.calrebex.progress.Progression.level(player) - 1))
                * (1.0 + 0.15 * rank) * (1.0 + 0.1 * Progression.rank(player, Upgrade.PACK_LEADER));
        // The excess over 1 becomes the modifier amount. In the example, a bonus of about 1.15
        // raises base health and damage by 115 percent.
        double bonus = growth - 1.0;
        // Picks the enemy closest to the player within 16 blocks (plus slack), or null when none
        // are near.
        LivingEntity target = enemies(level, player.position(), 16).stream()
                .min((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)))
                .orElse(null);
        var rng = player.getRandom();
        // The pack has 2 + utility/3 wolves using integer division, so utility 0 to 2 gives 2
        // wolves and utility 3 gives 3.
        for (int i = 0; i < 2 + Upgrade.utility(rank) / 3; i++) {
            Wolf wolf = EntityType.WOLF.create(level);
            // If entity creation fails, that wolf is skipped and the rest of the pack is still
            // summoned.
            if (wolf == null) {
                continue;
            }
            // Each wolf spawns within one block of the player on both horizontal axes, facing a
            // random way.
            wolf.moveTo(player.getX() + (rng.nextDouble() - 0.5) * 2,
                    player.getY(), player.getZ() + (rng.nextDouble() - 0.5) * 2,
                    rng.nextFloat() * 360, 0.0f);
            // Taming to the player sets the owner that the re-cast search checks with isOwnedBy.
            // Standing the wolf up lets it move and fight.
            wolf.tame(player);
            wolf.setOrderedToSit(false);
            // Gear is applied before the stat modifiers, using the same WOLVES rank.
            SummonGear.equip(wolf, rank);
            scale(wolf.getAttribute(Attributes.MAX_HEALTH), bonus);
            scale(wolf.getAttribute(Attributes.ATTACK_DAMAGE), bonus);
            // Refills health to the raised maximum; otherwise the wolf would start at its
            // unboosted health.
            wolf.setHealth(wolf.getMaxHealth());
            // The wolf expires after as many ticks as the skill's cooldown, so a pack lasts
            // roughly until the skill is ready again.
            wolf.getPersistentData().putLong(SUMMON_UNTIL_TAG,
                    level.getGameTime() + Skill.WOLVES.cooldown());
            // With no enemy nearby, the wolves get no target and act on their own.
            if (target != null) {
                wolf.setTarget(target);
            }
            // The wolf joins the world only after it is fully configured.
            level.addFreshEntity(wolf);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                    wolf.getX(), wolf.getY() + 0.5, wolf.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
            SkillVisuals.spiral(level, wolf.position(), 0.6, 1.2, 1.5, 14, SkillVisuals.BONE_DUST);
            level.sendParticles(ParticleTypes.CLOUD, wolf.getX(), wolf.getY() + 0.2,
                    wolf.getZ(), 6, 0.4, 0.1, 0.4, 0.02);
        }
        // Summoning burst at the caster.
        SkillVisuals.burst(level, player.position(), 0.2, 16, 0.2, ParticleTypes.CLOUD);
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, player.getX(), player.getY() + 1.0,
                player.getZ(), 8, 0.4, 0.5, 0.4, 0.1);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.WOLF_HOWL,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.WOLF_GROWL,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.8f);
        return true;
    }

    /**
     * A missing attribute or a bonus of zero or less adds no modifier, which leaves the wolf at
     * its base stats.
     */
    private static void scale(@org.jetbrains.annotations.Nullable AttributeInstance attribute, double bonus) {
        if (attribute != null && bonus > 0) {
            // ADD_MULTIPLIED_BASE adds base × bonus. With a bonus of 1.15, the value becomes about
            // 2.15 times the base.
            attribute.addPermanentModifier(new AttributeModifier(WOLF_BOOST, bonus,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /** Summoned wolves' bites clear a non-player target's grace period so the whole pack can land hits. */
    static void onWolfBite(LivingDamageEvent.Post event) {
        // Acts only after the damage has been applied. The attacker must be a wolf carrying the
        // summon tag, and the victim must not be a player, so players keep their normal hurt
        // grace.
        if (event.getSource().getEntity() instanceof Wolf wolf
                && wolf.getPersistentData().contains(SUMMON_UNTIL_TAG)
                && !(event.getEntity() instanceof Player)) {
            event.getEntity().invulnerableTime = 0;
        }
    }

    /** Per-tick upkeep: arrow trails, curse glow, summon expiry and minion ticking. */
    static void onEntityTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // Client-side entities are ignored; everything below runs only on the server.
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }
        // The arrow trail runs on every tick, ahead of the 20-tick throttle below.
        if (event.getEntity() instanceof net.minecraft.world.entity.projectile.Arrow arrow) {
            TreeSkills.explosiveTrail(level, arrow);
        }
        // The remaining checks run once every 20 ticks per entity. The timing follows each
        // entity's own tick count, so different entities are spread across different ticks.
        if (event.getEntity().tickCount % 20 != 0) {
            return;
        }
        if (event.getEntity() instanceof net.minecraft.world.entity.LivingEntity living) {
            NecroSkills.curseGlow(level, living);
        }
        // Summons vanish once their time runs out.
        long expiresAt = event.getEntity().getPersistentData().getLong(SUMMON_UNTIL_TAG);
        if (expiresAt > 0 && level.getGameTime() > expiresAt) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                    event.getEntity().getX(), event.getEntity().getY() + 0.5,
                    event.getEntity().getZ(), 10, 0.3, 0.3, 0.3, 0.02);
            // Once discarded, an expired minion gets no further minion tick.
            event.getEntity().discard();
            return;
        }
        // Only allied minions get the minion tick.
        if (event.getEntity() instanceof Mob mob && Minions.isAlly(mob)) {
            Minions.tick(level, mob);
        }
    }

    /**
     * Build one skill arrow shot by a player: owned by them and picked up only
     * in creative. Damage set by the caller.
     */
    static net.minecraft.world.entity.projectile.Arrow arrow(
            ServerLevel level, ServerPlayer player, double damage) {
        // The held bow, if any, is passed as the firing weapon.
        var bow = player.getMainHandItem();
        // A main-hand item that is not ranged is passed as no weapon (null).
        var from = ItemKind.of(bow) == ItemKind.RANGED ? bow : null;
        // The arrow is created with the player as owner, so hits made with it are credited to the
        // player.
        var arrow = new net.minecraft.world.entity.projectile.Arrow(level, player,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ARROW), from);
        // The damage value is used as the arrow's base damage.
        arrow.setBaseDamage(damage);
        // Players outside creative mode cannot pick these arrows up, so skill volleys do not
        // refill ammunition.
        arrow.pickup = net.minecraft.world.entity.projectile.AbstractArrow.Pickup.CREATIVE_ONLY;
        return arrow;
    }

    /** Live enemies around a point, for the radius skills. */
    static List<LivingEntity> enemies(ServerLevel level, Vec3 within, double radius) {
        // The box picks entities whose hitboxes touch a cube reaching radius in each direction.
        // The filter then keeps live enemies whose feet are within radius + 1 of the point. At
        // radius 4, an enemy whose feet are 4.8 blocks away along one axis is still included.
        return level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(within, within).inflate(radius),
                e -> Minions.isEnemy(e) && e.position().distanceTo(within) <= radius + 1);
    }
}
