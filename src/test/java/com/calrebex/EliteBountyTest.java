/*
 * Drives one shared server, its client and one player named Hunter through elites, packs, bosses,
 * the world boss, the helltide and bounties. Each check is made on what the player would see:
 * chat, action-bar and title lines in the connection's log, boss bar names and client screens. The
 * server is booted once for the whole class, so state carries from test to test. reset clears
 * entities, heals and resets the player, sets day and zeroes the elite, boss and level-spread
 * chances before each test. Tests raise those settings to force a case and move time only through
 * server ticks.
 */
package com.calrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrebex.bounty.Bounties;
import com.calrebex.bounty.BountyActionPayload;
import com.calrebex.bounty.BountyScreen;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.EliteModifier;
import com.calrebex.elite.ElitePacks;
import com.calrebex.elite.Elites;
import com.calrebex.elite.MonsterLevels;
import com.calrebex.helltide.Helltide;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;
import com.calrebex.progress.Progression;
import com.calrebex.progress.SkillScreen;
import com.calrebex.smithy.Smithy;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Elites, packs, bosses, the world boss, the helltide and bounties, driven as a player meets them. */
class EliteBountyTest {
    /**
     * Shared by every test; set once in boot and stopped once in stop.
     */
    static MinecraftServer server;
    static ServerLevel level;
    /**
     * Reassigned when the bounty test rejoins, so the helpers always read this field rather than
     * keeping an older player.
     */
    static ServerPlayer player;
    /**
     * The client next to the server; its level, screens, key and mouse handlers and game mode let
     * tests act as the player would.
     */
    static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        // A new temporary folder each run, so no world or settings from earlier runs carry over.
        server = StandInLauncher.start(Files.createTempDirectory("calrebex-elite"), true);
        player = StandInLauncher.join(server, "Hunter", 2);
        level = server.overworld();
        mc = Minecraft.getInstance();
        // Turns off drawing on every tick; screenshot draws its own frame right before grabbing.
        mc.renderEachTick = false;
        // 61 is one tick past the 60 protected ticks, so hits on the player land in every test.
        tick(61); // past the new player's spawn protection
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    /** Each test starts from a quiet world: no monsters or drops, the player whole and at the spawn, day. */
    @BeforeEach
    void reset() {
        // The shared player must stay joined; every other entity, drops included, goes, so
        // monsters, helpers and items from earlier tests don't turn up in later searches.
        for (Entity entity : level.getAllEntities()) if (!(entity instanceof Player)) entity.discard();
        // Day, so a test that needs night sets it itself and sees the change happen.
        level.setDayTime(1000);
        // Twenty ticks, one second, give the server time to act on the cleared world and the new
        // time before the player is reset.
        tick(20);
        // Moves the player through its connection to the centre of the spawn block at y 2, facing
        // yaw and pitch 0.
        player.connection.teleport(0.5, 2, 0.5, 0, 0);
        player.setHealth(player.getMaxHealth());
        player.removeAllEffects();
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        // At 0, a spawned monster stays plain and at the player's base level unless a test raises
        // these; only these three settings are put back here.
        Config.BOSS_CHANCE.set(0.0);
        Config.ELITE_CHANCE.set(0.0);
        Config.MONSTER_LEVEL_SPREAD.set(0);
        // Cleared last, so the log holds only what the test itself causes, which saw and the log
        // counts rely on.
        player.connection.log.clear();
    }

    static void tick(int ticks) {
        // Every test's time is counted in these whole server ticks, 20 to a second.
        for (int i = 0; i < ticks; i++) server.tick();
    }

    static void tickUntil(int max, BooleanSupplier done, String what) {
        // Checks done before each tick and stops early once it holds; it checks again after the
        // loop, so a result that first comes true on the last tick still passes.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) server.tick();
        assertTrue(done.getAsBoolean(), what);
    }

    static <T extends Monster> T spawn(EntityType<T> type, double x, double z) {
        // Once added as a fresh entity, the monster gets its join-time level, elite and boss rolls
        // under the settings in force at that moment.
        T monster = type.create(level);
        monster.moveTo(x, 2, z, 0, 0);
        level.addFreshEntity(monster);
        return monster;
    }

    /** A player's hit for the given damage. */
    static void hit(Entity target, float damage) {
        // A player-attack source ties the hit to this player, which the kill counts, pack payouts
        // and rewards in these tests depend on.
        target.hurt(player.damageSources().playerAttack(player), damage);
    }

    static boolean saw(String line) {
        // Matches whole log lines exactly, each with its channel prefix such as [chat] or [action
        // bar].
        return player.connection.log.contains(line);
    }

    /** The names of the boss bars this player's client shows. */
    static List<String> bars() {
        List<String> names = new ArrayList<>();
        // Walks a copy of ALL and keeps the displayed text of the bars this player has been added
        // to.
        for (ServerBossEvent bar : new ArrayList<>(ServerBossEvent.ALL))
            if (bar.getPlayers().contains(player)) names.add(bar.getName().getString());
        return names;
    }

    /** Walks the player the way a "N blocks direction" bar points, plus some extra steps. */
    static void follow(String pattern, double extra) {
        Matcher m = null;
        for (String bar : bars()) {
            // The pattern gets a tail of " · N blocks direction" anchored at the end; when several
            // bars match, the last one read wins.
            Matcher found = Pattern.compile(pattern + " · (\\d+) blocks ([a-z]+)$").matcher(bar);
            if (found.find()) m = found;
        }
        assertNotNull(m, "a bar shows the way: " + bars());
        // The distance is the shown whole number plus extra, so extra can carry the player past a
        // rounded target, as the helltide test does with 20.
        double distance = Integer.parseInt(m.group(1)) + extra;
        // The eight words step 45 degrees from east toward south, so the list index gives the
        // angle: south is index 2, 90 degrees.
        double angle = Math.toRadians(45 * List.of("east", "southeast", "south", "southwest",
                "west", "northwest", "north", "northeast").indexOf(m.group(2)));
        // East is +x and south is +z, so cos gives the x step and sin the z step; for 30 blocks
        // south the player moves about 0 in x and 30 in z.
        player.connection.teleport(player.getX() + Math.cos(angle) * distance, 2,
                player.getZ() + Math.sin(angle) * distance, 0, 0);
    }

    static int count(net.minecraft.world.item.Item item) {
        // Counts the item across the whole inventory.
        return player.getInventory().countItem(item);
    }

    static void screenshot(String name) {
        // Draws a frame first, since drawing on each tick is off, so the grab shows the current
        // screen.
        mc.renderFrame();
        // Written under /tmp with an elite- prefix; the result message is dropped.
        Screenshot.grab(new File("/tmp"), "elite-" + name + ".png", mc.getMainRenderTarget(), message -> {});
    }

    static AbstractWidget button(String label) {
        for (var child : mc.screen.children())
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(label)) return widget;
        // Fails the test and names the open screen when no widget has the label.
        throw new AssertionError("no button " + label + " on " + mc.screen);
    }

    static void click(String label) {
        AbstractWidget button = button(label);
        // Clicks the centre of the button with mouse button 0 through the mouse handler, then
        // ticks once so the server side can act on it.
        mc.mouseHandler.click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0);
        tick(1);
    }

    // ---- 1. levels, elites and bosses on joining a level ----

    @Test
    void monstersJoiningGetALevelAndMayTurnEliteOrBoss() {
        // The level a plain monster should get comes from the player's progression; the spread is
        // 0 from reset, so the zombie must match it exactly.
        int base = Progression.monsterLevel(player);
        Monster plain = spawn(EntityType.ZOMBIE, 4, 4);
        assertEquals(base, MonsterLevels.get(plain));
        assertFalse(Elites.isElite(plain));
        // the client's view of the monster carries the level (the target frame reads it)
        Entity seen = mc.level.getEntity(plain.getId());
        assertEquals(base, MonsterLevels.get(seen));

        // Both chances at 1 force an elite with exactly two modifiers, which the count below
        // checks.
        Config.ELITE_CHANCE.set(1.0);
        Config.SECOND_MODIFIER_CHANCE.set(1.0);
        Monster elite = spawn(EntityType.ZOMBIE, -4, 4);
        assertTrue(Elites.isElite(elite) && !Bosses.isBoss(elite));
        // An elite gets one level above the base; the boss below gets two.
        assertEquals(base + 1, MonsterLevels.get(elite));
        assertEquals(2, java.util.Arrays.stream(EliteModifier.values()).filter(m -> m.isOn(elite)).count());
        assertTrue(elite.getCustomName().getString().endsWith("Elite Zombie"), elite.getCustomName().getString());
        // Compared with the plain zombie's health times the configured elite multiplier, less 0.01
        // for float rounding.
        assertTrue(elite.getMaxHealth() >= plain.getMaxHealth() * Config.ELITE_HEALTH.get() - 0.01);
        assertNotNull(elite.getEffect(MobEffects.GLOWING));

        // With the boss chance raised to 1 as well, the wither skeleton is rolled as a boss.
        Config.BOSS_CHANCE.set(1.0);
        Monster boss = spawn(EntityType.WITHER_SKELETON, 4, -4);
        assertTrue(Bosses.isBoss(boss));
        assertEquals(base + 2, MonsterLevels.get(boss));
    }

    // ---- 2. elite packs ----

    @Test
    void packCommandCallsAPackWithAurasThatEnragesAndPaysOut() {
        player.setGameMode(GameType.CREATIVE); // watched, not fought back
        // Minimum and maximum both at 3 fix the pack at three members, which the counts and kills
        // below depend on.
        Config.PACK_MIN_SIZE.set(3);
        Config.PACK_MAX_SIZE.set(3);
        StandInLauncher.command(player, "/calrebex pack");
        // Exactly one elite within 8 blocks of the player must be the leader the command called.
        List<Monster> leaders = level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(8), Elites::isElite);
        assertEquals(1, leaders.size(), "the command calls one elite leader");
        Monster leader = leaders.get(0);
        // One tick lets the members gather; they are then found by membership within 8 blocks of
        // the leader.
        tick(1);
        List<Monster> members = level.getEntitiesOfClass(Monster.class, leader.getBoundingBox().inflate(8), ElitePacks::isMember);
        assertEquals(3, members.size(), "the pack gathers around its leader");

        // a shielding and healing leader pulses both auras over the pack
        EliteModifier.SHIELDING.apply(leader);
        EliteModifier.HEALING.apply(leader);
        Monster wounded = members.get(0);
        // A 5-point wound leaves room to see healing; the wait below ends as soon as resistance
        // shows, at most 170 ticks, and the member must already have healed by then.
        hit(wounded, 5);
        float hurt = wounded.getHealth();
        tickUntil(170, () -> wounded.getEffect(MobEffects.DAMAGE_RESISTANCE) != null, "the shield aura reaches the pack");
        assertTrue(wounded.getHealth() > hurt, "the healing aura mended the wounded member");

        // 10000 kills outright; the leader's death must enrage every member, which shows as an
        // attack damage modifier with this id.
        hit(leader, 10000);
        assertTrue(saw("[action bar] The pack leader has fallen, and the pack is enraged!"));
        for (Monster member : members)
            assertTrue(member.getAttribute(Attributes.ATTACK_DAMAGE).hasModifier(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("calrebex", "pack_enraged")));

        hit(members.get(0), 10000);
        hit(members.get(1), 10000);
        // The pack payout waits for the last member: after two of the three die, nothing is paid.
        assertFalse(saw("[action bar] Pack defeated! Extra loot dropped."), "no pack loot before the last one");
        Monster last = members.get(2);
        hit(last, 10000);
        assertTrue(saw("[action bar] Pack defeated! Extra loot dropped."));
        // Drops are looked for within 2 blocks of the last member's box, around where it died.
        List<ItemEntity> near = level.getEntitiesOfClass(ItemEntity.class, last.getBoundingBox().inflate(2));
        assertTrue(near.stream().anyMatch(d -> d.getItem().is(Smithy.ESSENCE.get()) && d.getItem().getCount() >= 5), "essence dropped");
        assertTrue(near.stream().anyMatch(d -> Loot.getRarity(d.getItem()) != null
                && Loot.getRarity(d.getItem()).ordinal() >= Rarity.RARE.ordinal()), "rare or better gear dropped");
    }

    // ---- 3. bosses ----

    @Test
    void bossShowsItsBarWarnsOfItsAbilityAndShieldsWhenEnraged() {
        // Boss chance 1, so every wither skeleton added below is rolled as a boss.
        Config.BOSS_CHANCE.set(1.0);
        // the rolls are seeded, so the same boss comes each run; look for the Soul Eater
        Monster boss = null;
        // Tries up to 500 seeds; the name is read right after adding, since the roll happens then,
        // and each wrong candidate is removed before the next.
        for (long seed = 0; boss == null && seed < 500; seed++) {
            Monster candidate = EntityType.WITHER_SKELETON.create(level);
            candidate.getRandom().setSeed(seed);
            candidate.moveTo(7.8, 2, 0.5, 0, 0);
            // No AI keeps each candidate where it was placed.
            candidate.setNoAi(true);
            level.addFreshEntity(candidate);
            if (candidate.getCustomName().getString().equals("The Soul Eater")) boss = candidate;
            else candidate.discard();
        }
        assertNotNull(boss, "a Soul Eater was rolled");
        Monster soulEater = boss;
        soulEater.setTarget(player);
        tick(5);
        // The bar must show the boss name, then its ability, then a further part, joined by " · ".
        assertTrue(bars().stream().anyMatch(bar -> bar.startsWith("The Soul Eater · Blood Drain · ")), bars().toString());

        // its own ability, announced to the player as it strikes
        tickUntil(240, () -> saw("[action bar] The Soul Eater drains the life from everyone nearby!"), "blood drain warned");
        assertTrue(player.getHealth() < player.getMaxHealth(), "the drain hurt the player");

        // under half its life: enraged, shielded, helpers called
        hit(soulEater, soulEater.getMaxHealth() * 0.6F);
        tick(5);
        assertTrue(saw("[title] Phase 2"), player.connection.log.toString());
        // Health while shielded; a 5-point hit must leave it exactly the same.
        float shielded = soulEater.getHealth();
        hit(soulEater, 5);
        assertEquals(shielded, soulEater.getHealth(), "the shield holds");
        // Helpers are the other living wither skeletons within 32 blocks; killing them all must
        // break the shield.
        List<Monster> helpers = level.getEntitiesOfClass(Monster.class, soulEater.getBoundingBox().inflate(32),
                m -> m != soulEater && m.getType() == EntityType.WITHER_SKELETON && m.isAlive());
        assertFalse(helpers.isEmpty());
        for (Monster helper : helpers) hit(helper, 10000);
        tick(5);
        assertTrue(saw("[subtitle] The shield is broken!"));
        hit(soulEater, 5);
        // With the shield gone, the same 5-point hit must lower its health.
        assertTrue(soulEater.getHealth() < shielded, "hits land again");

        // the uber boss has a third phase under a quarter of its life
        Monster uber = EntityType.WITHER_SKELETON.create(level);
        uber.moveTo(-6, 2, 0.5, 0, 0);
        Elites.markChecked(uber);
        Bosses.makeUberBoss(uber);
        uber.setNoAi(true); // a vampiric uber boss that reaches the player heals back over a quarter
        level.addFreshEntity(uber);
        // 20% of its maximum is under a quarter, so phase 3 must be announced within five ticks.
        uber.setHealth(uber.getMaxHealth() * 0.2F);
        tick(5);
        assertTrue(saw("[title] Phase 3"));
    }

    @Test
    void bossHitsAndEffectsOnBossesAreCapped() {
        Config.BOSS_CHANCE.set(1.0);
        Monster boss = spawn(EntityType.WITHER_SKELETON, 3, 3);
        boss.setNoAi(true);
        // 1000 would kill outright; the cap of 40% per boss hit leaves 60% of maximum health.
        player.hurt(boss.damageSources().mobAttack(boss), 1000);
        assertEquals(player.getMaxHealth() * 0.6F, player.getHealth(), 0.01, "one boss hit takes at most 40%");

        // Slowness at amplifier 9 for 100 ticks must come out at amplifier 1 for 50 ticks, and
        // weakness at 4 must come out at 0.
        boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 9));
        boss.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 4));
        assertEquals(1, boss.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(50, boss.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        assertEquals(0, boss.getEffect(MobEffects.WEAKNESS).getAmplifier());
    }

    // ---- 4. the world boss ----

    @Test
    void worldBossIsAnnouncedFollowedAndRewardsItsFighters() {
        // The announcement gives a ten-second wake timer; after 20 ticks the bar must show 0:0x
        // with a distance and a direction.
        StandInLauncher.command(player, "/calrebex worldboss");
        String announce = player.connection.log.stream().filter(l -> l.startsWith("[chat] A world boss stirs! ")).findFirst().orElseThrow();
        Matcher name = Pattern.compile("stirs! (.+) awakens in 0:10\\.").matcher(announce);
        assertTrue(name.find(), announce);
        String boss = name.group(1);
        tick(20);
        assertTrue(bars().stream().anyMatch(bar -> bar.matches(Pattern.quote(boss) + " awakens in 0:0\\d · \\d+ blocks [a-z]+")), bars().toString());
        // 220 ticks in all runs past the ten seconds, so the boss now waits for challengers.
        tick(200);
        assertTrue(bars().stream().anyMatch(bar -> bar.startsWith(boss + " awaits challengers · ")), bars().toString());

        // follow the bar until the boss wakes
        for (int step = 0; step < 4 && !saw("[chat] ☠ " + boss + " has awakened!"); step++) {
            follow(Pattern.quote(boss) + " awaits challengers", 0);
            tick(20);
        }
        assertTrue(saw("[chat] ☠ " + boss + " has awakened!"));
        tick(5);
        // the compass bar points in eighths, so the last step may still leave the player out of range
        for (int step = 0; step < 4 && bars().stream().anyMatch(bar -> bar.startsWith(boss + " is awake · ")); step++) {
            follow(Pattern.quote(boss) + " is awake", 0);
            tick(20); // the bars are redrawn once a second
        }
        // The boss is found by its flag within 64 blocks, not by its name.
        Monster worldBoss = level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(64), Bosses::isBoss).get(0);
        assertTrue(bars().stream().anyMatch(bar -> bar.startsWith(boss + " · World Boss · ")), bars().toString());

        // 1e7 damage ends the fight in one hit; the share lands in the inventory, checked by a
        // legendary item and at least 25 essence.
        hit(worldBoss, 1e7F);
        assertTrue(saw("[chat] Your share of the spoils from " + boss + " is in your inventory."));
        assertTrue(saw("[chat] ☠ " + boss + " has been defeated by Hunter!"));
        assertTrue(player.getInventory().items.stream().anyMatch(s -> Loot.getRarity(s) == Rarity.LEGENDARY));
        assertTrue(count(Smithy.ESSENCE.get()) >= 25);
    }

    @Test
    void worldBossTimerStartsTheNextOneFiveMinutesAhead() {
        // the pause after a world boss is the configured interval less the five-minute warning
        Config.WORLD_BOSS_INTERVAL.set(6);
        StandInLauncher.command(player, "/calrebex worldboss");
        // 220 ticks pass the ten-second wake timer, as in the previous test.
        tick(220);
        for (int step = 0; step < 4 && level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(64), Bosses::isBoss).isEmpty(); step++) {
            follow(".+ awaits challengers", 0);
            tick(20);
        }
        hit(level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(64), Bosses::isBoss).get(0), 1e7F);
        player.connection.log.clear();
        // With an interval of 6 the pause is 6 minus 5, one minute or 1200 ticks: 40 ticks short
        // of it nothing may be announced, and 40 more must bring an announcement with a 5:00
        // timer.
        tick(60 * 20 - 40);
        assertFalse(player.connection.log.stream().anyMatch(l -> l.startsWith("[chat] A world boss stirs! ")));
        tick(40);
        assertTrue(player.connection.log.stream().anyMatch(l -> l.matches("\\[chat\\] A world boss stirs! .+ awakens in 5:00\\. Follow the bar to find it\\.")),
                player.connection.log.toString());
        // Put back to 40, because reset does not restore this setting.
        Config.WORLD_BOSS_INTERVAL.set(40);
    }

    // ---- 5. the helltide ----

    @Test
    void helltideRisesAtNightAndItsChestTakesFiftyCinders() {
        player.setGameMode(GameType.CREATIVE); // not fought until the soft hit below
        // 13000 is night; 40 ticks give the helltide time to rise and announce itself.
        level.setDayTime(13000);
        tick(40);
        assertTrue(saw("[chat] A Helltide rises! Slay monsters in the burning zone for Cinders and open its chests before dawn."));
        // Each hop overshoots the shown distance by 20 blocks to land inside the zone, where the
        // bar turns into the cinder count.
        for (int step = 0; step < 4 && !bars().contains("Helltide · Cinders: 0/50"); step++) {
            follow("Helltide", 20);
            tick(20);
        }
        assertTrue(bars().contains("Helltide · Cinders: 0/50"), bars().toString());
        List<Monster> tide = new ArrayList<>();
        // addAll returns true once any tagged monster is within 30 blocks, which ends the wait and
        // leaves those monsters in the list.
        tickUntil(400, () -> tide.addAll(level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(30),
                m -> m.getPersistentData().getBoolean("calrebex_helltide"))), "the helltide spawns monsters around the player");

        // its monsters hit softer and drop cinders
        Monster monster = tide.get(0);
        // Back to survival so the hit below is taken; a helltide monster's 4-point hit must land
        // as 3.
        player.setGameMode(GameType.SURVIVAL);
        float before = player.getHealth();
        player.hurt(monster.damageSources().mobAttack(monster), 4);
        assertEquals(before - 3, player.getHealth(), 0.01);
        // The kill must drop cinders within 2 blocks of the monster.
        hit(monster, 10000);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, monster.getBoundingBox().inflate(2))
                .stream().anyMatch(d -> d.getItem().is(Helltide.CINDER.get())), "cinders dropped");

        // Scans a 241 by 241 square at the player's foot height and keeps the last chest found.
        BlockPos chest = null;
        for (int x = -120; x <= 120; x++) for (int z = -120; z <= 120; z++) {
            BlockPos pos = player.blockPosition().offset(x, 0, z);
            if (level.getBlockState(pos).is(Blocks.CHEST)) chest = pos;
        }
        assertNotNull(chest, "chests stand in the helltide");
        // The client aims at the chest's top face and uses it as a right click would, so the
        // request goes through the client's game mode.
        BlockHitResult aim = new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, aim);
        assertTrue(saw("[action bar] This chest takes 50 Cinders. You have 0."));

        // 60 cinders against a cost of 50 should leave 10 once the chest opens.
        player.getInventory().add(new ItemStack(Helltide.CINDER.get(), 60));
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, aim);
        // The message counts the chests still closed after this one.
        assertTrue(saw("[action bar] Chest opened! Chests left: 2"));
        assertEquals(10, count(Helltide.CINDER.get()));
        assertTrue(level.getBlockState(chest).isAir());
        // The opened chest turns to air and at least four drops lie within 2 blocks of it.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(chest).inflate(2)).size() >= 4, "the chest's rewards");

        // At 23000 the tide must recede within 20 ticks and its bar disappear.
        level.setDayTime(23000);
        tick(20);
        assertTrue(saw("[chat] The Helltide recedes with the dawn."));
        assertTrue(bars().stream().noneMatch(bar -> bar.startsWith("Helltide")), bars().toString());
    }

    // ---- 6. bounties ----

    @Test
    void bountiesCountKillsAndRiftsAndPayOutFromTheirScreen() {
        // the skills key opens the class choice first; choosing a class opens the skill screen
        mc.keyboardHandler.press(InputConstants.KEY_K);
        // One tick lets the key open the class choice.
        tick(1);
        click("Choose");
        assertTrue(mc.screen instanceof SkillScreen, String.valueOf(mc.screen));
        click("Bounties");
        assertTrue(mc.screen instanceof BountyScreen, String.valueOf(mc.screen));
        screenshot("bounties-new");

        // out of the player's reach, so their drops leave room in the inventory for the rewards
        for (int i = 0; i < 80; i++) hit(spawn(EntityType.ZOMBIE, 8, 8), 10000);
        Config.ELITE_CHANCE.set(1.0);
        for (int i = 0; i < 8; i++) hit(spawn(EntityType.ZOMBIE, 8, 8), 10000);
        Config.BOSS_CHANCE.set(1.0);
        // The boss needs 1e7 where 10000 was enough for the others.
        hit(spawn(EntityType.ZOMBIE, 8, 8), 1e7F);
        Bounties.riftClosed(player);
        Bounties.riftClosed(player);
        // each board has monsters or elites, which other tests never finish
        assertTrue(player.connection.log.stream().anyMatch(l -> l.startsWith("[chat] Bounty complete: ")));
        // Exactly three active Claim buttons show that all three bounties are done.
        assertEquals(3, mc.screen.children().stream().filter(c -> c instanceof AbstractWidget w
                && w.getMessage().getString().equals("Claim") && w.active).count(), "every bounty is done");
        screenshot("bounties-done");

        int essence = count(Smithy.ESSENCE.get());
        // Each click claims the first Claim button found; a claimed one no longer reads Claim, so
        // three clicks claim all three.
        for (int i = 0; i < 3; i++) click("Claim");
        // At least 8 essence per bounty, 24 for all three.
        assertTrue(count(Smithy.ESSENCE.get()) >= essence + 24, "each bounty paid essence");
        assertTrue(button("Claim bonus").active);
        // Once used, the bonus button reads Claimed and is inactive.
        click("Claim bonus");
        assertTrue(saw("[chat] Daily bonus claimed! New bounties come at midnight."));
        assertFalse(button("Claimed").active);
        screenshot("bounties-claimed");
        // the server checks each request: a second claim pays nothing
        int paid = count(Smithy.ESSENCE.get());
        // 0 asks for the first bounty and BONUS for the bonus, both already claimed, so the
        // essence and the bonus message count must stay the same.
        PacketDistributor.sendToServer(new BountyActionPayload(0));
        PacketDistributor.sendToServer(new BountyActionPayload(BountyActionPayload.BONUS));
        tick(1);
        assertEquals(paid, count(Smithy.ESSENCE.get()));
        assertEquals(1, player.connection.log.stream().filter(l -> l.startsWith("[chat] Daily bonus claimed!")).count());

        // the board is kept on the player: after leaving and coming back it is still claimed
        mc.setScreen(null);
        // The screen is closed first; the same name then joins again and player is reassigned for
        // the helpers.
        server.getPlayerList().remove(player);
        player = StandInLauncher.join(server, "Hunter", 2);
        mc.keyboardHandler.press(InputConstants.KEY_K);
        tick(1);
        click("Bounties");
        // Four inactive Claimed buttons, three bounties plus the bonus, show the claims kept
        // across the rejoin.
        assertEquals(4, mc.screen.children().stream().filter(c -> c instanceof AbstractWidget w
                && w.getMessage().getString().equals("Claimed") && !w.active).count());
    }

    @Test
    void adminCommandsNeedPermissionTwo() {
        // the admin commands need permission 2
        var guest = player.createCommandSourceStack().withPermission(0);
        server.getCommands().performPrefixedCommand(guest, "/calrebex pack");
        server.getCommands().performPrefixedCommand(guest, "/calrebex worldboss");
        // A second of ticks would give either command time to act; afterwards no monster may be
        // near and no world boss may have been announced.
        tick(20);
        assertTrue(level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(16)).isEmpty());
        assertFalse(player.connection.log.stream().anyMatch(l -> l.startsWith("[chat] A world boss stirs! ")));
    }
}
