/*
 * Drives levelling, classes, skills, paragon stats, the journey and glyphs end to end on one
 * server and client, started once in boot with a config that turns off loot drops, elites and
 * bosses and gives monsters no level spread. Each test begins with join, which logs every online
 * player out and joins a fresh one, so the tests share the server but not a player. Actions go in
 * as a player makes them: commands, key presses, mouse clicks on screen widgets and payloads.
 * Results are read on the server through Progression and Glyphs, and on the client through
 * ClientProgress, the rendered frame and its text.
 */
package com.calrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calrebex.bounty.BountyActionPayload;
import com.calrebex.bounty.BountyScreen;
import com.calrebex.dungeon.Dungeons;
import com.calrebex.glyph.Glyph;
import com.calrebex.glyph.Glyphs;
import com.calrebex.jewelry.JewelryScreen;
import com.calrebex.journey.Journey;
import com.calrebex.journey.JourneyScreen;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;
import com.calrebex.merchant.MerchantScreen;
import com.calrebex.progress.ClassScreen;
import com.calrebex.progress.ClientProgress;
import com.calrebex.progress.ParagonPayload;
import com.calrebex.progress.ParagonScreen;
import com.calrebex.progress.Paragon;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;
import com.calrebex.progress.SkillScreen;
import com.calrebex.progress.SkillTree;
import com.calrebex.progress.Upgrade;
import com.calrebex.progress.UpgradePayload;
import com.calrebex.progress.AssignSlotPayload;
import com.calrebex.skill.Skill;
import com.calrebex.smithy.Smithy;
import com.calrebex.smithy.SmithyScreen;
import com.mojang.blaze3d.platform.InputConstants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Levels, classes, paragon, journey and glyphs, each driven from its real start on the stand-in: kills,
 * commands, key presses, screen buttons, payloads, deaths and joins. Monsters roll no elites or bosses and
 * get exactly the player's level (config), so the XP of each kill is known.
 */
class ProgressGlyphTest {
    /**
     * Root folder for screenshots; Screenshot.grab writes each one into a screenshots folder
     * inside it.
     */
    private static final File SHOTS = new File("/tmp/calrebex-progress-shots");
    /**
     * Set once in boot and shared by every test and helper.
     */
    private static MinecraftServer server;
    private static Minecraft mc;

    @BeforeAll
    static void boot() throws Exception {
        // A fresh game directory for each run, so the config written below is the only one read.
        Path gameDir = Files.createTempDirectory("calrebex-progress");
        Path config = gameDir.resolve("config/calrebex-common.toml");
        Files.createDirectories(config.getParent());
        // Zero drop, elite and boss chances and no level spread make each monster a plain one at
        // exactly the player's level, so kill can work out its XP from max health alone.
        Files.writeString(config, """
                [loot]
                dropChance = 0.0
                [elites]
                eliteChance = 0.0
                [bosses]
                bossChance = 0.0
                [monsterLevels]
                levelSpread = 0
                """);
        MinecraftServer running = ServerLifecycleHooks.getCurrentServer();
        if (running != null && !running.isStopped()) running.stopServer(); // so this config is read
        server = StandInLauncher.start(gameDir, true);
        mc = Minecraft.getInstance();
        // Gets a client connected before any test runs; each test's own join logs this player out.
        join("Hero");
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    // --- 1. XP from kills, levels to 100, then paragon; the XP bar ---

    @Test
    void killsGiveXpByMonsterLevelUpTo100ThenParagonOnTheXpBar() {
        ServerPlayer player = join("Slayer");
        int xp = kill(player, spawn(player, EntityType.ZOMBIE));
        // One tick lets the progress update reach ClientProgress before the client-side asserts
        // run.
        server.tick();
        // kill returns round(20 / 2) = 10 for a 20-health zombie.
        assertEquals(10, xp, "a level 1 zombie (20 health) gives 10 XP");
        assertEquals(10, ClientProgress.get().xp());
        assertEquals(1, ClientProgress.get().level());

        // The XP bar replaces the vanilla one: the frame, then a purple fill of 10/70 of 182 pixels.
        ticks(10);
        // x is the bar's left edge, 91 being half of its 182-pixel width; y is 29 pixels above the
        // bottom of the frame.
        BufferedImage frame = mc.renderFrame();
        int x = frame.getWidth() / 2 - 91, y = frame.getHeight() - 29;
        assertEquals(0xFF8C6E3A, frame.getRGB(x - 2, y - 2), "the bar's frame");
        // 10 of the 70 XP needed fills 10 × 182 / 70 = 26 pixels, columns x to x + 25, so column x
        // + 26 is the first unfilled one.
        assertEquals(0xFF9B4DFF, frame.getRGB(x + 25, y + 3), "26 pixels filled");
        assertNotEquals(0xFF9B4DFF, frame.getRGB(x + 26, y + 3), "the rest is the empty track");
        shot("xp-bar");

        // From 99 the kills (by monster level) run into level 100 and the rest into paragon XP.
        command(player, "/calrebex level 99");
        // total sums kill's XP from the start of level 99. The asserts take 3010 as the cost of
        // going from 99 to 100, so total − 3010 is the overflow kept as paragon XP.
        int total = killRavagersUntil(player, () -> Progression.level(player) == 100);
        assertEquals(total - 3010, ClientProgress.get().xp(), "the overflow past level 100 is paragon XP");
        // Past level 100 the needed amount shown is the first paragon level's, 3100.
        assertEquals(3100, ClientProgress.get().xpNeeded());
        // total keeps growing through a second run of kills, so the XP left after both thresholds
        // is total − 3010 − 3100.
        total += killRavagersUntil(player, () -> Progression.paragonLevel(player) == 1);
        assertEquals(100, ClientProgress.get().level());
        assertEquals(1, ClientProgress.get().paragonLevel());
        // One paragon point per paragon level.
        assertEquals(1, ClientProgress.get().paragonPoints());
        assertEquals(total - 3010 - 3100, ClientProgress.get().xp());
        assertTrue(chat(player).stream().anyMatch(line -> line.startsWith("Paragon level 1! ")), chat(player).toString());

        // Inside a dungeon (tier 1) a monster gives half.
        int before = ClientProgress.get().xp();
        // The key goes into the selected hotbar slot so that the right click in useHeldItem uses
        // it.
        player.getInventory().setItem(player.getInventory().selected, Dungeons.key(1));
        useHeldItem();
        assertTrue(Dungeons.isInDungeon(player), "the key opened a dungeon");
        Monster inside = spawn(player, EntityType.ZOMBIE); // joins the running dungeon
        // Half of round(maxHealth / 2); the max health is read from the monster itself rather than
        // assumed to be 20.
        int half = Math.round(inside.getMaxHealth() / 2f * 0.5f);
        kill(player, inside);
        assertEquals(before + half, ClientProgress.get().xp());
    }

    // --- 2. /calrebex level and /calrebex paragon ---

    @Test
    void levelAndParagonCommandsNeedPermissionTwo() {
        ServerPlayer player = join("Admin");
        // withPermission(0) drops the op level that join gave, so the command is refused and the
        // level stays at its starting 1.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack().withPermission(0),
                "/calrebex level 50");
        assertEquals(1, Progression.level(player), "refused without permission 2");

        // Paragon levels need level 100 first, so this one is refused with a chat line naming that
        // level.
        command(player, "/calrebex paragon 5");
        assertEquals(0, Progression.paragonLevel(player));
        // last returns the newest logged line, here the refusal.
        assertEquals("[chat] " + tr("command.paragon_needs_level", 100), last(player));

        command(player, "/calrebex level 100");
        assertEquals("[chat] Your level is now 100.", last(player));
        command(player, "/calrebex paragon 5");
        // 5 and then 1000 add up to paragon 1005 and, at one point per paragon level, 1005 points.
        command(player, "/calrebex paragon 1000");
        assertEquals(100, ClientProgress.get().level());
        assertEquals(1005, ClientProgress.get().paragonLevel());
        assertEquals(1005, ClientProgress.get().paragonPoints());
        assertEquals(100, ClientProgress.get().points(), "one skill point per level");
        // 1001 is over the per-command limit, so the paragon level stays at 1005.
        command(player, "/calrebex paragon 1001");
        assertEquals(1005, Progression.paragonLevel(player), "1000 at most per command");
    }

    // --- 3. ClassScreen picks a class and resets it ---

    @Test
    void classScreenChoosesAndResetsTheClass() {
        ServerPlayer player = join("Chooser");
        // Level 5 gives the 5 skill points that the asserts below count down from and back up to.
        command(player, "/calrebex level 5");
        press(InputConstants.KEY_K);
        assertInstanceOf(ClassScreen.class, mc.screen, "K opens the class choice first");
        shot("class-screen");
        // Every pick button has the same label, so the index into the list picks the class, in
        // PlayerClass ordinal order.
        click(buttons(tr("class.pick")).get(PlayerClass.BARBARIAN.ordinal()));

        assertEquals(PlayerClass.BARBARIAN, Progression.playerClass(player));
        // 24 = 20 × 1.2.
        assertEquals(24.0, player.getMaxHealth(), 1e-6, "Barbarians have 20% more health");
        assertInstanceOf(SkillScreen.class, mc.screen, "the skill screen follows the choice");
        // The first + button buys one rank of the first upgrade for one point: 5 → 4.
        click(buttons("+").get(0));
        assertEquals(4, ClientProgress.get().points());

        click(button(tr("button.change_class")));
        assertInstanceOf(ClassScreen.class, mc.screen);
        // Reset keeps the chosen class but sets every rank back to 0 and refunds the spent point.
        click(button(tr("class.reset")));
        assertEquals(PlayerClass.BARBARIAN, Progression.playerClass(player));
        assertEquals(5, ClientProgress.get().points(), "a reset gives every point back");
        assertTrue(ClientProgress.get().ranks().stream().allMatch(rank -> rank == 0));
        assertInstanceOf(SkillScreen.class, mc.screen, "back on the skill screen");
    }

    // --- 4. Skill screen: upgrades, key slots and its buttons ---

    @Test
    void skillScreenBuysUpgradesBindsKeysAndOpensTheOtherScreens() {
        ServerPlayer player = join("Learner");
        // Level 10 gives the 10 points used below.
        command(player, "/calrebex level 10");
        chooseClass(PlayerClass.SORCERER);
        // Row 0 of the Sorcerer tree; the first two + buttons buy its first two upgrades, in that
        // order.
        List<Upgrade> firstRow = SkillTree.row(PlayerClass.SORCERER, 0);
        List<AbstractWidget> plus = buttons("+");
        click(plus.get(0));
        click(plus.get(1));
        assertEquals(1, Progression.rank(player, firstRow.get(0)));
        assertEquals(1, Progression.rank(player, firstRow.get(1)));
        // 10 − 2 = 8.
        assertEquals(8, ClientProgress.get().points());
        assertEquals(firstRow.get(0).skill, Progression.slot(player, 0), "a first rank binds to a free key");
        assertEquals(firstRow.get(1).skill, Progression.slot(player, 1));

        // Pick the second skill's node, then press the first key: the two swap.
        AbstractWidget second = buttons("+").get(1);
        // 40 pixels to the left of the second + button is where its skill node is clicked, which
        // selects that skill. Key 1 then binds it to slot 0 and moves the first skill to slot 1.
        click(second.getX() - 40, second.getY() + 2);
        press(InputConstants.KEY_1);
        assertEquals(firstRow.get(1).skill, Progression.slot(player, 0));
        assertEquals(firstRow.get(0).skill, Progression.slot(player, 1));
        shot("skill-screen");

        // Each assertOpens reopens the skill screen if needed, clicks the labelled button, checks
        // the screen type and closes it with Escape.
        assertOpens(tr("button.equipment"), JewelryScreen.class);
        assertOpens(tr("smithy.title"), SmithyScreen.class);
        assertOpens(tr("merchant.title"), MerchantScreen.class);
        assertOpens(tr("stash.title"), ContainerScreen.class);
        assertOpens(tr("bounties.title"), BountyScreen.class);
    }

    // --- 5. Paragon screen: points into stats, stats into attributes, speed capped ---

    @Test
    void paragonScreenSpendsPointsIntoAttributesAndSpeedStaysCapped() {
        ServerPlayer player = join("Paragon");
        // Paragon needs level 100; 30 paragon levels give 30 points.
        command(player, "/calrebex level 100");
        command(player, "/calrebex paragon 30");
        chooseClass(PlayerClass.BARBARIAN);
        // While points remain, the paragon button's label carries their count, so the label is
        // built with 30.
        click(button(tr("skills.paragon_points", 30)));
        assertInstanceOf(ParagonScreen.class, mc.screen);
        List<AbstractWidget> plus = buttons("+");
        // A plain click adds one rank and a shift-click adds ten, so 30 − 1 − 10 − 10 = 9 points
        // remain.
        click(plus.get(Paragon.HEALTH.ordinal()));
        shiftClick(plus.get(Paragon.DAMAGE.ordinal()));
        shiftClick(buttons("+").get(Paragon.SPEED.ordinal()));
        shot("paragon-screen");

        assertEquals(1, Progression.rank(player, Paragon.HEALTH));
        assertEquals(10, Progression.rank(player, Paragon.DAMAGE));
        assertEquals(10, Progression.rank(player, Paragon.SPEED));
        assertEquals(9, ClientProgress.get().paragonPoints());
        // Barbarian 1.2 times the base 20, then 1% for the single Health rank.
        assertEquals(20 * 1.2 * 1.01, player.getMaxHealth(), 1e-4);
        AttributeInstance damage = player.getAttribute(Attributes.ATTACK_DAMAGE);
        // Ten Damage ranks give ×1.1 over the base value, 1% per rank.
        assertEquals(damage.getBaseValue() * 1.1, damage.getValue(), 1e-6);
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Ten Speed ranks give ×1.05, 0.5% per rank.
        assertEquals(speed.getBaseValue() * 1.05, speed.getValue(), 1e-9);

        // Speed X would make it 3.15 times the base: within a second it is held at 2.5.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 9));
        // Amplifier 9 is Speed X at +20% per level: (1 + 2.0) × 1.05 = 3.15 times the base, which
        // is over the 2.5 cap. The 20 ticks give the cap one second to act.
        ticks(20);
        assertEquals(speed.getBaseValue() * 2.5, speed.getValue(), 1e-9);
        player.removeEffect(MobEffects.MOVEMENT_SPEED);
        // With the effect gone the cap no longer binds, and only the paragon bonus is left.
        ticks(20);
        assertEquals(speed.getBaseValue() * 1.05, speed.getValue(), 1e-9);
    }

    // --- 6. Progress kept through death and rejoining; sent on joining ---

    @Test
    void progressSurvivesDeathAndRejoiningAndReachesTheClientOnJoin() {
        ServerPlayer player = join("Keeper");
        command(player, "/calrebex level 20");
        chooseClass(PlayerClass.BARBARIAN);
        // Buys one rank of the first Barbarian upgrade in row 0, which also binds its skill to
        // slot 0.
        click(buttons("+").get(0));
        Upgrade learned = SkillTree.row(PlayerClass.BARBARIAN, 0).get(0);

        // 25 ticks give the client time to press Respawn and the server time to replace the
        // player.
        player.kill();
        ticks(25);
        // Respawning makes a new ServerPlayer, so it is looked up again by UUID.
        ServerPlayer respawned = server.getPlayerList().getPlayer(player.getUUID());
        assertTrue(respawned != player && respawned.isAlive(), "the client pressed Respawn");
        assertEquals(20, Progression.level(respawned));
        assertEquals(1, Progression.rank(respawned, learned));
        assertEquals(24.0, respawned.getHealth(), 1e-6, "full Barbarian health after respawn");

        // 23 is above the plain 20 maximum but within the Barbarian 24, so leaving and rejoining
        // must keep a value the plain maximum would clamp.
        respawned.setHealth(23);
        leave();
        // Stranger's join fills ClientProgress with other progress, so the level 20 seen later can
        // only come from the sync on Keeper's join.
        join("Stranger");
        assertEquals(1, ClientProgress.get().level());
        leave();
        ServerPlayer back = join("Keeper");
        assertEquals(20, ClientProgress.get().level(), "the client got the progress on joining");
        assertEquals(PlayerClass.BARBARIAN, ClientProgress.get().chosenClass());
        assertEquals(1, ClientProgress.get().rank(learned));
        assertEquals(learned.skill, ClientProgress.get().slot(0));
        assertEquals(24.0, back.getMaxHealth(), 1e-6);
        assertEquals(23.0, back.getHealth(), 1e-6, "health above the plain maximum survives leaving");
    }

    // --- 7. Journey: goals from kills, finds and other parts, rewards, screen ---

    @Test
    void journeyGoalsAdvanceAndPayAndShowOnTheJourneyScreen() {
        ServerPlayer player = join("Traveller");
        // The level command alone meets the first journey goal; the single zombie kill adds the
        // first count toward the 100-kill goal shown later.
        command(player, "/calrebex level 10");
        kill(player, spawn(player, EntityType.ZOMBIE));
        assertEquals(15, count(player, new ItemStack(Smithy.ESSENCE.get())), "level 10 reached: chapter 1 essence");
        // The chapter 1 reward also holds exactly one rare item.
        assertEquals(1, player.getInventory().items.stream().filter(s -> Loot.getRarity(s) == Rarity.RARE).count());
        assertTrue(chat(player).contains("Goal reached: " + tr("achievement.level_1") + "! "
                + tr("journey.reward_given")), chat(player).toString());

        // Seed 8 makes the rolled legendary the same on every run. It is dropped at the player's
        // feet and picked up during the 5 ticks, which counts as one legendary found.
        ItemStack legendary = Loot.create(RandomSource.create(8), Rarity.LEGENDARY, 10);
        player.serverLevel().addFreshEntity(new ItemEntity(player.serverLevel(), player.getX(), player.getY(), player.getZ(), legendary));
        ticks(5);

        Journey.riftClosed(player, 3); // as the rift part calls it on a closed rift
        // A second 15 essence brings the total to 30.
        assertEquals(30, count(player, new ItemStack(Smithy.ESSENCE.get())), "first rift closed: chapter 1 essence");

        PacketDistributor.sendToServer(new BountyActionPayload(-1)); // the skill screen's bounty button
        assertInstanceOf(BountyScreen.class, mc.screen);
        click(button(tr("journey.title")));
        assertInstanceOf(JourneyScreen.class, mc.screen);
        AbstractWidget first = button(tr("journey.chapter_tab", "I"));
        if (first.active) click(first); // the screen remembers the last chapter shown
        server.tick();
        shot("journey-screen");
        List<String> text = mc.frameText();
        // 1/100 is the single zombie kill.
        assertTrue(text.contains("1/100"), "one kill of 100: " + text);
        assertTrue(text.contains("✔ " + tr("achievement.level_1")), text.toString());
        assertTrue(text.contains("✔ " + tr("achievement.rifts_1")), text.toString());
        click(button(tr("journey.chapter_tab", "II")));
        server.tick();
        assertTrue(mc.frameText().contains("1/10"), "one legendary found of 10: " + mc.frameText());
        assertTrue(mc.frameText().contains("3/5"), "deepest rift tier 3 of 5: " + mc.frameText());
    }

    // --- 8. Glyphs: command, socket by paragon level, take out, dungeon levels, damage, sync on join ---

    @Test
    void glyphsSocketByParagonLevelActOnDamageAndShowAfterJoining() {
        ServerPlayer player = join("Socketer");
        // The command gives six glyph items, with Wrath in the selected slot.
        command(player, "/calrebex glyph 5");
        assertEquals(6, player.getInventory().items.stream().filter(s -> Glyphs.of(s) != null).count());
        assertEquals(Glyph.WRATH, Glyphs.of(player.getMainHandItem()).glyph());
        // Below paragon 1 the socket is refused and the item stays in the hand.
        useHeldItem();
        assertEquals(0, Glyphs.level(player, Glyph.WRATH), "no socket below paragon 1");
        assertFalse(player.getMainHandItem().isEmpty());

        command(player, "/calrebex level 100");
        command(player, "/calrebex paragon 10");
        // Two zombies of the same level, one hit before socketing and one after, so the ratio
        // between the two hits shows Wrath alone.
        Monster plain = spawn(player, EntityType.ZOMBIE), boosted = spawn(player, EntityType.ZOMBIE);
        // hit returns the health lost to a 10-damage attack.
        float before = hit(player, plain, 10);
        useHeldItem();
        assertEquals(5, Glyphs.level(player, Glyph.WRATH));
        assertTrue(player.getMainHandItem().isEmpty(), "the glyph item is used up");
        // 3.75% at level 5 is 0.75% per level.
        assertEquals(before * 1.0375f, hit(player, boosted, 10), 1e-3, "Wrath 5 adds 3.75% damage");
        plain.discard();
        boosted.discard();

        // Clearing tier 5 raises Wrath from 5 to 6.
        Glyphs.dungeonCleared(player, 5); // as a cleared tier 5 dungeon calls it
        assertEquals(6, Glyphs.level(player, Glyph.WRATH));

        // Another player joins on this client: it sees its own (empty) sockets, not the last ones.
        leave();
        ServerPlayer other = join("Other");
        command(other, "/calrebex level 100");
        command(other, "/calrebex paragon 10");
        // openParagonScreen chooses a class first when none is chosen, as for Other here.
        openParagonScreen();
        assertTrue(buttons(tr("paragon.take_out")).isEmpty(), "Other has no glyph");
        leave();

        join("Socketer");
        openParagonScreen();
        shot("paragon-glyphs");
        // The line begins with the glyph's name and its level shown as 6/20.
        assertTrue(mc.frameText().stream().anyMatch(line -> line.startsWith(Glyph.WRATH.displayName().getString() + " 6/20")),
                mc.frameText().toString());
        // Taking out empties the socket and gives the glyph back as an item at its socketed level.
        click(button(tr("paragon.take_out")));
        // Socketer rejoined, so the current server player is looked up again by UUID.
        ServerPlayer back = server.getPlayerList().getPlayer(player.getUUID());
        assertEquals(0, Glyphs.level(back, Glyph.WRATH));
        assertTrue(back.getInventory().items.stream().anyMatch(s -> Glyphs.of(s) != null
                && Glyphs.of(s).glyph() == Glyph.WRATH && Glyphs.of(s).level() == 6), "returned at level 6");
        // With no glyph socketed the button is gone.
        assertTrue(buttons(tr("paragon.take_out")).isEmpty());
    }

    // --- rules the jobs rest on: refusals and caps ---

    @Test
    void refusalsAndCaps() {
        ServerPlayer player = join("Rules");
        // No class: a skill point cannot be spent, and a paragon request cannot overspend.
        PacketDistributor.sendToServer(new UpgradePayload(Upgrade.VITALITY));
        assertEquals(0, Progression.rank(player, Upgrade.VITALITY));
        command(player, "/calrebex level 100");
        command(player, "/calrebex paragon 100");
        // A request for 1000 ranks asks for more than the stat's max rank, so the rank stops at
        // the cap and only that many points are spent.
        PacketDistributor.sendToServer(new ParagonPayload(Paragon.SPEED, 1000));
        assertEquals(Paragon.SPEED.maxRank, Progression.rank(player, Paragon.SPEED), "capped at the stat's max rank");
        assertEquals(100 - Paragon.SPEED.maxRank, ClientProgress.get().paragonPoints());
        // A negative count adds no rank.
        PacketDistributor.sendToServer(new ParagonPayload(Paragon.DAMAGE, -5));
        assertEquals(0, Progression.rank(player, Paragon.DAMAGE));

        // A skill not learned cannot be bound.
        chooseClass(PlayerClass.RANGER);
        Skill unlearned = SkillTree.row(PlayerClass.RANGER, 0).get(0).skill;
        // The skill has no rank, so slot 0 stays empty.
        PacketDistributor.sendToServer(new AssignSlotPayload(0, unlearned));
        assertNull(Progression.slot(player, 0));

        // Glyphs: one of a kind, never downgraded, four slots at most; dungeon levels capped by tier.
        for (Glyph glyph : List.of(Glyph.FROST, Glyph.FROST, Glyph.FLAME, Glyph.WRATH, Glyph.DOMINION, Glyph.LEGION)) {
            // The first Frost comes at level 3, as none is socketed yet; the second comes at level
            // 1 and is refused as lower. Flame, Wrath and Dominion fill the other three sockets at
            // level 1, and Legion, a fifth kind, is refused and stays in the hand.
            player.getInventory().setItem(player.getInventory().selected, Glyphs.stack(glyph, glyph == Glyph.FROST
                    && Glyphs.level(player, glyph) == 0 ? 3 : 1));
            useHeldItem();
        }
        assertEquals(3, Glyphs.level(player, Glyph.FROST), "a lower level is refused");
        assertEquals(0, Glyphs.level(player, Glyph.LEGION), "no fifth socket");
        assertEquals(Glyph.LEGION, Glyphs.of(player.getMainHandItem()).glyph(), "a refused glyph stays in the hand");
        // A tier 1 clear lifts each socketed glyph to level 2 at most: Flame goes from 1 to 2 and
        // Frost stays at 3.
        Glyphs.dungeonCleared(player, 1);
        assertEquals(3, Glyphs.level(player, Glyph.FROST), "a tier 1 clear raises to level 2 at most");
        assertEquals(2, Glyphs.level(player, Glyph.FLAME));
    }

    // --- helpers ---

    /** Logs the current player out (the client sees it leave), then joins a player of that name at op level 2. */
    private static ServerPlayer join(String name) {
        leave();
        // Op level 2 is what the /calrebex level and paragon commands require, as the permission
        // test shows.
        ServerPlayer player = StandInLauncher.join(server, name, 2);
        // One tick after the join, since tests read ClientProgress right after calling this.
        server.tick();
        return player;
    }

    private static void leave() {
        // The player list is copied because remove changes it while the loop walks it.
        for (ServerPlayer online : new ArrayList<>(server.getPlayerList().getPlayers())) server.getPlayerList().remove(online);
        server.tick();
    }

    private static void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    private static void command(ServerPlayer player, String command) {
        // Runs with the player's own source, so it carries the op level the player joined with.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    private static List<String> chat(ServerPlayer player) {
        // Keeps only chat lines and cuts off the 7-character "[chat] " prefix.
        return player.connection.log.stream().filter(line -> line.startsWith("[chat] ")).map(line -> line.substring(7)).toList();
    }

    private static String last(ServerPlayer player) {
        // The newest logged line of any kind; get throws on an empty log.
        return player.connection.log.get(player.connection.log.size() - 1);
    }

    private static Monster spawn(ServerPlayer player, EntityType<? extends Monster> type) {
        // Placed 2 blocks east of the player, within reach of the hits below.
        Monster monster = type.create(player.serverLevel());
        monster.moveTo(player.getX() + 2, player.getY(), player.getZ());
        player.serverLevel().addFreshEntity(monster);
        return monster;
    }

    /** Kills ravagers (of the player's level) until done; returns the XP they are worth. */
    private static int killRavagersUntil(ServerPlayer player, BooleanSupplier done) {
        int total = 0;
        for (int kills = 0; !done.getAsBoolean(); kills++) {
            // Fails after 20 kills instead of looping forever on a goal that is never reached.
            assertTrue(kills < 20, "too many kills needed");
            total += kill(player, spawn(player, EntityType.RAVAGER));
        }
        return total;
    }

    /** A killing hit by the player; returns the XP the monster's level is worth (half its max health). */
    private static int kill(ServerPlayer player, Monster monster) {
        // Read before the hit. A 100-health ravager gives round(50.0) = 50, and max(1, …) keeps a
        // very weak monster at 1 XP.
        float maxHealth = monster.getMaxHealth();
        // 1e6 damage from a player attack kills in one hit, and the kill is credited to the
        // player.
        monster.hurt(player.damageSources().playerAttack(player), 1.0e6f);
        assertTrue(monster.isDeadOrDying());
        return Math.max(1, Math.round(maxHealth / 2f));
    }

    /** A hit by the player; returns the health it took. */
    private static float hit(ServerPlayer player, Monster monster, float damage) {
        float health = monster.getHealth();
        monster.hurt(player.damageSources().playerAttack(player), damage);
        // Health before minus health after, so any reduction or glyph bonus is already applied.
        return health - monster.getHealth();
    }

    private static int count(ServerPlayer player, ItemStack like) {
        // Sums the counts of every main-inventory stack of the same item; isSameItem ignores
        // components.
        return player.getInventory().items.stream().filter(s -> ItemStack.isSameItem(s, like)).mapToInt(ItemStack::getCount).sum();
    }

    private static void press(int key) {
        mc.keyboardHandler.press(key);
        server.tick();
    }

    /** A right click with no screen open: the held item is used on the next client tick. */
    private static void useHeldItem() {
        // An open screen would take the right click, so Escape closes it first.
        if (mc.screen != null) press(InputConstants.KEY_ESCAPE);
        mc.mouseHandler.click(0, 0, InputConstants.MOUSE_BUTTON_RIGHT);
        server.tick();
    }

    private static void chooseClass(PlayerClass playerClass) {
        press(InputConstants.KEY_K);
        // K opens ClassScreen when no class is chosen, otherwise the skill screen, whose change
        // class button leads to ClassScreen.
        if (mc.screen instanceof SkillScreen) click(button(tr("button.change_class")));
        assertInstanceOf(ClassScreen.class, mc.screen);
        // Picked by ordinal among the identically labelled pick buttons.
        click(buttons(tr("class.pick")).get(playerClass.ordinal()));
        assertInstanceOf(SkillScreen.class, mc.screen);
    }

    private static void openParagonScreen() {
        if (ClientProgress.get().chosenClass() == null) chooseClass(PlayerClass.SORCERER);
        else press(InputConstants.KEY_K);
        int points = ClientProgress.get().paragonPoints();
        // The paragon button's label carries the point count while points remain and is the plain
        // title at zero.
        click(button(points > 0 ? tr("skills.paragon_points", points) : tr("paragon.title")));
        assertInstanceOf(ParagonScreen.class, mc.screen);
        server.tick();
    }

    private static void assertOpens(String label, Class<?> screen) {
        // Reopens the skill screen after an earlier call closed everything with Escape.
        if (!(mc.screen instanceof SkillScreen)) press(InputConstants.KEY_K);
        click(button(label));
        assertInstanceOf(screen, mc.screen, label);
        server.tick();
        shot("from-skills-" + screen.getSimpleName());
        press(InputConstants.KEY_ESCAPE);
        // Escape from the opened screen leaves no screen at all, not the skill screen.
        assertNull(mc.screen);
    }

    private static String tr(String key, Object... args) {
        // Turns a translation key and its arguments into the displayed string that widget labels
        // are matched against.
        return Text.tr(key, args).getString();
    }

    /** The open screen's widgets with that label, in the order the screen added them. */
    private static List<AbstractWidget> buttons(String label) {
        assertNotNull(mc.screen, "a screen is open");
        List<AbstractWidget> out = new ArrayList<>();
        for (GuiEventListener child : mc.screen.children()) {
            // Matches the whole label exactly; children keeps the order in which widgets were
            // added, which the index-based picks rely on.
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(label)) out.add(widget);
        }
        return out;
    }

    private static AbstractWidget button(String label) {
        List<AbstractWidget> found = buttons(label);
        // Fails with the screen's class name, so a missing label points to the screen that lacked
        // it.
        if (found.isEmpty()) fail("no button '" + label + "' on " + mc.screen.getClass().getSimpleName());
        return found.get(0);
    }

    private static void click(AbstractWidget widget) {
        // An inactive widget ignores clicks, so asserting first makes such a click fail instead of
        // doing nothing.
        assertTrue(widget.active, widget.getMessage().getString() + " is active");
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    private static void click(double x, double y) {
        mc.mouseHandler.click(x, y, InputConstants.MOUSE_BUTTON_LEFT);
    }

    private static void shiftClick(AbstractWidget widget) {
        // Left shift is held down around the click so the screen sees it, then released so later
        // clicks are plain.
        mc.keyboardHandler.keyPress(InputConstants.KEY_LSHIFT, true);
        click(widget);
        mc.keyboardHandler.keyPress(InputConstants.KEY_LSHIFT, false);
    }

    /** Saves the frame (pointer moved aside, so no tooltip covers the screen) under /tmp. */
    private static void shot(String name) {
        mc.mouseHandler.moveTo(0, 0);
        // The empty callback drops the message about the saved file.
        Screenshot.grab(SHOTS, name + ".png", mc.getMainRenderTarget(), message -> { });
    }
}
