/*
 * Runs a night event in the overworld: once a second the server tick checks the clock, starts one
 * site 100 to 160 blocks from a randomly picked player, ticks it while night lasts, and ends it at
 * dawn. The static active site is the shared state that every event handler reads, and each
 * handler does nothing while it is null. Monsters killed by a player inside the site drop Cinders,
 * and players spend those Cinders at the site's chests. The chests are shielded from breaking and
 * explosions. Site monsters are tracked by UUID so that tagged mobs which are not tracked are
 * refused when they join the level, and the tracked ones are discarded when the site ends.
 */
package com.calrebex.helltide;

import com.calrebex.Config;
import com.calrebex.PlayerBars;
import com.calrebex.Text;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.elite.MonsterLevels;
import com.calrebex.journey.Achievement;
import com.calrebex.journey.Journey;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;
import com.calrebex.progress.Progression;
import com.calrebex.rift.Rifts;
import com.calrebex.skill.Minions;
import com.calrebex.smithy.Gems;
import com.calrebex.smithy.Smithy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Helltide — the night event. At night a site appears some distance
 * from a player, with chests and monsters. Chests cost Cinders to open.
 */
public final class Helltide {

    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("calrebex");

    public static final DeferredItem<Item> CINDER =
            ITEMS.registerSimpleItem("cinder", new Item.Properties());

    // marks entities that belong to our monster site
    private static final String HELLTIDE_TAG = "calrebex_helltide";

    // night is 13000 - 23000 in the tick clock
    private static final long NIGHT_START = 13000;
    /**
     * Together with NIGHT_START this is a half-open window on the day clock, so tick 23000 already
     * counts as day.
     */
    private static final long NIGHT_END = 23000;
    private static final int MIN_DISTANCE = 100;
    private static final int MAX_DISTANCE = 160;
    /**
     * Horizontal radius of the site around its center, measured only on x and z, so height never
     * matters.
     */
    private static final int RADIUS = 64;
    private static final int CHESTS = 3;
    /**
     * Cinders that one chest consumes when it is opened; also shown on the boss bar and in the
     * refusal message.
     */
    public static final int CHEST_COST = 50;
    /**
     * Cap on tracked site monsters within 40 blocks of one player, checked before each spawn
     * attempt.
     */
    private static final int MONSTERS_PER_PLAYER = 10;
    private static final double ELITE_CHANCE = 0.08;
    // helltide mobs hit softer
    private static final float DAMAGE_SCALE = 0.75f;

    /**
     * Zombie is listed twice, so it is picked with weight 2 of 7 and every other type with 1 of 7.
     */
    private static final List<EntityType<? extends Monster>> MONSTERS = List.of(
            EntityType.ZOMBIE,
            EntityType.ZOMBIE,
            EntityType.SKELETON,
            EntityType.SPIDER,
            EntityType.HUSK,
            EntityType.STRAY,
            EntityType.WITCH
    );

    /**
     * The single running site, or null when none is running; created and cleared only by the tick
     * and stopping handlers.
     */
    private static Active active;

    private Helltide() {}

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(Helltide::onServerTick);
        NeoForge.EVENT_BUS.addListener(Helltide::onJoinLevel);
        NeoForge.EVENT_BUS.addListener(Helltide::onDrops);
        NeoForge.EVENT_BUS.addListener(Helltide::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(Helltide::onBreak);
        NeoForge.EVENT_BUS.addListener(Helltide::onExplosion);
        NeoForge.EVENT_BUS.addListener(Helltide::onServerStopping);
        NeoForge.EVENT_BUS.addListener(Helltide::onDamagePre);
    }

    /** Helltide mobs deal 25% less damage. */
    private static void onDamagePre(LivingDamageEvent.Pre event) {
        // For projectiles the damage source's entity is the shooter, so arrows from tagged
        // skeletons are scaled too: 10 damage becomes 7.5.
        Entity source = event.getSource().getEntity();
        if (source != null && source.getPersistentData().getBoolean(HELLTIDE_TAG)) {
            event.setNewDamage(event.getNewDamage() * DAMAGE_SCALE);
        }
    }

    private static boolean isNight(ServerLevel level) {
        // The day time keeps counting across days, so it is reduced to one 24000-tick day first;
        // for example 37000 becomes 13000, which is night.
        long t = level.getDayTime() % 24000;
        return t >= NIGHT_START && t < NIGHT_END;
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        ServerLevel level = event.getServer().overworld();
        // Runs the site logic once every 20 game ticks, about once a second, rather than on every
        // tick.
        if (level.getGameTime() % 20 != 0) {
            return;
        }
        boolean night = isNight(level);

        // A new site is only created on this pass and gets its first tick one second later.
        if (active == null && night && !level.players().isEmpty()) {
            ServerPlayer anchor = level.players().get(level.getRandom().nextInt(level.players().size()));
            active = new Active(level, anchor);
        } else if (active == null) {
            return;
        } else if (!night || active.level != level) {
            active.end(Text.tr("helltide.over"));
            active = null;
        } else {
            active.tick();
        }
    }

    private static void onJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (event.getLevel().isClientSide()) {
            return;
        }
        // tagged mobs that are not part of the running site are kept out
        if (entity.getPersistentData().getBoolean(HELLTIDE_TAG)
                && (active == null || !active.monsters.contains(entity.getUUID()))) {
            event.setCanceled(true);
        }
    }

    private static void onDrops(LivingDropsEvent event) {
        Entity entity = event.getEntity();
        if (active == null || entity.level() != active.level || !(entity instanceof Enemy)) {
            return;
        }
        // Allied minions are excluded even though they count as Enemy.
        if (Minions.isAlly(entity)) {
            return;
        }
        // Both the kill credit and the death position are checked, so kills just outside the
        // 64-block circle or kills by non-players drop nothing extra.
        if (!(event.getEntity().getKillCredit() instanceof ServerPlayer)
                || !active.contains(entity.blockPosition())) {
            return;
        }
        RandomSource random = entity.getRandom();
        // Bosses give 15 Cinders and elites give 5; other monsters give 1 or 2, because nextInt(2)
        // returns 0 or 1.
        int cinders = Bosses.isBoss(entity) ? 15
                : Elites.isElite(entity) ? 5
                : 1 + random.nextInt(2);
        event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(),
                new ItemStack(CINDER.get(), cinders)));
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (active == null || !active.chests.contains(event.getPos())
                || event.getLevel() != active.level) {
            return;
        }
        // Canceling for both hands keeps the chest's own screen from ever opening. Only the
        // main-hand event charges Cinders, so one click is not charged twice.
        event.setCanceled(true);
        if (event.getEntity() instanceof ServerPlayer player
                && event.getHand() == InteractionHand.MAIN_HAND) {
            active.open(player, event.getPos());
        }
    }

    private static void onBreak(BlockEvent.BreakEvent event) {
        if (active != null && event.getLevel() == active.level
                && active.chests.contains(event.getPos())) {
            event.setCanceled(true);
        }
    }

    private static void onExplosion(ExplosionEvent.Detonate event) {
        if (active != null && event.getLevel() == active.level) {
            // Chest positions are removed from the blast list, so the chests survive while the
            // rest of the explosion goes ahead.
            event.getAffectedBlocks().removeIf(active.chests::contains);
        }
    }

    // clean up the running site silently when the server shuts down
    private static void onServerStopping(ServerStoppingEvent event) {
        if (active != null) {
            // A null message makes end skip the chat broadcast.
            active.end(null);
            active = null;
        }
    }

    /** A running Helltide site. */
    private static final class Active {
        private final ServerLevel level;
        private final BlockPos center;
        /**
         * Positions of chests that are still unopened; the click, break and explosion handlers
         * look them up here.
         */
        private final Set<BlockPos> chests = new HashSet<>();
        /**
         * UUIDs of monsters spawned by this site; onJoinLevel lets only these tagged mobs in.
         */
        private final Set<UUID> monsters = new HashSet<>();
        /**
         * Counts chests ever placed, not chests left, so opened chests are not replaced.
         */
        private int chestsPlaced;
        private final PlayerBars bars =
                new PlayerBars(BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

        Active(ServerLevel level, ServerPlayer anchor) {
            this.level = level;
            RandomSource random = level.getRandom();
            double angle = random.nextDouble() * Math.PI * 2;
            // The distance is 100 to 160 inclusive. For example, angle 0 and distance 100 put the
            // center 100 blocks east of the anchor. The y of 64 is a placeholder because contains
            // ignores height and chests use the heightmap.
            int distance = MIN_DISTANCE + random.nextInt(MAX_DISTANCE - MIN_DISTANCE + 1);
            this.center = new BlockPos(
                    (int) (anchor.getX() + Math.cos(angle) * distance),
                    64,
                    (int) (anchor.getZ() + Math.sin(angle) * distance)
            );
            for (ServerPlayer player : level.players()) {
                player.sendSystemMessage(Text.tr("helltide.started")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
                        .append(Text.tr("helltide.started.info")
                        .withStyle(ChatFormatting.RED)));
                player.playNotifySound(SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.5f, 0.6f);
            }
        }

        boolean contains(BlockPos pos) {
            int dx = pos.getX() - center.getX();
            int dz = pos.getZ() - center.getZ();
            // Squared comparison avoids a square root; for example dx 40 and dz 50 give 4100,
            // which is above 4096 and so outside.
            return dx * dx + dz * dz <= RADIUS * RADIUS;
        }

        private double distance(ServerPlayer player) {
            return Math.sqrt(Mth.square(player.getX() - center.getX())
                    + Mth.square(player.getZ() - center.getZ()));
        }

        void tick() {
            // the boss bar empties as dawn approaches
            long dayTime = level.getDayTime() % 24000;
            // Progress falls linearly over the night: 13000 gives 1, 18000 gives 0.5 and 23000
            // gives 0, and it is clamped to the 0 to 1 range.
            float progress = Mth.clamp(1.0f - (dayTime - NIGHT_START) / (float) (NIGHT_END - NIGHT_START), 0, 1);
            for (ServerPlayer player : level.players()) {
                if (contains(player.blockPosition())) {
                    int cinders = player.getInventory().countItem(CINDER.get());
                    bars.show(player, Text.tr("helltide.bar.inside", cinders, CHEST_COST), progress);
                    // players inside a rift get no helltide spawns
                    if (!Rifts.isInRift(player)) {
                        spawnMonsters(player);
                    }
                } else {
                    // Shows the distance to the circle's edge rather than to the center; a player
                    // 100 blocks from the center sees 36.
                    double distance = distance(player) - RADIUS;
                    bars.show(player, Text.tr("helltide.bar.outside", (int) distance,
                            Text.direction(center.getX() - player.getX(), center.getZ() - player.getZ())), progress);
                }

                // chests are placed once a player comes close to the site
                if (chestsPlaced < CHESTS && distance(player) < RADIUS + 48) {
                    placeChests();
                }
            }
            bars.finish();
            for (BlockPos chest : chests) {
                level.sendParticles(ParticleTypes.FLAME,
                        chest.getX() + 0.5, chest.getY() + 1.5, chest.getZ() + 0.5, 12, 0.1, 1.5, 0.1, 0.01);
                level.sendParticles(ParticleTypes.LAVA,
                        chest.getX() + 0.5, chest.getY() + 1, chest.getZ() + 0.5, 1, 0.2, 0.2, 0.2, 0);
            }
            // UUIDs whose entity is no longer found in the level are dropped, which lets
            // spawnMonsters refill the cap. Such a mob is refused by onJoinLevel if it loads again
            // later.
            monsters.removeIf(uuid -> level.getEntity(uuid) == null);
        }

        private void placeChests() {
            RandomSource random = level.getRandom();
            // Gives up after 10 random columns per call; any chests still missing are tried again
            // on a later tick.
            for (int attempt = 0; attempt < 10 && chestsPlaced < CHESTS; attempt++) {
                double angle = random.nextDouble() * Math.PI * 2;
                // At most 56 blocks out, which keeps each chest at least 8 blocks inside the
                // circle's edge.
                double distance = random.nextDouble() * (RADIUS - 8);
                BlockPos column = center.offset(
                        (int) (Math.cos(angle) * distance), 0, (int) (Math.sin(angle) * distance));
                // only in loaded chunks, on solid ground at the surface
                if (level.hasChunkAt(column)) {
                    BlockPos ground = level.getHeightmapPos(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
                    // The heightmap position is the first block above the surface. The chest goes
                    // there only if that block is air and stands on solid ground, so columns of
                    // water or on leaves-free non-solid tops are skipped.
                    if (level.getBlockState(ground).isAir()
                            && level.getBlockState(ground.below()).isSolid()) {
                        level.setBlockAndUpdate(ground, Blocks.CHEST.defaultBlockState());
                        chests.add(ground);
                        chestsPlaced++;
                    }
                }
            }
        }

        private void spawnMonsters(ServerPlayer player) {
            long nearby = monsters.stream()
                    .map(level::getEntity)
                    .filter(e -> e != null && e.distanceTo(player) < 40)
                    .count();
            RandomSource random = level.getRandom();
            // At most two spawns per call, and fewer near the cap: with 9 nearby only one attempt
            // is made. A rejected spot still uses up its attempt.
            for (int i = 0; i < 2 && nearby + i < MONSTERS_PER_PLAYER; i++) {
                Monster monster = MONSTERS.get(random.nextInt(MONSTERS.size())).create(level);
                if (monster == null) {
                    break;
                }
                double angle = random.nextDouble() * Math.PI * 2;
                // 12 to 24 blocks away from the player
                double distance = 12 + random.nextDouble() * 12;
                BlockPos spawnPos = BlockPos.containing(
                        player.getX() + Math.cos(angle) * distance, 0,
                        player.getZ() + Math.sin(angle) * distance);
                BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnPos);
                // The spot must lie inside the site and have solid ground under it, so mobs near
                // the edge never spawn outside the circle.
                if (!contains(ground) || !level.getBlockState(ground.below()).isSolid()) {
                    continue;
                }
                // skip spots more than 8 blocks above or below the player
                if (Math.abs(ground.getY() - player.getY()) > 8) {
                    continue;
                }
                monster.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5,
                        random.nextFloat() * 360, 0);
                // Spots where the mob would collide with blocks are skipped; the mob created for
                // that attempt is simply not added.
                if (level.noCollision(monster)) {
                    monster.finalizeSpawn(level, level.getCurrentDifficultyAt(ground), MobSpawnType.EVENT, null);
                    Elites.markChecked(monster);
                    if (Config.MONSTER_LEVELS.get()) {
                        // two levels above the player's monster level
                        MonsterLevels.apply(monster, Progression.monsterLevel(player) + 2);
                    }
                    if (random.nextDouble() < ELITE_CHANCE) {
                        Elites.makeElite(monster, 1);
                    }
                    // The tag and the UUID entry are set before addFreshEntity, so onJoinLevel
                    // accepts this mob and onDamagePre scales its hits.
                    monster.getPersistentData().putBoolean(HELLTIDE_TAG, true);
                    monster.setTarget(player);
                    monsters.add(monster.getUUID());
                    level.addFreshEntity(monster);
                    level.sendParticles(ParticleTypes.FLAME,
                            ground.getX() + 0.5, ground.getY() + 0.5, ground.getZ() + 0.5,
                            15, 0.3, 0.6, 0.3, 0.02);
                }
            }
        }

        void open(ServerPlayer player, BlockPos pos) {
            int cinders = player.getInventory().countItem(CINDER.get());
            // Nothing is taken when the player has too few Cinders; the action-bar message shows
            // the cost and the current count.
            if (cinders < CHEST_COST) {
                player.displayClientMessage(Text.tr("helltide.chest_cost", CHEST_COST, cinders)
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            // Removes exactly CHEST_COST Cinders across any inventory stacks, because the false
            // flag makes it remove items rather than just count them.
            ContainerHelper.clearOrCountMatchingItems(player.getInventory(),
                    stack -> stack.is(CINDER.get()), CHEST_COST, false);

            // Taking the position out of the set first stops the click, break and explosion
            // shields from treating the new air block as a chest.
            chests.remove(pos);
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            for (ItemStack reward : rewards(player)) {
                level.addFreshEntity(new ItemEntity(level,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, reward));
            }
            level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 1, 0.8f);
            level.playSound(null, pos, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.2f);
            level.sendParticles(ParticleTypes.LAVA,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 30, 0.4, 0.4, 0.4, 0);
            // The message shows how many chests remain unopened at this site.
            player.displayClientMessage(Text.tr("helltide.chest_opened", chests.size())
                    .withStyle(ChatFormatting.GOLD), true);
            Journey.add(player, Achievement.Stat.HELLTIDE_CHESTS);
        }

        private List<ItemStack> rewards(ServerPlayer player) {
            // This uses the level field for its random source; the next line declares a local that
            // shadows the field, so after it level means the player's progression level.
            RandomSource random = level.getRandom();
            int level = Progression.level(player);
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                // Each of the two gear rolls is legendary with 30% chance and otherwise uses
                // Rarity.roll from a RARE base.
                Rarity rarity = random.nextDouble() < 0.30 ? Rarity.LEGENDARY : Rarity.roll(random, Rarity.RARE);
                items.add(Loot.create(random, rarity, level, Progression.playerClass(player)));
            }
            // Essence amount is 10 to 20 inclusive.
            items.add(new ItemStack(Smithy.ESSENCE.get(), 10 + random.nextInt(11)));
            items.add(Gems.random(random, level, 0));
            return items;
        }

        void end(Component message) {
            for (BlockPos chest : chests) {
                // Only positions that still hold a chest are cleared, so a block that replaced a
                // chest is left alone.
                if (level.getBlockState(chest).is(Blocks.CHEST)) {
                    level.setBlockAndUpdate(chest, Blocks.AIR.defaultBlockState());
                }
            }
            chests.clear();
            // remove the site's monsters
            for (UUID uuid : monsters) {
                Entity entity = level.getEntity(uuid);
                if (entity != null) {
                    level.sendParticles(ParticleTypes.SMOKE,
                            entity.getX(), entity.getY() + 1, entity.getZ(), 15, 0.3, 0.6, 0.3, 0.02);
                    entity.discard();
                }
            }
            monsters.clear();
            bars.clear();
            if (message != null) {
                for (ServerPlayer player : level.players()) {
                    // The message is copied before styling, so the caller's component is not
                    // changed for each player.
                    player.sendSystemMessage(message.copy().withStyle(ChatFormatting.GRAY));
                }
            }
        }
    }
}
