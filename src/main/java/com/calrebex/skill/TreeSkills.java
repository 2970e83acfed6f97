package com.calrebex.skill;

import com.calrebex.loot.LegendaryPower;
import com.calrebex.progress.Progression;
import com.calrebex.progress.Upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Skills of the skill trees, together with the delayed effects they schedule
 * per player and run from the player tick.
 */
final class TreeSkills {
    private TreeSkills() {}

    // -------------------------------------------------------------------
    // Delayed effects
    // -------------------------------------------------------------------

    private record Effect(Kind kind, Vec3 center, float damage, int left, long next, long until) {}

    /**
     * Selects the handler in onPlayerTick. In an Effect, left counts the remaining repetitions
     * (ticks for the hurricane), next is the absolute game tick when it is due, and until is a
     * deadline, 0 where unused.
     */
    private enum Kind {
        EARTHQUAKE,
        METEOR,
        BEAR_TRAP,
        THUNDERSTORM,
        DOOM_SLAM_FALL,
        DOOM_SLAM_WAVE,
        ARROW_HURRICANE,
        ARMY_OF_THE_DEAD
    }

    /**
     * Pending effects per player UUID. An entry exists only while its list is non-empty. forget
     * drops all of a player's effects, and scheduled impacts then never happen.
     */
    private static final Map<UUID, List<Effect>> EFFECTS = new HashMap<>();

    /**
     * A second cast adds a second effect beside the first instead of replacing it.
     */
    private static void add(ServerPlayer player, Effect effect) {
        EFFECTS.computeIfAbsent(player.getUUID(), uuid -> new ArrayList<>()).add(effect);
    }

    /**
     * Example: attack damage 6, scale 2.1, rank 3 at 0.20 per rank gives 6 × 2.1 × 1.6 = 20.16.
     * Rank 0 gives attack damage times scale.
     */
    private static float attackDamage(ServerPlayer player, double scale, Upgrade upgrade, double perRank) {
        return (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * scale
                * (1.0 + perRank * Progression.rank(player, upgrade)));
    }

    // -------------------------------------------------------------------
    // Visual constants
    // -------------------------------------------------------------------

    /** Dark storm clouds of the thunderstorm. */
    private static final DustParticleOptions STORM_CLOUD = new DustParticleOptions(
            new Vector3f(0.18f, 0.18f, 0.24f), 3.0f);

    /** Bone block fragments. */
    private static final BlockParticleOption BONE = new BlockParticleOption(
            ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState());

    /** Dirt thrown up from the ground. */
    private static final BlockParticleOption DIRT = new BlockParticleOption(
            ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState());

    // -------------------------------------------------------------------
    // Skills
    // -------------------------------------------------------------------

    /** Earthquake area, pulse count and pulse interval in ticks. */
    private static final double EARTHQUAKE_RADIUS = 4.0;
    private static final int EARTHQUAKE_PULSES = 6;
    private static final int EARTHQUAKE_PULSE_TIME = 10;

    /**
     * Earthquake — a tremor a few blocks ahead of the player that deals damage
     * in repeated pulses. Damage follows the player's attack damage.
     */
    static boolean earthquake(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);
        // Looking nearly straight up or down leaves a horizontal length under 0.1. That vector is
        // too short to normalize reliably, so the tremor starts at the player's feet instead of 3
        // blocks ahead.
        Vec3 center = flat.lengthSqr() < 0.01
                ? player.position()
                : player.position().add(flat.normalize().scale(3.0));
        float damage = attackDamage(player, 1.0, Upgrade.EARTHQUAKE, 0.20);

        // Aftershock: 12 pulses 10 ticks apart span 110 ticks instead of 50.
        int pulses = LegendaryPower.has(player, LegendaryPower.AFTERSHOCK) ? 12 : EARTHQUAKE_PULSES;
        // The first pulse is due on the cast tick. The centre stays where it was cast even if the
        // player moves.
        add(player, new Effect(Kind.EARTHQUAKE, center, damage, pulses,
                level.getGameTime(), 0));

        // Cast: dirt under the player and a dust line toward the tremor.
        level.sendParticles(DIRT, player.getX(), player.getY() + 0.1, player.getZ(),
                20, 0.5, 0.05, 0.5, 0.2);
        SkillVisuals.burst(level, player.position(), 0.1, 12, 0.25, ParticleTypes.POOF);
        SkillVisuals.line(level, player.position().add(0, 0.1, 0), center.add(0, 0.1, 0),
                0.4, ParticleTypes.DUST_PLUME);
        level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 0.5f, 0.5f);
        return true;
    }

    /** Farthest distance the rush can carry. */
    private static final double RUSH_DISTANCE = 8.0;

    /**
     * Rush — a short dash forward. Everything struck on the way takes damage
     * and is knocked to the side.
     */
    static boolean rush(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0, look.z);
        // Same near-vertical check. Returning false means no dash happens at all.
        if (flat.lengthSqr() < 0.01) {
            return false;
        }
        flat = flat.normalize();

        // The lane of the rush stops at the first obstacle; only that far do
        // we move and strike.
        Vec3 start = player.position().add(0.0, 0.5, 0.0);
        // The lane starts half a block up and stops at block colliders at that height. Fluids do
        // not stop it.
        Vec3 end = level.clip(new ClipContext(start, start.add(flat.scale(RUSH_DISTANCE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();

        float damage = attackDamage(player, 2.1, Upgrade.RUSH, 0.20);

        List<LivingEntity> hit = new ArrayList<>();
        // Example: a clear lane gives 8, so the speed below is 8 / 3.5 ≈ 2.29, capped to 2.2. A
        // lane of 3.5 gives 1.0.
        double distance = end.distanceTo(start);
        // A puff behind the player at the start.
        level.sendParticles(ParticleTypes.POOF, start.x - flat.x * 0.5, start.y, start.z - flat.z * 0.5,
                10, 0.3, 0.2, 0.3, 0.05);
        // Steps are 0.5 apart, so a clear 8-block lane gives 17 points, 0 to 8 inclusive.
        for (double travelled = 0; travelled <= distance; travelled += 0.5) {
            Vec3 point = start.add(flat.scale(travelled));
            // The dash trail: clouds, dust on the ground and every third step a sweep.
            level.sendParticles(ParticleTypes.CLOUD, point.x, point.y, point.z,
                    1, 0.2, 0.1, 0.2, 0.0);
            level.sendParticles(ParticleTypes.DUST_PLUME, point.x, point.y - 0.4, point.z,
                    1, 0.2, 0.0, 0.2, 0.01);
            // A sweep shows when the step index (travelled × 2) is a multiple of 3, that is every
            // 1.5 blocks.
            if (((int) (travelled * 2)) % 3 == 0) {
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, point.x, point.y + 0.5, point.z,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
            for (LivingEntity target : ClassSkills.enemies(level, point, 1.2)) {
                // Search spheres of radius 1.2 at steps 0.5 apart overlap, so this list keeps each
                // target to a single hit.
                if (hit.contains(target)) {
                    continue;
                }
                hit.add(target);
                target.hurt(player.damageSources().playerAttack(player), damage);
                // The direction (flat.z, -flat.x) is perpendicular to the dash, so targets are
                // pushed sideways rather than ahead.
                target.knockback(0.6, flat.z, -flat.x);
                level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() / 2.0,
                        target.getZ(), 10, 0.3, 0.3, 0.3, 0.3);
            }
        }
        // The dash itself: its speed scales with the cleared distance, capped.
        player.setDeltaMovement(flat.x * Math.min(2.2, distance / 3.5),
                0.15, flat.z * Math.min(2.2, distance / 3.5));
        // hurtMarked makes the server send the new velocity to the client; without it the dash
        // would not move the player.
        player.hurtMarked = true;
        level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_STEP,
                SoundSource.PLAYERS, 1.0f, 1.2f);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        // A wind burst, and the crit sound only when something was actually hit.
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS, 0.5f, 1.0f);
        if (!hit.isEmpty()) {
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
        }
        return true;
    }

    /** Impact radius of the meteor and its delay in ticks. */
    private static final double METEOR_RADIUS = 4.0;
    private static final int METEOR_DELAY = 30;

    /**
     * Meteor — a meteor falling onto the spot under the cursor. The impact
     * comes 1.5 seconds after the cast, damages everything in the radius and
     * sets it on fire.
     */
    static boolean meteor(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 center = ClassSkills.arrowRainTarget(level, player);
        float damage = attackDamage(player, 5.4, Upgrade.METEOR, 0.20);
        // Due 30 ticks after the cast, it runs once: left is 1 and nothing reschedules it.
        add(player, new Effect(Kind.METEOR, center, damage, 1, level.getGameTime() + METEOR_DELAY, 0));
        meteorMark(level, center);
        // Meteor Shower: two more meteors around the first, each a little later.
        if (LegendaryPower.has(player, LegendaryPower.METEOR_SHOWER)) {
            for (int i = 0; i < 2; i++) {
                double angle = player.getRandom().nextDouble() * Math.PI * 2;
                // Extra meteors land on the edge of the main circle at random angles, 40 and 50
                // ticks after the cast. The circles overlap, so one enemy can be hit more than
                // once.
                Vec3 spot = center.add(Math.cos(angle) * METEOR_RADIUS, 0, Math.sin(angle) * METEOR_RADIUS);
                add(player, new Effect(Kind.METEOR, spot, damage, 1,
                        level.getGameTime() + METEOR_DELAY + 10 * (i + 1), 0));
                meteorMark(level, spot);
            }
        }

        // Cast: a spiral of flames around the player.
        SkillVisuals.spiral(level, player.position(), 0.7, 2.0, 2.0, 20, ParticleTypes.FLAME);
        level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 0.8f, 0.6f);
        return true;
    }

    private static void meteorMark(ServerLevel level, Vec3 center) {
        // The impact circle burns on the ground from the cast, so the target
        // spot is visible.
        double radius = METEOR_RADIUS;
        circle(level, center, radius, ParticleTypes.FLAME);
        SkillVisuals.ring(level, center, 0.15, radius, 24, SkillVisuals.FIRE_FADE);
        SkillVisuals.ring(level, center, 0.15, radius / 2.0, 12, SkillVisuals.FIRE);
        level.sendParticles(ParticleTypes.SMOKE, center.x, center.y + 0.2, center.z,
                10, radius / 3.0, 0.05, radius / 3.0, 0.01);
        // Sky mark: fire and smoke high above the point of impact.
        level.sendParticles(ParticleTypes.FLAME, center.x, center.y + 10, center.z,
                10, 0.4, 0.4, 0.4, 0.02);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y + 10, center.z,
                6, 0.5, 0.5, 0.5, 0.01);
    }

    /** Base duration of Ice Armour, in ticks. */
    private static final int ICE_ARMOR_DURATION = 160;
    private static final String ICE_ARMOR_UNTIL_TAG = "calrebex_ice_armor_until";

    /**
     * Ice Armour — strong absorption, and for the duration every attacker is
     * slowed and frozen.
     */
    static boolean iceArmor(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // If utility gives 3, the duration is 160 + 60 = 220 ticks.
        int duration = ICE_ARMOR_DURATION
                + 20 * Upgrade.utility(Progression.rank(player, Upgrade.ICE_ARMOR));
        // Absorption amplifier 1: 4 extra hearts for the duration.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, duration, 1));
        // Expiry is stored as an absolute game tick. A player without the tag reads 0, which
        // counts as expired.
        player.getPersistentData().putLong(ICE_ARMOR_UNTIL_TAG, level.getGameTime() + duration);

        // Cast: snowflakes around the whole body.
        level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 1.0, player.getZ(),
                40, 0.5, 0.8, 0.5, 0.02);
        // A frost spiral rising around the body and snowflakes drawn inward.
        SkillVisuals.spiral(level, player.position(), 1.0, 2.2, 2.0, 30, SkillVisuals.FROST_FADE);
        SkillVisuals.implode(level, player.position(), 1.0, 2.0, 12, 0.15, ParticleTypes.SNOWFLAKE);
        level.sendParticles(ICE, player.getX(), player.getY() + 1.0, player.getZ(),
                15, 0.4, 0.6, 0.4, 0.0);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(),
                6, 0.4, 0.6, 0.4, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.GLASS_PLACE,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_HURT_FREEZE,
                SoundSource.PLAYERS, 1.0f, 1.2f);
        // A crystalline tone to ring the armour up.
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0f, 1.4f);
        return true;
    }

    /** Player tick: while the armour is on, frost circles around the body. */
    private static void iceArmorGlow(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // This runs only on even ticks. The glow lasts through the expiry tick itself because the
        // test is `< now`.
        if (now % 2 != 0
                || player.getPersistentData().getLong(ICE_ARMOR_UNTIL_TAG) < now) {
            return;
        }
        // Two circling frost motes at chest height and now and then snowflakes.
        double angle = now * 0.3;
        for (int i = 0; i < 2; i++) {
            // The two motes are half a turn apart, turning 0.3 rad per tick and bobbing 0.5 above
            // and below chest height.
            double a = angle + Math.PI * i;
            level.sendParticles(SkillVisuals.FROST,
                    player.getX() + Math.cos(a) * 0.8, player.getY() + 1.0 + Math.sin(now * 0.15) * 0.5,
                    player.getZ() + Math.sin(a) * 0.8, 1, 0.0, 0.0, 0.0, 0.0);
        }
        if (now % 6 == 0) {
            level.sendParticles(ParticleTypes.SNOWFLAKE, player.getX(), player.getY() + 1.0, player.getZ(),
                    2, 0.4, 0.6, 0.4, 0.01);
        }
    }

    /** A chilling touch on whoever strikes under the armour. */
    static void onDamagePost(LivingDamageEvent.Post event) {
        // Self-damage is skipped. The armour reacts until the stored tick has passed.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == player
                || player.getPersistentData().getLong(ICE_ARMOR_UNTIL_TAG)
                        < player.serverLevel().getGameTime()) {
            return;
        }
        // Slowness 10 for 2 s and freezing.
        attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 9));
        // Frozen ticks start past the threshold, so the attacker counts as frozen at once, with 80
        // ticks of margin above it.
        attacker.setTicksFrozen(attacker.getTicksRequiredToFreeze() + 80);
        player.serverLevel().sendParticles(ParticleTypes.SNOWFLAKE,
                attacker.getX(), attacker.getY() + 1.0, attacker.getZ(),
                10, 0.3, 0.5, 0.3, 0.02);
        // Ice shards on the attacker.
        player.serverLevel().sendParticles(ICE,
                attacker.getX(), attacker.getY() + attacker.getBbHeight() / 2.0, attacker.getZ(),
                8, 0.3, 0.4, 0.3, 0.0);
        player.serverLevel().playSound(null, attacker.blockPosition(), SoundEvents.GLASS_BREAK,
                SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    private static final String EXPLOSIVE_TAG = "calrebex_explosive_arrow";
    /** Explosion radius and base damage of the explosive arrow. */
    private static final double EXPLOSIVE_RADIUS = 3.0;
    private static final double EXPLOSIVE_DAMAGE = 8.4;

    /**
     * Explosive arrow — one shot that explodes on impact and damages
     * everything around it.
     */
    static boolean explosiveArrow(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Arrow arrow = ClassSkills.arrow(level, player, 2.0);
        arrow.getPersistentData().putBoolean(EXPLOSIVE_TAG, true);
        // One fast, accurate shot.
        arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, 3.0f, 0.5f);
        level.addFreshEntity(arrow);
        // A small bloom of flames and smoke in front of the player at the shot.
        Vec3 bow = player.getEyePosition().add(player.getLookAngle().scale(1.0))
                .subtract(0, 0.2, 0);
        level.sendParticles(ParticleTypes.FLAME, bow.x, bow.y, bow.z,
                6, 0.1, 0.1, 0.1, 0.03);
        level.sendParticles(ParticleTypes.SMOKE, bow.x, bow.y, bow.z,
                4, 0.1, 0.1, 0.1, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.CROSSBOW_SHOOT,
                SoundSource.PLAYERS, 1.0f, 0.7f);
        level.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 0.5f, 1.4f);
        return true;
    }

    /**
     * Trails of skill arrows in flight: flames and smoke behind an explosive
     * arrow, a golden streak behind a hurricane arrow.
     */
    static void explosiveTrail(ServerLevel level, Arrow arrow) {
        if (arrow.getPersistentData().getBoolean(EXPLOSIVE_TAG)) {
            level.sendParticles(ParticleTypes.FLAME, arrow.getX(), arrow.getY(), arrow.getZ(),
                    1, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(ParticleTypes.SMOKE, arrow.getX(), arrow.getY(), arrow.getZ(),
                    1, 0.05, 0.05, 0.05, 0.0);
        }
        // Hurricane arrow: a golden streak behind it while it still moves.
        if (arrow.getPersistentData().getBoolean(HURRICANE_TAG)
                && arrow.getDeltaMovement().lengthSqr() > 0.05) {
            // The streak runs from half a tick behind up to the arrow.
            Vec3 back = arrow.position().subtract(arrow.getDeltaMovement().scale(0.5));
            SkillVisuals.line(level, back, arrow.position(), 0.4, SkillVisuals.GOLD);
            level.sendParticles(ParticleTypes.END_ROD, arrow.getX(), arrow.getY(), arrow.getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Impact of skill arrows: multishot and hurricane arrows skip the hit
     * invulnerability of non-player targets, explosive arrows detonate.
     */
    static void onProjectileImpact(ProjectileImpactEvent event) {
        // Multishot arrows clear the hit invulnerability so every arrow lands.
        if (event.getProjectile() instanceof Arrow multishot
                && multishot.getPersistentData().getBoolean("calrebex_multishot_arrow")
                && event.getRayTraceResult() instanceof EntityHitResult entityHit
                && !(entityHit.getEntity() instanceof Player)) {
            // invulnerableTime is the brief immunity after a hit. Clearing it keeps the next
            // arrow's damage from being swallowed. Players are left out and keep their usual
            // immunity.
            entityHit.getEntity().invulnerableTime = 0;
        }
        // Hurricane arrow: a golden burst at the impact point, then the tag is dropped.
        if (event.getProjectile() instanceof Arrow hurricane
                && hurricane.getPersistentData().getBoolean(HURRICANE_TAG)
                && hurricane.level() instanceof ServerLevel level) {
            Vec3 hit = event.getRayTraceResult().getLocation();
            // Clear the hit invulnerability so the next arrow of the volley lands too.
            if (event.getRayTraceResult() instanceof EntityHitResult entityHit
                    && !(entityHit.getEntity() instanceof Player)) {
                entityHit.getEntity().invulnerableTime = 0;
            }
            level.sendParticles(ParticleTypes.CRIT, hit.x, hit.y, hit.z,
                    10, 0.2, 0.2, 0.2, 0.3);
            level.sendParticles(SkillVisuals.GOLD, hit.x, hit.y, hit.z,
                    8, 0.25, 0.25, 0.25, 0.0);
            // Dropping the tag limits the burst and the immunity clear to the first impact. It
            // also stops the streak in explosiveTrail.
            hurricane.getPersistentData().remove(HURRICANE_TAG);
        }
        // The branches above do not return, so an arrow with several tags passes through each one
        // that applies. An explosive arrow whose owner is not a ServerPlayer lands as an ordinary
        // arrow.
        if (!(event.getProjectile() instanceof Arrow arrow)
                || !arrow.getPersistentData().getBoolean(EXPLOSIVE_TAG)
                || !(arrow.level() instanceof ServerLevel level)
                || !(arrow.getOwner() instanceof ServerPlayer shooter)) {
            return;
        }
        Vec3 center = event.getRayTraceResult().getLocation();
        // Example: bowScale 1.0 and rank 2 give 8.4 × 1.3 = 10.92.
        float damage = (float) (EXPLOSIVE_DAMAGE
                * ClassSkills.bowScale(shooter)
                * (1.0 + 0.15 * Progression.rank(shooter, Upgrade.EXPLOSIVE_ARROW)));
        explode(level, shooter, center, EXPLOSIVE_RADIUS, damage);
        // Cluster bomb: three smaller explosions around the impact.
        if (LegendaryPower.has(shooter, LegendaryPower.CLUSTER_BOMB)) {
            for (int i = 0; i < 3; i++) {
                // The three blasts sit at 0°, 120° and 240°, centred on the edge of the main
                // blast, each with radius 2.1 and half damage. An enemy near the edge can be
                // caught by both.
                double angle = Math.PI * 2 * i / 3;
                explode(level, shooter,
                        center.add(Math.cos(angle) * EXPLOSIVE_RADIUS, 0, Math.sin(angle) * EXPLOSIVE_RADIUS),
                        EXPLOSIVE_RADIUS * 0.7, damage * 0.5f);
            }
        }
        arrow.discard();
        // Cancelling the impact after discarding stops the arrow's normal hit. The explosion then
        // replaces the arrow's own damage, and the arrow does not stick.
        event.setCanceled(true);
    }

    private static void explode(ServerLevel level, ServerPlayer player,
                                Vec3 center, double radius, float damage) {
        for (LivingEntity target : ClassSkills.enemies(level, center, radius)) {
            // Each blast clears immunity first, so the main and cluster blasts all damage the same
            // target within one tick.
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().playerAttack(player), damage);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z,
                3, radius / 5.0, 0.4, radius / 5.0, 0.0);
        // Burst of flames and a cloud of smoke.
        SkillVisuals.burst(level, center, 0.2, 20, 0.3, ParticleTypes.FLAME);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y + 0.5, center.z,
                10, radius / 4.0, 0.4, radius / 4.0, 0.02);
        level.sendParticles(ParticleTypes.LAVA, center.x, center.y + 0.3, center.z,
                6, 0.4, 0.2, 0.4, 0.0);
        // Burning ring of the detonation - the damage area itself.
        SkillVisuals.ring(level, center, 0.1, radius, 16, SkillVisuals.FIRE_FADE);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.8f, 1.2f);
        // A second, deeper explosion sound.
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.5f, 0.6f);
    }

    /** Base damage and trigger radius of the bear trap. */
    private static final double BEAR_TRAP_DAMAGE = 8.0;
    private static final double BEAR_TRAP_RADIUS = 1.5;
    /** The trap stands for 15 s before it expires. */
    private static final int BEAR_TRAP_LIFETIME = 300;
    /** How long the caught one is held, in ticks. */
    private static final int BEAR_TRAP_HOLD = 60;
    private static final int BEAR_TRAP_CHECK = 5;

    /**
     * Bear trap — placed at the cursor; the first enemy to step on it takes
     * big damage and is held in place for a few seconds. It waits until it
     * catches something or expires.
     */
    static boolean bearTrap(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 center = ClassSkills.arrowRainTarget(level, player);
        // Example: bowScale 1.0 and rank 4 give 8 × 1.6 = 12.8.
        float damage = (float) (BEAR_TRAP_DAMAGE * ClassSkills.bowScale(player)
                * (1.0 + 0.15 * Progression.rank(player, Upgrade.BEAR_TRAP)));
        long now = level.getGameTime();
        // left is not used by the trap. until marks expiry 300 ticks after the cast, and the first
        // check is due at once.
        add(player, new Effect(Kind.BEAR_TRAP, center, damage, 1, now, now + BEAR_TRAP_LIFETIME));
        // A mark on the ground and the jaws of the trap - in the colors of iron, not embers.
        level.sendParticles(ParticleTypes.CRIT, center.x, center.y + 0.2, center.z,
                10, 0.3, 0.05, 0.3, 0.0);
        trapJaws(level, center);
        level.sendParticles(DIRT, center.x, center.y + 0.1, center.z,
                10, 0.3, 0.05, 0.3, 0.1);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.CHAIN_PLACE,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.IRON_TRAPDOOR_CLOSE,
                SoundSource.PLAYERS, 0.7f, 1.4f);
        return true;
    }

    /** Iron jaws of the trap - an outer and an inner ring. */
    private static void trapJaws(ServerLevel level, Vec3 center) {
        SkillVisuals.ring(level, center, 0.1, 0.7, 12, SkillVisuals.IRON);
        SkillVisuals.ring(level, center, 0.15, 0.4, 8, SkillVisuals.IRON);
    }

    /** Radius of the blood nova. */
    private static final double BLOOD_NOVA_RADIUS = 5.0;

    /** Blood-red dust. */
    private static final DustParticleOptions BLOOD =
            new DustParticleOptions(new Vector3f(0.7f, 0.05f, 0.05f), 1.5f);

    /**
     * Blood nova - damages everyone nearby and heals the player by a share of
     * the maximum health for each enemy hit.
     */
    static boolean bloodNova(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        float damage = attackDamage(player, 1.4, Upgrade.BLOOD_NOVA, 0.20);
        List<LivingEntity> targets = ClassSkills.enemies(level, player.position(), BLOOD_NOVA_RADIUS);
        for (LivingEntity target : targets) {
            target.hurt(player.damageSources().playerAttack(player), damage);
        }
        // 3% of the maximum health for each hit, maximum 30%.
        player.heal(player.getMaxHealth() * Math.min(0.30f, targets.size() * 0.03f));

        // A blood ring bursting outward around the player, a shockwave, and a
        // blood thread from everyone hit back to the player.
        for (int i = 0; i < 40; i++) {
            double angle = Math.PI * 2 * i / 40;
            level.sendParticles(BLOOD, player.getX() + Math.cos(angle) * 2.0, player.getY() + 1.0,
                    player.getZ() + Math.sin(angle) * 2.0, 1, Math.cos(angle) * 0.5, 0.0,
                    Math.sin(angle) * 0.5, 0.0);
        }
        Vec3 center = player.position();
        SkillVisuals.shockwave(level, center, 0.6, BLOOD_NOVA_RADIUS, 2, SkillVisuals.BLOOD_FADE);
        level.sendParticles(SkillVisuals.BLOOD_FADE, player.getX(), player.getY() + 1.0, player.getZ(),
                15, 0.3, 0.5, 0.3, 0.0);
        for (LivingEntity target : targets) {
            level.sendParticles(BLOOD, target.getX(), target.getY() + target.getBbHeight() / 2.0,
                    target.getZ(), 6, 0.25, 0.3, 0.25, 0.0);
            // A blood thread from the target to the player's chest.
            SkillVisuals.line(level, target.position().add(0, target.getBbHeight() / 2.0, 0),
                    center.add(0, 1.0, 0), 0.6, BLOOD);
        }
        // Hearts over the head when anything was hit.
        if (!targets.isEmpty()) {
            level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 2.0, player.getZ(),
                    2, 0.3, 0.1, 0.3, 0.0);
        }
        // Heartbeat and squelch.
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
                SoundSource.PLAYERS, 1.5f, 0.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.SLIME_SQUISH,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH,
                SoundSource.PLAYERS, 0.8f, 0.6f);
        return true;
    }

    /** Radius of the bone prison. */
    private static final double BONE_PRISON_RADIUS = 4.0;
    /** Base duration of the bone prison, in ticks. */
    private static final int BONE_PRISON_DURATION = 60;

    /**
     * Bone prison - holds every enemy in the area at the cursor in place for a
     * few seconds.
     */
    static boolean bonePrison(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 center = ClassSkills.arrowRainTarget(level, player);
        // Mastery lengthens the hold.
        int duration = BONE_PRISON_DURATION + 6 * Upgrade.utility(Progression.rank(player, Upgrade.BONE_PRISON));
        for (LivingEntity target : ClassSkills.enemies(level, center, BONE_PRISON_RADIUS)) {
            hold(target, duration);
            // Death's Cage: the caught are also cursed.
            if (LegendaryPower.has(player, LegendaryPower.DEATHS_CAGE)) {
                NecroSkills.applyCurse(level, target, player, NecroSkills.curseBonus(player));
            }
            // A cage of bone rising from the ground around each.
            for (int i = 0; i < 8; i++) {
                double angle = Math.PI * 2 * i / 8;
                level.sendParticles(BONE, target.getX() + Math.cos(angle) * 0.8,
                        target.getY() + 0.5, target.getZ() + Math.sin(angle) * 0.8, 6, 0.05, 0.5, 0.05, 0.0);
            }
            SkillVisuals.ring(level, target.position(), target.getBbHeight() + 0.2, 0.5, 8, SkillVisuals.BONE_DUST);
            level.sendParticles(ParticleTypes.WHITE_ASH, target.getX(), target.getY() + 0.1, target.getZ(),
                    6, 0.5, 0.05, 0.5, 0.02);
        }
        // The prison area - a bone circle and a ring of bone dust.
        circle(level, center, BONE_PRISON_RADIUS, BONE);
        SkillVisuals.ring(level, center, 0.1, BONE_PRISON_RADIUS, 24, SkillVisuals.BONE_DUST);
        // Souls drawn in toward the center.
        SkillVisuals.implode(level, center, 0.3, BONE_PRISON_RADIUS, 16, 0.25, ParticleTypes.SOUL);
        level.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y + 0.5, center.z,
                8, BONE_PRISON_RADIUS / 4.0, 0.3, BONE_PRISON_RADIUS / 4.0, 0.02);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.BONE_BLOCK_PLACE,
                SoundSource.PLAYERS, 1.5f, 0.5f);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.SKELETON_AMBIENT,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.CHAIN_PLACE,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        return true;
    }

    /** Area the storm covers. */
    private static final double STORM_RADIUS = 6.0;
    /** Impact area of a single bolt. */
    private static final double STORM_BOLT_RADIUS = 2.0;
    /** Storm cloud height over the field. */
    private static final double STORM_HEIGHT = 10.0;

    private static final int STORM_BOLTS = 8;
    private static final int STORM_BOLT_TIME = 6;

    /**
     * Thunderstorm - a storm over the cursor that strikes the field with a
     * series of bolts, aimed at enemies when there are any.
     */
    static boolean thunderstorm(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 center = ClassSkills.arrowRainTarget(level, player);
        int rank = Progression.rank(player, Upgrade.THUNDERSTORM);
        float damage = attackDamage(player, 1.6, Upgrade.THUNDERSTORM, 0.20);
        // Mastery adds more bolts.
        int bolts = STORM_BOLTS + Upgrade.utility(rank) / 2;
        // The first bolt falls 15 ticks after the cast, then one every 6 ticks, so 8 bolts land
        // over ticks 15 to 57.
        add(player, new Effect(Kind.THUNDERSTORM, center, damage, bolts, level.getGameTime() + 15, 0));
        stormClouds(level, center, 60);
        // A circle of sparks around the edge of the storm.
        circle(level, center, STORM_RADIUS, ParticleTypes.ELECTRIC_SPARK);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 0.6f, 1.4f);
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK,
                SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }

    /** Storm clouds high over the field. */
    private static void stormClouds(ServerLevel level, Vec3 center, int count) {
        level.sendParticles(STORM_CLOUD, center.x, center.y + STORM_HEIGHT, center.z,
                count, STORM_RADIUS / 2.0, 0.4, STORM_RADIUS / 2.0, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y + STORM_HEIGHT, center.z,
                count / 3, STORM_RADIUS / 2.0, 0.3, STORM_RADIUS / 2.0, 0.01);
    }

    /** Strikes one bolt - on a random enemy if one can be found, else a random spot. */
    private static void lightningStrike(ServerLevel level, ServerPlayer player, Effect effect) {
        List<LivingEntity> under = ClassSkills.enemies(level, effect.center, STORM_RADIUS);
        Vec3 spot;
        if (!under.isEmpty()) {
            // The bolt lands on one enemy but damages everything within 2 of that spot, so grouped
            // enemies are hit together.
            spot = under.get(player.getRandom().nextInt(under.size())).position();
        } else {
            double angle = player.getRandom().nextDouble() * Math.PI * 2;
            double distance = player.getRandom().nextDouble() * STORM_RADIUS;
            // The distance is uniform along the radius, so random spots fall near the centre more
            // often than an even spread over the area would give.
            spot = effect.center.add(Math.cos(angle) * distance, 0, Math.sin(angle) * distance);
        }
        bolt(level, spot);
        for (LivingEntity target : ClassSkills.enemies(level, spot, STORM_BOLT_RADIUS)) {
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().playerAttack(player), effect.damage);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 4));
        }
        stormClouds(level, effect.center, 12);
    }

    /** A thunderbolt: the bolt entity, particles and sound. */
    private static void bolt(ServerLevel level, Vec3 spot) {
        RandomSource random = level.getRandom();
        StormBolt bolt = SkillEntities.STORM_BOLT.get().create(level);
        // create may return null. The particles, sound and the damage in lightningStrike still
        // happen without the entity.
        if (bolt != null) {
            bolt.moveTo(spot.x, spot.y, spot.z);
            level.addFreshEntity(bolt);
        }
        // Flash, sparks and soul flames at the impact.
        level.sendParticles(ParticleTypes.FLASH, spot.x, spot.y + 0.5, spot.z,
                1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, spot.x, spot.y + 0.2, spot.z,
                25, 0.6, 0.2, 0.6, 0.3);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, spot.x, spot.y + 0.2, spot.z,
                14, 0.5, 0.15, 0.5, 0.04);
        level.sendParticles(ParticleTypes.CLOUD, spot.x, spot.y + 0.1, spot.z,
                6, 0.4, 0.05, 0.4, 0.02);
        // Impact crack and thunder.
        level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, 1.2f, 0.9f + random.nextFloat() * 0.3f);
        level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 0.4f, 1.6f);
    }

    /** Upward speed of the jump. */
    private static final double DOOM_SLAM_JUMP = 0.9;
    /** Waves of the slam and their width. */
    private static final int DOOM_SLAM_WAVES = 3;
    private static final double DOOM_SLAM_WAVE_WIDTH = 3.0;
    private static final int DOOM_SLAM_WAVE_TIME = 4;
    /** Longest wait for the landing, in ticks. */
    private static final int DOOM_SLAM_MAX_AIR = 40;

    /**
     * Doom slam - you jump up, then smash the ground so that waves are sent
     * out from the point of impact. Mastery widens the waves.
     */
    static boolean doomSlam(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        float damage = attackDamage(player, 4.8, Upgrade.DOOM_SLAM, 0.20);
        // The jump: straight up, keeping a little of the horizontal speed.
        player.setDeltaMovement(player.getDeltaMovement().x * 0.3, DOOM_SLAM_JUMP,
                player.getDeltaMovement().z * 0.3);
        player.hurtMarked = true;
        long now = level.getGameTime();
        // The fall is watched until the landing, or until the air time runs out.
        add(player, new Effect(Kind.DOOM_SLAM_FALL, player.position(), damage, 1, now + 5, now + DOOM_SLAM_MAX_AIR));

        // Take-off: a cloud ring on the ground and a spiral around the player.
        SkillVisuals.ring(level, player.position(), 0.1, 1.5, 20, ParticleTypes.CLOUD);
        SkillVisuals.spiral(level, player.position(), 1.0, 2.5, 2.0, 30, SkillVisuals.RAGE);
        level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR,
                SoundSource.PLAYERS, 1.2f, 0.7f);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        return true;
    }

    /** Landing of the slam, before the waves start. */
    private static void doomSlamLanding(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.position();
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y + 0.3, center.z,
                1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(DIRT, center.x, center.y + 0.2, center.z, 60, 1.5, 0.3, 1.5, 0.4);
        SkillVisuals.burst(level, center, 0.3, 30, 0.5, ParticleTypes.CRIT);
        level.playSound(null, player.blockPosition(), SoundEvents.MACE_SMASH_GROUND_HEAVY,
                SoundSource.PLAYERS, 1.5f, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    /** Sends one wave from the point of impact - each next wave is a ring further out. */
    private static void doomSlamWave(ServerLevel level, ServerPlayer player, Effect effect) {
        // left runs 3, 2, 1, so wave is 0, 1, 2. This relies on the wave effect starting with left
        // equal to DOOM_SLAM_WAVES.
        int wave = DOOM_SLAM_WAVES - effect.left;
        // Mastery widens every wave.
        double width = DOOM_SLAM_WAVE_WIDTH
                + 0.1 * Upgrade.utility(Progression.rank(player, Upgrade.DOOM_SLAM));
        double inner = wave * width;
        double outer = inner + width;
        Vec3 center = effect.center;
        for (LivingEntity target : ClassSkills.enemies(level, center, outer)) {
            double distance = target.position().distanceTo(center);
            // The bands are half-open. With width 3.0, wave 0 covers [0, 3), wave 1 [3, 6) and
            // wave 2 [6, 9), so a target on a border is struck by one wave only. Distance is
            // measured to the target's feet.
            if (distance < inner || distance >= outer) {
                continue;
            }
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().playerAttack(player), effect.damage);
            // The wave throws the target up.
            target.setDeltaMovement(target.getDeltaMovement().add(0.0, 0.7, 0.0));
            target.hurtMarked = true;
            level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + 0.5, target.getZ(),
                    8, 0.3, 0.3, 0.3, 0.2);
        }
        // Rings of dirt, earth dust and clouds at the wave front.
        SkillVisuals.ring(level, center, 0.2, outer, (int) (outer * 8), DIRT);
        SkillVisuals.ring(level, center, 0.4, outer, (int) (outer * 5), SkillVisuals.EARTH_FADE);
        SkillVisuals.ring(level, center, 0.1, outer - 0.5, (int) (outer * 4), ParticleTypes.CLOUD);
        // Each wave sounds a little higher.
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.6f, 0.6f + wave * 0.15f);
    }

    /** Range in which the hurricane looks for targets. */
    private static final double HURRICANE_RANGE = 16.0;
    private static final int HURRICANE_VOLLEYS = 10;
    private static final int HURRICANE_TIME = 5;
    /** Base damage of every hurricane arrow. */
    private static final double HURRICANE_ARROW_DAMAGE = 2.0;
    private static final String HURRICANE_TAG = "calrebex_hurricane_arrow";

    private static final double ARMY_RADIUS = 7.0;
    private static final double ARMY_HIT_RADIUS = 1.8;
    private static final int ARMY_ARMS = 10;
    private static final int ARMY_TIME = 4;

    /**
     * Arrow hurricane - a tornado around the player that fires volleys of
     * arrows at enemies in range.
     */
    static boolean arrowHurricane(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Mastery strengthens the arrows.
        int rank = Progression.rank(player, Upgrade.ARROW_HURRICANE);
        // This ignores attack damage and bow scale. Rank 2 gives 2.0 × 1.3 = 2.6 per arrow.
        float damage = (float) (HURRICANE_ARROW_DAMAGE * (1.0 + 0.15 * rank));
        // Mastery also adds volleys.
        int volleys = HURRICANE_VOLLEYS + Upgrade.utility(rank) / 2;
        // left is counted in ticks, not volleys, and every tick reschedules one tick later. The
        // stored centre is not used again: the tornado and volleys follow the player's current
        // position.
        add(player, new Effect(Kind.ARROW_HURRICANE, player.position(), damage,
                volleys * HURRICANE_TIME, level.getGameTime(), 0));
        // Start of the tornado: a burst of wind around the body.
        Vec3 center = player.position();
        SkillVisuals.burst(level, center, 0.3, 32, 0.6, ParticleTypes.CLOUD);
        SkillVisuals.shockwave(level, center, 0.1, 4.0, 3, SkillVisuals.GOLD);
        SkillVisuals.spiral(level, center, 1.8, 4.0, 4.0, 60, ParticleTypes.SWEEP_ATTACK);
        level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, center.x, center.y + 1.0, center.z,
                1, 0.0, 0.0, 0.0, 0.0);
        // Wind burst, breeze charge and crossbow loading.
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS, 1.2f, 0.7f);
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_CHARGE,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, player.blockPosition(), SoundEvents.CROSSBOW_LOADING_END.value(),
                SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }

    /**
     * Tick of the hurricane: the tornado every tick, a volley every few ticks
     * and a final gust at the end.
     */
    private static void hurricaneTick(ServerLevel level, ServerPlayer player, Effect effect) {
        tornado(level, player);
        // left counts ticks. With 10 volleys it starts at 50, and volleys fire at 50, 45, ... 5,
        // ten in all. The closing gust runs at left 1, the last tick.
        if (effect.left % HURRICANE_TIME == 0) {
            hurricaneVolley(level, player, effect);
        }
        // A burst of air at the end.
        if (effect.left == 1) {
            Vec3 center = player.position();
            SkillVisuals.burst(level, center, 0.5, 40, 0.8, ParticleTypes.CLOUD);
            SkillVisuals.shockwave(level, center, 0.1, 5.0, 2, ParticleTypes.SWEEP_ATTACK);
            level.sendParticles(ParticleTypes.GUST_EMITTER_LARGE, center.x, center.y + 1.0, center.z,
                    1, 0.0, 0.0, 0.0, 0.0);
            level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                    SoundSource.PLAYERS, 1.0f, 1.2f);
        }
    }

    /**
     * The tornado around the player: a rising coil of clouds, circling sweeps,
     * debris from the ground and a wind hum.
     */
    private static void tornado(ServerLevel level, ServerPlayer player) {
        long time = level.getGameTime();
        double turn = time * 0.55;
        // Two helical arms rising from the ground, narrow at the bottom, wide at the top.
        for (int layer = 0; layer < 8; layer++) {
            // Eight layers rise from 0 to 3.15 high, with the radius growing from 0.7 to 2.24. The
            // two arms are half a turn apart and turn 0.55 rad per tick.
            double height = layer * 0.45;
            double radius = 0.7 + layer * 0.22;
            for (int arm = 0; arm < 2; arm++) {
                double angle = turn + layer * 0.7 + arm * Math.PI;
                double x = player.getX() + Math.cos(angle) * radius;
                double z = player.getZ() + Math.sin(angle) * radius;
                // Tangential velocity makes the clouds swirl.
                double vx = -Math.sin(angle) * 0.15;
                double vz = Math.cos(angle) * 0.15;
                // With a count of 0 the client takes the three offsets as the particle's motion,
                // scaled by the speed 1.0, instead of as a spread. A count above 0 would scatter
                // the clouds instead of swirling them.
                level.sendParticles(ParticleTypes.CLOUD, x, player.getY() + height, z,
                        0, vx, 0.02, vz, 1.0);
                if (layer % 2 == 0) {
                    level.sendParticles(SkillVisuals.GOLD, x, player.getY() + height + 0.2, z,
                            1, 0.05, 0.05, 0.05, 0.0);
                }
            }
        }
        // Outer vortex: two sweeps circling at different heights.
        if (time % 3 == 0) {
            for (int i = 0; i < 2; i++) {
                double angle = turn * 1.3 + i * Math.PI;
                // The circle radius is tied to HURRICANE_RANGE: 16 × 0.1 = 1.6 blocks. Changing
                // the range moves these sweeps.
                level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                        player.getX() + Math.cos(angle) * HURRICANE_RANGE * 0.1,
                        player.getY() + 0.6 + i * 1.2,
                        player.getZ() + Math.sin(angle) * HURRICANE_RANGE * 0.1,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // Debris of the block under the player.
        if (time % 2 == 0) {
            BlockState ground = level.getBlockState(player.blockPosition().below());
            // Air has no block to break into particles, so nothing is sent over open air.
            if (!ground.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        player.getX(), player.getY() + 0.1, player.getZ(),
                        4, 1.2, 0.05, 1.2, 0.15);
            }
        }
        // Wind hum every half second.
        if (time % 10 == 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_IDLE_AIR,
                    SoundSource.PLAYERS, 0.6f, 1.4f);
        }
    }

    /** A volley of two arrows at random enemies in range. */
    private static void hurricaneVolley(ServerLevel level, ServerPlayer player, Effect effect) {
        List<LivingEntity> targets = new ArrayList<>(ClassSkills.enemies(level, player.position(), HURRICANE_RANGE));
        // With no enemy in range the volley is skipped, but the countdown still runs, so empty
        // volleys are lost rather than delayed.
        if (targets.isEmpty()) {
            return;
        }
        RandomSource random = player.getRandom();
        Vec3 from = player.getEyePosition().subtract(0, 0.2, 0);
        for (int i = 0; i < 2; i++) {
            // Targets are drawn with replacement, so both arrows of a volley may go at the same
            // enemy.
            LivingEntity target = targets.get(random.nextInt(targets.size()));
            Arrow arrow = ClassSkills.arrow(level, player, effect.damage);
            arrow.setPos(from.x, from.y, from.z);
            // The tag drives the golden trail and the impact handling, and it is removed on the
            // first impact.
            arrow.getPersistentData().putBoolean(HURRICANE_TAG, true);
            // Aim a little higher the farther the target is, against the drop.
            Vec3 aim = target.position().add(0, target.getBbHeight() * 0.6, 0)
                    .subtract(from);
            // Example: a target 10 blocks away horizontally is aimed 0.5 higher.
            arrow.shoot(aim.x, aim.y + aim.horizontalDistance() * 0.05, aim.z, 2.6f, 1.5f);
            level.addFreshEntity(arrow);
            // Muzzle crit and flash.
            Vec3 muzzle = from.add(aim.normalize().scale(0.8));
            level.sendParticles(ParticleTypes.CRIT, muzzle.x, muzzle.y, muzzle.z,
                    6, 0.1, 0.1, 0.1, 0.2);
            level.sendParticles(ParticleTypes.FLASH, muzzle.x, muzzle.y, muzzle.z,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        // One shot sound per volley, with a varied pitch.
        level.playSound(null, player.blockPosition(), SoundEvents.ARROW_SHOOT,
                SoundSource.PLAYERS, 0.8f, 1.2f + random.nextFloat() * 0.4f);
        level.playSound(null, player.blockPosition(), SoundEvents.CROSSBOW_SHOOT,
                SoundSource.PLAYERS, 0.4f, 1.6f + random.nextFloat() * 0.3f);
    }

    /**
     * Army of the dead - bone arms burst one after another from the ground in
     * the area at the cursor, damaging and holding the enemies they hit.
     */
    static boolean armyOfTheDead(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 center = ClassSkills.arrowRainTarget(level, player);
        int rank = Progression.rank(player, Upgrade.ARMY_OF_THE_DEAD);
        float damage = attackDamage(player, 1.2, Upgrade.ARMY_OF_THE_DEAD, 0.20);
        // Mastery adds more arms.
        int arms = ARMY_ARMS + Upgrade.utility(rank) / 2;
        // The first arm comes 10 ticks after the cast, then one every 4 ticks, so 10 arms rise
        // over ticks 10 to 46.
        add(player, new Effect(Kind.ARMY_OF_THE_DEAD, center, damage,
                arms, level.getGameTime() + 10, 0));
        SkillVisuals.ring(level, center, 0.1, ARMY_RADIUS, 48, SkillVisuals.SHADOW);
        SkillVisuals.ring(level, center, 0.1, ARMY_RADIUS - 0.5, 32, ParticleTypes.SOUL);
        level.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y + 0.3, center.z,
                30, ARMY_RADIUS / 2.0, 0.2, ARMY_RADIUS / 2.0, 0.02);
        level.sendParticles(ParticleTypes.SQUID_INK, center.x, center.y + 0.1, center.z,
                25, ARMY_RADIUS / 2.0, 0.05, ARMY_RADIUS / 2.0, 0.01);
        // Wither moan and the summoning sound.
        level.playSound(null, center.x, center.y, center.z, SoundEvents.WITHER_AMBIENT,
                SoundSource.PLAYERS, 0.6f, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        return true;
    }

    /** One bone arm: at a random enemy in the area, or at a random spot if there is none. */
    private static void boneArm(ServerLevel level, ServerPlayer player, Effect effect) {
        RandomSource random = player.getRandom();
        List<LivingEntity> inside = ClassSkills.enemies(level, effect.center, ARMY_RADIUS);
        Vec3 spot;
        if (!inside.isEmpty()) {
            spot = inside.get(random.nextInt(inside.size())).position();
        } else {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = random.nextDouble() * ARMY_RADIUS;
            spot = effect.center.add(Math.cos(angle) * distance, 0, Math.sin(angle) * distance);
        }
        // The arm damages and holds everything close to it.
        for (LivingEntity target : ClassSkills.enemies(level, spot, ARMY_HIT_RADIUS)) {
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().playerAttack(player), effect.damage);
            hold(target, 15);
        }
        // A column of bone rising from the ground.
        for (double y = 0; y < 2.2; y += 0.25) {
            level.sendParticles(BONE, spot.x, spot.y + y, spot.z, 2, 0.12, 0.05, 0.12, 0.0);
        }
        // A ring of fingertips on top - it is a hand, not a simple pillar.
        for (int i = 0; i < 5; i++) {
            double angle = Math.PI * 2 * i / 5;
            level.sendParticles(SkillVisuals.BONE_DUST, spot.x + Math.cos(angle) * 0.4,
                    spot.y + 2.3, spot.z + Math.sin(angle) * 0.4, 2, 0.03, 0.15, 0.03, 0.0);
        }
        // A shadow ring on the ground, souls and dirt.
        SkillVisuals.ring(level, spot, 0.1, 1.0, 12, SkillVisuals.SHADOW);
        level.sendParticles(ParticleTypes.SOUL, spot.x, spot.y + 0.5, spot.z,
                4, 0.3, 0.3, 0.3, 0.03);
        level.sendParticles(DIRT, spot.x, spot.y + 0.1, spot.z,
                12, 0.4, 0.1, 0.4, 0.15);
        // Breaking bone and a skeleton's groan.
        level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.BONE_BLOCK_BREAK,
                SoundSource.PLAYERS, 1.0f, 0.6f + random.nextFloat() * 0.3f);
        level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.SKELETON_HURT,
                SoundSource.PLAYERS, 0.5f, 0.5f);
    }

    /** Holds a target in place: heavy slowness and weakness for the duration. */
    private static void hold(LivingEntity target, int duration) {
        // Amplifiers 9 and 2 are Slowness X and Weakness III.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 9));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, 2));
    }

    // -------------------------------------------------------------------
    // Driver
    // -------------------------------------------------------------------

    static void forget(Player player) {
        // All pending effects of the player are dropped. The ice armour tick kept in persistent
        // data is left as it is.
        EFFECTS.remove(player.getUUID());
    }

    static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // This runs before the lookup so the armour glow shows even without pending effects.
        iceArmorGlow(player);
        List<Effect> effects = EFFECTS.get(player.getUUID());
        if (effects == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        // Rescheduled effects gather here and join the list only after the loop. Adding to
        // `effects` while the iterator walks it would throw a ConcurrentModificationException. It
        // would also let a follow-up that is due at once run twice in the same tick.
        List<Effect> next = new ArrayList<>();
        Iterator<Effect> it = effects.iterator();
        while (it.hasNext()) {
            Effect effect = it.next();
            if (now < effect.next) {
                continue;
            }
            // A due effect is taken out first. Records are immutable, so a repeat goes back in as
            // a new record with left one lower and a new due tick. A case that adds nothing to
            // `next` ends the effect, as the last pulse does when left is 1.
            it.remove();
            switch (effect.kind) {
                case EARTHQUAKE -> {
                    earthquakePulse(level, player, effect);
                    if (effect.left > 1) {
                        next.add(new Effect(effect.kind, effect.center, effect.damage,
                                effect.left - 1, now + EARTHQUAKE_PULSE_TIME, 0));
                    }
                }
                case METEOR -> meteorImpact(level, player, effect);
                case BEAR_TRAP -> {
                    // Meanwhile, the trap checks the area; when it catches,
                    // the check stops - the trap is gone.
                    if (!bearTrapCheck(level, player, effect) && now < effect.until) {
                        next.add(new Effect(effect.kind, effect.center, effect.damage,
                                1, now + BEAR_TRAP_CHECK, effect.until));
                    }
                }
                case THUNDERSTORM -> {
                    lightningStrike(level, player, effect);
                    if (effect.left > 1) {
                        next.add(new Effect(effect.kind, effect.center, effect.damage,
                                effect.left - 1, now + STORM_BOLT_TIME, 0));
                    }
                }
                case DOOM_SLAM_FALL -> {
                    // While airborne and before the timeout, cancel fall damage
                    // and keep waiting; then land and start the waves.
                    if (!player.onGround() && now < effect.until) {
                        player.resetFallDistance();
                        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(),
                                2, 0.2, 0.1, 0.2, 0.0);
                        next.add(new Effect(effect.kind, effect.center, effect.damage, 1,
                                now + 1, effect.until));
                        continue;
                    }
                    // Cleared again on the landing tick, so the fall gathered since the last
                    // airborne check does not count either.
                    player.resetFallDistance();
                    doomSlamLanding(level, player);
                    // The waves centre on where the player actually landed, not where the jump
                    // began. The due tick is now, but `next` is merged only after the loop, so the
                    // first wave goes out on the following tick.
                    next.add(new Effect(Kind.DOOM_SLAM_WAVE, player.position(),
                            effect.damage, DOOM_SLAM_WAVES, now, 0));
                }
                case DOOM_SLAM_WAVE -> {
                    doomSlamWave(level, player, effect);
                    if (effect.left > 1) {
                        next.add(new Effect(effect.kind, effect.center, effect.damage,
                                effect.left - 1, now + DOOM_SLAM_WAVE_TIME, 0));
                    }
                }
                case ARROW_HURRICANE -> {
                    hurricaneTick(level, player, effect);
                    if (effect.left > 1) {
                        next.add(new Effect(effect.kind, effect.center, effect.damage,
                                effect.left - 1, now + 1, 0));
                    }
                }
                case ARMY_OF_THE_DEAD -> {
                    boneArm(level, player, effect);
                    if (effect.left > 1) {
                        next.add(new Effect(effect.kind, effect.center, effect.damage,
                                effect.left - 1, now + ARMY_TIME, 0));
                    }
                }
            }
        }
        effects.addAll(next);
        // Removing empty lists keeps the map to players with pending effects and lets the null
        // check above return early.
        if (effects.isEmpty()) {
            EFFECTS.remove(player.getUUID());
        }
    }

    private static void earthquakePulse(ServerLevel level, ServerPlayer player, Effect effect) {
        for (LivingEntity target : ClassSkills.enemies(level, effect.center, EARTHQUAKE_RADIUS)) {
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().playerAttack(player), effect.damage);
        }
        Vec3 center = effect.center;
        level.sendParticles(DIRT, center.x, center.y + 0.1, center.z,
                30, EARTHQUAKE_RADIUS / 2.0, 0.1, EARTHQUAKE_RADIUS / 2.0, 0.2);
        SkillVisuals.burst(level, center, 0.1, 12, 0.3, ParticleTypes.DUST_PLUME);
        SkillVisuals.ring(level, center, 0.1, EARTHQUAKE_RADIUS, 16, SkillVisuals.EARTH_FADE);
        // Stone chips at random spots in the area.
        RandomSource random = level.getRandom();
        for (int i = 0; i < 2; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = random.nextDouble() * EARTHQUAKE_RADIUS;
            level.sendParticles(STONE, center.x + Math.cos(angle) * distance,
                    center.y + 0.2, center.z + Math.sin(angle) * distance,
                    6, 0.15, 0.3, 0.15, 0.2);
        }
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.3f, 0.5f);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GRAVEL_BREAK,
                SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    /**
     * These are declared below their users but read only inside methods, after class
     * initialisation, so the order is harmless. A static field initialiser above that read them
     * would see null.
     */
    private static final BlockParticleOption STONE = new BlockParticleOption(
            ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState());
    private static final BlockParticleOption ICE = new BlockParticleOption(
            ParticleTypes.BLOCK, Blocks.PACKED_ICE.defaultBlockState());
    private static final BlockParticleOption MAGMA = new BlockParticleOption(
            ParticleTypes.BLOCK, Blocks.MAGMA_BLOCK.defaultBlockState());

    private static void meteorImpact(ServerLevel level, ServerPlayer player, Effect effect) {
        Vec3 center = effect.center;
        // Meteor trail: from the sky on the player's side down to the point of impact.
        Vec3 back = player.position().subtract(center).multiply(1, 0, 1);
        back = back.lengthSqr() < 0.01 ? new Vec3(1, 0, 0) : back.normalize();
        // The trail starts 4 blocks toward the player and 10 up. Steps of 0.05 give 20 points and
        // stop just short of the crater.
        Vec3 sky = center.add(back.scale(METEOR_RADIUS)).add(0, STORM_HEIGHT, 0);
        for (double t = 0; t < 1.0; t += 0.05) {
            Vec3 point = sky.lerp(center, t);
            level.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 2, 0.15, 0.1, 0.15, 0.0);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, point.x, point.y, point.z, 1, 0.2, 0.2, 0.2, 0.0);
            level.sendParticles(SkillVisuals.FIRE_FADE, point.x, point.y, point.z, 1, 0.25, 0.25, 0.25, 0.0);
        }
        for (LivingEntity target : ClassSkills.enemies(level, center, METEOR_RADIUS)) {
            // Clearing immunity first lets the impact land even on a target damaged moments
            // before. The other pulse loops do the same for each repeated hit.
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().playerAttack(player), effect.damage);
            target.igniteForSeconds(4.0f);
        }
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y + 0.5, center.z,
                1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.LAVA, center.x, center.y + 0.5, center.z,
                30, 1.5, 0.5, 1.5, 0.0);
        // Flames, magma and smoke thrown up from the crater.
        SkillVisuals.burst(level, center, 0.3, 32, 0.35, ParticleTypes.FLAME);
        level.sendParticles(MAGMA, center.x, center.y + 0.3, center.z,
                25, METEOR_RADIUS / 4.0, 0.3, METEOR_RADIUS / 4.0, 0.3);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y + 1.0, center.z,
                20, 1.5, 0.8, 1.5, 0.03);
        SkillVisuals.ring(level, center, 0.15, METEOR_RADIUS, 24, SkillVisuals.FIRE_FADE);
        // First the blast of the impact, then the pop of lava.
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.2f, 0.7f);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.8f, 0.5f);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.LAVA_POP,
                SoundSource.PLAYERS, 1.2f, 0.6f);
    }

    /**
     * Checks the bear trap: the first enemy on it is struck and held. Returns
     * true once the trap has sprung.
     */
    private static boolean bearTrapCheck(ServerLevel level, ServerPlayer player, Effect effect) {
        List<LivingEntity> caught = ClassSkills.enemies(level, effect.center, BEAR_TRAP_RADIUS);
        if (caught.isEmpty()) {
            // The cast tick is until minus the lifetime. The mark shows only on checks a whole
            // number of seconds after it. With checks every 5 ticks in step with the cast, every
            // fourth check does; an interval that does not divide 20 shows it less often.
            if ((level.getGameTime() - (effect.until - BEAR_TRAP_LIFETIME)) % 20 == 0) {
                // Once a second the trap shows on the ground, so it can be seen that it is still there.
                level.sendParticles(ParticleTypes.CRIT, effect.center.x, effect.center.y + 0.1, effect.center.z,
                        3, 0.2, 0.0, 0.2, 0.0);
                trapJaws(level, effect.center);
            }
            return false;
        }
        // Only the first enemy in the list is struck and held. Anyone else on the trap at the same
        // moment is ignored, and the trap is spent.
        LivingEntity target = caught.get(0);
        target.hurt(player.damageSources().playerAttack(player), effect.damage);
        hold(target, BEAR_TRAP_HOLD);
        // The jaws snap shut: crits, sweeps and blood on the caught one.
        level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + 0.3, target.getZ(),
                20, 0.3, 0.2, 0.3, 0.2);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 0.3, target.getZ(),
                2, 0.2, 0.0, 0.2, 0.0);
        level.sendParticles(BLOOD, target.getX(), target.getY() + 0.4, target.getZ(),
                10, 0.3, 0.2, 0.3, 0.0);
        SkillVisuals.implode(level, target.position(), 0.2, 0.9, 12, 0.2, ParticleTypes.CRIT);
        // Iron against iron, and the chains.
        level.playSound(null, target.blockPosition(), SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 0.6f, 1.6f);
        level.playSound(null, target.blockPosition(), SoundEvents.CHAIN_BREAK,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        return true;
    }

    /**
     * 24 points, 15° apart, 0.2 above the centre.
     */
    private static void circle(ServerLevel level, Vec3 center, double radius, ParticleOptions particle) {
        for (int i = 0; i < 24; i++) {
            double angle = Math.PI * 2 * i / 24;
            level.sendParticles(particle, center.x + Math.cos(angle) * radius, center.y + 0.2,
                    center.z + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
