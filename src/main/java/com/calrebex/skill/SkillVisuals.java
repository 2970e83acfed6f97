package com.calrebex.skill;

import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Collected VFX palettes and particle-shape helpers. Shapes are drawn from many particles and
 * sent with server-side {@code sendParticles}, so every nearby player sees them. All helpers are
 * stateless.
 */
final class SkillVisuals {

    private SkillVisuals() {}

    // --- Dust palettes ---
    static final DustParticleOptions FROST       = new DustParticleOptions(new Vector3f(0.60f, 0.85f, 1.00f), 1.3f);
    static final DustParticleOptions FIRE        = new DustParticleOptions(new Vector3f(1.00f, 0.45f, 0.08f), 1.6f);
    static final DustParticleOptions BLOOD       = new DustParticleOptions(new Vector3f(0.70f, 0.05f, 0.05f), 1.5f);
    static final DustParticleOptions BONE_DUST   = new DustParticleOptions(new Vector3f(0.95f, 0.93f, 0.85f), 1.2f);
    static final DustParticleOptions SHADOW      = new DustParticleOptions(new Vector3f(0.08f, 0.08f, 0.10f), 2.0f);
    static final DustParticleOptions RAGE        = new DustParticleOptions(new Vector3f(0.90f, 0.12f, 0.08f), 1.2f);
    static final DustParticleOptions GOLD        = new DustParticleOptions(new Vector3f(1.00f, 0.80f, 0.25f), 1.2f);
    static final DustParticleOptions SPARK       = new DustParticleOptions(new Vector3f(0.75f, 0.85f, 1.00f), 1.0f);
    static final DustParticleOptions IRON        = new DustParticleOptions(new Vector3f(0.55f, 0.55f, 0.60f), 0.9f);
    static final DustParticleOptions MANA        = new DustParticleOptions(new Vector3f(0.30f, 0.45f, 1.00f), 1.2f);
    static final DustParticleOptions LIFE        = new DustParticleOptions(new Vector3f(1.00f, 0.30f, 0.35f), 1.2f);
    static final DustParticleOptions ARCANE      = new DustParticleOptions(new Vector3f(0.70f, 0.35f, 1.00f), 1.2f);

    // --- Color-transition dust: each particle shifts from the first color to the second. ---
    static final DustColorTransitionOptions FROST_FADE  =
            new DustColorTransitionOptions(new Vector3f(1f, 1f, 1f), new Vector3f(0.35f, 0.65f, 1f), 1.5f);
    static final DustColorTransitionOptions FIRE_FADE   =
            new DustColorTransitionOptions(new Vector3f(1f, 0.6f, 0.1f), new Vector3f(0.25f, 0.2f, 0.2f), 2.0f);
    static final DustColorTransitionOptions BLOOD_FADE  =
            new DustColorTransitionOptions(new Vector3f(0.85f, 0.1f, 0.1f), new Vector3f(0.3f, 0f, 0f), 1.5f);
    static final DustColorTransitionOptions CURSE_FADE  =
            new DustColorTransitionOptions(new Vector3f(0.5f, 0.1f, 0.65f), new Vector3f(0.2f, 0.6f, 0.2f), 1.5f);
    static final DustColorTransitionOptions EARTH_FADE  =
            new DustColorTransitionOptions(new Vector3f(0.55f, 0.4f, 0.25f), new Vector3f(0.3f, 0.25f, 0.2f), 2.0f);

    // --- core helpers: rings, bursts, spirals, lines, shockwaves ---

    /** A horizontal ring of particles around {@code center}. */
    static void ring(ServerLevel level, Vec3 center, double y, double radius, int points, ParticleOptions p) {
        for (int i = 0; i < points; i++) {
            // Angle step for evenly spaced points, e.g. 8 points sit 45° apart. With points at 0
            // or below the loop never runs, so nothing is drawn and nothing is divided.
            double a = Math.PI * 2 * i / points;
            // Count 1 with zero spread and zero speed puts exactly one still particle on the ring.
            level.sendParticles(p, center.x + Math.cos(a) * radius, center.y + y, center.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }

    /** Outward burst (count 0 → each particle takes the velocity vector). */
    static void burst(ServerLevel level, Vec3 center, double y, int points, double speed, ParticleOptions p) {
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2 * i / points;
            // The y component is 0, so the burst spreads flat in the horizontal plane.
            level.sendParticles(p, center.x, center.y + y, center.z, 0, Math.cos(a), 0, Math.sin(a), speed);
        }
    }

    /** Inward pinch — particles start on a ring and fly toward the center (count 0 → velocity). */
    static void implode(ServerLevel level, Vec3 center, double y, double radius, int points, double speed, ParticleOptions p) {
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2 * i / points;
            // The negated direction points each particle from its ring position back toward the
            // center.
            level.sendParticles(p, center.x + Math.cos(a) * radius, center.y + y, center.z + Math.sin(a) * radius, 0, -Math.cos(a), 0, -Math.sin(a), speed);
        }
    }

    /** Concentric rings out to {@code radius}, drawn all at once. */
    static void shockwave(ServerLevel level, Vec3 center, double y, double radius, int rings, ParticleOptions p) {
        for (int i = 1; i <= rings; i++) {
            // Radii step evenly out to the full radius, e.g. radius 3 and 3 rings give 1, 2 and 3.
            // With 0 rings nothing is drawn.
            double r = radius * i / rings;
            // Density grows with radius but never drops below 8 points, e.g. r = 1 gives 8 points
            // and r = 3 gives 18.
            ring(level, center, y, r, Math.max(8, (int) (r * 6)), p);
        }
    }

    /** A spiral rising {@code height} above {@code center}; {@code turns} revolutions; {@code radius} wide. */
    static void spiral(ServerLevel level, Vec3 center, double radius, double height, double turns, int points, ParticleOptions p) {
        for (int i = 0; i < points; i++) {
            // t runs over [0, 1), so the last point sits just below the full height and turn
            // count.
            double t = (double) i / points;
            double a = Math.PI * 2 * turns * t;
            level.sendParticles(p, center.x + Math.cos(a) * radius, center.y + height * t, center.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }

    /** Sample a straight line. */
    static void line(ServerLevel level, Vec3 from, Vec3 to, double stepLen, ParticleOptions p) {
        Vec3 delta = to.subtract(from);
        // At least one step, so a zero-length line still emits both endpoints. Length 2 with
        // stepLen 0.4 gives 5 steps and 6 particles, both ends included.
        int steps = Math.max(1, (int) Math.ceil(delta.length() / stepLen));
        for (int i = 0; i <= steps; i++) {
            Vec3 pt = from.add(delta.scale((double) i / steps));
            level.sendParticles(p, pt.x, pt.y, pt.z, 1, 0, 0, 0, 0);
        }
    }

    /** Jagged lightning bolt: jittered segments of core particles with glow puffs at each segment's midpoint. */
    static void zigzag(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions core, ParticleOptions glow) {
        RandomSource rand = level.getRandom();
        // At least 2 segments, so there is always one jittered joint. 6 blocks gives 5 segments.
        int segments = Math.max(2, (int) (to.distanceTo(from) / 1.2));
        Vec3 prev = from;
        for (int i = 1; i <= segments; i++) {
            Vec3 mid = from.lerp(to, (double) i / segments);
            // Each axis shifts by up to ±0.3. The final point is never shifted, so the bolt always
            // ends exactly at `to`.
            if (i < segments) mid = mid.add((rand.nextDouble() - 0.5) * 0.6, (rand.nextDouble() - 0.5) * 0.6, (rand.nextDouble() - 0.5) * 0.6);
            // Each segment starts where the previous one ended, so the bolt stays unbroken.
            line(level, prev, mid, 0.4, core);
            Vec3 center = prev.lerp(mid, 0.5);
            level.sendParticles(glow, center.x, center.y, center.z, 2, 0.1, 0.1, 0.1, 0);
            prev = mid;
        }
    }

    // Persistent-data keys holding the game time at which each buff's visual ends
    static final String FRENZY_UNTIL_TAG       = "calrebex_frenzy_visual_until";
    static final String BATTLE_CRY_UNTIL_TAG   = "calrebex_battle_cry_visual_until";
    static final String SMOKE_BOMB_UNTIL_TAG   = "calrebex_smoke_bomb_visual_until";
    static final String BONE_ARMOR_UNTIL_TAG   = "calrebex_bone_armor_visual_until";

    /**
     * Per-player buff auras, meant to be called every tick. Each aura needs both its tag time
     * still in the future and the live effect. A missing tag reads as 0 and shows nothing, and an
     * effect from another source without the tag also shows nothing.
     */
    static void buffAuras(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        if (now % 2 != 0) return;  // every other tick is plenty for ambient glow
        CompoundTag tag = player.getPersistentData();

        double x = player.getX(), y = player.getY(), z = player.getZ();
        // Shared phase of 0.35 rad per tick. Only even ticks draw, so the gold ring advances 0.7
        // rad per drawn frame.
        double t = now * 0.35;

        // --- Berserker's Frenzy: red embers around the player + crit shimmer ---
        if (tag.getLong(FRENZY_UNTIL_TAG) > now && player.hasEffect(MobEffects.DIG_SPEED)) {
            level.sendParticles(RAGE, x, y + 1.0, z, 2, 0.35, 0.5, 0.35, 0);
            // now is always even here, so this fires every 6 ticks.
            if (now % 6 == 0) level.sendParticles(ParticleTypes.CRIT, x, y + 1.0, z, 2, 0.3, 0.4, 0.3, 0.1);
        }

        // --- Battle Cry: gold spinning ring + occasional flame ---
        if (tag.getLong(BATTLE_CRY_UNTIL_TAG) > now && player.hasEffect(MobEffects.DAMAGE_BOOST)) {
            for (int i = 0; i < 2; i++) {
                // Two points half a turn apart, spinning together.
                double a = t + Math.PI * i;
                level.sendParticles(GOLD, x + Math.cos(a) * 0.8, y + 0.2, z + Math.sin(a) * 0.8, 1, 0, 0, 0, 0);
            }
            // Flame puff once every 8 ticks.
            if (now % 8 == 0) level.sendParticles(ParticleTypes.FLAME, x, y + 0.1, z, 1, 0.3, 0, 0.3, 0.01);
        }

        // --- Smoke Bomb: slow rising smoke while invis active ---
        if (tag.getLong(SMOKE_BOMB_UNTIL_TAG) > now && player.hasEffect(MobEffects.INVISIBILITY)) {
            level.sendParticles(ParticleTypes.SMOKE, x, y + 0.2, z, 2, 0.25, 0.1, 0.25, 0.01);
            level.sendParticles(SHADOW, x, y + 0.5, z, 1, 0.3, 0.3, 0.3, 0);
        }

        // --- Bone Armor: orbiting bone shards while absorption is up ---
        if (tag.getLong(BONE_ARMOR_UNTIL_TAG) > now && player.getAbsorptionAmount() > 0) {
            for (int i = 0; i < 3; i++) {
                // Three shards 120° apart, orbiting opposite to the gold ring (-t).
                double a = -t + Math.PI * 2 * i / 3;
                // Each shard bobs ±0.4 around chest height. Adding i offsets the phases so the
                // shards don't bob in step.
                level.sendParticles(BONE_DUST, x + Math.cos(a) * 0.9, y + 1.0 + Math.sin(now * 0.2 + i) * 0.4,
                        z + Math.sin(a) * 0.9, 1, 0, 0, 0, 0);
            }
        }
    }
}
