/*
 * Game tests that drive the dungeon code through real server calls and check the world, the
 * entities and the player afterwards. Most tests share one setup: enterDungeon puts a survival
 * test player into a fresh dungeon and marks the player as arrived, and each test ends by removing
 * that player. Tests that need time pass use helper.startSequence, so each assertion runs on a
 * later tick after the world has reacted. Block and entity checks rely on the dungeon geometry
 * encoded in the constants below, and the life checks assume a new dungeon starts with three
 * lives.
 */
package com.calrebex.dungeon;

import com.calrebex.Text;
import com.calrebex.elite.Bosses;
import com.calrebex.gametest.TestPlayers;
import com.calrebex.loot.LegendaryPower;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;
import com.calrebex.rift.Rifts;
import com.calrebex.smithy.Smithy;
import com.calrebex.uber.Uber;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Afprøver uberkampen, skatkammeret, dødsfaldene, Snyd Døden
 * og at rifts og fremmede monstre holdes ude af dungeons.
 */
@GameTestHolder("calrebex")
@PrefixGameTestTemplate(false)
public final class DungeonTests {

	/**
	 * Height of the dungeon floor; the arena's centre block sits at this y and the ceiling is
	 * expected ten blocks above it.
	 */
	private static final int FLOOR_Y = 64;
	private static final int CELL = 16;
	/**
	 * Each dungeon slot starts this far along x from the previous one; a slot's arena begins one
	 * CELL further in, so slot 2 gives x0 = 2 * 512 + 16 = 1040.
	 */
	private static final int SLOT_SPACING = 512;
	/**
	 * Ticks the death tests idle before dealing lethal damage, so the hit lands only after this
	 * many ticks in the dungeon.
	 */
	private static final int SPAWN_PROTECTION = 61;

	private DungeonTests() {}

	@GameTest(template = "empty")
	public static void darkSummonRecipe(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		var shard = Uber.soulShard();
		var core = Uber.riftCore();
		// A 3 by 2 grid holding two shards, two cores and the world heart with one empty cell; it
		// must match a crafting recipe, while the same grid without the heart must not.
		CraftingInput all = CraftingInput.of(3, 2,
				List.of(shard, shard, core, core, Uber.worldHeart(), ItemStack.EMPTY));

		var recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, all, level);
		helper.assertTrue(recipe.isPresent(), "Ingen opskrift på Mørkets Kald");
		helper.assertTrue(recipe.get().value().assemble(all, level.registryAccess())
						.is(Uber.SUMMON.get()),
				"Opskriften laver ikke Mørkets Kald");

		CraftingInput missing = CraftingInput.of(3, 2,
				List.of(shard, shard, core, core, ItemStack.EMPTY, ItemStack.EMPTY));
		helper.assertFalse(level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, missing, level).isPresent(),
				"Mørkets Kald kan laves uden Verdens Hjerte");

		helper.succeed();
	}

	@GameTest(template = "empty", timeoutTicks = 400)
	public static void uberFight(GameTestHelper helper) {
		ServerPlayer player = TestPlayers.survivor(helper, new BlockPos(2, 2, 2));
		player.getAbilities().invulnerable = true; // så Mørkets Herre ikke kan dræbe testen
		// Two items are put in hand so that using one leaves a count of 1, which proves exactly
		// one was consumed.
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Uber.SUMMON.get(), 2));

		player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
		helper.assertTrue(Dungeons.isInDungeon(player), "Mørkets Kald åbnede ikke arenaen");
		TestPlayers.arrived(player);
		helper.assertTrue(player.getMainHandItem().getCount() == 1, "Mørkets Kald blev ikke brugt op");

		Dungeon dungeon = Dungeons.dungeonOf(player);
		helper.assertTrue(dungeon != null && dungeon.uber, "Spilleren er ikke i en uber-kamp");

		ServerLevel level = player.serverLevel();
		// With middle = CELL = 16, slot 2 puts the crying obsidian centre at (1056, 64, 16) and
		// the far wall probed below at x0 + 31 = 1071.
		int x0 = dungeon.slot * SLOT_SPACING + CELL;
		int middle = CELL;
		helper.assertTrue(level.getBlockState(new BlockPos(x0 + middle, FLOOR_Y, middle)).is(Blocks.CRYING_OBSIDIAN),
				"Arenaen har ingen midte");
		helper.assertTrue(level.getBlockState(new BlockPos(x0 + middle, FLOOR_Y + 7, middle)).isAir(),
				"Arenaen er ikke høj nok");
		helper.assertFalse(level.getBlockState(new BlockPos(x0 + middle, FLOOR_Y + 10, middle)).isAir(),
				"Arenaen har intet loft");
		helper.assertFalse(level.getBlockState(new BlockPos(x0 + 2 * CELL - 1, FLOOR_Y + 1, middle)).isAir(),
				"Arenaen er ikke 32 blokke bred");

		// Box covering the 32 by 32 arena from floor to ceiling; boss, helper and drop searches
		// are all limited to it.
		AABB arena = new AABB(x0, FLOOR_Y, 0, x0 + 2 * CELL, FLOOR_Y + 10, 2 * CELL);

		// Moving the player inside the arena is what the first wait step expects to trigger the
		// boss spawn.
		TestPlayers.moveTo(player, level, new Vec3(x0 + 4.5, FLOOR_Y + 1, 4.5));
		helper.startSequence()
				.thenWaitUntil(() -> helper.assertTrue(boss(level, arena) != null,
						"Mørkets Herre kom ikke, da spilleren gik ind i arenaen"))
				.thenExecute(() -> {
					Monster boss = boss(level, arena);
					helper.assertTrue(boss.getType() == EntityType.WITHER_SKELETON,
							"Mørkets Herre er ikke et wither-skelet");
					helper.assertTrue(Text.is(boss.getCustomName(), "boss.uber"),
							"Bossen hedder " + boss.getName().getString());

					// Counts every monster in the arena that is not a boss, so at least four
					// helpers must have spawned alongside it.
					int helpers = level.getEntitiesOfClass(Monster.class, arena,
							monster -> !Bosses.isBoss(monster)).size();
					helper.assertTrue(helpers >= 4, "Mørkets Herre har kun " + helpers + " hjælpere");

					boss.kill();
					helper.assertTrue(boss.isDeadOrDying(),
							"/kill dræbte ikke Mørkets Herre (liv: " + boss.getHealth() + "/"
									+ boss.getMaxHealth() + ")");
				})
				.thenWaitUntil(() -> {
					// Waits until the drops exist: at least three legendary items and one essence
					// stack of 80 or more.
					var drops = level.getEntitiesOfClass(ItemEntity.class, arena);
					long legendaries = drops.stream()
							.filter(drop -> Loot.getRarity(drop.getItem()) == Rarity.LEGENDARY)
							.count();
					helper.assertTrue(legendaries >= 3, "Mørkets Herre gav kun " + legendaries
							+ " legendariske genstande");
					helper.assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(Smithy.ESSENCE.get())
									&& drop.getItem().getCount() >= 80),
							"Mørkets Herre gav ikke nok essens");
				})
				.thenExecute(() -> TestPlayers.remove(player))
				.thenSucceed();
	}

	/**
	 * Returns the first living boss monster inside the box in the order the level reports them, or
	 * null when none is alive, which the wait step treats as not ready yet.
	 */
	private static Monster boss(ServerLevel level, AABB arena) {
		var bosses = level.getEntitiesOfClass(Monster.class, arena,
				monster -> Bosses.isBoss(monster) && monster.isAlive());
		return bosses.isEmpty() ? null : bosses.get(0);
	}

	@GameTest(template = "empty", timeoutTicks = 200)
	public static void realDeathCostsOneLife(GameTestHelper helper) {
		ServerPlayer player = enterDungeon(helper);
		Dungeon dungeon = Dungeons.dungeonOf(player);

		helper.startSequence()
				.thenIdle(SPAWN_PROTECTION)
				.thenExecute(() -> {
					// 1000 damage is far above a player's health, so only a save mechanic can keep
					// the player alive.
					player.hurt(player.damageSources().generic(), 1000f);
					helper.assertTrue(player.isDeadOrDying(), "Spilleren døde ikke");
					// Expects one life lost from the starting three, so the message reports 3 -
					// lives as the number taken.
					helper.assertTrue(dungeon.lives() == 2,
							"Et dødsfald kostede " + (3 - dungeon.lives()) + " liv");
					TestPlayers.remove(player);
				})
				.thenSucceed();
	}

	@GameTest(template = "empty", timeoutTicks = 200)
	public static void totemCostsNoLife(GameTestHelper helper) {
		ServerPlayer player = enterDungeon(helper);
		Dungeon dungeon = Dungeons.dungeonOf(player);
		// With the totem in the off hand, vanilla death handling can consume it; the test then
		// checks that the dungeon did not count a death.
		player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.TOTEM_OF_UNDYING));

		helper.startSequence()
				.thenIdle(SPAWN_PROTECTION)
				.thenExecute(() -> {
					player.hurt(player.damageSources().generic(), 1000f);
					helper.assertTrue(player.isAlive(), "Totemet reddede ikke spilleren");
					helper.assertTrue(player.getOffhandItem().isEmpty(), "Totemet blev ikke brugt");
					helper.assertTrue(dungeon.lives() == 3,
							"Spilleren mistede et liv, selvom totemet reddede dem");
					TestPlayers.remove(player);
				})
				.thenSucceed();
	}

	@GameTest(template = "empty", timeoutTicks = 200)
	public static void cheatDeathCostsNoLife(GameTestHelper helper) {
		ServerPlayer player = enterDungeon(helper);
		Dungeon dungeon = Dungeons.dungeonOf(player);
		// Builds a legendary diamond helmet through the loot generator and then marks the
		// cheat-death power on it, so the save comes from that power rather than a totem.
		ItemStack helmet = Loot.create(helper.getLevel().getRandom(), Rarity.LEGENDARY, 20,
				Items.DIAMOND_HELMET);
		LegendaryPower.CHEAT_DEATH.markOn(helmet);
		player.setItemSlot(EquipmentSlot.HEAD, helmet);

		helper.startSequence()
				.thenIdle(SPAWN_PROTECTION)
				.thenExecute(() -> {
					player.hurt(player.damageSources().generic(), 1000f);
					helper.assertTrue(player.isAlive(), "Snyd Døden reddede ikke spilleren");
					// Health at or below 1 shows the hit was taken and the player was left just
					// alive instead of the damage being ignored.
					helper.assertTrue(player.getHealth() <= 1f, "Spilleren tog ingen skade");
					helper.assertTrue(dungeon.lives() == 3,
							"Spilleren mistede et liv, selvom Snyd Døden reddede dem");
					TestPlayers.remove(player);
				})
				.thenSucceed();
	}

	/**
	 * Starts a dungeon for a new survival player, asserts it opened and that the player is
	 * registered in it, then marks the player as arrived before handing the player to the test.
	 */
	private static ServerPlayer enterDungeon(GameTestHelper helper) {
		ServerPlayer player = TestPlayers.survivor(helper, new BlockPos(2, 2, 2));
		helper.assertTrue(Dungeons.start(player, 1, List.of()), "Dungeonet åbnede ikke");
		helper.assertTrue(Dungeons.dungeonOf(player) != null, "Spilleren er ikke med i dungeonet");
		TestPlayers.arrived(player);
		return player;
	}

	@GameTest(template = "empty", timeoutTicks = 400)
	public static void treasureChestLockedUntilGuardsDie(GameTestHelper helper) {
		ServerPlayer player = enterDungeon(helper);
		player.getAbilities().invulnerable = true; // vogterne må ikke dræbe spilleren

		Dungeon dungeon = Dungeons.dungeonOf(player);
		helper.assertFalse(dungeon.treasureChests().isEmpty(), "Dungeonet har intet skatkammer");
		BlockPos chest = dungeon.treasureChests().get(0);
		ServerLevel level = player.serverLevel();
		helper.assertTrue(level.getBlockState(chest).is(Blocks.CHEST), "Der står ingen kiste i skatkammeret");

		// Kisten er låst, før nogen har været i skatkammeret
		helper.assertTrue(clickStopped(player, chest),
				"Kisten kunne åbnes, før nogen var gået ind i skatkammeret");

		// Spilleren går ind i rummet – vogterne kommer frem
		TestPlayers.moveTo(player, level, new Vec3(chest.getX() - 3.5, chest.getY(), chest.getZ() + 0.5));
		// Eight blocks around the chest in every direction is taken as the treasure room; every
		// living monster in it counts as a guard.
		AABB room = new AABB(chest).inflate(8);
		helper.startSequence()
				.thenWaitUntil(() -> helper.assertFalse(guards(level, room).isEmpty(),
						"Ingen vogtere kom, da spilleren gik ind i skatkammeret"))
				.thenExecute(() -> {
					helper.assertTrue(clickStopped(player, chest), "Kisten kunne åbnes, mens vogterne levede");
					// Killing all guards should unlock the chest, which the next wait step checks
					// by repeating the click until it is no longer stopped.
					guards(level, room).forEach(LivingEntity::kill);
				})
				.thenWaitUntil(() -> helper.assertFalse(clickStopped(player, chest),
						"Kisten var stadig låst, efter vogterne døde"))
				.thenExecute(() -> TestPlayers.remove(player))
				.thenSucceed();
	}

	private static List<Monster> guards(ServerLevel level, AABB room) {
		return level.getEntitiesOfClass(Monster.class, room, LivingEntity::isAlive);
	}

	/**
	 * Simulates a main-hand right click on the top face at the block's centre by firing the
	 * NeoForge right-click event; returns true when a listener canceled it, i.e. the interaction
	 * was blocked.
	 */
	private static boolean clickStopped(ServerPlayer player, BlockPos pos) {
		BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos),
				Direction.UP, pos, false);
		return CommonHooks.onRightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit).isCanceled();
	}

	@GameTest(template = "empty", timeoutTicks = 200)
	public static void monstersThatComeInGoAwayWithTheDungeon(GameTestHelper helper) {
		ServerPlayer player = enterDungeon(helper);
		Dungeon dungeon = Dungeons.dungeonOf(player);
		ServerLevel level = player.serverLevel();

		// En naturlig spawn hos spillerens eget dungeon bliver en del af det
		Husk husk = EntityType.HUSK.create(level);
		// Spawned two blocks from the player so it lands inside the player's own dungeon and
		// should be claimed by it.
		husk.moveTo(player.getX() + 2, player.getY(), player.getZ() + 2, 0, 0);
		helper.assertTrue(level.addFreshEntity(husk), "Monstret kunne ikke komme ind i dungeonet");
		helper.assertTrue(dungeon.owns(husk.getUUID()), "Dungeonet holder ikke styr på monstret");

		// Et monster uden for et dungeon får ikke adgang til dimensionen
		Husk stray = EntityType.HUSK.create(level);
		// x = -10 * 512 = -5120 on the floor level, a spot the test treats as lying in no dungeon,
		// so the add must be refused.
		stray.moveTo(-10 * SLOT_SPACING, FLOOR_Y + 1, 0, 0, 0);
		helper.assertFalse(level.addFreshEntity(stray),
				"Et monster kunne komme ind i dungeon-dimensionen uden for et dungeon");

		// Leaving should close the dungeon, and the monster it owns must be removed along with it
		// on a later tick.
		dungeon.leave(player);
		helper.startSequence()
				.thenWaitUntil(() -> helper.assertTrue(husk.isRemoved(), "Monstret blev, da dungeonet lukkede"))
				.thenExecute(() -> TestPlayers.remove(player))
				.thenSucceed();
	}

	@GameTest(template = "empty")
	public static void noRiftInDungeon(GameTestHelper helper) {
		ServerPlayer player = enterDungeon(helper);
		// A rift stone of count 1; it must still be 1 after use, proving the use was refused
		// without consuming it.
		player.setItemInHand(InteractionHand.MAIN_HAND, Rifts.stone(1));

		player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
		helper.assertFalse(Rifts.isInRift(player), "En rift åbnede inde i et dungeon");
		helper.assertTrue(player.getMainHandItem().getCount() == 1, "Riftstenen blev brugt op");

		TestPlayers.remove(player);
		helper.succeed();
	}

	@GameTest(template = "empty")
	public static void monstersCannotGriefDungeons(GameTestHelper helper) {
		// The dungeon dimension is looked up from the server; a null result means it is not
		// registered.
		ServerLevel dungeonLevel = helper.getLevel().getServer().getLevel(Dungeons.LEVEL);
		helper.assertTrue(dungeonLevel != null, "Dungeon-dimensionen mangler");

		Zombie inside = EntityType.ZOMBIE.create(dungeonLevel);
		Zombie outside = EntityType.ZOMBIE.create(helper.getLevel());
		// The same entity type is checked in both levels, so the only difference between the two
		// expectations is the dimension the zombie belongs to.
		helper.assertFalse(EventHooks.canEntityGrief(dungeonLevel, inside),
				"Monstre kan ændre dungeons");
		helper.assertTrue(EventHooks.canEntityGrief(helper.getLevel(), outside),
				"Monstre kan ikke ændre noget uden for dungeons");
		helper.succeed();
	}
}
