/*
 * Describes the four visual and monster styles a dungeon can be built in, and hands out blocks and
 * mob types for them at random. Each constant fixes lists of wall and floor blocks, single
 * ceiling, light and decoration blocks, whether decorations hang, and lists of regular monsters
 * and boss types. Random picks are uniform over list entries, so a block or type listed twice is
 * picked twice as often. Theme selection itself is uniform over the constants through random.
 */
package com.calrebex.dungeon;

import com.calrebex.Text;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Temaet et dungeon bygges i: blokkene, belysningen, dekorationen og de monstre,
 * der bor der (og de bosser, der kan vogte dem).
 */
public enum DungeonTheme {

	/**
	 * Deepslate bricks appear twice among five walls, so wall() returns them with chance 2/5;
	 * cobwebs hang from the ceiling here.
	 */
	CRYPT(
			List.of(Blocks.DEEPSLATE_BRICKS, Blocks.DEEPSLATE_BRICKS,
					Blocks.CRACKED_DEEPSLATE_BRICKS, Blocks.DEEPSLATE_TILES,
					Blocks.CHISELED_DEEPSLATE),
			List.of(Blocks.POLISHED_BLACKSTONE_BRICKS, Blocks.POLISHED_BLACKSTONE_BRICKS,
					Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS, Blocks.POLISHED_DEEPSLATE),
			Blocks.DEEPSLATE_TILES, Blocks.SOUL_LANTERN, Blocks.COBWEB, true,
			List.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SKELETON,
					EntityType.SPIDER, EntityType.HUSK, EntityType.VINDICATOR,
					EntityType.WITCH),
			List.of(EntityType.VINDICATOR, EntityType.WITHER_SKELETON, EntityType.ZOMBIE,
					EntityType.HUSK)),

	/**
	 * Blackstone and polished blackstone each appear twice in six floors, and wither skeletons are
	 * two of five regular monsters.
	 */
	NETHER(
			List.of(Blocks.NETHER_BRICKS, Blocks.NETHER_BRICKS,
					Blocks.RED_NETHER_BRICKS, Blocks.CRACKED_NETHER_BRICKS,
					Blocks.CHISELED_NETHER_BRICKS),
			List.of(Blocks.BLACKSTONE, Blocks.POLISHED_BLACKSTONE,
					Blocks.NETHERRACK, Blocks.BLACKSTONE,
					Blocks.POLISHED_BLACKSTONE, Blocks.MAGMA_BLOCK),
			Blocks.NETHER_BRICKS, Blocks.LANTERN, Blocks.SHROOMLIGHT, false,
			List.of(EntityType.WITHER_SKELETON, EntityType.WITHER_SKELETON,
					EntityType.BLAZE, EntityType.SKELETON, EntityType.HUSK),
			List.of(EntityType.WITHER_SKELETON, EntityType.VINDICATOR)),

	FROZEN(
			List.of(Blocks.PACKED_ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE,
					Blocks.POLISHED_DIORITE, Blocks.SNOW_BLOCK),
			List.of(Blocks.PACKED_ICE, Blocks.SNOW_BLOCK,
					Blocks.POLISHED_DIORITE, Blocks.SNOW_BLOCK),
			Blocks.PACKED_ICE, Blocks.SOUL_LANTERN, Blocks.BLUE_ICE, false,
			List.of(EntityType.STRAY, EntityType.STRAY, EntityType.SKELETON,
					EntityType.ZOMBIE, EntityType.VINDICATOR),
			List.of(EntityType.STRAY, EntityType.VINDICATOR, EntityType.ZOMBIE)),

	/**
	 * Bogged appear twice among six regular monsters, giving them a 1/3 spawn share, and cobweb
	 * decorations hang as in CRYPT.
	 */
	OVERGROWN(
			List.of(Blocks.MOSSY_STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS,
					Blocks.MOSSY_COBBLESTONE, Blocks.STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS),
			List.of(Blocks.MOSS_BLOCK, Blocks.MOSS_BLOCK, Blocks.COARSE_DIRT,
					Blocks.MOSSY_COBBLESTONE, Blocks.ROOTED_DIRT),
			Blocks.MOSSY_STONE_BRICKS, Blocks.LANTERN, Blocks.COBWEB, true,
			List.of(EntityType.ZOMBIE, EntityType.SPIDER, EntityType.CAVE_SPIDER,
					EntityType.WITCH, EntityType.BOGGED, EntityType.BOGGED),
			List.of(EntityType.ZOMBIE, EntityType.VINDICATOR, EntityType.BOGGED));

	private final List<Block> walls;
	private final List<Block> floors;
	private final Block ceiling;
	private final Block light;
	private final Block decoration;
	/**
	 * True when decorations are placed just below the ceiling instead of one block above the
	 * floor; see decorationHeight.
	 */
	private final boolean hanging;
	/**
	 * Weighted pool for regular spawns; duplicates raise an entry's odds.
	 */
	private final List<EntityType<? extends Monster>> monsters;
	/**
	 * Pool for bosses guarding the dungeon, drawn from by boss().
	 */
	private final List<EntityType<? extends Monster>> bosses;

	DungeonTheme(List<Block> walls, List<Block> floors, Block ceiling, Block light,
			Block decoration, boolean hanging,
			List<EntityType<? extends Monster>> monsters,
			List<EntityType<? extends Monster>> bosses) {
		this.walls = walls;
		this.floors = floors;
		this.ceiling = ceiling;
		this.light = light;
		this.decoration = decoration;
		this.hanging = hanging;
		this.monsters = monsters;
		this.bosses = bosses;
	}

	MutableComponent displayName() {
		// Builds the translation key from the lower-cased constant name, e.g. CRYPT gives
		// "theme.crypt"; Locale.ROOT keeps the lower-casing independent of the server's locale.
		return Text.tr("theme." + name().toLowerCase(Locale.ROOT));
	}

	static DungeonTheme random(RandomSource random) {
		// Each of the four constants is equally likely.
		return values()[random.nextInt(values().length)];
	}

	BlockState wall(RandomSource random) {
		// Uniform index into walls; an empty list would make nextInt throw, and every constant
		// supplies a non-empty one.
		return walls.get(random.nextInt(walls.size())).defaultBlockState();
	}

	BlockState floor(RandomSource random) {
		return floors.get(random.nextInt(floors.size())).defaultBlockState();
	}

	BlockState ceiling() {
		return ceiling.defaultBlockState();
	}

	Block light() {
		return light;
	}

	BlockState decoration() {
		return decoration.defaultBlockState();
	}

	/** Hængende dekorationer sidder lige under loftet, de andre står på gulvet. */
	int decorationHeight(int roomHeight) {
		// For a room height of 6, hanging decorations go at offset 5, one below the ceiling;
		// standing ones always at offset 1.
		return hanging ? roomHeight - 1 : 1;
	}

	EntityType<? extends Monster> monster(RandomSource random) {
		// Uniform pick over the list, so with duplicates the odds follow the number of entries per
		// type.
		return monsters.get(random.nextInt(monsters.size()));
	}

	EntityType<? extends Monster> boss(RandomSource random) {
		return bosses.get(random.nextInt(bosses.size()));
	}
}
