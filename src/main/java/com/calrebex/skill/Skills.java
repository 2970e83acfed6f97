/*
 * Server-side skill casting: use() gates a cast on the player being alive, having a class and
 * having the skill unlocked, then checks a per-skill cooldown and the mana cost. It dispatches to
 * a spell method, and only when that returns true does it spend mana, store the new ready time and
 * send a CooldownPayload. The five shared spells and the two potions live here, and every other
 * skill is delegated to ClassSkills, NecroSkills or TreeSkills. register wires the network
 * payloads and the subsystems' tick, damage and death listeners onto the mod and game buses. use,
 * onClone and resetCooldowns all depend on the same "calrebex_<skill>_ready" key format in the
 * player's persistent NBT.
 */
package com.calrebex.skill;

import com.calrebex.Config;
import com.calrebex.Text;
import com.calrebex.loot.ItemSet;
import com.calrebex.loot.LegendaryPower;
import com.calrebex.loot.MythicItem;
import com.calrebex.loot.SetBonuses;
import com.calrebex.progress.Paragon;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;
import com.calrebex.progress.Upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Skill casting: cooldowns, mana costs and the shared spells, plus the
 * event and payload registration of the skill subsystems.
 */
public final class Skills {

    /**
     * Radii and distances are in blocks, and durations are in game ticks (20 per second). The base
     * Frost Nova slow therefore lasts 3 seconds and Battle Cry lasts 6 seconds before upgrades.
     */
    private static final double WHIRLWIND_RADIUS = 4;
    private static final double FROST_NOVA_RADIUS = 5;
    private static final int FROST_NOVA_DURATION = 60;
    private static final double BLINK_DISTANCE = 8;
    private static final double CHAIN_LIGHTNING_RANGE = 12;
    private static final double CHAIN_LIGHTNING_JUMP_RANGE = 6;
    private static final int CHAIN_LIGHTNING_JUMPS = 3;
    private static final double BATTLE_CRY_RADIUS = 8;
    private static final int BATTLE_CRY_DURATION = 120;
    /**
     * Packed-ice block particle built once and shared by every Frost Nova hit and ring.
     */
    private static final BlockParticleOption ICE = new BlockParticleOption(
            ParticleTypes.BLOCK, Blocks.PACKED_ICE.defaultBlockState());

    /**
     * Static holder only; never instantiated.
     */
    private Skills() {
    }

    /**
     * Expects the mod event bus: payload registration and SkillEntities hook into it, while the
     * gameplay listeners go onto the global NeoForge game bus.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(Skills::registerPayloads);
        SkillEntities.register(modBus);
        NeoForge.EVENT_BUS.addListener(Mana::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ClassSkills::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ClassSkills::onEntityTick);
        NeoForge.EVENT_BUS.addListener(ClassSkills::onWolfBite);
        NeoForge.EVENT_BUS.addListener(Minions::onJoinLevel);
        NeoForge.EVENT_BUS.addListener(Minions::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(NecroSkills::onDamagePre);
        NeoForge.EVENT_BUS.addListener(NecroSkills::onDeath);
        NeoForge.EVENT_BUS.addListener(TreeSkills::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(TreeSkills::onDamagePost);
        NeoForge.EVENT_BUS.addListener(TreeSkills::onProjectileImpact);
        // Clearing per-player state at both logout and login means nothing stale survives a
        // reconnect.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> forget(e.getEntity()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> forget(e.getEntity()));
        // Deaths of non-player entities are ignored here; only players have state to drop.
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
            if (e.getEntity() instanceof Player player) forget(player);
        });
        NeoForge.EVENT_BUS.addListener(Skills::onClone);
        NeoForge.EVENT_BUS.addListener(SummonGear::onInteract);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // One client-to-server payload requests a cast, and two server-to-client payloads refresh
        // the mana bar and the skill cooldown bar. "1" is the network version string given to the
        // registrar.
        event.registrar("1")
                .playToServer(SkillPayload.TYPE, SkillPayload.STREAM_CODEC,
                        (payload, context) -> SkillPayload.handle(payload, context))
                .playToClient(ManaPayload.TYPE, ManaPayload.STREAM_CODEC,
                        (payload, context) -> ManaBar.set(payload))
                .playToClient(CooldownPayload.TYPE, CooldownPayload.STREAM_CODEC,
                        (payload, context) -> SkillBar.set(payload));
    }

    /** Drops the per-player state kept by the skill subsystems. */
    private static void forget(Player player) {
        com.calrebex.skill.TreeSkills.forget(player);
        com.calrebex.skill.ClassSkills.forget(player);
    }

    /** Carries skill cooldowns over to the cloned player; mana only when it was not a death. */
    private static void onClone(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData();
        CompoundTag now = event.getEntity().getPersistentData();
        // Copies every key that matches the cooldown pattern, so cooldowns survive both death and
        // other clones. "calrebex_battle_cry_visual_until" ends in "_until", so it is not copied.
        for (String key : old.getAllKeys()) {
            if (key.startsWith("calrebex_") && key.endsWith("_ready")) {
                now.putLong(key, old.getLong(key));
            }
        }
        // Mana is copied only for a non-death clone where both sides are ServerPlayer; after a
        // death the new player keeps whatever mana Mana gives it.
        if (!event.isWasDeath()
                && event.getOriginal() instanceof ServerPlayer oldPlayer
                && event.getEntity() instanceof ServerPlayer newPlayer) {
            Mana.copy(oldPlayer, newPlayer);
        }
    }

    /** Cooldown multiplier from the Stormcaller set, Time Warp, paragon points and the Jester's Crown. */
    public static float cooldownScale(ServerPlayer player) {
        // The factors multiply. For example, a 4-piece Stormcaller set (0.7), Time Warp rank 5
        // (0.8), 50 cooldown paragon points (0.9) and the crown (0.75) give 0.7 × 0.8 × 0.9 × 0.75
        // = 0.378.
        float scale = SetBonuses.has(player, ItemSet.STORMCALLER, 4) ? 0.7F : 1;
        scale *= 1 - 0.04F * Progression.rank(player, Upgrade.TIME_WARP);
        scale *= 1 - 0.002F * Progression.rank(player, Paragon.COOLDOWN);
        if (MythicItem.has(player, MythicItem.JESTERS_CROWN)) scale *= 0.75F;
        return scale;
    }

    /**
     * Called with the skill the player requested; every early return leaves mana and the cooldown
     * untouched.
     */
    public static void use(ServerPlayer player, Skill skill) {
        // Dead or spectating players are ignored silently, with no message.
        if (!player.isAlive() || player.isSpectator()) return;

        // Potions skip both the class check and the unlock check.
        if (!skill.isPotion()) {
            // every skill but the potions needs a class
            PlayerClass playerClass = Progression.playerClass(player);
            if (playerClass == null) {
                player.displayClientMessage(Text.tr("skill.pick_class"), true);
                return;
            }
            // A locked skill is refused silently, unlike a missing class.
            if (!Progression.hasUnlocked(player, skill)) return;
        }

        // Game time in ticks; the stored ready time is compared against it.
        long now = player.serverLevel().getGameTime();
        // The key must keep the "calrebex_" prefix and "_ready" suffix, because onClone copies
        // keys by that pattern and resetCooldowns rebuilds the same string. For example,
        // FROST_NOVA becomes "calrebex_frost_nova_ready".
        String key = "calrebex_" + skill.name().toLowerCase(Locale.ROOT) + "_ready";
        // CompoundTag.getLong yields 0 for a missing key, so a skill never cast, or one cleared by
        // resetCooldowns, is ready at once.
        long ready = player.getPersistentData().getLong(key);
        if (now < ready) {
            // Rounds the remaining ticks up to whole seconds: 21 ticks left shows 2, 20 shows 1,
            // and 1 still shows 1 rather than 0.
            long seconds = (ready - now + 19) / 20;
            player.displayClientMessage(Text.tr("skill.ready_in", skill.displayName(), seconds), true);
            return;
        }

        // Each Arcane Flow rank takes 5% off. A 40-mana skill at rank 3 costs 40 × 0.85 = 34, and
        // with the Jester's Crown 34 × 0.75 = 25.5.
        float cost = skill.manaCost() * (1 - 0.05F * Progression.rank(player, Upgrade.ARCANE_FLOW));
        // The crown's mana discount never applies to potions.
        boolean crownMana = !skill.isPotion() && MythicItem.has(player, MythicItem.JESTERS_CROWN);
        if (crownMana) cost *= 0.75F;
        // Mana is only checked here; it is spent after a successful cast, so a spell that fails
        // costs nothing.
        if (Mana.get(player) < cost) {
            player.displayClientMessage(Text.tr("skill.no_mana", skill.displayName()), true);
            return;
        }

        // A switch expression over the enum must cover every constant, so adding a Skill constant
        // requires a case here or the code will not compile.
        boolean cast = switch (skill) {
            case WHIRLWIND -> whirlwind(player);
            case FROST_NOVA -> frostNova(player);
            case BLINK -> blink(player);
            case CHAIN_LIGHTNING -> chainLightning(player);
            case BATTLE_CRY -> battleCry(player);
            case LEAP -> com.calrebex.skill.ClassSkills.leap(player);
            case FRENZY -> com.calrebex.skill.ClassSkills.frenzy(player);
            case FIREBALL -> com.calrebex.skill.ClassSkills.fireball(player);
            case MULTISHOT -> com.calrebex.skill.ClassSkills.multishot(player);
            case ARROW_RAIN -> com.calrebex.skill.ClassSkills.arrowRain(player);
            case SMOKE_BOMB -> com.calrebex.skill.ClassSkills.smokeBomb(player);
            case WOLVES -> com.calrebex.skill.ClassSkills.wolves(player);
            case BONE_SPEAR -> com.calrebex.skill.NecroSkills.boneSpear(player);
            case RAISE_SKELETONS -> com.calrebex.skill.NecroSkills.raiseSkeletons(player);
            case BONE_ARMOR -> com.calrebex.skill.NecroSkills.boneArmor(player);
            case CURSE -> com.calrebex.skill.NecroSkills.curse(player);
            case EARTHQUAKE -> com.calrebex.skill.TreeSkills.earthquake(player);
            case RUSH -> com.calrebex.skill.TreeSkills.rush(player);
            case METEOR -> com.calrebex.skill.TreeSkills.meteor(player);
            case ICE_ARMOR -> com.calrebex.skill.TreeSkills.iceArmor(player);
            case EXPLOSIVE_ARROW -> com.calrebex.skill.TreeSkills.explosiveArrow(player);
            case BEAR_TRAP -> com.calrebex.skill.TreeSkills.bearTrap(player);
            case BLOOD_NOVA -> com.calrebex.skill.TreeSkills.bloodNova(player);
            case BONE_PRISON -> com.calrebex.skill.TreeSkills.bonePrison(player);
            case THUNDERSTORM -> com.calrebex.skill.TreeSkills.thunderstorm(player);
            case DOOM_SLAM -> com.calrebex.skill.TreeSkills.doomSlam(player);
            case ARROW_HURRICANE -> com.calrebex.skill.TreeSkills.arrowHurricane(player);
            case ARMY_OF_THE_DEAD -> com.calrebex.skill.TreeSkills.armyOfTheDead(player);
            case HEALTH_POTION -> healthPotion(player);
            case MANA_POTION -> manaPotion(player);
        };

        // A false return, such as Blink with no room or Chain Lightning with no target, spends no
        // mana and starts no cooldown.
        if (cast) {
            Mana.spend(player, cost);
            float scale = 1;
            // Potions keep their raw cooldown; only real skills take the gear, paragon and
            // per-skill upgrade scaling.
            if (!skill.isPotion()) {
                scale *= cooldownScale(player);
                var upgrade = Upgrade.forSkill(skill);
                if (upgrade != null) scale *= Upgrade.cooldownScale(Progression.rank(player, upgrade));
            }
            // For example, a 200-tick cooldown at scale 0.378 rounds 75.6 to 76 ticks.
            int cd = Math.round(skill.cooldown() * scale);
            // The absolute game time of readiness is stored rather than the remaining time, so no
            // per-tick countdown is needed.
            player.getPersistentData().putLong(key, now + cd);
            // The client receives the length in ticks so its cooldown bar can count down.
            PacketDistributor.sendToPlayer(player, new CooldownPayload(skill, cd));
        }
    }

    private static boolean whirlwind(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        boolean maelstrom = LegendaryPower.has(player, LegendaryPower.MAELSTROM);
        // Each Whirlwind rank adds 20% damage. With attack damage 6 at rank 2 the hit is 6 × 2.1 ×
        // 1.4 = 17.64, or 22.93 with Maelstrom.
        double rankScale = 1 + 0.2 * Progression.rank(player, Upgrade.WHIRLWIND);
        float damage = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 2.1 * rankScale * (maelstrom ? 1.3 : 1));
        // The inflated box is a cube, so enemies at its corners, up to about 5.7 blocks away
        // horizontally, are still hit.
        for (var entity : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(WHIRLWIND_RADIUS),
                e -> Minions.isEnemy(e))) {
            entity.hurt(player.damageSources().playerAttack(player), damage);
            var away = entity.position().subtract(player.position()).normalize();
            // LivingEntity.knockback pushes the entity opposite the given x/z. Passing the
            // player-to-enemy vector therefore pulls the enemy in, and the negated vector pushes
            // it out.
            if (maelstrom) {
                // maelstrom pulls the foes in instead of throwing them away
                entity.knockback(0.5, away.x, away.z);
            } else {
                entity.knockback(0.6, -away.x, -away.z);
            }
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, entity.getX(),
                    entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                    6, 0.3, 0.3, 0.3, 0.2);
        }
        // two rings of slash bursts fanning out around the player
        var center = player.position();
        // Outer ring: 12 sweeps 30° apart, 2.5 blocks out at chest height.
        for (int i = 0; i < 12; i++) {
            double a = Math.TAU * i / 12;
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    player.getX() + Math.cos(a) * 2.5, player.getY() + 1,
                    player.getZ() + Math.sin(a) * 2.5, 1, 0, 0, 0, 0);
        }
        // Inner ring: 8 sweeps offset by half a step (22.5°) so they fall between the outer ones,
        // 1.5 blocks out and lower.
        for (int i = 0; i < 8; i++) {
            double a = Math.TAU * (i + 0.5) / 8;
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    player.getX() + Math.cos(a) * 1.5, player.getY() + 0.5,
                    player.getZ() + Math.sin(a) * 1.5, 1, 0, 0, 0, 0);
        }
        SkillVisuals.spiral(level, center, 2, 2, 2, 32, ParticleTypes.CRIT);
        level.sendParticles(ParticleTypes.SMALL_GUST, player.getX(),
                player.getY() + 1, player.getZ(), 4, 1.2, 0.4, 1.2, 0);
        // The cloud effect matches the knockback direction: it implodes for Maelstrom's pull and
        // bursts outward otherwise.
        if (maelstrom) {
            SkillVisuals.implode(level, center, 0.3, WHIRLWIND_RADIUS, 20, 0.35, ParticleTypes.CLOUD);
        } else {
            SkillVisuals.burst(level, center, 0.2, 20, 0.3, ParticleTypes.CLOUD);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1, 0.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8f, 1.3f);
        level.playSound(null, player.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 0.5f, 1.2f);
        // Always succeeds, so Whirlwind spends mana and starts its cooldown even when nothing was
        // in range.
        return true;
    }

    private static boolean frostNova(ServerPlayer player) {
        // Cast at the player's feet; Blink reuses frostNovaAt with other centers.
        frostNovaAt(player, player.position());
        return true;
    }

    /** The nova burst itself, also cast at both ends of Blink with the Frost Trail power. */
    private static void frostNovaAt(ServerPlayer player, Vec3 center) {
        ServerLevel level = player.serverLevel();
        // The upgrade rank passes through Upgrade.utility first. If that yields 2, the radius is 6
        // blocks and the slow lasts 80 ticks.
        int rank = Upgrade.utility(Progression.rank(player, Upgrade.FROST_NOVA));
        double radius = FROST_NOVA_RADIUS + 0.5 * rank;
        int duration = FROST_NOVA_DURATION + 10 * rank;
        float damage = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.5);
        // The box is built from the given center, not the player, so novas at Blink's start point
        // hit enemies there. It spans the player's height and is then inflated by the radius.
        for (var entity : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center.add(0, player.getBbHeight(), 0)).inflate(radius),
                e -> Minions.isEnemy(e))) {
            entity.hurt(player.damageSources().playerAttack(player), damage);
            // Amplifier 9 is Slowness level X, which all but stops movement.
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 9));
            // Frozen ticks fall by 2 per tick outside powder snow, so adding duration × 2 above
            // the freeze threshold keeps the target frozen for about the slow's duration.
            entity.setTicksFrozen(entity.getTicksRequiredToFreeze() + duration * 2);
            level.sendParticles(ICE, entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                    6, 0.3, 0.4, 0.3, 0);
        }
        // a fast ring of frost that races out, then a heavy ice ring hanging after it
        for (int i = 0; i < 48; i++) {
            double a = Math.TAU * i / 48;
            // With a count of 0, sendParticles treats the three offsets as a direction and the
            // last argument as speed, so each of the 48 flakes, 7.5° apart, flies straight
            // outward.
            level.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 0.5, center.z,
                    0, Math.cos(a), 0, Math.sin(a), 0.4);
        }
        SkillVisuals.burst(level, center, 0.2, 24, 0.25, ParticleTypes.ITEM_SNOWBALL);
        // The shockwave and ring use the same radius as the hit box, so the visuals show the
        // actual reach.
        SkillVisuals.shockwave(level, center, 0.1, radius, 3, SkillVisuals.FROST_FADE);
        SkillVisuals.ring(level, center, 0.3, radius, 20, ICE);
        // a burst of sparkling frost at the center
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 1, center.z, 12, 0.3, 0.5, 0.3, 0.08);
        level.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 1, center.z, 15, 0.4, 0.6, 0.4, 0.05);
        // breaking ice, a sharp freeze and a deep crack underneath
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1, 1.4f);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1, 0.8f);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.8f, 0.7f);
    }

    private static boolean blink(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Blink's upgrade rank also passes through Upgrade.utility. A utility of 2 stretches the
        // ray from 8 to 12 blocks.
        double maxDistance = BLINK_DISTANCE + 2 * Upgrade.utility(Progression.rank(player, Upgrade.BLINK));
        // The ray stops at the first colliding block and ignores fluids. When nothing is hit, the
        // hit location is the ray's end.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(maxDistance)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // find the furthest free spot along the look ray
        Vec3 origin = player.position();
        // The search starts half a block short of the wall so the player's box does not begin
        // inside it.
        double start = hit.getLocation().distanceTo(eye) - 0.5;
        // Steps back toward the player in 0.5-block steps down to 1 block. If the wall is closer
        // than 1.5 blocks, no spot is tried and the blink fails.
        for (double d = start; d >= 1; d -= 0.5) {
            // Moves the point from eye height down to feet height.
            Vec3 spot = eye.add(look.scale(d)).subtract(0, player.getEyeHeight(), 0);
            // Lifts the feet in quarter-block steps up to eye height plus half a block, so a blink
            // into a slope or ledge lands on top of it rather than failing.
            for (double up = 0; up <= player.getEyeHeight() + 0.5; up += 0.25) {
                Vec3 feet = spot.add(0, up, 0);
                // Tests the player's current box shifted to the candidate spot; the first free
                // spot found, farthest along the ray and then lowest, wins.
                if (level.noCollision(player, player.getBoundingBox().move(feet.subtract(origin)))) {
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, origin.x, origin.y + 1, origin.z, 30, 0.3, 0.6, 0.3, 0.05);
                    // origin was read before this teleport, so origin-based effects mark the start
                    // point. From here on, player.blockPosition() is the landing spot.
                    player.connection.teleport(feet.x, feet.y, feet.z, player.getYRot(), player.getXRot());
                    // Clears accumulated fall distance so a blink out of a fall does not carry
                    // fall damage to the landing.
                    player.resetFallDistance();
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, feet.x, feet.y + 1, feet.z, 30, 0.3, 0.6, 0.3, 0.05);
                    level.sendParticles(SkillVisuals.ARCANE, origin.x, origin.y + 1, origin.z, 15, 0.3, 0.6, 0.3, 0);
                    level.sendParticles(ParticleTypes.WITCH, origin.x, origin.y + 1, origin.z, 8, 0.3, 0.5, 0.3, 0.05);
                    // two streaks between the start and the landing spot
                    SkillVisuals.line(level, origin.add(0, 1, 0), feet.add(0, 1, 0), 0.5, ParticleTypes.END_ROD);
                    SkillVisuals.line(level, origin.add(0, 0.6, 0), feet.add(0, 0.6, 0), 0.7, SkillVisuals.ARCANE);
                    SkillVisuals.burst(level, feet, 0.1, 16, 0.15, ParticleTypes.END_ROD);
                    level.sendParticles(ParticleTypes.ENCHANTED_HIT, feet.x, feet.y + 1, feet.z, 10, 0.3, 0.6, 0.3, 0.1);
                    level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6f, 1.5f);
                    level.playSound(null, player.blockPosition(), SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1, 1.2f);
                    level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.6f);
                    // Frost Trail legendary: frost novas at both ends
                    if (LegendaryPower.has(player, LegendaryPower.FROST_TRAIL)) {
                        // The novas happen inside the same cast and cost no extra mana.
                        frostNovaAt(player, origin);
                        frostNovaAt(player, feet);
                    }
                    return true;
                }
            }
        }
        // No free spot was found; returning false leaves mana and the cooldown untouched.
        player.displayClientMessage(Text.tr("skill.no_blink_room"), true);
        return false;
    }

    private static boolean chainLightning(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        int rank = Progression.rank(player, Upgrade.CHAIN_LIGHTNING);
        // The jump count is 3, plus Upgrade.utility of the rank, plus 3 with Storm Eye.
        int jumps = CHAIN_LIGHTNING_JUMPS + Upgrade.utility(rank)
                + (LegendaryPower.has(player, LegendaryPower.STORM_EYE) ? 3 : 0);
        // Damage uses the raw rank, not the utility value: at rank 2, 1.2 × 1.3 = 1.56 × attack
        // damage per target.
        float damage = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.2 * (1 + 0.15 * rank));
        // The list both keeps each target from being struck twice and counts the strikes for the
        // loop limit.
        List<LivingEntity> hit = new ArrayList<>();
        LivingEntity target = closestEnemy(level, player, CHAIN_LIGHTNING_RANGE, hit);
        // With no enemy within 12 blocks in line of sight, the cast fails and costs nothing.
        if (target == null) {
            player.displayClientMessage(Text.tr("skill.no_enemies"), true);
            return false;
        }
        Vec3 from = player.position().add(0, player.getBbHeight() * 0.6, 0);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, from.x, from.y, from.z, 10, 0.3, 0.3, 0.3, 0.2);
        // The size check runs before adding, so up to jumps + 1 targets are struck: with 3 jumps,
        // sizes 0 through 3 pass, giving 4 hits.
        while (target != null && hit.size() <= jumps) {
            hit.add(target);
            Vec3 to = target.position().add(0, target.getBbHeight() / 2, 0);
            sparks(level, from, to);
            target.hurt(player.damageSources().playerAttack(player), damage);
            level.playSound(null, to.x, to.y, to.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.PLAYERS, 0.4f, Math.min(2f, 1.4f + 0.1f * hit.size()));
            from = to;
            // Each jump searches around the enemy just struck, within 6 blocks and in its line of
            // sight, so the chain can move away from the player.
            target = closestEnemy(level, target, CHAIN_LIGHTNING_JUMP_RANGE, hit);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1, 1.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.3f, 2f);
        return true;
    }

    /**
     * Returns the nearest living enemy not yet in hit that lies within range of from and that from
     * can see, or null if there is none.
     */
    private static LivingEntity closestEnemy(ServerLevel level, LivingEntity from, double range,
                                             List<LivingEntity> hit) {
        LivingEntity best = null;
        // The box is only a cheap pre-filter; the distanceTo check in the predicate trims it to a
        // true sphere.
        for (var entity : level.getEntitiesOfClass(LivingEntity.class,
                from.getBoundingBox().inflate(range),
                e -> Minions.isEnemy(e) && !hit.contains(e) && e.distanceTo(from) <= range
                        && from.hasLineOfSight(e))) {
            // Squared distances are compared to skip the square root; ties keep the first entity
            // found.
            if (best == null || entity.distanceToSqr(from) < best.distanceToSqr(from)) best = entity;
        }
        return best;
    }

    private static void sparks(ServerLevel level, Vec3 from, Vec3 to) {
        SkillVisuals.zigzag(level, from, to, ParticleTypes.ELECTRIC_SPARK, SkillVisuals.SPARK);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, to.x, to.y, to.z, 8, 0.2, 0.3, 0.2, 0.3);
        level.sendParticles(ParticleTypes.END_ROD, to.x, to.y, to.z, 3, 0.2, 0.2, 0.2, 0.05);
    }

    private static boolean healthPotion(ServerPlayer player) {
        // At full health the potion is refused, so neither mana nor its cooldown is used.
        if (player.getHealth() >= player.getMaxHealth()) {
            player.displayClientMessage(Text.tr("skill.full_health"), true);
            return false;
        }
        // Heals a configured fraction of max health. At 0.3 with 20 max health that is 6 points,
        // and heal stops at max health.
        player.heal(player.getMaxHealth() * Config.HEALTH_POTION_HEAL.get().floatValue());
        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.8, player.getZ(), 6, 0.4, 0.3, 0.4, 0);
        // a healing spiral rising up the body
        SkillVisuals.spiral(level, player.position(), 0.7, 2, 1.5, 18, SkillVisuals.LIFE);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1, player.getZ(), 6, 0.4, 0.5, 0.4, 0);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1, 1);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.2f);
        return true;
    }

    private static boolean manaPotion(ServerPlayer player) {
        // At or above the cap the potion is refused, with the same no-cost outcome as the health
        // potion.
        if (Mana.get(player) >= Mana.MAX) {
            player.displayClientMessage(Text.tr("skill.full_mana"), true);
            return false;
        }
        // The amount comes from config.
        Mana.add(player, Config.MANA_POTION_MANA.get().floatValue());
        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1, player.getZ(), 30, 0.4, 0.6, 0.4, 0.5);
        SkillVisuals.spiral(level, player.position(), 0.7, 2, 1.5, 18, SkillVisuals.MANA);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1, player.getZ(), 5, 0.3, 0.5, 0.3, 0.03);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1, 1.3f);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.8f);
        return true;
    }

    /** Clears the cooldowns of all skills except the potions and tells the client. */
    public static void resetCooldowns(ServerPlayer player) {
        // Rebuilds the same key string that use writes. Removing it makes the later getLong read
        // 0, so the skill is ready at once.
        for (var skill : Skill.values()) {
            if (skill.isPotion()) continue;
            player.getPersistentData().remove("calrebex_"
                    + skill.name().toLowerCase(Locale.ROOT) + "_ready");
            // A length of 0 tells the client to clear that skill's cooldown display.
            PacketDistributor.sendToPlayer(player, new CooldownPayload(skill, 0));
        }
    }

    private static boolean battleCry(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // The duration uses Upgrade.utility of the rank. A utility of 2 gives 120 + 40 = 160
        // ticks, 8 seconds.
        int duration = BATTLE_CRY_DURATION + 20 * Upgrade.utility(Progression.rank(player, Upgrade.BATTLE_CRY));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 0));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 0));
        for (var entity : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(BATTLE_CRY_RADIUS),
                e -> Minions.isEnemy(e))) {
            // Only entities that Minions.isEnemy accepts get Weakness; the player's own minions
            // are skipped.
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, 0));
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, entity.getX(), entity.getY() + entity.getBbHeight() + 0.3,
                    entity.getZ(), 3, 0.3, 0.2, 0.3, 0);
            level.sendParticles(ParticleTypes.SMOKE, entity.getX(), entity.getY() + entity.getBbHeight() / 2, entity.getZ(),
                    4, 0.3, 0.4, 0.3, 0.01);
        }
        // outward burst plus a ring: a proper whoosh of determination
        for (int i = 0; i < 24; i++) {
            double a = Math.TAU * i / 24;
            // A count of 0 again turns the offsets into a direction: 24 crits 15° apart fly
            // outward and slightly upward.
            level.sendParticles(ParticleTypes.CRIT, player.getX(), player.getY() + 1, player.getZ(),
                    0, Math.cos(a), 0.1, Math.sin(a), 0.8);
        }
        var center = player.position();
        SkillVisuals.shockwave(level, center, 0.2, BATTLE_CRY_RADIUS, 3, SkillVisuals.GOLD);
        // a tight rage spiral along the body
        SkillVisuals.spiral(level, center, 1, 2.4, 2, 28, SkillVisuals.RAGE);
        SkillVisuals.burst(level, center, 0.1, 16, 0.3, ParticleTypes.POOF);
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 0.2, player.getZ(), 10, 0.5, 0.1, 0.5, 0.03);
        // Stores the absolute game time when the Battle Cry visual should end. The key ends in
        // "_until", not "_ready", so onClone does not copy it and resetCooldowns does not clear
        // it.
        player.getPersistentData().putLong("calrebex_battle_cry_visual_until",
                level.getGameTime() + duration);
        // a layered roar
        level.playSound(null, player.blockPosition(), SoundEvents.POLAR_BEAR_WARNING, SoundSource.PLAYERS, 1, 0.9f);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.6f, 1.3f);
        return true;
    }
}
