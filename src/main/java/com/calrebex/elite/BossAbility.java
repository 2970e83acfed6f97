/*
 * Holds the seven boss abilities and carries out each one against nearby players. use() first
 * warns players within 32 blocks on the action bar and then runs the matching effect. Fire rain,
 * charge and doom circles take effect in two steps: the cast draws a marker and stores a Pending
 * entry in PENDING keyed by the boss's UUID. tickPending() fires that entry once its game time is
 * reached. A boss holds at most one queued entry, so a new delayed cast replaces an older one that
 * has not fired yet. forget() and forgetAll() drop queued entries so they never fire.
 */
package com.calrebex.elite;

import com.calrebex.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** De signatur-evner en boss har. Vælges ud fra bossens navn. */
public enum BossAbility {
    FIRE_RAIN, // regn af ild på den der forfølges
    RAISE_DEAD, // rejser husks op omkring målet
    CROWS, // en flok vexes til at drille
    BLOOD_DRAIN, // suger livskraft fra alle spillere i nærheden
    CHARGE, // løber direkte mod den der forfølges
    DARKNESS, // lægger mørke og langsomhed ud over en omegn
    DOOM_CIRCLES; // maler farlige røde cirkler under spillerne – efter en pause går de af

    /** Ticks mellem to evner. */
    static final int INTERVAL = 240;
    /**
     * Fire rain, charge and doom circles each store this delay added to the current game time, so
     * the effect lands that many ticks after the cast.
     */
    private static final int FIRE_RAIN_DELAY = 20; // et sekund til at komme væk
    private static final int CHARGE_LANDING = 15;
    private static final double FIRE_RADIUS = 1.8;
    private static final double DRAIN_RADIUS = 8.0;
    private static final double DARKNESS_RADIUS = 16.0;
    private static final double CHARGE_HIT_RADIUS = 3.0;
    private static final double MESSAGE_RANGE = 32.0;
    /** Ticks før en dødscirkel går af. */
    private static final int DOOM_DELAY = 30;
    /** Radius af dødscirklen. */
    private static final double DOOM_RADIUS = 2.5;
    // Rød dust, så cirklen er til at se.
    private static final DustParticleOptions DOOM_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.1F, 0.1F), 2.0F);

    /**
     * Keys are matched exactly, case included, and are the ids in Bosses.NAMES.
     */
    private static final Map<String, BossAbility> BY_BOSS = Map.of(
            "butcher", CHARGE, "grave_king", RAISE_DEAD, "blood_mother", BLOOD_DRAIN,
            "hollow_knight", CHARGE, "ash_lord", FIRE_RAIN, "crow_queen", CROWS, "rotten_ragnar", RAISE_DEAD,
            "dark_shepherd", DARKNESS, "bone_crusher", CHARGE, "soul_eater", BLOOD_DRAIN);

    /**
     * A queued second step: which ability it belongs to, the world points it strikes (empty for
     * CHARGE), and the absolute game time at or after which it fires.
     */
    private record Pending(BossAbility ability, List<Vec3> spots, long time) {}

    /** Evnens menneskenavn, slået op i sproget (ability.<id>.name). */
    MutableComponent displayName() {
        // The translation key comes from the lower-cased constant name, e.g. FIRE_RAIN gives
        // ability.fire_rain.name.
        return Text.tr("ability." + name().toLowerCase(Locale.ROOT) + ".name");
    }

    /**
     * Unknown or null-mapped ids fall back to CHARGE, and no key maps to DOOM_CIRCLES, so this
     * lookup never yields that ability.
     */
    static BossAbility forBoss(String id) {
        return BY_BOSS.getOrDefault(id, CHARGE);
    }

    /** Evnen ud fra dens navn – null hvis intet navn passer. */
    static BossAbility byName(String name) {
        // Matches the exact, case-sensitive constant name: "CHARGE" returns CHARGE, while "charge"
        // returns null.
        for (BossAbility ability : values()) if (ability.name().equals(name)) return ability;
        return null;
    }

    void use(ServerLevel level, Monster boss, LivingEntity target) {
        // The warning goes out before every ability, even a charge that ends up doing nothing
        // because the boss stands on its target.
        warn(level, boss);
        switch (this) {
            case FIRE_RAIN -> fireRain(level, boss, target);
            case RAISE_DEAD -> raiseDead(level, boss, target);
            case CROWS -> crows(level, boss, target);
            case BLOOD_DRAIN -> bloodDrain(level, boss);
            case CHARGE -> charge(level, boss, target);
            case DARKNESS -> darkness(level, boss);
            case DOOM_CIRCLES -> doomCircles(level, boss);
        }
    }

    /** Udløser en udskudt evne, når dens tid er kommet; indtil da tegnes dødscirklerne. */
    static void tickPending(ServerLevel level, Monster boss) {
        // Only FIRE_RAIN, CHARGE and DOOM_CIRCLES ever store an entry, so other bosses return
        // here.
        Pending pending = PENDING.get(boss.getUUID());
        if (pending == null) return;
        // Example: doom circles cast at game time 1000 are due at 1030; calls from 1000 to 1029
        // only redraw the rings, and the call at 1030 or later strikes.
        if (level.getGameTime() < pending.time) {
            // Dødscirklerne tegnes igen, mens de venter.
            if (pending.ability == DOOM_CIRCLES) {
                for (Vec3 spot : pending.spots) doomRing(level, spot);
            }
            return;
        }
        // The entry is removed before the strike runs, so each queued effect fires exactly once.
        PENDING.remove(boss.getUUID());
        switch (pending.ability) {
            case FIRE_RAIN -> {
                for (Vec3 spot : pending.spots) fireStrike(level, boss, spot);
            }
            case CHARGE -> chargeLanding(level, boss);
            case DOOM_CIRCLES -> {
                for (Vec3 spot : pending.spots) doomStrike(level, boss, spot);
            }
            // Other abilities act at once and never queue, so nothing is left to do for them.
            default -> {}
        }
    }

    static void forget(UUID boss) {
        PENDING.remove(boss);
    }

    /** Glemmer alle ventende evner. */
    static void forgetAll() {
        PENDING.clear();
    }

    /**
     * One entry per boss UUID; put() overwrites, so a second delayed cast before the first fires
     * discards the first.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /** Actionbaren i nærheden siger hvad der sker. */
    private void warn(ServerLevel level, Monster boss) {
        Component message = Text.tr(
                        "ability." + name().toLowerCase(Locale.ROOT) + ".warning", boss.getDisplayName())
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer player : level.players()) {
            // The true flag shows the text on the action bar rather than in chat.
            if (player.distanceTo(boss) <= MESSAGE_RANGE) player.displayClientMessage(message, true);
        }
    }

    private static void fireRain(ServerLevel level, Monster boss, LivingEntity target) {
        RandomSource random = boss.getRandom();
        List<Vec3> spots = new ArrayList<>();
        // The target's spot comes first, then four more, each offset by up to 4 blocks on x and z;
        // the height is kept at the target's.
        spots.add(target.position()); // den der forfølges, først og fremmest
        for (int i = 0; i < 4; i++) spots.add(target.position()
                .add((random.nextDouble() - 0.5) * 8.0, 0.0, (random.nextDouble() - 0.5) * 8.0));
        for (Vec3 spot : spots) circle(level, spot, FIRE_RADIUS, ParticleTypes.FLAME);
        level.playSound(null, boss.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.5F, 0.6F);
        // The spots are captured now, so the strikes land where the circles were drawn even if the
        // target moves away in the one-second delay.
        PENDING.put(boss.getUUID(), new Pending(FIRE_RAIN, spots, level.getGameTime() + FIRE_RAIN_DELAY));
    }

    private static void fireStrike(ServerLevel level, Monster boss, Vec3 spot) {
        level.sendParticles(ParticleTypes.LAVA, spot.x, spot.y + 0.2, spot.z, 12, 0.5, 0.2, 0.5, 0.0);
        level.sendParticles(ParticleTypes.FLAME, spot.x, spot.y + 1.5, spot.z, 30, 0.3, 1.5, 0.3, 0.02);
        level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1.0F, 0.8F);
        // With an attack damage of 10, each strike deals 6. Spots are checked one after another,
        // so a player inside two overlapping circles is hit twice.
        float damage = (float) boss.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.6F;
        for (Player player : players(level, spot, FIRE_RADIUS)) {
            player.hurt(boss.damageSources().mobAttack(boss), damage);
            player.igniteForSeconds(3.0F);
        }
    }

    private static void raiseDead(ServerLevel level, Monster boss, LivingEntity target) {
        // Three husks around the target; the consumer does nothing extra to them.
        Bosses.summon(level, boss, target, EntityType.HUSK, 3, husk -> {});
        level.playSound(null, boss.blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CONVERTED, SoundSource.HOSTILE, 1.5F,
                0.6F);
    }

    private static void crows(ServerLevel level, Monster boss, LivingEntity target) {
        Bosses.summon(level, boss, target, EntityType.VEX, 4, minion -> {
            if (minion instanceof Vex crow) {
                // Each vex is owned by the boss and lives 300 ticks.
                crow.setOwner(boss);
                crow.setLimitedLife(300); // ikke evigt
                crow.moveTo(crow.getX(), crow.getY() + 1.5, crow.getZ()); // ud af jorden med dem
            }
        });
        level.playSound(null, boss.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.5F, 1.4F);
    }

    private static void bloodDrain(ServerLevel level, Monster boss) {
        // With an attack damage of 10, each player loses 4 and the boss heals 8. The boss heals
        // once per player in range.
        float damage = (float) boss.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.4F;
        for (Player player : players(level, boss.position(), DRAIN_RADIUS)) {
            player.hurt(boss.damageSources().mobAttack(boss), damage);
            boss.heal(damage * 2.0F);
            // Den røde streng fra spilleren til bossen.
            Vec3 from = player.position().add(0.0, 1.0, 0.0);
            Vec3 to = boss.position().add(0.0, boss.getBbHeight() / 2.0F, 0.0);
            Vec3 step = to.subtract(from);
            // Eleven particles, from the player's body (one block up) to the middle of the boss's
            // height, evenly spaced at tenths of the way.
            for (int i = 0; i <= 10; i++) {
                Vec3 point = from.add(step.scale(i / 10.0));
                level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, point.x, point.y, point.z, 1, 0.05, 0.05, 0.05, 0);
            }
        }
        level.playSound(null, boss.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 2.0F, 1.0F);
    }

    private static void charge(ServerLevel level, Monster boss, LivingEntity target) {
        Vec3 toward = target.position().subtract(boss.position());
        Vec3 horizontal = new Vec3(toward.x, 0.0, toward.z);
        // Under 0.1 blocks apart horizontally there is no direction to normalize, so no leap and
        // no landing are queued.
        if (horizontal.lengthSqr() < 0.01) return; // står oven i hinanden, intet at rende ind i
        // Speed grows with horizontal distance and is capped: 5 blocks gives 0.6 + 0.6 = 1.2, and
        // from about 11.7 blocks on it stays at 2.0.
        double speed = Math.min(2.0, 0.6 + toward.horizontalDistance() * 0.12);
        horizontal = horizontal.normalize();
        boss.setDeltaMovement(horizontal.x * speed, 0.5, horizontal.z * speed);
        // Marks the new velocity so the server sends it on to clients.
        boss.hasImpulse = true;
        level.sendParticles(ParticleTypes.CLOUD, boss.getX(), boss.getY() + 0.2, boss.getZ(), 20, 0.5, 0.1, 0.5, 0.05);
        level.playSound(null, boss.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.5F, 1.2F);
        // The landing is checked 15 ticks later, around wherever the boss has got to by then.
        PENDING.put(boss.getUUID(), new Pending(CHARGE, List.of(), level.getGameTime() + CHARGE_LANDING));
    }

    private static void chargeLanding(ServerLevel level, Monster boss) {
        float damage = (float) boss.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8F;
        // With an attack damage of 10, the landing deals 8 to each player within 3 blocks and
        // pushes them straight away from the boss with a small lift.
        for (Player player : players(level, boss.position(), CHARGE_HIT_RADIUS)) {
            player.hurt(boss.damageSources().mobAttack(boss), damage);
            Vec3 away = player.position().subtract(boss.position()).normalize();
            player.push(away.x * 1.0, 0.4, away.z * 1.0);
            // Without this flag the push would not be sent to the player's client.
            player.hurtMarked = true;
        }
        circle(level, boss.position(), CHARGE_HIT_RADIUS, ParticleTypes.EXPLOSION);
        level.playSound(null, boss.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.8F,
                1.2F);
    }

    private static void darkness(ServerLevel level, Monster boss) {
        for (Player player : players(level, boss.position(), DARKNESS_RADIUS)) {
            // Darkness lasts 120 ticks and slowness 60, both at amplifier 0, the weakest level.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0));
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0));
        }
        circle(level, boss.position(), 4.0, ParticleTypes.SQUID_INK);
        level.playSound(null, boss.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 2.0F, 0.7F);
    }

    /** Maler en farlig cirkel under hver spiller der er i nærheden. Selve skaden folder sig ud senere. */
    private static void doomCircles(ServerLevel level, Monster boss) {
        List<Vec3> spots = new ArrayList<>();
        // A snapshot of every player within 32 blocks. A player who leaves the 2.5-block ring
        // within DOOM_DELAY ticks escapes, and the target is not needed at all. With no players,
        // an empty entry is still queued, and it still replaces any older pending one.
        for (Player player : players(level, boss.position(), MESSAGE_RANGE)) spots.add(player.position());
        for (Vec3 spot : spots) doomRing(level, spot);
        level.playSound(null, boss.blockPosition(), SoundEvents.TRIAL_SPAWNER_OMINOUS_ACTIVATE, SoundSource.HOSTILE,
                1.5F, 0.7F);
        PENDING.put(boss.getUUID(), new Pending(DOOM_CIRCLES, spots, level.getGameTime() + DOOM_DELAY));
    }

    /** Én dødscirkel af rød dust: ringen og lidt i midten. */
    private static void doomRing(ServerLevel level, Vec3 center) {
        // Thirty-six points, one every 10 degrees, at the ring's edge, just above the ground.
        for (int i = 0; i < 36; i++) {
            double angle = Math.PI * 2 * i / 36;
            level.sendParticles(DOOM_DUST, center.x + Math.cos(angle) * DOOM_RADIUS, center.y + 0.1,
                    center.z + Math.sin(angle) * DOOM_RADIUS, 1, 0, 0, 0, 0);
        }
        // Indersiden fyldt lidt ud, ikke bare ringen.
        level.sendParticles(
                DOOM_DUST,
                center.x,
                center.y + 0.1,
                center.z,
                14,
                DOOM_RADIUS / 3,
                0,
                DOOM_RADIUS / 3,
                0);
    }

    /** Dødscirklen går af og rammer dem, der stadig står i den. */
    private static void doomStrike(ServerLevel level, Monster boss, Vec3 spot) {
        level.sendParticles(ParticleTypes.EXPLOSION, spot.x, spot.y + 0.5, spot.z, 3, 0.8, 0.2, 0.8, 0.0);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, spot.x, spot.y + 0.3, spot.z, 25, 1.0, 0.3, 1.0, 0.05);
        level.playSound(
                null,
                spot.x,
                spot.y,
                spot.z,
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE,
                0.8F,
                0.8F);
        // With an attack damage of 10, each player still inside the ring takes 9.
        float damage = (float) boss.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.9F;
        for (Player player : players(level, spot, DOOM_RADIUS)) {
            player.hurt(boss.damageSources().mobAttack(boss), damage);
        }
    }

    private static List<Player> players(ServerLevel level, Vec3 around, double radius) {
        // The box is a cube around the point. The predicate narrows it to a true sphere measured
        // from the player's feet and leaves out dead, spectating and creative players.
        return level.getEntitiesOfClass(
                Player.class,
                new AABB(around, around).inflate(radius),
                player -> player.isAlive()
                        && !player.isSpectator()
                        && !player.isCreative()
                        && player.position().distanceTo(around) <= radius);
    }

    /** Partikelcirkel omkring et punkt. */
    private static void circle(ServerLevel level, Vec3 around, double radius, ParticleOptions particle) {
        // Sixteen points, one every 22.5 degrees, 0.1 blocks above the point; unlike doomRing
        // there is no fill in the middle.
        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * 2 * i / 16;
            level.sendParticles(
                    particle, around.x + Math.cos(angle) * radius, around.y + 0.1, around.z + Math.sin(angle) * radius,
                    1, 0, 0, 0, 0);
        }
    }
}
