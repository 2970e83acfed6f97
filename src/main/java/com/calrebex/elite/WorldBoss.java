/*
 * Runs at most one world-boss encounter at a time in the overworld, driven once per second from
 * the server tick. Static state holds the current Event and a countdown in seconds until the next
 * one. When the countdown reaches zero while players are present and the difficulty is not
 * peaceful, an Event is placed near a random player and announced. After its warning period, the
 * Event spawns the monster once a living player comes close. The encounter finishes either when
 * tick returns true or when the death listener calls defeated, and both paths restart the
 * countdown. A persistent-data flag on the spawned entity lets the travel and join listeners pin
 * it to the overworld and drop bosses that no longer belong to the current Event.
 */
package com.calrebex.elite;

import com.calrebex.Config;
import com.calrebex.PlayerBars;
import com.calrebex.Text;
import com.calrebex.journey.Achievement;
import com.calrebex.journey.Journey;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;
import com.calrebex.progress.Progression;
import com.calrebex.smithy.Gems;
import com.calrebex.smithy.Smithy;
import com.calrebex.uber.Uber;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Weltbosse in der Oberwelt. Das Erscheinen wird allen angekündigt; nach der Vorwarnung erwacht
 * ein zufälliges Untier, sobald ein Spieler nah genug ist. Eine Boss-Leiste zeigt Entfernung und
 * Himmelsrichtung. Wer beim Sieg in Reichweite ist, erhält Beute.
 */
public final class WorldBoss {
    /**
     * Holds only static state and listeners, so it is never instantiated.
     */
    private WorldBoss() {}

    /**
     * The boolean is stored in the entity's persistent data, so it survives chunk unloads and
     * restarts; spawn sets it, and onTravel and onJoinLevel read it.
     */
    private static final String WORLD_BOSS_TAG = "calrebex_world_boss";

    /** Vorwarnzeit in Sekunden vor dem Erwachen. */
    private static final int WARNING = 300;
    /** Sekunden, die der Boss auf Spieler wartet bzw. wach bleibt, bevor er verschwindet. */
    private static final int LIFETIME = 900;

    /**
     * The constructor draws 60 + nextInt(61), so the boss point lies between 60 and 120 blocks
     * from the chosen player, both bounds included.
     */
    private static final int MIN_DISTANCE = 60;
    private static final int MAX_DISTANCE = 120;
    /**
     * This horizontal radius around the stored x,z both wakes the boss and decides who counts as
     * present for monster level and loot; height is ignored.
     */
    private static final double RANGE = 48.0;
    /** Ist der Boss wach, bekommen Spieler innerhalb dieser Entfernung keine Entfernungsleiste. */
    private static final double NEAR = 32.0;
    /** Obergrenze für einen einzelnen Treffer (an {@code Bosses.setMaxHit}). */
    private static final float MAX_HIT = 0.35F;

    /** Untier für den Kampf: Wesen-Typ, Schlüsselwort (Name) und zusätzliches Wachstum. */
    private record Kind(EntityType<? extends Monster> type, String key, double extraScale) {
        /**
         * The key is built from the record's key, for example "worldboss.name.destroyer".
         */
        MutableComponent name() {
            return Text.tr("worldboss.name." + key);
        }
    }

    /** Jeder Kampf mit einem zufällig gewählten Untier. */
    private static final List<Kind> KINDS = List.of(
            new Kind(EntityType.RAVAGER, "destroyer", 0.5),
            new Kind(EntityType.VINDICATOR, "executioner", 1.0),
            new Kind(EntityType.WITHER_SKELETON, "ash_king", 1.0));

    /** Sekunden bis zum nächsten Erscheinen; -1 bedeutet „Timer wird bei der nächsten Prüfung gesetzt“. */
    private static int untilNext = -1;
    /**
     * Null whenever no encounter runs; tick, onDeath, the admin command and server stop each
     * replace or clear it.
     */
    private static Event event;

    /**
     * On server stop the bars are cleared but the boss entity is not discarded; with event null,
     * onJoinLevel later rejects that leftover entity when its chunk loads.
     */
    static void register() {
        NeoForge.EVENT_BUS.addListener(WorldBoss::onServerTick);
        NeoForge.EVENT_BUS.addListener(WorldBoss::onDeath);
        NeoForge.EVENT_BUS.addListener(WorldBoss::onJoinLevel);
        NeoForge.EVENT_BUS.addListener(WorldBoss::onTravel);
        NeoForge.EVENT_BUS.addListener(WorldBoss::registerCommands);
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent e) -> {
            if (event != null) { event.end(null); event = null; }
            untilNext = -1;
        });
    }

    /** Admin: /calrebex worldboss startet einen Weltboss in der Nähe des Ausführenden (10 s Vorwarnung). */
    private static void registerCommands(RegisterCommandsEvent e) {
        // The command uses a 10-second warning and leaves untilNext untouched.
        e.getDispatcher().register(Commands.literal("calrebex")
                .then(Commands.literal("worldboss").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // removeBoss runs before end so the loaded old boss disappears;
                            // without it, that boss would keep fighting with no Event tracking it.
                            if (event != null) { event.removeBoss(); event.end(null); } // alten Kampf erst abräumen
                            event = new Event(p.serverLevel(), p, 10);
                            return 1;
                        })));
    }

    /** Ablauf: erst Vorwarnung, dann ein Erscheinen, das man niederringen oder entkommen kann. */
    private static void onServerTick(ServerTickEvent.Post e) {
        // Only the overworld is ever used, whichever dimension players are in.
        ServerLevel level = e.getServer().overworld();
        // This runs every 20 game ticks, so all counters in this class count seconds at the normal
        // tick rate.
        if (level.getGameTime() % 20 != 0) return;
        // While an encounter runs, the countdown does not move.
        if (event != null) {
            if (event.tick()) {
                event = null;
                // Pause laut Konfiguration, abzüglich der Vorwarnzeit.
                untilNext = Config.WORLD_BOSS_INTERVAL.get() * 60 - WARNING;
            }
            return;
        }
        // With an interval of 60, this gives 3600 - 300 = 3300 idle seconds; adding the 300-second
        // warning puts the wake about an hour after the previous end.
        if (untilNext < 0) untilNext = Config.WORLD_BOSS_INTERVAL.get() * 60 - WARNING;
        if (untilNext > 0) untilNext--;
        // At zero the countdown stays at zero, so the next check that finds players and a
        // non-peaceful difficulty starts the encounter.
        if (untilNext == 0 && !level.players().isEmpty() && level.getDifficulty() != Difficulty.PEACEFUL) {
            // The random player only fixes the centre around which the boss point is placed.
            ServerPlayer p = level.players().get(level.getRandom().nextInt(level.players().size()));
            event = new Event(level, p, WARNING);
        }
    }

    private static void onDeath(LivingDeathEvent e) {
        // Only the death of the entity with the current boss UUID counts, and defeated runs before
        // event is cleared.
        if (event != null && e.getEntity().getUUID().equals(event.bossId)) {
            event.defeated(e.getEntity());
            event = null;
            untilNext = Config.WORLD_BOSS_INTERVAL.get() * 60 - WARNING;
        }
    }

    /** Weltbosse dürfen die Dimension nicht wechseln. */
    private static void onTravel(EntityTravelToDimensionEvent e) {
        // Cancelling keeps the boss in the overworld, where Event.tick looks it up through
        // level.getEntity.
        if (e.getEntity().getPersistentData().getBoolean(WORLD_BOSS_TAG)) e.setCanceled(true);
    }

    /** Zurückgebliebene Weltbosse, die nicht zum laufenden Ereignis gehören, werden nicht wieder geladen. */
    private static void onJoinLevel(EntityJoinLevelEvent e) {
        Entity entity = e.getEntity();
        // Only the server side is checked; the current boss may rejoin when its chunk reloads,
        // while any other flagged entity is refused.
        if (!e.getLevel().isClientSide() && entity.getPersistentData().getBoolean(WORLD_BOSS_TAG)
                && (event == null || !entity.getUUID().equals(event.bossId))) {
            e.setCanceled(true);
        }
    }

    /** Ein laufendes Weltboss-Ereignis mit zufällig gewähltem Untier. */
    private static final class Event {
        private final ServerLevel level;
        private final Kind kind;
        /**
         * Before spawn this is the fixed boss point; afterwards tick copies the boss's truncated
         * position into it each second while the boss is loaded.
         */
        private int x, z;
        /** Restzeit der Vorwarnung in Sekunden (vor dem Erwachen). */
        private int untilWake;
        private final int warning;

        /**
         * Null until spawn, and this is what tells the warning and waiting phases apart from the
         * awake phase.
         */
        private UUID bossId;
        /** Sekunden seit Ende der Vorwarnung bzw. seit dem Erwachen (für {@code LIFETIME}). */
        private int awake;

        /**
         * Per-player bars: updateBar calls show for some players and then finish, and end clears
         * them all.
         */
        private final PlayerBars bars = new PlayerBars(BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

        Event(ServerLevel level, ServerPlayer near, int warning) {
            this.level = level;
            RandomSource rnd = level.getRandom();
            // Example: player at (100, -50), angle 0, distance 60 gives x = 160 and z = -50; the
            // int cast truncates toward zero.
            this.kind = KINDS.get(rnd.nextInt(KINDS.size()));
            double angle = rnd.nextDouble() * Math.PI * 2;
            int distance = MIN_DISTANCE + rnd.nextInt(MAX_DISTANCE - MIN_DISTANCE + 1);
            this.x = (int) (near.getX() + Math.cos(angle) * distance);
            this.z = (int) (near.getZ() + Math.sin(angle) * distance);
            this.warning = warning;
            this.untilWake = warning;
            broadcast(Text.tr("worldboss.announce").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
                    .append(Text.tr("worldboss.announce.info", kind.name(), time(warning))
                            .withStyle(s -> s.withBold(false).withColor(ChatFormatting.RED))));
            // The announcement goes to the whole server, but the sound plays only for players in
            // this level.
            for (ServerPlayer p : level.players()) {
                p.playNotifySound(SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 0.6F, 0.6F);
            }
        }

        /** @return true, wenn das Erscheinen vorbei ist */
        boolean tick() {
            // There are three phases: warning (untilWake counts down), waiting (awake counts up
            // until a player is within RANGE) and awake (bossId is set).
            if (bossId == null) {
                if (untilWake > 0) {
                    untilWake--;
                    // Reminders go out when 60 and when 10 seconds of warning remain.
                    if (untilWake == 60 || untilWake == 10)
                        broadcast(Text.tr("worldboss.wakes_in", kind.name(), untilWake).withStyle(ChatFormatting.RED));
                } else {
                    // If no player comes within RANGE for LIFETIME seconds after the warning, the
                    // encounter ends without a boss ever spawning.
                    if (++awake > LIFETIME) { end(Text.tr("worldboss.slept", kind.name())); return true; }
                    ServerPlayer near = nearest();
                    if (near != null && distance(near) < RANGE) spawn();
                }
            } else {
                Entity boss = level.getEntity(bossId);
                if (boss != null) {
                    x = (int) boss.getX();
                    z = (int) boss.getZ();
                } else if (level.areEntitiesLoaded(ChunkPos.asLong(x >> 4, z >> 4))) {
                    end(Text.tr("worldboss.vanished", kind.name())); // Chunk geladen, Boss fehlt
                    return true;
                }
                // The boss is discarded only if loaded; an unloaded boss is later refused by
                // onJoinLevel because event becomes null.
                if (++awake > LIFETIME) { removeBoss(); end(Text.tr("worldboss.left", kind.name())); return true; }
            }
            updateBar();
            return false;
        }

        /**
         * Pro Spieler: Zustand, Entfernung und Himmelsrichtung in der Leiste. Ist der Boss wach,
         * sehen nur Spieler ab {@code NEAR} Entfernung diese Leiste.
         */
        private void updateBar() {
            // Example: 150 of 300 warning seconds left gives 0.5; after the warning, awake = 450
            // gives 1 - 450/900 = 0.5.
            float progress = bossId == null && untilWake > 0
                    ? Mth.clamp(untilWake / (float) warning, 0.0F, 1.0F)
                    : Mth.clamp(1.0F - awake / (float) LIFETIME, 0.0F, 1.0F);
            Component stage = bossId != null ? Text.tr("worldboss.bar.awake", kind.name())
                    : untilWake > 0 ? Text.tr("worldboss.bar.waking", kind.name(), time(untilWake))
                    : Text.tr("worldboss.bar.waiting", kind.name());
            for (ServerPlayer p : level.players()) {
                // Before waking, every player in this level sees the bar; once the boss is awake,
                // only players at least NEAR away see it.
                if (bossId == null || distance(p) >= NEAR) {
                    bars.show(p, Text.tr("worldboss.bar", stage, (int) distance(p), direction(p)), progress);
                }
            }
            bars.finish();
        }

        private void spawn() {
            // If creation fails, bossId stays null and the next second tries again.
            Monster boss = kind.type.create(level);
            if (boss == null) return;
            // The height is the top motion-blocking, non-leaf block at x,z, and the boss stands at
            // the block's centre.
            BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            boss.moveTo(x + 0.5, pos.getY(), z + 0.5, level.getRandom().nextFloat() * 360, 0);
            boss.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
            // Nicht zum Elite machen; Untierstufe = höchste Stufe der Spieler in Reichweite + 3.
            Elites.markChecked(boss);
            if (Config.MONSTER_LEVELS.get()) {
                int monsterLevel = 1;
                // The level is the highest among living players within RANGE, at least 1, plus 3;
                // players at 7 and 12 give 15.
                for (ServerPlayer p : players()) monsterLevel = Math.max(monsterLevel, Progression.monsterLevel(p));
                MonsterLevels.apply(boss, monsterLevel + 3);
            }
            Bosses.makeWorldBoss(boss, kind.name(), Config.WORLD_BOSS_HEALTH.get(), kind.extraScale);
            Bosses.setMaxHit(boss, MAX_HIT);
            // Markierung für onTravel und onJoinLevel.
            boss.getPersistentData().putBoolean(WORLD_BOSS_TAG, true);
            ServerPlayer near = nearest();
            if (near != null) boss.setTarget(near); // greift sofort an
            // bossId and the flag must be set before addFreshEntity, because that call fires
            // onJoinLevel, which would otherwise cancel the flagged entity.
            this.bossId = boss.getUUID();
            // Resetting awake gives the awake boss a full LIFETIME, separate from the time spent
            // waiting.
            this.awake = 0;
            level.addFreshEntity(boss);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, boss.getX(), boss.getY() + 1, boss.getZ(), 2, 1.0, 0.5, 1.0, 0);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, boss.getX(), boss.getY() + 1, boss.getZ(), 100, 2.0, 1.5, 2.0, 0.05);
            for (ServerPlayer p : level.players()) {
                p.playNotifySound(SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.8F, 0.7F);
            }
            broadcast(Component.literal("☠ ").append(Text.tr("worldboss.woke", kind.name()))
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        }

        /** Beute für alle lebenden Spieler in Reichweite: Legendär, Zufallsbeute, Essenz, Edelsteine, Trophäe. */
        void defeated(Entity boss) {
            // Range is measured from x,z as last copied by tick, which can be up to a second old.
            List<ServerPlayer> heroes = players();
            // This still uses the field; from the next line on, the name level refers to the int
            // monster level.
            RandomSource rnd = level.getRandom();
            int level = Math.max(1, MonsterLevels.get(boss));
            for (ServerPlayer hero : heroes) {
                List<ItemStack> loot = new java.util.ArrayList<>();
                loot.add(Loot.create(rnd, Rarity.LEGENDARY, level, Progression.playerClass(hero)));
                loot.add(Loot.create(rnd, Rarity.roll(rnd, Rarity.RARE), level, Progression.playerClass(hero)));
                if (rnd.nextDouble() < Config.WORLD_BOSS_MYTHIC_CHANCE.get()) {
                    ItemStack mythic = Loot.createMythic(rnd, level, Progression.playerClass(hero));
                    loot.add(mythic);
                    Loot.announceMythic(hero, mythic);
                }
                // Essence amount is 25 + nextInt(16), so 25 to 40.
                loot.add(new ItemStack(Smithy.ESSENCE.get(), 25 + rnd.nextInt(16)));
                loot.add(Gems.random(rnd, level, 1));
                loot.add(Gems.random(rnd, level, 1));
                loot.add(Uber.worldHeart());
                for (ItemStack stack : loot) {
                    Journey.found(hero, stack);
                    hero.getInventory().placeItemBackInInventory(stack);
                }
                // Example: at level 10, each hero gets 500 + 500 = 1000 XP.
                Progression.addXp(hero, 500 + 50 * level);
                Journey.add(hero, Achievement.Stat.WORLD_BOSSES);
                hero.sendSystemMessage(Text.tr("worldboss.reward", kind.name()).withStyle(ChatFormatting.GOLD));
            }
            // Names are collected before end, and with no heroes the message names no one.
            List<String> names = heroes.stream().map(p -> p.getGameProfile().getName()).toList();
            end(null);
            broadcast(Component.literal("☠ ")
                    .append(names.isEmpty() ? Text.tr("worldboss.defeated", kind.name())
                            : Text.tr("worldboss.defeated_by", kind.name(), String.join(", ", names)))
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }

        /** Entfernt den Boss aus der Welt, falls er geladen ist. */
        void removeBoss() {
            // A boss that is not loaded is left alone here.
            Entity boss = bossId != null ? level.getEntity(bossId) : null;
            if (boss != null) {
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, boss.getX(), boss.getY() + 1, boss.getZ(), 80, 1.0, 1.5, 1.0, 0.1);
                boss.discard();
            }
        }

        /**
         * Clears every bar and optionally broadcasts the message in gray; it never removes the
         * boss itself.
         */
        void end(MutableComponent message) {
            bars.clear();
            if (message != null) broadcast(message.withStyle(ChatFormatting.GRAY));
        }

        /** Lebende Spieler innerhalb von {@code RANGE} um den Boss. */
        private List<ServerPlayer> players() {
            // Uses the same horizontal distance as distance, so height does not matter.
            return level.players().stream()
                    .filter(p -> p.isAlive() && distance(p) < RANGE)
                    .toList();
        }

        /** Der nächste lebende Spieler. */
        private ServerPlayer nearest() {
            // Considers every living player in this level at any distance, or returns null if none
            // is alive.
            ServerPlayer best = null;
            for (ServerPlayer p : level.players()) {
                if (p.isAlive() && (best == null || distance(p) < distance(best))) best = p;
            }
            return best;
        }

        private double distance(ServerPlayer p) {
            // Horizontal distance to the integer x,z, not to the block centre.
            return Math.sqrt(Mth.square(p.getX() - x) + Mth.square(p.getZ() - z));
        }

        private Component direction(ServerPlayer p) {
            // The vector points from the player toward the boss.
            return Text.direction(x - p.getX(), z - p.getZ());
        }

        private void broadcast(Component message) {
            // Sent to every player on the server as a chat message; false means it is not shown in
            // the action bar.
            level.getServer().getPlayerList().broadcastSystemMessage(message, false);
        }
    }

    /** Sekunden als {@code m:ss} (m ohne führende Null). */
    private static String time(int seconds) {
        // Example: 300 gives "5:00" and 65 gives "1:05".
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }
}
