/*
 * Tests rifts, dungeons, the uber fight, the town portal and the stash, each from a player's own
 * actions, on one server and player booted once. reset runs before each test: it returns the
 * player to SPOT in the overworld, leaving a dungeon through its lodestone, clears mobs and the
 * inventory, and makes the player invulnerable. Outcomes are read from the connection's message
 * log, from monsters and items near the player, and from the mod's player attachments through
 * data. The stash test restarts the server on the same game directory, so server and player are
 * reassigned, and reset looks the player up again by UUID each time.
 */
package com.calrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrebex.bounty.BountyBoard;
import com.calrebex.bounty.BountyType;
import com.calrebex.dungeon.Dungeons;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.portal.TownPortal;
import com.calrebex.progress.ClassScreen;
import com.calrebex.progress.PlayerProgress;
import com.calrebex.rift.RiftAffix;
import com.calrebex.rift.Rifts;
import com.calrebex.smithy.Smithy;
import com.calrebex.stash.OpenStashPayload;
import com.calrebex.uber.Uber;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rifts, dungeons, the uber fight, the town portal and the stash, each from where a player starts it. */
class RiftDungeonTest {
    /**
     * The same point the town portal test expects as world spawn.
     */
    static final Vec3 SPOT = new Vec3(0.5, 2, 0.5);
    /**
     * Kept so the stash test can restart the server on the same directory and find the saved
     * stash.
     */
    static Path gameDir;
    static MinecraftServer server;
    /**
     * Reassigned after respawns, rejoins and restarts; every helper acts on whatever object it
     * holds at that moment.
     */
    static ServerPlayer player;

    @BeforeAll
    static void boot() throws Exception {
        gameDir = Files.createTempDirectory("calrebex-rift");
        server = StandInLauncher.start(gameDir, true);
        player = StandInLauncher.join(server, "Dev", 2);
        Minecraft.getInstance().renderEachTick = false;
        tick(2);
    }

    /** Each test starts alone in the overworld at SPOT, empty-handed, looking level, with no mobs about. */
    @BeforeEach
    void reset() {
        // A death, rejoin or restart in the previous test leaves a stale object, so the player is
        // fetched again.
        player = server.getPlayerList().getPlayer(player.getUUID());
        // Closes both the client screen and the server menu so no test starts inside one.
        Minecraft.getInstance().setScreen(null);
        player.closeContainer();
        // Instances sit 512 blocks apart, with the entrance lodestone at x = slot·512 + 7, y 65, z
        // 7; rounding X / 512 finds the player's slot.
        if (player.level().dimension() == Dungeons.LEVEL) {
            // a test that failed inside: out through the slot's lodestone
            rightClickBlock(new BlockPos((int) Math.round(player.getX() / 512) * 512 + 7, 65, 7));
        }
        // Discards every non-player entity, dropped items included, so owned and monsters start
        // from zero.
        for (Entity e : server.overworld().getAllEntities()) if (!(e instanceof ServerPlayer)) e.discard();
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        // Keeps stray monsters from killing the player between steps; tests that measure damage
        // turn it off for a while.
        player.getAbilities().invulnerable = true;
        player.setHealth(player.getMaxHealth());
        // Yaw and pitch 0, so the player looks level.
        player.connection.teleport(SPOT.x, SPOT.y, SPOT.z, 0, 0);
        player.setDeltaMovement(Vec3.ZERO);
        tick(1);
    }

    // ---- 1. rifts ----

    @Test
    void riftStoneRunsWavesAndGuardianAndPaysOut() {
        // since(mark) later returns only the lines logged after this point.
        int mark = log().size();
        command("/calrebex rift 1");
        assertEquals("Rift Stone I", hand().getHoverName().getString());
        assertTrue(log().contains("[chat] You got Rift Stone I."), log().toString());
        // Food at 15 makes both the rift's hold at 20 and the drop back to 15 visible.
        player.getFoodData().setFoodLevel(15);
        int xpBefore = xp();

        rightClick();
        assertTrue(hand().isEmpty(), "the stone is used up");
        assertTrue(Rifts.isInRift(player));
        assertTrue(since(mark).contains("[chat] A tier I rift opens! Survive 3 waves, then defeat the guardian. Stay close to where it opened."));

        List<Integer> waves = new ArrayList<>();
        List<Monster> guardians = new ArrayList<>();
        // Every living rift monster in range is counted as one wave and killed straight away, so
        // each tick that finds monsters is one wave. The loop ends when the rift does, or after
        // 400 ticks.
        for (int t = 0; t < 400 && Rifts.isInRift(player); t++) {
            tick(1);
            if (Rifts.isInRift(player)) assertEquals(20, player.getFoodData().getFoodLevel(), "hunger is held in the rift");
            List<Monster> wave = monsters(player.serverLevel(), m -> m.getPersistentData().getBoolean("calrebex_rift"));
            if (wave.isEmpty()) continue;
            waves.add(wave.size());
            wave.stream().filter(Bosses::isBoss).forEach(guardians::add);
            wave.forEach(LivingEntity::kill);
        }
        // 3 + 2·1 = 5, 3 + 2·2 = 7, 3 + 2·3 = 9, then the guardian alone.
        assertEquals(List.of(5, 7, 9, 1), waves, "three waves of 3 + 2·wave monsters, then the guardian");
        assertEquals(1, guardians.size());
        assertFalse(Rifts.isInRift(player));
        assertEquals(15, player.getFoodData().getFoodLevel(), "hunger comes back when the rift ends");

        List<String> said = since(mark);
        assertTrue(said.contains("[chat] Rift I closed! Your rewards lie at your feet, among them a tier II Rift Stone."), said.toString());
        assertTrue(said.stream().anyMatch(l -> l.matches("\\[chat] New record: 0:\\d\\d! Fast close: \\+50% essence!")), said.toString());
        assertTrue(xp() > xpBefore, "XP is given");
        assertTrue(said.stream().anyMatch(l -> l.startsWith("[chat] Goal reached: Close a rift!")), "the journey hears of it");
        Map<String, Integer> records = data("rift_records");
        // Records are keyed by tier as a string; the 3000 bound only rules out a missing or
        // runaway time.
        assertTrue(records.get("1") > 0 && records.get("1") < 3000, "the best time of tier I is kept: " + records);
        BountyBoard board = data("bounties");
        // Only rift bounties on the board are checked; if there are none, nothing is asserted.
        board.bounties().stream().filter(b -> b.type() == BountyType.RIFTS)
                .forEach(b -> assertEquals(1, b.progress(), "a rift bounty counts the close"));

        // Rewards drop at the player's feet; owned counts them whether they are picked up or still
        // lying within 16 blocks.
        tick(3);
        assertEquals(1, owned(s -> s.is(TownPortal.SCROLL.get())), "a town portal scroll");
        assertEquals(1, owned(s -> s.is(Rifts.RIFT_STONE.get()) && s.getHoverName().getString().equals("Rift Stone II")));
        assertTrue(owned(s -> s.is(Smithy.ESSENCE.get())) >= 9, "essence, half again for a fast close");

        // Leaving mid-rift ends it: its monsters go, hunger comes back and the next join finds no rift.
        player.getInventory().clearContent();
        // A tier II stone, with food at 12, to show that hunger comes back after a disconnect too.
        hold(Rifts.stone(2));
        player.getFoodData().setFoodLevel(12);
        rightClick();
        assertTrue(Rifts.isInRift(player));
        // 61 ticks is the wait this test and the affix test use before the first wave is present.
        tick(61);
        List<Monster> wave = monsters(player.serverLevel(), m -> m.getPersistentData().getBoolean("calrebex_rift"));
        assertEquals(6, wave.size());
        player.connection.disconnect(Component.literal("bye"));
        // Checked before any tick, so the disconnect itself removes them.
        assertTrue(wave.stream().allMatch(Entity::isRemoved), "the rift's monsters are gone");
        // Rejoining makes a new player object, which must find no rift and its own food level.
        player = StandInLauncher.join(server, "Dev", 2);
        tick(1);
        assertFalse(Rifts.isInRift(player));
        assertEquals(12, player.getFoodData().getFoodLevel());
    }

    @Test
    void riftAffixesActInTheirRift() {
        ItemStack stone = Rifts.stone(3);
        // markOn writes the affixes onto the stone; opening the rift announces each one, checked
        // here through Furious.
        RiftAffix.markOn(stone, List.of(RiftAffix.ARMORED, RiftAffix.FURIOUS, RiftAffix.VAMPIRIC, RiftAffix.CURSED_GROUND));
        hold(stone);
        int mark = log().size();
        rightClick();
        assertTrue(since(mark).stream().anyMatch(l -> l.startsWith("[chat] ⚠ Furious: Monsters deal 25%")), since(mark).toString());
        tick(61);
        // A non-elite rift monster, so Armored is the affix checked on its max health.
        Monster monster = monsters(player.serverLevel(), m -> m.getPersistentData().getBoolean("calrebex_rift") && !Elites.isElite(m)).get(0);
        // Armored is a 0.4 modifier named calrebex:rift_affix on max health, and the monster still
        // starts at full health.
        assertEquals(0.4, monster.getAttribute(Attributes.MAX_HEALTH).getModifier(
                ResourceLocation.fromNamespaceAndPath("calrebex", "rift_affix")).amount(), "Armored");
        assertEquals(monster.getMaxHealth(), monster.getHealth());

        player.getAbilities().invulnerable = false;
        // A husk that is created but never added to the world is the plain attacker: not a rift
        // monster, so Furious does not apply.
        float plain = hitBy(EntityType.HUSK.create(player.level()));
        // From half health, Vampiric's 5% of max health brings the monster to 0.5 + 0.05 = 0.55 of
        // max.
        monster.setHealth(monster.getMaxHealth() / 2);
        assertEquals(plain * 1.25f, hitBy(monster), 1e-4, "Furious: a hit from the rift's monster is a quarter harder");
        assertEquals(monster.getMaxHealth() * 0.55f, monster.getHealth(), 1e-3, "Vampiric: the hitter heals 5%");
        player.setHealth(10);
        player.heal(4);
        // Cursed Ground halves the heal of 4 to 2, so 10 becomes 12.
        assertEquals(12, player.getHealth(), 1e-4, "Cursed Ground: healing is halved");
        player.getAbilities().invulnerable = true;
        // 60 blocks is too far from where the rift opened, so it collapses and the heal is whole
        // again: 10 + 4 = 14.
        player.connection.teleport(SPOT.x + 60, SPOT.y, SPOT.z, 0, 0);
        tick(1);
        assertFalse(Rifts.isInRift(player));
        player.setHealth(10);
        player.heal(4);
        assertEquals(14, player.getHealth(), 1e-4, "outside the rift, healing is whole again");
    }

    /** The damage a 4-point hit by the attacker does to the player at full health. */
    static float hitBy(LivingEntity attacker) {
        player.setHealth(player.getMaxHealth());
        // Clearing the hurt cooldown lets a second hit in a row count. Starting from full health
        // makes max minus health the damage taken.
        player.invulnerableTime = 0;
        player.hurt(player.damageSources().mobAttack(attacker), 4);
        return player.getMaxHealth() - player.getHealth();
    }

    // ---- 2. dungeons ----

    @Test
    void dungeonKeyTakesThePartyThroughRoomsSealAndBossAndOut() {
        // Joins at op level 0 and stands 3 blocks away, close enough for the key to take it in.
        ServerPlayer ally = StandInLauncher.join(server, "Ally", 0);
        ally.connection.teleport(SPOT.x + 3, SPOT.y, SPOT.z, 0, 0);
        Vec3 allyStart = ally.position();
        ally.getAbilities().invulnerable = true;
        ally.getInventory().clearContent();
        // Five bones to check that the inventory survives a death inside.
        ally.getInventory().add(new ItemStack(Items.BONE, 5));
        command("/calrebex dungeon 1");
        assertEquals("Dungeon Key I", hand().getHoverName().getString());
        Vec3 start = player.position();
        int mark = log().size();

        rightClick();
        ServerLevel dungeon = server.getLevel(Dungeons.LEVEL);
        ally = current(ally);
        assertTrue(player.level() == dungeon && ally.level() == dungeon, "the player and those near are taken in");
        assertTrue(hand().isEmpty(), "the key is used up");
        assertTrue(since(mark).stream().anyMatch(l -> l.matches("\\[chat] You enter the .+, tier I! Clear the rooms, "
                + "break the seal and defeat the boss. The party shares 3 lives.")), since(mark).toString());
        int x0 = (int) Math.floor(player.getX());
        // x0 is the entrance block; x0 − 7 is the instance's room origin, a multiple of 512.
        assertEquals(0, Math.floorMod(x0 - 7, 512), "an instance of its own at slot · 512");

        // The rooms as built, found through their doorways: the boss's floor is crying obsidian, the treasure's gilded.
        List<BlockPos> rooms = new ArrayList<>();
        BlockPos boss = null, treasure = null;
        // Walks from the entrance room at (x0 − 7, 64, 0). Each room's centre floor block at
        // offset (7, 0, 7) tells its kind, and the entrance itself is left out of rooms.
        for (BlockPos origin : connectedRooms(dungeon, new BlockPos(x0 - 7, 64, 0))) {
            var middle = dungeon.getBlockState(origin.offset(7, 0, 7));
            if (middle.is(Blocks.CRYING_OBSIDIAN)) boss = origin;
            else if (middle.is(Blocks.GILDED_BLACKSTONE)) treasure = origin;
            else if (origin.getX() != x0 - 7 || origin.getZ() != 0) rooms.add(origin);
        }
        assertEquals(3, rooms.size(), "tier I: entrance, three rooms, the boss and a treasure room");
        assertNotNull(boss);
        assertNotNull(treasure);
        assertTrue(barred(dungeon, boss), "the boss door starts barred");

        // The treasure chest stays locked until its guards are dead.
        BlockPos chest = treasure.offset(7, 1, 7);
        // Two and a half blocks west of the chest, inside the treasure room, which makes its
        // guards spawn.
        player.connection.teleport(chest.getX() - 2.5, 65, chest.getZ() + 0.5, 0, 0);
        // A copy the lambdas can capture, since treasure is assigned in the loop and so is not
        // effectively final; bossRoom below is the same.
        BlockPos room = treasure;
        tickUntil(20, () -> !monsters(dungeon, m -> inside(room, m)).isEmpty());
        mark = log().size();
        rightClickBlock(chest);
        // A refused open leaves the player's own inventory menu as the open one.
        assertEquals(player.inventoryMenu, player.containerMenu, "locked");
        assertTrue(since(mark).contains("[action bar] Locked! Defeat the guards in this room first."));
        monsters(dungeon, m -> inside(room, m)).forEach(LivingEntity::kill);
        tick(2);
        rightClickBlock(chest);
        assertTrue(player.containerMenu instanceof ChestMenu menu && !menu.getContainer().isEmpty(), "opened, with loot");
        player.closeContainer();

        // Rooms fill when entered; clearing the seal room opens the boss door.
        for (BlockPos origin : rooms) {
            // The room's middle; entering starts its spawns, and up to 20 ticks are allowed for
            // them.
            player.connection.teleport(origin.getX() + 8, 65, origin.getZ() + 8, 0, 0);
            tickUntil(20, () -> !monsters(dungeon, m -> inside(origin, m)).isEmpty());
            // Kills every dungeon monster in range, not only this room's, so each room is cleared
            // before the next.
            monsters(dungeon, m -> m.getPersistentData().getBoolean("calrebex_dungeon")).forEach(LivingEntity::kill);
            tick(2);
        }
        assertTrue(log().contains("[chat] The seal is broken! The way to the boss is open."));
        assertFalse(barred(dungeon, boss), "the boss door is open");

        // The party shares three lives, and a fallen member keeps the inventory.
        ally.getAbilities().invulnerable = false;
        // Invulnerability is off so the kill takes; the 25 ticks cover the respawn.
        ally.kill();
        tick(25);
        ally = current(ally);
        assertTrue(log().contains("[chat] Ally fell - 2 lives left"), log().toString());
        // The respawn point is the entrance, at x0 + 0.5, z 3.5.
        assertTrue(ally.isAlive() && ally.level() == dungeon && ally.position().distanceTo(new Vec3(x0 + 0.5, 65, 3.5)) < 1,
                "respawned at the entrance");
        assertEquals(5, ally.getInventory().countItem(Items.BONE), "the inventory is kept");

        // The boss pays out to each member where it fell.
        player.connection.teleport(boss.getX() + 3.5, 65, boss.getZ() + 3.5, 0, 0);
        BlockPos bossRoom = boss;
        // Waits until a boss stands inside the boss room.
        tickUntil(20, () -> !monsters(dungeon, m -> Bosses.isBoss(m) && inside(bossRoom, m)).isEmpty());
        monsters(dungeon, m -> m.getPersistentData().getBoolean("calrebex_dungeon")).forEach(LivingEntity::kill);
        tick(1);
        // A box from the boss room's origin block, stretched 16 east, 6 up and 16 south.
        List<ItemStack> loot = dungeon.getEntitiesOfClass(ItemEntity.class, new AABB(boss).expandTowards(16, 6, 16), e -> true)
                .stream().map(ItemEntity::getItem).toList();
        // Two members, each with its own set: two scrolls and two tier II keys.
        assertEquals(2, loot.stream().filter(s -> s.is(TownPortal.SCROLL.get())).count(), "a set for each of the two");
        assertEquals(2, loot.stream().filter(s -> s.getHoverName().getString().equals("Dungeon Key II")).count());
        assertTrue(ally.connection.log.stream().anyMatch(l -> l.matches("\\[chat] The .+, tier I, is cleared! .*")));

        // The lodestone at the entrance leads out, back where the player stood.
        player.connection.teleport(x0 + 0.5, 65, 5.5, 0, 0); // in front of the fallen member
        // The lodestone stands two blocks on, at (x0, 65, 7); using the empty hand on its middle
        // leads out.
        lookAt(new Vec3(x0 + 0.5, 65.5, 7.5));
        rightClick();
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertEquals(start, player.position());
        assertEquals("[action bar] You left the dungeon.", log().get(log().size() - 1));
        // When the dungeon ends, the fallen member is sent back where they stood too.
        ServerPlayer fallen = ally;
        // fallen is a copy for the lambda, since ally is reassigned. The fallen member stays
        // inside until the dungeon ends, and up to 700 ticks are allowed for that.
        tickUntil(700, () -> fallen.level() != dungeon);
        assertEquals(allyStart, fallen.position());
        ally.connection.disconnect(Component.literal("bye"));
    }

    // ---- 3. uber ----

    @Test
    void darkSummonCraftedAtATableStartsTheUberFight() {
        hold(new ItemStack(Items.CRAFTING_TABLE));
        player.getInventory().setItem(1, new ItemStack(Uber.SOUL_SHARD.get(), 2));
        player.getInventory().setItem(2, new ItemStack(Uber.RIFT_CORE.get(), 2));
        player.getInventory().setItem(3, Uber.worldHeart());
        // Aiming at the top face of the ground block at z 2 places the table at (0, 2, 2).
        lookAt(new Vec3(0.5, 1.99, 2.5));
        rightClick();
        BlockPos table = new BlockPos(0, 2, 2);
        assertTrue(server.overworld().getBlockState(table).is(Blocks.CRAFTING_TABLE), "the table is placed");
        lookAt(Vec3.atCenterOf(table));
        rightClick();
        assertTrue(player.containerMenu instanceof CraftingMenu, "the table opens");

        // Inventory slots 1..3 are menu slots 38..40; the grid is 1..9 and the output 0.
        click(38, 0); click(1, 1); click(2, 1);
        // Button 0 picks up a whole stack and button 1 lays down a single item, so two shards go
        // into grid 1 and 2 and two cores into 4 and 5.
        click(39, 0); click(4, 1); click(5, 1);
        assertTrue(player.containerMenu.getSlot(0).getItem().isEmpty(), "nothing without the world heart");
        // The world heart goes whole into grid slot 6.
        click(40, 0); click(6, 0);
        assertTrue(player.containerMenu.getSlot(0).getItem().is(Uber.SUMMON.get()), "the shipped recipe makes the summon");
        // Taking the output uses up the grid; the summon is then laid into hotbar slot 0, menu
        // slot 37, which placing the table left empty.
        click(0, 0);
        click(37, 0);
        // The close goes through the client player, as pressing Escape would.
        Minecraft.getInstance().player.closeContainer();
        assertTrue(hand().is(Uber.SUMMON.get()));
        assertEquals(0, owned(s -> s.is(Uber.SOUL_SHARD.get()) || s.is(Uber.RIFT_CORE.get()) || s.is(Uber.WORLD_HEART.get())));
        player.gameMode.destroyBlock(table);

        int mark = log().size();
        // With an eye height of 1.62, y 3.62 is level with the eye, so the look runs north through
        // open air and the use hits no block.
        lookAt(new Vec3(0.5, 3.62, -10));
        rightClick();
        ServerLevel dungeon = server.getLevel(Dungeons.LEVEL);
        assertEquals(dungeon, player.level(), "the summon opens the uber arena");
        assertTrue(hand().isEmpty(), "and is used up");
        assertTrue(since(mark).contains("[chat] The dark summoning is answered! Defeat the master of this place. The party shares 3 lives."));
        // The instance origin lies 7 west of the entrance; the arena starts 16 east of it.
        int x0 = (int) Math.floor(player.getX()) - 7;
        BlockPos arena = new BlockPos(x0 + 16, 64, 0);
        assertTrue(dungeon.getBlockState(arena.offset(16, 0, 16)).is(Blocks.CRYING_OBSIDIAN));

        player.connection.teleport(arena.getX() + 8.5, 65, 8.5, 0, 0);
        tickUntil(20, () -> !monsters(dungeon, Bosses::isBoss).isEmpty());
        Monster uber = monsters(dungeon, Bosses::isBoss).get(0);
        assertEquals(EntityType.WITHER_SKELETON, uber.getType());
        assertEquals("The Nameless One", uber.getName().getString());
        assertEquals(4, monsters(dungeon, m -> !Bosses.isBoss(m)).size(), "four escorts");
        monsters(dungeon, m -> true).forEach(LivingEntity::kill);
        tick(1);
        assertTrue(log().contains("[title] The Nameless One has fallen!"));
        // owned counts only stacks of 80 or more, so at least one stack that large must exist.
        assertTrue(owned(s -> s.is(Smithy.ESSENCE.get()) && s.getCount() >= 80) >= 80, "80 to 120 essence in one stack");

        // Back at the entrance, facing its lodestone, to leave.
        player.connection.teleport(x0 + 7.5, 65, 3.5, 0, 0);
        lookAt(new Vec3(x0 + 7.5, 65.5, 7.5));
        rightClick();
        assertEquals(Level.OVERWORLD, player.level().dimension());
    }

    // ---- 5. stash ----

    @Test
    void stashButtonOpensAChestKeptAcrossARestart() throws Exception {
        hold(new ItemStack(Items.BONE, 7));
        ContainerScreen screen = openStash(true);
        shot("rift-stash.png");
        // Six rows: container slots 0–53, then the player's 27 main slots 54–80 and the hotbar
        // 81–89, so 81 is hotbar slot 0, where the bones are held.
        assertEquals(6, screen.getMenu().getRowCount());
        // Picking up from 81 and laying into 0 moves all seven bones into the stash.
        clickSlot(screen, 81);
        clickSlot(screen, 0);
        assertEquals(7, screen.getMenu().getContainer().getItem(0).getCount(), "the bones went into the stash");
        Minecraft.getInstance().keyboardHandler.press(InputConstants.KEY_ESCAPE);
        tick(1);
        // Closing writes the stash to a file named after the player's UUID inside the game
        // directory.
        assertTrue(Files.exists(gameDir.resolve("calrebex/stash/" + player.getUUID() + ".dat")));

        // Restarting on the same directory means the stash must load from that file.
        server.stopServer();
        server = StandInLauncher.start(gameDir, true);
        player = StandInLauncher.join(server, "Dev", 2);
        tick(2);
        screen = openStash(false);
        assertEquals(7, screen.getMenu().getSlot(0).getItem().getCount(), "still there after the restart");
        assertTrue(screen.getMenu().getSlot(0).getItem().is(Items.BONE));
        // The bones go back into hotbar slot 0.
        clickSlot(screen, 0);
        clickSlot(screen, 81);
        PacketDistributor.sendToServer(OpenStashPayload.INSTANCE); // asked for again while it is open
        tick(1);
        // The answer replaces the screen, so it is read again.
        screen = (ContainerScreen) Minecraft.getInstance().screen;
        assertTrue(screen.getMenu().getSlot(0).getItem().isEmpty(), "the bones taken out are not back in it");
        Minecraft.getInstance().keyboardHandler.press(InputConstants.KEY_ESCAPE);
        tick(1);
    }

    static ContainerScreen openStash(boolean shot) {
        Minecraft mc = Minecraft.getInstance();
        mc.keyboardHandler.press(InputConstants.KEY_K);
        tick(1);
        // A player with no class lands on ClassScreen; the first Choose button picks a class and
        // the skill screen follows, with its Stash button.
        if (mc.screen instanceof ClassScreen) {
            clickButton("Choose");
            tick(2);
        }
        if (shot) shot("rift-skills.png");
        clickButton("Stash");
        tick(1);
        assertTrue(mc.screen instanceof ContainerScreen, "the stash screen: " + mc.screen);
        return (ContainerScreen) mc.screen;
    }

    /** Saves the current frame to /tmp. */
    static void shot(String name) {
        // grab writes under a screenshots folder of the given directory; the ../ prefix puts the
        // file straight into /tmp.
        Screenshot.grab(new File("/tmp"), "../" + name, Minecraft.getInstance().getMainRenderTarget(), m -> {});
    }

    static void clickButton(String label) {
        Minecraft mc = Minecraft.getInstance();
        AbstractWidget button = mc.screen.children().stream().filter(c -> c instanceof AbstractWidget w
                && w.getMessage().getString().equals(label)).map(c -> (AbstractWidget) c).findFirst().orElseThrow();
        // Button 0 is the left mouse button, clicked at the widget's centre.
        mc.mouseHandler.click(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0, 0);
    }

    static void clickSlot(ContainerScreen screen, int index) {
        Slot slot = screen.getMenu().getSlot(index);
        // Slot positions are relative to the screen's left and top edges; adding 8 hits the middle
        // of the 16-pixel slot.
        Minecraft.getInstance().mouseHandler.click(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8, 0);
    }

    // ---- refusals ----

    @Test
    void riftsAndDungeonsRefuseWhatTheyMust() {
        ServerLevel dungeon = server.getLevel(Dungeons.LEVEL);
        assertEquals(0, dungeon.getMinBuildHeight(), "the dimension type the mod ships");
        assertEquals(256, dungeon.getMaxBuildHeight());

        // In a rift: no scroll, no dungeon, no second rift; straying too far ends it.
        hold(Rifts.stone(1));
        // A scroll in slot 1 and a dungeon key in slot 2, to try inside the rift.
        player.getInventory().setItem(1, new ItemStack(TownPortal.SCROLL.get()));
        player.getInventory().setItem(2, Dungeons.key(1));
        rightClick();
        assertTrue(Rifts.isInRift(player));
        int mark = log().size();
        // A second stone, refused while the first rift runs.
        hold(Rifts.stone(1));
        rightClick();
        player.getInventory().selected = 1;
        rightClick();
        player.getInventory().selected = 2;
        rightClick();
        // In the order tried: stone, scroll, key.
        assertEquals(List.of("[action bar] You are already in a rift.", "[action bar] The scroll does not work inside a rift.",
                "[action bar] Close your rift first."), since(mark));
        // The first stone was used, leaving three single items: the new stone, the scroll and the
        // key.
        assertEquals(3, owned(s -> !s.isEmpty()), "nothing was used up");
        // 60 blocks east is too far, so the next tick ends the rift with the last chat line.
        player.connection.teleport(SPOT.x + 60, SPOT.y, SPOT.z, 0, 0);
        tick(1);
        assertFalse(Rifts.isInRift(player));
        assertEquals("[chat] You strayed too far from the rift. It collapses.", log().get(log().size() - 1));

        // In a dungeon: no rift, no scroll, no second dungeon; no breaking, placing, griefing or blasting.
        player.connection.teleport(SPOT.x, SPOT.y, SPOT.z, 0, 0);
        // Slot 0 gets a key, slot 3 a stone and slot 4 four cobblestone; slot 1 still holds the
        // scroll and slot 2 the other key.
        player.getInventory().setItem(0, Dungeons.key(1));
        player.getInventory().setItem(3, Rifts.stone(1));
        player.getInventory().setItem(4, new ItemStack(Items.COBBLESTONE, 4));
        player.getInventory().selected = 0;
        rightClick();
        assertEquals(dungeon, player.level());
        // The used key is replaced so that a second dungeon can be tried.
        player.getInventory().setItem(0, Dungeons.key(1));
        mark = log().size();
        // Slots 0, 1 and 3, in that order: key, scroll, stone.
        for (int slot : new int[] {0, 1, 3}) {
            player.getInventory().selected = slot;
            rightClick();
        }
        assertEquals(List.of("[action bar] You are already in a dungeon.", "[action bar] The scroll does not work inside a dungeon.",
                "[action bar] Rifts cannot open inside a dungeon."), since(mark));
        int x0 = (int) Math.floor(player.getX()) - 7;
        // From the instance origin, floor is two blocks into the entrance room and wall lies at z
        // 0, in line with the entrance.
        BlockPos floor = new BlockPos(x0 + 7, 64, 2), wall = new BlockPos(x0 + 7, 65, 0);
        assertFalse(player.gameMode.destroyBlock(wall), "breaking is refused");
        player.getInventory().selected = 4;
        // Aims just under the top of the floor block, so cobblestone would go on floor.above().
        lookAt(Vec3.atCenterOf(floor).add(0, 0.49, 0));
        rightClick();
        assertTrue(dungeon.getBlockState(floor.above()).isAir(), "placing is refused");
        assertEquals(4, hand().getCount());
        var before = dungeon.getBlockState(wall);
        // A block-breaking explosion a block and a half from the wall, which must stay as it was.
        dungeon.explode(null, x0 + 7.5, 65.5, 1.5, 4, Level.ExplosionInteraction.BLOCK);
        assertEquals(before, dungeon.getBlockState(wall), "explosions break nothing");
        Zombie zombie = new Zombie(EntityType.ZOMBIE, dungeon);
        assertFalse(EventHooks.canEntityGrief(dungeon, zombie), "monsters cannot grief");
        // The same check in the overworld allows griefing, so the refusal belongs to the dungeon.
        assertTrue(EventHooks.canEntityGrief(server.overworld(), new Zombie(EntityType.ZOMBIE, server.overworld())));

        // Slot 5 is empty, so the right click on the lodestone is made with a bare hand.
        player.getInventory().selected = 5;
        lookAt(new Vec3(x0 + 7.5, 65.5, 7.5));
        rightClick();
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // 2 keys + 1 stone + 1 scroll + 4 cobblestone = 8.
        assertEquals(8, owned(s -> !s.isEmpty()), "two keys, the stone, the scroll and four cobblestone are all still there");
    }

    // ---- 4. town portal ----

    @Test
    void townPortalTakesThePlayerHomeAndBackForFree() {
        Vec3 away = new Vec3(40.5, 2, -30.5);
        // A forced respawn point at (10, 2, −3); the portal takes home from it.
        player.setRespawnPosition(Level.OVERWORLD, new BlockPos(10, 2, -3), 0, true, false);
        player.connection.teleport(away.x, away.y, away.z, 0, 0);
        hold(new ItemStack(TownPortal.SCROLL.get(), 2));
        int mark = log().size();

        rightClick();
        // x and z land on the centre of the respawn block.
        assertEquals(new Vec3(10.5, 2.6, -2.5), player.position(), "home is the respawn point");
        assertEquals(1, hand().getCount(), "one scroll is used");
        assertTrue(since(mark).contains("[action bar] You are home. Use a scroll here to go back for free."));

        // Read at home, the scroll returns to the spot it was read from and uses no scroll.
        rightClick();
        assertTrue(player.position().distanceTo(away) < 1e-3, "read at home, it takes the player back");
        assertEquals(1, hand().getCount(), "the way back is free");

        // Clearing the respawn point makes home the world spawn, and this trip uses the last
        // scroll.
        player.setRespawnPosition(Level.OVERWORLD, null, 0, false, false);
        rightClick();
        assertEquals(new Vec3(0.5, 2, 0.5), player.position(), "without a respawn point, home is the world spawn");
        assertTrue(hand().isEmpty());
    }

    // ---- helpers ----

    static void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    static void tickUntil(int max, BooleanSupplier done) {
        // The condition is checked before each tick and once more after the last, so one that is
        // already true costs no tick.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) tick(1);
        assertTrue(done.getAsBoolean(), "timed out");
    }

    static void command(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    static List<String> log() {
        return player.connection.log;
    }

    static List<String> since(int mark) {
        // Math.min guards a mark past the end of the log, as when a rejoin brings a new, shorter
        // log.
        return new ArrayList<>(log().subList(Math.min(mark, log().size()), log().size()));
    }

    static ItemStack hand() {
        return player.getMainHandItem();
    }

    static void hold(ItemStack stack) {
        player.getInventory().setItem(player.getInventory().selected, stack);
    }

    /** The right mouse button, as pressed with no screen open; the client acts on it in the next tick. */
    static void rightClick() {
        // Button 1 is the right mouse button; the tick lets the client act and the server handle
        // it.
        Minecraft.getInstance().mouseHandler.click(0, 0, 1);
        tick(1);
    }

    /** Turns the player to look at the point, as moving the mouse would. */
    static void lookAt(Vec3 target) {
        Vec3 eye = player.getEyePosition();
        double dx = target.x - eye.x, dy = target.y - eye.y, dz = target.z - eye.z;
        // Yaw 0 faces south (+z), so 90° is taken off atan2(dz, dx): a target straight south gives
        // atan2(1, 0) = 90°, so yaw is 0. Pitch is negative when looking up.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // Teleporting in place with the new angles turns the view without moving the player.
        player.connection.teleport(player.getX(), player.getY(), player.getZ(), yaw, pitch);
    }

    /** The player right-clicks the block: the use-item-on packet's handling on the server. */
    static void rightClickBlock(BlockPos pos) {
        // The hit lands at the block's centre, on its west face.
        player.gameMode.useItemOn(player, player.level(), hand(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.WEST, pos, false));
    }

    /** A slot click in the open menu, as the client sends it. */
    static void click(int slot, int button) {
        Minecraft mc = Minecraft.getInstance();
        // A PICKUP click as the client sends it; the server applies it to the open menu.
        mc.gameMode.handleInventoryMouseClick(player.containerMenu.containerId, slot, button, ClickType.PICKUP, mc.player);
    }

    static ServerPlayer current(ServerPlayer who) {
        return server.getPlayerList().getPlayer(who.getUUID());
    }

    static boolean inside(BlockPos room, Entity e) {
        // Strictly inside the 16 × 16 square in x and z, at any height.
        return e.getX() > room.getX() && e.getX() < room.getX() + 16 && e.getZ() > room.getZ() && e.getZ() < room.getZ() + 16;
    }

    /** The 16-block rooms reachable from the entrance through open or barred doorways. */
    static List<BlockPos> connectedRooms(ServerLevel level, BlockPos entrance) {
        List<BlockPos> found = new ArrayList<>(List.of(entrance));
        // Breadth-first over a 16-block grid: each room found checks its four neighbours, and the
        // list grows while it is walked.
        for (int i = 0; i < found.size(); i++) {
            BlockPos a = found.get(i);
            for (Direction d : new Direction[] {Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH}) {
                BlockPos b = a.relative(d, 16);
                // East and south: the gap is 8 past a's centre, a's far wall at 15, and 7 back
                // from b's centre, b's near wall at 0. West and north swap the two.
                BlockPos gapA = a.offset(7, 1, 7).relative(d, 8), gapB = b.offset(7, 1, 7).relative(d.getOpposite(), 7);
                if (d == Direction.WEST || d == Direction.NORTH) {
                    gapA = a.offset(7, 1, 7).relative(d, 7);
                    gapB = b.offset(7, 1, 7).relative(d.getOpposite(), 8);
                }
                // Added only when both wall gaps are open or barred; contains keeps a room from
                // being added twice.
                if (!found.contains(b) && door(level.getBlockState(gapA)) && door(level.getBlockState(gapB))) found.add(b);
            }
        }
        return found;
    }

    static boolean door(BlockState state) {
        return state.isAir() || state.is(Blocks.IRON_BARS);
    }

    /** Whether iron bars stand anywhere in a room's four walls at door height. */
    static boolean barred(ServerLevel level, BlockPos room) {
        for (int i = 0; i < 16; i++) {
            // Looks at y + 1 along the edges at 0 and 15 in both x and z.
            for (BlockPos p : List.of(room.offset(i, 1, 0), room.offset(i, 1, 15), room.offset(0, 1, i), room.offset(15, 1, i))) {
                if (level.getBlockState(p).is(Blocks.IRON_BARS)) return true;
            }
        }
        return false;
    }

    static List<Monster> monsters(ServerLevel level, Predicate<Monster> test) {
        // Alive monsters within 96 blocks of the player.
        return level.getEntitiesOfClass(Monster.class, new AABB(player.position(), player.position()).inflate(96),
                m -> m.isAlive() && test.test(m));
    }

    /** How many matching items the player holds or lie on the ground within 16 blocks. */
    static int owned(Predicate<ItemStack> test) {
        int count = 0;
        // Main inventory only; armour and offhand slots are not counted.
        for (ItemStack stack : player.getInventory().items) if (test.test(stack)) count += stack.getCount();
        for (ItemEntity item : player.serverLevel().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(16), e -> true)) {
            if (test.test(item.getItem())) count += item.getItem().getCount();
        }
        return count;
    }

    /** All the XP the player ever earned. */
    static int xp() {
        PlayerProgress progress = data("progress");
        int total = progress.xp();
        // Current XP plus the cost of each finished level: at level 3 with 5 XP, this is
        // xpForNextLevel(1) + xpForNextLevel(2) + 5.
        for (int level = 1; level < progress.level(); level++) total += PlayerProgress.xpForNextLevel(level);
        return total;
    }

    /** One of the mod's player attachments, read as the host keeps it. */
    @SuppressWarnings("unchecked")
    static <T> T data(String name) {
        // Looked up as calrebex:name in the attachment registry. The cast is unchecked, so the
        // caller's T must match the registered type.
        AttachmentType<T> type = (AttachmentType<T>) NeoForgeRegistries.ATTACHMENT_TYPES.get(
                ResourceLocation.fromNamespaceAndPath("calrebex", name));
        assertNotNull(type, name);
        return player.getData(type);
    }
}
