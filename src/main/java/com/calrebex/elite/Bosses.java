/*
 * Turns ordinary monsters into bosses and runs their fights. Each boss stacks elite modifiers and
 * attribute boosts and gets a name, a title and an ability, all kept in the monster's persistent
 * data, so they are saved with the entity. The entity tick listener drives the fight on every
 * fifth tick: the boss bar, the phase changes, the shield, the slam, minions and abilities. The
 * damage and effect listeners enforce the hit cap, the shield and the effect caps. Only the boss
 * bars live outside the entity, in a static map keyed by UUID, which is emptied on death, on
 * leaving the level and on server stop. makeWorldBoss and makeUberBoss both call makeBoss first
 * and then replace parts of its result.
 */
package com.calrebex.elite;

import com.calrebex.Config;
import com.calrebex.Text;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/// Rare, dangerous leaders: an elite with boosted vitals, a title with all its modifiers,
/// a telegraphed slam, phases with a shield, and a boss bar.
public final class Bosses {
    /**
     * A boolean flag that isBoss reads. Any entity carrying it gets every listener's boss
     * behavior.
     */
    private static final String BOSS_TAG = "calrebex_boss";
    /**
     * MINION_TAG is set by summon on every helper, shield helpers included. summonMinions counts
     * only tagged monsters, so shield helpers also count against MAX_MINIONS.
     */
    private static final String TITLE_TAG = "calrebex_boss_title", MINION_TAG = "calrebex_minion",
            ABILITY_TAG = "calrebex_boss_ability", MAX_HIT_TAG = "calrebex_boss_max_hit";
    // Fallback share of a player's max health one boss hit may deal; setMaxHit overrides it per boss.
    private static final float MAX_HIT = 0.4F;
    /**
     * The four-argument boost uses this id. An attribute holds one modifier per id, so every later
     * layer stacked on the same attributes uses its own id below.
     */
    private static final ResourceLocation BOSS_BOOST = ResourceLocation.fromNamespaceAndPath("calrebex", "boss_boost");
    private static final ResourceLocation WORLD_BOSS_BOOST = ResourceLocation.fromNamespaceAndPath("calrebex",
            "world_boss_boost");

    /**
     * BAR_RANGE (32 blocks) limits bar watchers, title cards, the defeat message, the shield
     * helper search and the enrage fallback target. The slam is armed when the target is closer
     * than SLAM_RADIUS + 2, which is 7 blocks.
     */
    private static final double BAR_RANGE = 32.0, SLAM_RADIUS = 5.0;
    /**
     * All tick constants are tested only on ticks divisible by 5, so each must be a multiple of 5
     * or its check never matches. SLAM_INTERVAL - SLAM_WARNING = 140 is the warning tick.
     */
    private static final int MAX_MINIONS = 4, SLAM_INTERVAL = 160, SLAM_WARNING = 20, MINION_INTERVAL = 200;
    /**
     * ENRAGED_TAG is set once at half health. SHIELD_TAG holds the game time at which the shield
     * ends. SHIELD_MINION_TAG holds the owning boss's UUID string. ABILITY_COUNT_TAG counts
     * ability uses.
     */
    private static final String ENRAGED_TAG = "calrebex_boss_enraged", SHIELD_TAG = "calrebex_boss_shield",
            SHIELD_MINION_TAG = "calrebex_shield_minion", ABILITY_COUNT_TAG = "calrebex_boss_ability_count";
    /**
     * The shield lasts 300 ticks (15 seconds at 20 ticks per second). SHIELD_MINIONS is a count of
     * spawn attempts, and blocked spots lower the number that actually appear.
     */
    private static final int SHIELD_TIME = 300, SHIELD_MINIONS = 4;
    private static final ResourceLocation ENRAGE_BOOST = ResourceLocation.fromNamespaceAndPath("calrebex",
            "boss_enrage");
    /// Bosses cannot be pinned down: slowness and weakness above these amplifiers are reapplied
    /// at the cap with half the duration.
    private static final int MAX_BOSS_SLOWNESS = 1, MAX_BOSS_WEAKNESS = 0;
    // Uber bosses: the apex of the system, with a third phase.
    private static final String UBER_TAG = "calrebex_uber_boss", FINAL_PHASE_TAG = "calrebex_boss_final_phase";
    /**
     * Separate ids let the uber and final-phase layers stack over BOSS_BOOST on the same
     * attributes.
     */
    private static final ResourceLocation UBER_BOOST = ResourceLocation.fromNamespaceAndPath("calrebex", "uber_boost");
    private static final ResourceLocation FINAL_PHASE_BOOST = ResourceLocation.fromNamespaceAndPath("calrebex",
            "boss_final_phase");
    /**
     * Indexed by the ability counter modulo 8. Enrage sets the counter to 1, so the first pick
     * after enrage is DOOM_CIRCLES, which also reappears at index 4.
     */
    private static final List<BossAbility> UBER_ROTATION = List.of(BossAbility.FIRE_RAIN,
            BossAbility.DOOM_CIRCLES, BossAbility.CHARGE, BossAbility.BLOOD_DRAIN, BossAbility.DOOM_CIRCLES,
            BossAbility.RAISE_DEAD, BossAbility.DARKNESS, BossAbility.CROWS);

    /**
     * Each key serves twice: as the suffix of the translation key "boss.name." + key, and as the
     * input to BossAbility.forBoss.
     */
    static final List<String> NAMES = List.of("butcher", "grave_king", "blood_mother", "hollow_knight",
            "ash_lord", "crow_queen", "rotten_ragnar", "dark_shepherd", "bone_crusher", "soul_eater");

    /**
     * One bar per living boss UUID, created lazily by updateBar. Bars are not saved, so after a
     * reload a bar is rebuilt from the stored title.
     */
    private static final Map<UUID, ServerBossEvent> BARS = new HashMap<>();

    private Bosses() {
    }

    /// Bind the boss behavior to game events.
    static void register() {
        // Each method reference is bound to the event class of its single parameter.
        NeoForge.EVENT_BUS.addListener(Bosses::onEntityTick);
        NeoForge.EVENT_BUS.addListener(Bosses::onDeath);
        NeoForge.EVENT_BUS.addListener(Bosses::onLeaveLevel);
        NeoForge.EVENT_BUS.addListener(Bosses::onDamagePre);
        NeoForge.EVENT_BUS.addListener(Bosses::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(Bosses::onEffect);
        // The static bar map and the BossAbility state would otherwise outlive the server within
        // the same JVM, keeping bars and stale entries for the next world.
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> {
            BARS.values().forEach(ServerBossEvent::removeAllPlayers);
            BARS.clear();
            BossAbility.forgetAll();
        });
    }

    /// Cap how much of a player's max health one hit of this boss may deal.
    public static void setMaxHit(Monster boss, float share) {
        // Read by onDamagePre on every hit. For example, a share of 0.25 against a 20-health
        // player caps each hit at 5.
        boss.getPersistentData().putFloat(MAX_HIT_TAG, share);
    }

    /// Bosses cannot one-shot a player: damage from any boss is capped at its share of the
    /// player's max health.
    private static void onDamagePre(LivingDamageEvent.Pre event) {
        // getSource().getEntity() is the causing entity, so projectiles owned by a boss are capped
        // too, as is the slam's mobAttack source.
        if (event.getEntity() instanceof Player player
                && event.getSource().getEntity() instanceof Monster boss && isBoss(boss)) {
            // The per-boss share wins when set. Otherwise the default 0.4 caps a hit on a
            // 20-health player at 8, so a 15-point hit becomes 8 and a 6-point hit stays 6.
            float share = boss.getPersistentData().contains(MAX_HIT_TAG)
                    ? boss.getPersistentData().getFloat(MAX_HIT_TAG) : MAX_HIT;
            // Starting from getNewDamage keeps reductions made by earlier listeners, because min
            // only lowers the value.
            event.setNewDamage(
                    Math.min(event.getNewDamage(), player.getMaxHealth() * share));
        }
    }

    public static boolean isBoss(Entity entity) {
        // getBoolean reads false when the tag is absent, so untagged entities are never bosses.
        return entity.getPersistentData().getBoolean(BOSS_TAG);
    }

    /// Whether a monster may be promoted to a boss at all: creepers, withers and wardens never.
    static boolean canBeBoss(Monster monster) {
        return !(monster instanceof Creeper) && !(monster instanceof WitherBoss)
                && !(monster instanceof Warden);
    }

    /// Promote a monster to boss: a 3-modifier elite, boosted attributes, a themed name and
    /// title, an ability keyed from the name, and full health.
    public static void makeBoss(Monster monster) {
        // Teleporting and healing are never rolled for bosses.
        List<EliteModifier> modifiers = Elites.makeElite(monster, 3,
                List.of(EliteModifier.TELEPORTING, EliteModifier.HEALING));
        // The flag is set before the boosts, but nothing in between depends on it.
        monster.getPersistentData().putBoolean(BOSS_TAG, true);
        // The amount is the config ratio minus one. With BOSS_HEALTH 10 and ELITE_HEALTH 4 it is
        // 1.5, and ADD_MULTIPLIED_TOTAL multiplies the attribute's total by 2.5.
        boost(monster, Attributes.MAX_HEALTH,
                Config.BOSS_HEALTH.get() / Config.ELITE_HEALTH.get() - 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        boost(monster, Attributes.ATTACK_DAMAGE,
                Config.BOSS_DAMAGE.get() / Config.ELITE_DAMAGE.get() - 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // SCALE starts at 1, so adding 0.5 gives a boss one and a half times its normal size.
        boost(monster, Attributes.SCALE, 0.50, AttributeModifier.Operation.ADD_VALUE);
        boost(monster, Attributes.KNOCKBACK_RESISTANCE, 0.5,
                AttributeModifier.Operation.ADD_VALUE);
        // Raising max health does not raise current health, so without this the boss would start
        // partly wounded.
        monster.setHealth(monster.getMaxHealth());
        // Keeps the boss from despawning when players move away.
        monster.setPersistenceRequired();
        // A uniform pick. The same key sets both the name and the ability.
        String key = NAMES.get(monster.getRandom().nextInt(NAMES.size()));
        MutableComponent name = Text.tr("boss.name." + key);
        // withStyle changes a MutableComponent in place, so the copy keeps the name passed into
        // the title unstyled.
        monster.setCustomName(name.copy()
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        BossAbility ability = BossAbility.forBoss(key);
        // Stored by enum name. onEntityTick maps it back with BossAbility.byName.
        monster.getPersistentData().putString(ABILITY_TAG, ability.name());
        MutableComponent modifierNames = Component.empty();
        for (EliteModifier modifier : modifiers) {
            // The first append adds an empty component, so later modifiers see siblings and get a
            // ", " separator. Three modifiers A, B and C give "A, B, C". An empty list gives an
            // empty component.
            modifierNames.append(modifierNames.getSiblings().isEmpty()
                            ? Component.empty() : Component.literal(", "))
                    .append(modifier.displayName());
        }
        setTitle(monster, Text.tr("boss.title", name, ability.displayName(), modifierNames));
    }

    /// The title lives in persistent data as serialized text (it can hold colors/translations).
    private static void setTitle(Monster boss, Component title) {
        // Stored as JSON with the registry access so that styles and translatable parts survive
        // saving. title(Monster) reverses this.
        boss.getPersistentData().putString(TITLE_TAG,
                Component.Serializer.toJson(title, boss.registryAccess()));
    }

    private static Component title(Monster boss) {
        String saved = boss.getPersistentData().getString(TITLE_TAG);
        try {
            // Falls back to treating the raw stored string as literal text when parsing throws or
            // returns null.
            Component title = Component.Serializer.fromJson(saved, boss.registryAccess());
            if (title != null) {
                return title;
            }
        } catch (RuntimeException ignored) {
            // plain titles fall back to a literal component
        }
        return Component.literal(saved);
    }

    /// A full boss transform with the given name and a random ability, boosted further in
    /// health, size and knockback resistance.
    static void makeWorldBoss(Monster monster, Component name,
            double healthMultiplier, double extraScale) {
        // makeBoss runs first, so its name, name-keyed ability and title are all overwritten
        // below.
        makeBoss(monster);
        // Applied on top of makeBoss's regular boosts, so they use their own modifier id.
        boost(monster, WORLD_BOSS_BOOST, Attributes.MAX_HEALTH, healthMultiplier - 1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        boost(monster, WORLD_BOSS_BOOST, Attributes.SCALE, extraScale,
                AttributeModifier.Operation.ADD_VALUE);
        boost(monster, WORLD_BOSS_BOOST, Attributes.KNOCKBACK_RESISTANCE, 0.5,
                AttributeModifier.Operation.ADD_VALUE);
        // Heals again because WORLD_BOSS_BOOST has raised max health a second time.
        monster.setHealth(monster.getMaxHealth());
        monster.setCustomName(name.copy().withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        BossAbility[] abilities = BossAbility.values();
        // A uniform pick over every ability, replacing the one chosen from the name key.
        BossAbility ability = abilities[monster.getRandom().nextInt(abilities.length)];
        monster.getPersistentData().putString(ABILITY_TAG, ability.name());
        setTitle(monster, Text.tr("boss.title.world", name, ability.displayName()));
    }

    private static void onEntityTick(EntityTickEvent.Post event) {
        // The handler runs only server-side, only on every fifth tick and only for live bosses, so
        // every modulo test below sees multiples of 5.
        if (!(event.getEntity() instanceof Monster boss)
                || !(boss.level() instanceof ServerLevel world)
                || boss.tickCount % 5 != 0 || !isBoss(boss) || !boss.isAlive()) {
            return;
        }
        // The bar updates even when there is no target, so damage from any source shows.
        updateBar(world, boss);
        CompoundTag data = boss.getPersistentData();
        // Enrage happens once, at or below half health. With max health 200 it triggers at 100.
        if (!data.getBoolean(ENRAGED_TAG)
                && boss.getHealth() <= boss.getMaxHealth() / 2) {
            enrage(world, boss);
        }
        // For uber bosses only. A hit that drops health below a quarter in one go fires enrage and
        // then the final phase on the same tick.
        if (data.getBoolean(UBER_TAG) && !data.getBoolean(FINAL_PHASE_TAG)
                && boss.getHealth() <= boss.getMaxHealth() / 4) {
            finalPhase(world, boss);
        }
        if (isShielded(boss)) {
            tickShield(world, boss);
        }
        // Pending ability effects advance even when the boss has no target.
        BossAbility.tickPending(world, boss);
        LivingEntity target = boss.getTarget();
        // Without a living target there is no slam, no minion wave and no ability use.
        if (target == null || !target.isAlive()) {
            return;
        }
        // slamTime runs from 0 to 159. The warning plays at 140 and the slam at 0. The range check
        // is made separately at each moment, so a slam can come without a warning, or a warning
        // without a slam.
        int slamTime = boss.tickCount % SLAM_INTERVAL;
        if (slamTime == SLAM_INTERVAL - SLAM_WARNING
                && boss.distanceTo(target) < SLAM_RADIUS + 2) {
            world.playSound(null, boss.blockPosition(), SoundEvents.RAVAGER_ROAR,
                    SoundSource.HOSTILE, 1.5F, 0.8F);
            ring(world, boss, ParticleTypes.LARGE_SMOKE);
        } else if (slamTime == 0 && boss.distanceTo(target) < SLAM_RADIUS + 2) {
            slam(world, boss);
        }
        // A minion wave every 200 ticks, further limited by summonMinions' nearby count.
        if (boss.tickCount % MINION_INTERVAL == 0) {
            summonMinions(world, boss, target);
        }

        // Abilities come faster per phase: uber bosses 2x normally, 4x enraged, 6x in the final
        // phase; other bosses 1x, and 2x enraged (alternating with doom circles).
        BossAbility ability = BossAbility.byName(data.getString(ABILITY_TAG));
        boolean enraged = data.getBoolean(ENRAGED_TAG);
        boolean uber = data.getBoolean(UBER_TAG);
        int speedUp = uber
                ? (data.getBoolean(FINAL_PHASE_TAG) ? 6 : enraged ? 4 : 2)
                : (enraged ? 2 : 1);
        // Integer division, so any remainder of INTERVAL is dropped.
        int interval = BossAbility.INTERVAL / speedUp;
        // Fires when the remainder equals half the interval, which offsets ability use from the
        // slam at remainder 0. Only remainders reachable on multiples of 5 can ever match.
        if (ability != null && boss.tickCount % interval == interval / 2) {
            // The counter is saved with the boss and rises on every use, whichever ability is
            // picked.
            int count = data.getInt(ABILITY_COUNT_TAG);
            data.putInt(ABILITY_COUNT_TAG, count + 1);
            // Uber bosses walk UBER_ROTATION. Enraged regular bosses alternate: odd counts use
            // DOOM_CIRCLES and even counts use their own ability. For uber bosses the stored
            // ability only has to exist for the check above.
            BossAbility next = uber ? UBER_ROTATION.get(count % UBER_ROTATION.size())
                    : (enraged && count % 2 == 1 ? BossAbility.DOOM_CIRCLES : ability);
            next.use(world, boss, target);
        }
    }

    /// Apex encounters: a boss transform with extra size and knockback resistance, a fixed apex
    /// name, and an ability rotation with a third phase.
    public static void makeUberBoss(Monster monster) {
        // makeBoss runs first. The uber layer then adds another half of scale and knockback
        // resistance under its own id.
        makeBoss(monster);
        boost(monster, UBER_BOOST, Attributes.SCALE, 0.50,
                AttributeModifier.Operation.ADD_VALUE);
        boost(monster, UBER_BOOST, Attributes.KNOCKBACK_RESISTANCE, 0.5,
                AttributeModifier.Operation.ADD_VALUE);
        monster.setCustomName(Text.tr("boss.uber")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        // This flag enables both the final phase and the rotation in onEntityTick.
        monster.getPersistentData().putBoolean(UBER_TAG, true);
        setTitle(monster, Text.tr("boss.title.uber", Text.tr("boss.uber")));
    }

    /// Under a quarter of an uber boss's life: speed and damage sharpen, and nearby players are
    /// warned with a title card, a sound and particles.
    private static void finalPhase(ServerLevel world, Monster boss) {
        // Set before anything else so the tick check never calls this twice.
        boss.getPersistentData().putBoolean(FINAL_PHASE_TAG, true);
        // Adds 20% speed and 30% damage to the totals, on top of the enrage speed boost.
        boost(boss, FINAL_PHASE_BOOST, Attributes.MOVEMENT_SPEED, 0.2,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        boost(boss, FINAL_PHASE_BOOST, Attributes.ATTACK_DAMAGE, 0.3,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        title(world, boss, Text.tr("boss.phase", 3)
                        .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD),
                Text.tr("boss.phase3", boss.getDisplayName())
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
        world.playSound(null, boss.blockPosition(), SoundEvents.WITHER_SPAWN,
                SoundSource.HOSTILE, 2.0F, 0.5F);
        world.sendParticles(ParticleTypes.SCULK_SOUL, boss.getX(), boss.getY() + 1,
                boss.getZ(), 80, 2, 1, 2, 0.05);
    }

    static boolean isShielded(Monster boss) {
        // An absent tag reads 0, which is never after the current time. Removing the tag drops the
        // shield early, and time running out drops it otherwise.
        return boss.getPersistentData().getLong(SHIELD_TAG) > boss.level().getGameTime();
    }

    static boolean isEnraged(Monster boss) {
        return boss.getPersistentData().getBoolean(ENRAGED_TAG);
    }

    static boolean inFinalPhase(Monster boss) {
        return boss.getPersistentData().getBoolean(FINAL_PHASE_TAG);
    }

    static boolean isShieldMinion(Monster monster, Monster boss) {
        // The UUID string written by enrage's setup callback identifies which boss a helper
        // guards.
        return boss.getStringUUID().equals(
                monster.getPersistentData().getString(SHIELD_MINION_TAG));
    }

    /// Phase two: speed up, summon shield minions, and shield the boss until they are cleared
    /// or the shield times out.
    private static void enrage(ServerLevel world, Monster boss) {
        CompoundTag data = boss.getPersistentData();
        data.putBoolean(ENRAGED_TAG, true);
        // The shield starts at once, before the helpers exist, and ends 300 ticks later unless
        // they die first.
        data.putLong(SHIELD_TAG, world.getGameTime() + SHIELD_TIME);
        // Starting the counter at 1 makes the first post-enrage pick DOOM_CIRCLES for regular
        // bosses and UBER_ROTATION index 1 for uber bosses.
        data.putInt(ABILITY_COUNT_TAG, 1);
        // Adds 25% to the boss's total speed.
        boost(boss, ENRAGE_BOOST, Attributes.MOVEMENT_SPEED, 0.25,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Falls back to the nearest player within 32 blocks when the boss has no target.
        LivingEntity target = boss.getTarget() != null
                ? boss.getTarget() : world.getNearestPlayer(boss, BAR_RANGE);
        String id = boss.getStringUUID();
        // Helpers are the boss's own entity type. The callback tags each one with the boss id
        // before it enters the world.
        summon(world, boss, target, boss.getType(), SHIELD_MINIONS,
                minion -> minion.getPersistentData().putString(SHIELD_MINION_TAG, id));
        title(world, boss, Text.tr("boss.phase", 2)
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                Text.tr("boss.phase2", boss.getDisplayName()).withStyle(ChatFormatting.GOLD));
        world.playSound(null, boss.blockPosition(), SoundEvents.ELDER_GUARDIAN_CURSE,
                SoundSource.HOSTILE, 1.5F, 0.8F);
    }

    /// While shielded: a spinning particle barrier, and a check whether the shield minions
    /// (this boss's id in their persistent data) are all dead, which breaks the barrier.
    private static void tickShield(ServerLevel world, Monster boss) {
        // Twelve particles spaced 30 degrees apart. Each angle advances 0.1 radian per tick, so
        // the ring turns 0.5 radian between these five-tick draws.
        for (int i = 0; i < 12; i++) {
            double angle = Math.PI * 2 * i / 12 + boss.tickCount * 0.1,
                    radius = boss.getBbWidth() + 0.4;
            world.sendParticles(ParticleTypes.END_ROD,
                    boss.getX() + Math.cos(angle) * radius, boss.getY() + boss.getBbHeight() * 0.5,
                    boss.getZ() + Math.sin(angle) * radius, 1, 0, 0.3, 0, 0);
        }
        String id = boss.getStringUUID();
        // Only tagged helpers inside the boss's box inflated by 32 count. A helper beyond that
        // range counts as gone, and if no helper spawned the shield breaks on its first check.
        boolean helpersLeft = !world.getEntitiesOfClass(Monster.class,
                boss.getBoundingBox().inflate(BAR_RANGE),
                monster -> monster.isAlive() && id.equals(
                        monster.getPersistentData().getString(SHIELD_MINION_TAG))).isEmpty();
        if (!helpersLeft) {
            // Removing the end time ends the shield now, and isShielded reads false from then on.
            boss.getPersistentData().remove(SHIELD_TAG);
            title(world, boss, Component.empty(),
                    Text.tr("boss.shield_broken").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            world.playSound(null, boss.blockPosition(), SoundEvents.SHIELD_BREAK,
                    SoundSource.HOSTILE, 1.5F, 0.6F);
        }
    }

    /// The barrier: while shielded, every hit that does not bypass invulnerability is blocked,
    /// with a metallic clank.
    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof Monster boss && isBoss(boss) && isShielded(boss)
                && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setCanceled(true);
            // The clank plays only for hits landing on ticks divisible by 10, which keeps rapid
            // hits from stacking sounds.
            if (boss.tickCount % 10 == 0) {
                boss.level().playSound(null, boss.blockPosition(),
                        SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 1, 0.8F);
            }
        }
    }

    /// Bosses cannot be pinned down: slowness and weakness stay, but their amplifier is capped.
    private static void onEffect(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Monster boss) || !isBoss(boss)) {
            return;
        }
        MobEffectInstance effect = event.getEffectInstance();
        // The amplifier counts from 0, so the caps allow Slowness II and Weakness I. -1 marks
        // every other effect as uncapped.
        int max = effect.is(MobEffects.MOVEMENT_SLOWDOWN) ? MAX_BOSS_SLOWNESS
                : effect.is(MobEffects.WEAKNESS) ? MAX_BOSS_WEAKNESS : -1;
        if (max < 0 || effect.getAmplifier() <= max) {
            return;
        }
        // The original effect is rejected and a capped copy is added in its place. The copy passes
        // the amplifier check above, so re-entering this handler stops there.
        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        // Slowness IV (amplifier 3) for 200 ticks becomes amplifier 1 for 100 ticks. The minimum
        // of 1 keeps a one-tick effect from reaching zero, and infinite durations are kept as they
        // are.
        int duration = effect.isInfiniteDuration() ? effect.getDuration()
                : Math.max(1, effect.getDuration() / 2);
        boss.addEffect(new MobEffectInstance(effect.getEffect(), duration, max,
                effect.isAmbient(), effect.isVisible()), event.getEffectSource());
    }

    /// Big title card fading in/out for players near the boss.
    private static void title(ServerLevel world, Monster boss,
            Component title, Component subtitle) {
        for (ServerPlayer player : world.players()) {
            if (player.distanceTo(boss) <= BAR_RANGE) {
                // Fade in 5 ticks, stay 40, fade out 10. The subtitle is sent before the title,
                // because the client shows a subtitle when a title arrives.
                player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 40, 10));
                player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
                player.connection.send(new ClientboundSetTitleTextPacket(title));
            }
        }
    }

    private static void updateBar(ServerLevel world, Monster boss) {
        // Built on first use from the stored title, in red, with a bar split into ten notches.
        ServerBossEvent bar = BARS.computeIfAbsent(boss.getUUID(), id -> new ServerBossEvent(
                title(boss).copy().withStyle(ChatFormatting.RED), BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.NOTCHED_10));
        // Health over max health gives the fill from 0 to 1.
        bar.setProgress(boss.getHealth() / boss.getMaxHealth());
        // Iterates over a copy because removePlayer changes the set being walked. Players who
        // left, changed dimension or moved beyond 32 blocks are dropped.
        for (ServerPlayer watcher : List.copyOf(bar.getPlayers())) {
            if (watcher.isRemoved() || watcher.level() != world
                    || watcher.distanceTo(boss) > BAR_RANGE) {
                bar.removePlayer(watcher);
            }
        }
        // Every player in range is offered the bar on each update, which catches players who just
        // arrived.
        for (ServerPlayer watcher : world.players()) {
            if (watcher.distanceTo(boss) <= BAR_RANGE) {
                bar.addPlayer(watcher);
            }
        }
    }

    // Damage and knockback within SLAM_RADIUS plus a shockwave ring.
    private static void slam(ServerLevel world, Monster boss) {
        // Three quarters of the current attack damage, so enrage and final-phase damage boosts
        // carry over. A 20-damage boss slams for 15 before onDamagePre applies its cap.
        final float damage = (float) boss.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.75F;
        // The search box is a cube inflated by 5, so players at its corners are reached farther
        // out than a circle would allow. Spectators and creative players are skipped.
        for (Player player : world.getEntitiesOfClass(Player.class,
                boss.getBoundingBox().inflate(SLAM_RADIUS),
                p -> p.isAlive() && !p.isSpectator() && !p.isCreative())) {
            player.hurt(boss.damageSources().mobAttack(boss), damage);
            // A unit vector pointing away from the boss. Only its horizontal parts are scaled,
            // while the lift is a fixed 0.6.
            Vec3 push = player.position().subtract(boss.position()).normalize();
            player.push(push.x * 1.2, 0.6, push.z * 1.2);
            // Marks the player so the server sends the new velocity to the client.
            player.hurtMarked = true;
        }
        ring(world, boss, ParticleTypes.EXPLOSION);
        world.playSound(null, boss.blockPosition(), SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR,
                SoundSource.HOSTILE, 1.5F, 0.6F);
    }

    // Up to two minions at a time, while fewer than MAX_MINIONS are nearby.
    private static void summonMinions(ServerLevel world, Monster boss, LivingEntity target) {
        // Counts tagged minions within 16 blocks, shield helpers included.
        int nearby = world.getEntitiesOfClass(Monster.class,
                boss.getBoundingBox().inflate(16), m -> m.getPersistentData().getBoolean(MINION_TAG))
                .size();
        // With 3 minions nearby 1 spawns. With 4 or more the count is 0 or less and nothing
        // spawns.
        int count = Math.min(2, MAX_MINIONS - nearby);
        if (count > 0) {
            summon(world, boss, target, boss.getType(), count, minion -> {});
            world.playSound(null, boss.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                    SoundSource.HOSTILE, 1, 0.9F);
        }
    }

    /// Summon helpers nearby (boss abilities and enrage): level-scaled at two under the boss's
    /// level and marked as checked so they are not promoted to elites.
    static void summon(ServerLevel world, Monster boss, LivingEntity target, EntityType<?> type,
            int count, Consumer<Monster> setup) {
        for (int i = 0; i < count; i++) {
            // A type that does not create a Monster ends the whole loop, while a blocked spot
            // below only skips that attempt.
            Entity created = type.create(world);
            if (!(created instanceof Monster minion)) {
                return;
            }
            // Marked as checked so the elite roll passes over helpers.
            Elites.markChecked(minion);
            minion.getPersistentData().putBoolean(MINION_TAG, true);
            // A boss at level 10 gives level-8 helpers, and a boss at level 2 gives level 1
            // through the floor. A level of 0 or less leaves helpers unscaled.
            int bossLevel = MonsterLevels.get(boss);
            if (bossLevel > 0) {
                MonsterLevels.apply(minion, Math.max(1, bossLevel - 2));
            }
            // Each helper lands within 2 blocks of the boss on x and z, at the boss's height.
            double x = boss.getX() + (boss.getRandom().nextDouble() - 0.5) * 4,
                    z = boss.getZ() + (boss.getRandom().nextDouble() - 0.5) * 4;
            minion.moveTo(x, boss.getY(), z, boss.getRandom().nextFloat() * 360, 0);
            // Blocked spots are not retried, so fewer than count helpers may appear.
            if (!world.noCollision(minion)) {
                continue;
            }
            // Spawn setup runs before the entity is added. setup runs after setTarget, so a
            // callback can override the target.
            minion.finalizeSpawn(world, world.getCurrentDifficultyAt(minion.blockPosition()),
                    MobSpawnType.MOB_SUMMONED, null);
            minion.setTarget(target);
            setup.accept(minion);
            world.addFreshEntity(minion);
            world.sendParticles(ParticleTypes.SOUL, x, boss.getY() + 0.5, z, 15, 0.3, 0.5, 0.3, 0.02);
        }
    }

    private static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Monster boss)
                || !(boss.level() instanceof ServerLevel world) || !isBoss(boss)) {
            return;
        }
        // Sent to every player within 32 blocks, each with the completion sound at their own
        // position.
        Component message = Text.tr("boss.defeated", boss.getDisplayName())
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer player : world.players()) {
            if (player.distanceTo(boss) <= BAR_RANGE) {
                player.sendSystemMessage(message);
                world.playSound(null, player.blockPosition(),
                        SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1, 1);
            }
        }
        // Drops both the bar and the ability state tracked for this UUID.
        removeBar(boss);
    }

    private static void onLeaveLevel(EntityLeaveLevelEvent event) {
        // Fires when a boss unloads or is removed after death too, so removeBar may run twice. The
        // second map removal finds nothing. A reloaded boss gets a new bar on its next tick.
        if (!event.getLevel().isClientSide() && isBoss(event.getEntity())) {
            removeBar(event.getEntity());
        }
    }

    private static void removeBar(Entity boss) {
        // Called first so the ability state is dropped even when the boss never got a bar.
        BossAbility.forget(boss.getUUID());
        ServerBossEvent bar = BARS.remove(boss.getUUID());
        if (bar != null) {
            bar.removeAllPlayers();
        }
    }

    // A particle circle around the boss at 0.6 of the slam radius.
    private static void ring(ServerLevel world, Monster boss, ParticleOptions particle) {
        // Sixteen points on a circle of radius 3 (0.6 of the 5-block slam radius), 0.2 above the
        // boss's feet.
        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * 2 * i / 16;
            world.sendParticles(particle,
                    boss.getX() + Math.cos(angle) * SLAM_RADIUS * 0.6, boss.getY() + 0.2,
                    boss.getZ() + Math.sin(angle) * SLAM_RADIUS * 0.6, 1, 0, 0, 0, 0);
        }
    }

    private static void boost(Monster monster, Holder<Attribute> attribute, double amount,
            AttributeModifier.Operation operation) {
        // Uses the shared BOSS_BOOST id for the first layer of boosts.
        boost(monster, BOSS_BOOST, attribute, amount, operation);
    }

    private static void boost(Monster monster, ResourceLocation id,
            Holder<Attribute> attribute, double amount,
            AttributeModifier.Operation operation) {
        // A monster without this attribute returns null and is skipped. Permanent modifiers are
        // saved with the entity, so a loaded boss keeps its boosts without makeBoss running again.
        AttributeInstance instance = monster.getAttribute(attribute);
        if (instance != null) {
            instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
        }
    }
}
