/*
 * Runs the necromancer's skills (bone spear, raised skeletons, bone armour and curse) and the
 * damage and death hooks that give them lasting effects. Each skill method acts at once on the
 * caster's server level, plays particles and sounds, and returns true. Curse state is kept in each
 * target's persistent data as an expiry game time, a bonus percent and the caster's UUID.
 * applyCurse writes that state, onDamagePre reads it to raise incoming damage, curseGlow draws it
 * while it lasts, and spreadCurse copies it to nearby enemies when a cursed enemy dies. Summoned
 * skeletons carry their own expiry tag, which raiseSkeletons uses to find and discard the oldest
 * ones.
 */
package com.calrebex.skill;

import com.calrebex.elite.Elites;
import com.calrebex.loot.LegendaryPower;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;
import com.calrebex.progress.Upgrade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

final class NecroSkills {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private NecroSkills() {}

    /** Kasta ett benspjut rakt framåt. */
    static boolean boneSpear(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The spear stops at the first colliding block within BONE_SPEAR_RANGE. Fluids are
        // ignored, so it passes through water.
        Vec3 end = level.clip(new ClipContext(eye, eye.add(look.scale(BONE_SPEAR_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
                .getLocation();

        // Damage is 2.2 times the caster's attack damage, plus 20 % per BONE_SPEAR rank. For
        // example, attack 5 at rank 2 gives 5 × 2.2 × 1.4 = 15.4.
        float damage = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 2.2
                * (1.0 + 0.2 * Progression.rank(player, Upgrade.BONE_SPEAR)));
        // The sample boxes are 1.6 blocks wide but only half a block apart, so they overlap. This
        // list keeps each enemy from being hurt more than once per cast.
        List<LivingEntity> hit = new ArrayList<>();
        // dist is measured to the clipped end point, so no sample goes past the block that was
        // hit.
        double dist = end.distanceTo(eye);
        Vec3 muzzle = eye.add(look.scale(0.8)).subtract(0, 0.3, 0);
        level.sendParticles(BONE, muzzle.x, muzzle.y, muzzle.z, 8, 0.15, 0.15, 0.15, 0.0);
        level.sendParticles(ParticleTypes.SOUL, muzzle.x, muzzle.y, muzzle.z, 3, 0.1, 0.1, 0.1, 0.02);
        int step = 0;
        // The path is sampled every 0.5 blocks, starting at 0.5 and ending at dist. If a block
        // sits closer than 0.5 to the eye, no sample runs and nothing is hit.
        for (double d = 0.5; d <= dist; d += 0.5) {
            Vec3 p = eye.add(look.scale(d));
            level.sendParticles(BONE, p.x, p.y, p.z, 2, 0.05, 0.05, 0.05, 0.0);
            level.sendParticles(SkillVisuals.BONE_DUST, p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0.0);
            // Adds a sculk soul on samples 0, 4, 8 and so on, a quarter of the points.
            if (step++ % 4 == 0) {
                level.sendParticles(ParticleTypes.SCULK_SOUL, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.01);
            }
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(p, p).inflate(0.8), en -> Minions.isEnemy(en) && !hit.contains(en))) {
                hit.add(e);
                e.hurt(player.damageSources().playerAttack(player), damage);
                level.sendParticles(BONE, e.getX(), e.getY() + e.getBbHeight() / 2.0f, e.getZ(),
                        10, 0.25, 0.3, 0.25, 0.1);
                level.sendParticles(ParticleTypes.CRIT, e.getX(), e.getY() + e.getBbHeight() / 2.0f,
                        e.getZ(), 5, 0.2, 0.2, 0.2, 0.3);
            }
        }
        level.sendParticles(BONE, end.x, end.y, end.z, 15, 0.2, 0.2, 0.2, 0.15);
        level.sendParticles(ParticleTypes.POOF, end.x, end.y, end.z, 4, 0.1, 0.1, 0.1, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.SKELETON_SHOOT,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.BONE_BLOCK_BREAK,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(),
                SoundSource.PLAYERS, 0.6f, 0.7f);
        level.playSound(null, end.x, end.y, end.z, SoundEvents.BONE_BLOCK_HIT,
                SoundSource.PLAYERS, 1.0f, 0.7f);
        return true;
    }

    /** Kallar på en salva vissna-skelett som kämpar för dig. */
    static boolean raiseSkeletons(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        int summonRank = Progression.rank(player, Upgrade.RAISE_SKELETONS);
        // Grunden 2 + var tredje Utility-poäng
        int count = 2 + Upgrade.utility(summonRank) / 3;

        // Only the caster's own wither skeletons within 64 blocks count toward the cap. Ones
        // farther away are neither counted nor removed.
        List<WitherSkeleton> existing = new ArrayList<>(level.getEntitiesOfClass(
                WitherSkeleton.class, player.getBoundingBox().inflate(64),
                en -> Minions.isOwnedBy(en, player)));
        // Every skeleton stores the game time plus the same lifetime, so ascending order puts the
        // earliest summoned first.
        existing.sort(Comparator.comparingLong(
                en -> en.getPersistentData().getLong(SUMMON_TAG)));
        // Ta bort de äldsta skeletten så att antalet inte överstiger taket
        int excess = existing.size() + count - MAX_SKELETONS;
        // The second bound stops the loop once every existing skeleton is removed.
        for (int i = 0; i < excess && i < existing.size(); i++) {
            poof(level, existing.get(i).position());
            existing.get(i).discard();
        }

        // Styrkan växer med spelarens nivå, tillkallningsrang och Dödens herre
        double mobScaling = 1 + 0.025 * (Progression.level(player) - 1);
        // Example: level 21, summon rank 2 and DEATH_LORD rank 1 give 1.5 × 1.3 × 1.1 = 2.145.
        double skeletonMult = mobScaling * (1 + 0.15 * summonRank)
                * (1 + 0.10 * Progression.rank(player, Upgrade.DEATH_LORD));
        // gain is the part above 1, added as ADD_MULTIPLIED_BASE, so each attribute gains gain ×
        // its base value. With 2.145, it gains 1.145 × base.
        double gain = skeletonMult - 1;
        RandomSource random = player.getRandom();
        for (int i = 0; i < count; i++) {
            WitherSkeleton skeleton = EntityType.WITHER_SKELETON.create(level);
            // A failed create skips that skeleton, so fewer than count may appear.
            if (skeleton == null) {
                continue;
            }
            // Placed within ±1.5 blocks of the caster on x and z, at the caster's height, with a
            // random yaw.
            skeleton.moveTo(player.getX() + (random.nextDouble() - 0.5) * 3, player.getY(),
                    player.getZ() + (random.nextDouble() - 0.5) * 3, random.nextFloat() * 360, 0);
            // Runs before SummonGear.equip, so that gear is applied after the vanilla spawn setup.
            skeleton.finalizeSpawn(level, level.getCurrentDifficultyAt(skeleton.blockPosition()),
                    MobSpawnType.MOB_SUMMONED, null);
            SummonGear.equip(skeleton, summonRank);
            Elites.markChecked(skeleton); // poser blir aldrig elitmobbar
            Minions.makeAlly(skeleton, player);
            boost(skeleton.getAttribute(Attributes.MAX_HEALTH), gain);
            boost(skeleton.getAttribute(Attributes.ATTACK_DAMAGE), gain);
            // Health is set after max health is boosted, so the skeleton starts at its full
            // boosted health.
            skeleton.setHealth(skeleton.getMaxHealth());
            // The stored value is the expiry time, SKELETON_LIFETIME ticks from now, which the age
            // sort above depends on.
            skeleton.getPersistentData().putLong(SUMMON_TAG, level.getGameTime() + SKELETON_LIFETIME);
            // The entity is added only after all setup, so it enters the world already equipped,
            // allied and boosted.
            level.addFreshEntity(skeleton);
            level.sendParticles(ParticleTypes.SOUL,
                    skeleton.getX(), skeleton.getY() + 0.5, skeleton.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
            level.sendParticles(BONE, skeleton.getX(), skeleton.getY() + 0.2, skeleton.getZ(),
                    15, 0.4, 0.1, 0.4, 0.0);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, skeleton.getX(), skeleton.getY() + 0.1,
                    skeleton.getZ(), 6, 0.3, 0.05, 0.3, 0.03);
            SkillVisuals.ring(level, skeleton.position(), 0.05, 0.7, 8, SkillVisuals.SHADOW);
        }
        SkillVisuals.burst(level, player.position(), 0.2, 16, 0.15, ParticleTypes.SOUL_FIRE_FLAME);
        level.sendParticles(ParticleTypes.SCULK_SOUL,
                player.getX(), player.getY() + 1.0, player.getZ(), 6, 0.4, 0.5, 0.4, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.PLAYERS, 1.0f, 0.7f);
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SKELETON_AMBIENT,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 1.0f, 0.8f);
        return true;
    }

    /** Benrustning: absorption + motstånd, efter spelarens maxhälsa. */
    static boolean boneArmor(ServerPlayer player) {
        // Example: 20 max health and utility 2 give 20 × 0.40 = 8 points of shield.
        double absorption = player.getMaxHealth()
                * (0.30 + 0.05 * Upgrade.utility(Progression.rank(player, Upgrade.BONE_ARMOR)));
        // En absorptionsnivå per 4 hp sköld
        int amplifier = Math.max(0, (int) Math.round(absorption / 4.0) - 1);
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, BONE_ARMOR_DURATION, amplifier));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, BONE_ARMOR_DURATION, 0));
        ServerLevel level = player.serverLevel();
        // Benring runt kroppen och en vit virvel
        for (int i = 0; i < 16; i++) {
            // Places 16 points 22.5° apart on a circle of radius 1.2.
            double a = 2 * Math.PI * i / 16;
            level.sendParticles(BONE, player.getX() + Math.cos(a) * 1.2, player.getY() + 1.0,
                    player.getZ() + Math.sin(a) * 1.2, 3, 0.05, 0.4, 0.05, 0.0);
        }
        SkillVisuals.spiral(level, player.position(), 1.0, 2.2, 2.0, 32, SkillVisuals.BONE_DUST);
        SkillVisuals.implode(level, player.position(), 1.0, 2.0, 12, 0.15, ParticleTypes.WHITE_ASH);
        level.sendParticles(ParticleTypes.SOUL,
                player.getX(), player.getY() + 1.0, player.getZ(), 5, 0.4, 0.5, 0.4, 0.02);
        // Records when the armour visual ends, at the same game time the two effects run out.
        player.getPersistentData().putLong("calrebex_bone_armor_visual_until", level.getGameTime() + BONE_ARMOR_DURATION);
        level.playSound(null, player.blockPosition(), SoundEvents.BONE_BLOCK_PLACE,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_NETHERITE.value(),
                SoundSource.PLAYERS, 1.0f, 0.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS, 0.6f, 0.7f);
        return true;
    }

    /** Förbannelse: saktar ner alla fiender i närheten och gör dem sårbara. */
    static boolean curse(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The bonus is computed once per cast and stored on every target.
        int bonus = curseBonus(player);
        // The box query is a cube, and the distance filter trims it to CURSE_RADIUS around the
        // caster.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(CURSE_RADIUS),
                en -> Minions.isEnemy(en) && en.distanceTo(player) <= CURSE_RADIUS)) {
            applyCurse(level, e, player, bonus);
        }
        level.sendParticles(ParticleTypes.SCULK_SOUL,
                player.getX(), player.getY() + 1.0, player.getZ(), 30, 3.0, 0.5, 3.0, 0.02);
        SkillVisuals.shockwave(level, player.position(), 0.2, CURSE_RADIUS, 3, SkillVisuals.CURSE_FADE);
        SkillVisuals.spiral(level, player.position(), 0.9, 2.2, 2.0, 24, ParticleTypes.WITCH);
        level.sendParticles(ParticleTypes.SQUID_INK,
                player.getX(), player.getY() + 0.3, player.getZ(), 8, 0.6, 0.1, 0.6, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        level.playSound(null, player.blockPosition(), SoundEvents.ELDER_GUARDIAN_CURSE,
                SoundSource.PLAYERS, 0.3f, 1.3f);
        return true;
    }

    /** Partiklar kring en förbannad fiende så länge förbannelsen varar. */
    static void curseGlow(ServerLevel level, LivingEntity entity) {
        // An entity that was never cursed reads 0 here, so it draws nothing. Dead entities are
        // skipped as well.
        if (entity.getPersistentData().getLong(CURSED_UNTIL_TAG) > level.getGameTime() && entity.isAlive()) {
            double top = entity.getY() + entity.getBbHeight();
            level.sendParticles(ParticleTypes.WITCH, entity.getX(), top, entity.getZ(), 3, 0.25, 0.1, 0.25, 0.01);
            level.sendParticles(SkillVisuals.CURSE_FADE,
                    entity.getX(), entity.getY() + entity.getBbHeight() / 2.0f, entity.getZ(),
                    3, 0.3, 0.4, 0.3, 0.0);
        }
    }

    /** Procentbonus att ta på förbannade fiender — växer med Curse-uppgradering. */
    static int curseBonus(ServerPlayer player) {
        // 25 + 5 per CURSE rank, so rank 3 gives 40 %.
        return CURSE_BONUS + 5 * Progression.rank(player, Upgrade.CURSE);
    }

    /** Lägg (eller förnya) förbannelsen på en fiende. */
    static void applyCurse(ServerLevel level, LivingEntity entity, ServerPlayer caster, int bonusPercent) {
        // Both effects use amplifier 0, so recasting does not stack levels. It only restarts the
        // duration.
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, CURSE_DURATION, 0));
        entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, CURSE_DURATION, 0));
        CompoundTag data = entity.getPersistentData();
        // Recasting overwrites all three tags, so the latest caster, bonus and timer win.
        data.putLong(CURSED_UNTIL_TAG, level.getGameTime() + CURSE_DURATION);
        data.putInt(CURSE_BONUS_TAG, bonusPercent);
        data.putUUID(CURSED_BY_TAG, caster.getUUID());
        level.sendParticles(ParticleTypes.SOUL,
                entity.getX(), entity.getY() + entity.getBbHeight() + 0.3, entity.getZ(),
                6, 0.3, 0.2, 0.3, 0.01);
        level.sendParticles(ParticleTypes.WITCH,
                entity.getX(), entity.getY() + entity.getBbHeight() / 2.0f, entity.getZ(),
                4, 0.3, 0.4, 0.3, 0.02);
    }

    /**
     * Raises damage taken by a cursed entity while its stored expiry is in the future. Client-side
     * levels return at once.
     */
    static void onDamagePre(LivingDamageEvent.Pre event) {
        LivingEntity target = event.getEntity();
        if (!(target.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = target.getPersistentData();
        if (data.getLong(CURSED_UNTIL_TAG) > level.getGameTime()) {
            // Uppgradering GRAVKYLA — varje poäng ger förbannelsen +4 % mer skada
            int chill = event.getSource().getEntity() instanceof ServerPlayer p
                    ? 4 * Progression.rank(p, Upgrade.GRAVE_CHILL) : 0;
            int bonus = data.getInt(CURSE_BONUS_TAG) + chill;
            // Example: stored 40 plus chill 8 gives 48, so the damage is multiplied by 1.48.
            // Dividing by 100.0f avoids integer division.
            event.setNewDamage(event.getNewDamage() * (1 + bonus / 100.0f));
        }
    }

    /**
     * Order matters here. A dying owned wither skeleton can explode first, and only a former enemy
     * goes on to spread curses and heal necromancers.
     */
    static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }
        // Legendariet KROPPSEXPLOSION — posen exploderar när den dör
        if (dead instanceof WitherSkeleton
                && Minions.owner(level, dead) instanceof ServerPlayer necro
                && LegendaryPower.has(necro, LegendaryPower.CORPSE_EXPLOSION)) {
            corpseExplosion(level, dead, necro);
        }
        if (!isFormerEnemy(dead)) {
            return;
        }
        // Legendariet SMITTSAM FÖRBANNELSE — förbannelsen hoppar vidare till grannarna
        spreadCurse(level, dead);
        // Skördad själ: Necromancers i närheten får liv
        for (ServerPlayer sp : level.players()) {
            if (sp.distanceTo(dead) <= HEAL_RANGE && sp.isAlive()
                    && Progression.playerClass(sp) == PlayerClass.NECROMANCER) {
                // Heals 5 % plus 1 % per SOUL_HARVEST rank. For example, 40 max health at rank 3
                // heals 3.2.
                sp.heal(sp.getMaxHealth() * (0.05f + 0.01f * Progression.rank(sp, Upgrade.SOUL_HARVEST)));
                level.sendParticles(ParticleTypes.SOUL,
                        dead.getX(), dead.getY() + 1.0, dead.getZ(), 5, 0.3, 0.3, 0.3, 0.02);
            }
        }
    }

    /** Kroppsexplosionen — skadar alla fiender i närheten. */
    private static void corpseExplosion(ServerLevel level, LivingEntity skeleton, ServerPlayer necro) {
        // Uses 2.2 times the owner's attack damage with no rank scaling. The damage is credited to
        // the owner.
        float damage = (float) (necro.getAttributeValue(Attributes.ATTACK_DAMAGE) * 2.2);
        Vec3 at = skeleton.position();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                skeleton.getBoundingBox().inflate(CORPSE_EXPLOSION_RADIUS),
                en -> Minions.isEnemy(en) && en.position().distanceTo(at) <= CORPSE_EXPLOSION_RADIUS)) {
            e.hurt(necro.damageSources().playerAttack(necro), damage);
        }
        level.sendParticles(ParticleTypes.EXPLOSION,
                at.x, at.y + 0.5, at.z, 2, 0.4, 0.4, 0.4, 0.0);
        level.sendParticles(BONE, at.x, at.y + 0.5, at.z, 40, 0.8, 0.6, 0.8, 0.1);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    /** Smittsam förbannelse — en död förbannad fiende förbannar fienderna runt omkring. */
    private static void spreadCurse(ServerLevel level, LivingEntity dead) {
        CompoundTag data = dead.getPersistentData();
        // Needs an unexpired curse and a stored caster UUID.
        if (data.getLong(CURSED_UNTIL_TAG) <= level.getGameTime() || !data.hasUUID(CURSED_BY_TAG)) {
            return;
        }
        // getPlayer finds only online players. Holding the result as Object lets the instanceof
        // below turn a missing caster into an early return.
        Object owner = level.getServer().getPlayerList()
                .getPlayer(data.getUUID(CURSED_BY_TAG));
        if (!(owner instanceof ServerPlayer necro)
                || !LegendaryPower.has(necro, LegendaryPower.CONTAGIOUS_CURSE)) {
            return;
        }
        Vec3 at = dead.position();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                dead.getBoundingBox().inflate(CURSE_SPREAD_RADIUS),
                en -> Minions.isEnemy(en) && en.position().distanceTo(at) <= CURSE_SPREAD_RADIUS)) {
            // Copies the stored bonus instead of recomputing it, and gives each neighbour a fresh
            // full duration.
            applyCurse(level, e, necro, data.getInt(CURSE_BONUS_TAG));
        }
        level.sendParticles(ParticleTypes.SCULK_SOUL,
                at.x, at.y + 1.0, at.z, 15, 1.5, 0.5, 1.5, 0.02);
    }

    private static boolean isFormerEnemy(LivingEntity entity) {
        // True for hostile mob types that are not marked as allies.
        return entity instanceof Enemy && !Minions.isAlly(entity);
    }

    private static void poof(ServerLevel level, Vec3 at) {
        level.sendParticles(ParticleTypes.POOF, at.x, at.y + 0.5, at.z, 10, 0.3, 0.3, 0.3, 0.02);
    }

    private static void boost(AttributeInstance attr, double gain) {
        // A missing attribute or a gain of zero or less adds nothing. At player level 1 with no
        // ranks, gain is 0.
        if (attr != null && gain > 0) {
            // Each skeleton is fresh, so the fixed SKELETON_BOOST id is added once per attribute.
            attr.addPermanentModifier(new AttributeModifier(
                    SKELETON_BOOST, gain,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    // Benpartiklar
    private static final BlockParticleOption BONE =
            new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.BONE_BLOCK.defaultBlockState());

    private static final double BONE_SPEAR_RANGE = 20.0;

    private static final String SUMMON_TAG = "calrebex_summon_until";
    /**
     * At 20 ticks a second, this is 40 seconds.
     */
    private static final int SKELETON_LIFETIME = 800; // ticks
    /**
     * Counts only skeletons found within 64 blocks of the caster.
     */
    private static final int MAX_SKELETONS = 8;
    /**
     * 200 ticks, or 10 seconds, for both absorption and resistance.
     */
    private static final int BONE_ARMOR_DURATION = 200;
    private static final double CURSE_RADIUS = 10.0;
    /**
     * 160 ticks, or 8 seconds, for slowness, weakness and the cursed-until tag.
     */
    private static final int CURSE_DURATION = 160;
    private static final int CURSE_BONUS = 25;            // +25 % skada mot förbannade fiender
    private static final double HEAL_RANGE = 16.0;
    /**
     * These three keys in entity persistent data are shared by applyCurse, curseGlow, onDamagePre
     * and spreadCurse.
     */
    private static final String CURSED_UNTIL_TAG = "calrebex_cursed_until";
    private static final String CURSE_BONUS_TAG  = "calrebex_curse_bonus";
    private static final String CURSED_BY_TAG    = "calrebex_cursed_by";
    private static final double CURSE_SPREAD_RADIUS    = 5.0;
    private static final double CORPSE_EXPLOSION_RADIUS = 3.0;
    /**
     * A single modifier id used for both the health and damage boosts.
     */
    private static final ResourceLocation SKELETON_BOOST =
            ResourceLocation.fromNamespaceAndPath("calrebex", "skeleton_boost");
}
