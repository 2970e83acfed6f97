/*
 * Runs one dungeon instance in its own slot of a shared level: either a grid of rooms or a
 * two-room uber-boss arena. build lays out and places the rooms, then tick is called once per tick
 * to spawn monsters when players walk into a room, prune dead ones, mark rooms cleared, unbar the
 * boss door after the seal room and run hazard circles. monsterDied and playerDied are fed in from
 * outside; the boss's death hands out rewards and starts a countdown, and when tick returns true
 * the caller is expected to run close, which sends players back and discards tracked monsters.
 * build must run before tick, isExit or toEntrance, since those read rooms.get(0).
 */
package com.calrebex.dungeon;

import com.calrebex.Config;
import com.calrebex.Text;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.elite.MonsterLevels;
import com.calrebex.glyph.Glyphs;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;
import com.calrebex.portal.TownPortal;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;
import com.calrebex.rift.RiftAffix;
import com.calrebex.rift.Rifts;
import com.calrebex.smithy.Gems;
import com.calrebex.smithy.Smithy;
import com.calrebex.uber.Uber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Én kørende instans: en hel dungeon (bygges som rum) eller én uberboss-arena. Ejer dens bossbar og
 * monstre, og lukkes ned igen når den rydder, fejler eller bliver tom.
 */
final class Dungeon {

	/**
	 * Lives are shared by the whole party; playerDied takes one per death and marks the run failed
	 * at zero.
	 */
	static final int LIVES = 3;
	/**
	 * Size of one grid cell in blocks; a size-2 room covers a 32 by 32 area.
	 */
	private static final int CELL = 16;
	private static final int HEIGHT = 6;
	/**
	 * Floor layer; each room spans from FLOOR_Y up to FLOOR_Y plus its height, where the ceiling
	 * goes.
	 */
	private static final int FLOOR_Y = 64;
	private static final int ARENA_HEIGHT = 10;
	/**
	 * Each instance is shifted along x by slot times this, and contains accepts x within half of
	 * it of that point, so slot 3 covers x from 1280 to 1792, exclusive.
	 */
	private static final int SLOT_SPACING = 512;
	/**
	 * The four grid neighbours used both for the random walk and for placing side rooms.
	 */
	private static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
	/**
	 * Ticks at 20 per second: 600 ticks (30 s) between the boss's death and closing, and 1200
	 * ticks (60 s) with nobody inside before closing.
	 */
	private static final int HOME_DELAY = 30 * 20;
	private static final int EMPTY_TIMEOUT = 60 * 20;
	/**
	 * Modifier id for the per-tier boosts; spawn uses it on both max health and attack damage,
	 * which are separate attribute instances.
	 */
	static final ResourceLocation TIER_BOOST =
			ResourceLocation.fromNamespaceAndPath("calrebex", "dungeon_tier");
	private static final ResourceLocation AFFIX_BOOST =
			ResourceLocation.fromNamespaceAndPath("calrebex", "dungeon_affix");

	// Dungeonens farer.
	private static final int HAZARD_WARNING = 30;
	/**
	 * Hazards detonate HAZARD_WARNING ticks (1.5 s) after they are placed; the damage values are
	 * fractions of the victim's max health.
	 */
	private static final double EXPLOSION_RADIUS = 3.0;
	private static final float EXPLOSION_DAMAGE = 0.15F;
	/**
	 * A meteor falls at most once per 140 ticks, and only while a fight is going on.
	 */
	private static final int METEOR_INTERVAL = 7 * 20;
	private static final double UBER_MYTHIC_CHANCE = 0.5;
	/**
	 * Glyph drop chance after a normal clear is 0.10 plus 0.03 per tier, e.g. 0.25 at tier 5.
	 */
	private static final double GLYPH_CHANCE = 0.10;
	private static final double GLYPH_CHANCE_PER_TIER = 0.03;
	private static final double METEOR_RADIUS = 2.5;
	private static final float METEOR_DAMAGE = 0.25F;

	/**
	 * ENTRANCE is the first path room, SEAL the second-to-last, BOSS the last and TREASURE the
	 * side rooms.
	 */
	private enum Kind { ENTRANCE, NORMAL, SEAL, BOSS, TREASURE }

	/** Et rum i dungeonens gitter. */
	private static final class Room {
		/**
		 * Grid cell of the room; size-2 rooms also cover the next cell on +x and +z.
		 */
		final int cellX;
		final int cellZ;
		int size = 1; // 1 = 16x16, 2 = 32x32
		Kind kind = Kind.NORMAL;
		/**
		 * A room spawns its monsters once, when entered flips to true; cleared is set when its
		 * tracked monsters are gone.
		 */
		boolean entered;
		boolean cleared;
		/**
		 * UUIDs of the monsters spawned into this room and not yet seen dead or gone.
		 */
		final Set<UUID> alive = new HashSet<>();

		Room(int cellX, int cellZ) {
			this.cellX = cellX;
			this.cellZ = cellZ;
		}
	}

	/** En eksplosion eller et nedslag der kræver at man træder ud af cirklen. */
	private record Hazard(Vec3 pos, int at, double radius, float damage, boolean meteor) {}

	final ServerLevel level;
	final int slot;
	private final int tier;
	private final int monsterLevel;
	private final DungeonTheme theme;
	private final List<RiftAffix> affixes;
	/**
	 * True for the boss arena, which skips the room chain, seal and side rooms.
	 */
	final boolean uber;

	/**
	 * Party members by UUID; leave removes one, and tick closes the instance once none are left.
	 */
	final Set<UUID> members = new HashSet<>();
	/**
	 * The main path in walking order: index 0 is the entrance and the last entry the boss room.
	 */
	private final List<Room> rooms = new ArrayList<>();
	/**
	 * Parallel lists: treasureParents.get(i) is the path room whose wall leads into
	 * sideRooms.get(i).
	 */
	private final List<Room> sideRooms = new ArrayList<>();
	private final List<Room> treasureParents = new ArrayList<>();
	/**
	 * UUIDs reported through monsterDied, which lets checkMonsters tell a killed monster from one
	 * that only unloaded.
	 */
	private final Set<UUID> died = new HashSet<>();
	/**
	 * Monsters registered through addExtra: owns counts them, but no room waits on them to be
	 * cleared.
	 */
	private final Set<UUID> extras = new HashSet<>();
	/**
	 * Pending explosions and meteors; each Hazard holds the tick number at which it detonates.
	 */
	private final List<Hazard> hazards = new ArrayList<>();
	private final ServerBossEvent bar = new ServerBossEvent(
			Text.tr("dungeon.bar"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

	/**
	 * Set by spawn for the boss, and reset by checkMonsters if the boss vanished without dying.
	 */
	private UUID bossId;
	private int lives = LIVES;
	private boolean failed;
	/**
	 * -1 while running; once the boss dies it counts down from HOME_DELAY to close.
	 */
	private int homeIn = -1;
	private int empty;
	/**
	 * Instance-local tick counter that hazard timing and the every-10 and every-140 checks are
	 * measured against.
	 */
	private int ticks;

	Dungeon(ServerLevel level, int slot, int tier, int monsterLevel, DungeonTheme theme,
			List<RiftAffix> affixes, boolean uber, List<ServerPlayer> party) {
		this.level = level;
		this.slot = slot;
		this.tier = tier;
		this.monsterLevel = monsterLevel;
		this.theme = theme;
		this.affixes = affixes;
		this.uber = uber;
		for (ServerPlayer player : party) {
			members.add(player.getUUID());
		}
	}

	DungeonTheme theme() {
		return theme;
	}

	boolean has(RiftAffix affix) {
		return affixes.contains(affix);
	}

	/**
	 * Checks the boss, the extras and every room's living set, side rooms included.
	 */
	boolean owns(UUID monster) {
		return monster.equals(bossId)
				|| extras.contains(monster)
				|| allRooms().stream().anyMatch(room -> room.alive.contains(monster));
	}

	void addExtra(Entity monster) {
		extras.add(monster.getUUID());
	}

	/**
	 * Only the x coordinate is checked, since slots are separated along x alone.
	 */
	boolean contains(double x) {
		return Math.abs(x - slot * SLOT_SPACING) < SLOT_SPACING / 2.0;
	}

	/**
	 * A treasure chest stays locked until its side room has been cleared.
	 */
	boolean isLockedChest(BlockPos pos) {
		return sideRooms.stream().anyMatch(room -> !room.cleared && pos.equals(chestPos(room)));
	}

	/** Kisten står midt i gemmerummet. */
	private BlockPos chestPos(Room room) {
		// Offset 7 from the origin is the middle of a 16-block cell; the entrance lodestone sits
		// at the same offset.
		return new BlockPos(originX(room) + 7, FLOOR_Y + 1, originZ(room) + 7);
	}

	/**
	 * Lists the chest of every side room, opened or not.
	 */
	List<BlockPos> treasureChests() {
		return sideRooms.stream().map(this::chestPos).toList();
	}

	/**
	 * Closed once the lives are gone or the completion countdown has started; playerDied is
	 * ignored after that.
	 */
	boolean isOpen() {
		return !failed && homeIn < 0;
	}

	int lives() {
		return lives;
	}

	/**
	 * Builds a fresh list on each call, so callers may not add rooms through it.
	 */
	private List<Room> allRooms() {
		List<Room> all = new ArrayList<>(rooms);
		all.addAll(sideRooms);
		return all;
	}

	// === Bygning ===

	void build(RandomSource random) {
		// The arena path returns early, with no side rooms or seal.
		if (uber) {
			buildArena(random);
			return;
		}
		// Path length grows by one every two tiers: tier 1 gives 5 rooms, tier 4 gives 6 and tier
		// 7 gives 8.
		int count = 5 + (tier - 1) / 2;
		layOut(random, count);
		rooms.get(0).kind = Kind.ENTRANCE;
		rooms.get(count - 2).kind = Kind.SEAL;
		rooms.get(count - 1).kind = Kind.BOSS;
		// Tier 4 and above asks for two treasure rooms, but addSideRooms may place fewer if no
		// parent has a free neighbour.
		addSideRooms(random, tier >= 4 ? 2 : 1);
		for (Room room : allRooms()) {
			buildRoom(room, random);
		}
		// Opens a doorway between each pair of consecutive path rooms; the one into the boss room
		// gets iron bars, which cleared removes when the seal room falls.
		for (int i = 1; i < rooms.size(); i++) {
			setDoor(rooms.get(i - 1), rooms.get(i), rooms.get(i).kind == Kind.BOSS);
		}
		for (int i = 0; i < sideRooms.size(); i++) {
			setDoor(treasureParents.get(i), sideRooms.get(i), false);
		}
		// Indgangen er et fristed uden monstre
		Room entrance = rooms.get(0);
		// Marked entered so tick never calls enter for it, and cleared so it counts toward the
		// bar's progress from the start.
		entrance.entered = true;
		entrance.cleared = true;
	}

	/**
	 * The arena is a 2 by 2 boss room at cell (1, 0) next to a normal entrance; the door between
	 * them is open from the start since there is no seal.
	 */
	private void buildArena(RandomSource random) {
		Room entrance = new Room(0, 0);
		entrance.kind = Kind.ENTRANCE;
		entrance.entered = true;
		entrance.cleared = true;
		Room arena = new Room(1, 0);
		arena.kind = Kind.BOSS;
		arena.size = 2;
		rooms.add(entrance);
		rooms.add(arena);
		buildRoom(entrance, random);
		buildRoom(arena, random);
		setDoor(entrance, arena, false);
	}

	/**
	 * Random walk from cell (0, 0) where each new room takes a free neighbour of the previous one,
	 * so the path never crosses itself; a walk that hits a dead end is thrown away and retried, up
	 * to 100 times.
	 */
	private void layOut(RandomSource random, int count) {
		for (int attempt = 0; attempt < 100; attempt++) {
			rooms.clear();
			rooms.add(new Room(0, 0));
			while (rooms.size() < count) {
				Room last = rooms.get(rooms.size() - 1);
				List<int[]> free = freeCells(last);
				if (free.isEmpty()) {
					break;
				}
				int[] next = free.get(random.nextInt(free.size()));
				rooms.add(new Room(next[0], next[1]));
			}
			if (rooms.size() == count) {
				return;
			}
		}
		// Hvis ingen tilfældig vej kom hele vejen, ender dungeonen som den lige streng
		rooms.clear();
		for (int i = 0; i < count; i++) {
			rooms.add(new Room(i, 0));
		}
	}

	/**
	 * A neighbour is free when no path or side room holds that cell; diagonal neighbours are not
	 * checked.
	 */
	private List<int[]> freeCells(Room room) {
		List<int[]> free = new ArrayList<>();
		for (int[] dir : DIRECTIONS) {
			int x = room.cellX + dir[0];
			int z = room.cellZ + dir[1];
			if (allRooms().stream().noneMatch(other -> other.cellX == x && other.cellZ == z)) {
				free.add(new int[] {x, z});
			}
		}
		return free;
	}

	/**
	 * Only NORMAL rooms can be parents, and each is drawn once and removed, so no parent gets two
	 * treasure rooms and the loop ends when the candidates run out.
	 */
	private void addSideRooms(RandomSource random, int count) {
		List<Room> parents = new ArrayList<>(
				rooms.stream().filter(room -> room.kind == Kind.NORMAL).toList());
		while (sideRooms.size() < count && !parents.isEmpty()) {
			Room parent = parents.remove(random.nextInt(parents.size()));
			List<int[]> free = freeCells(parent);
			if (free.isEmpty()) {
				continue;
			}
			int[] cell = free.get(random.nextInt(free.size()));
			Room treasure = new Room(cell[0], cell[1]);
			treasure.kind = Kind.TREASURE;
			sideRooms.add(treasure);
			treasureParents.add(parent);
		}
	}

	/**
	 * Example: slot 2 and cellX 3 give 2 × 512 + 3 × 16 = 1072; z has no slot offset and may be
	 * negative.
	 */
	private int originX(Room room) {
		return slot * SLOT_SPACING + room.cellX * CELL;
	}

	private int originZ(Room room) {
		return room.cellZ * CELL;
	}

	/**
	 * Any container at this position, such as a chest from an earlier build in a reused slot, is
	 * emptied before the block is overwritten, so its old items do not survive the rebuild.
	 */
	private void set(int x, int y, int z, BlockState state) {
		BlockPos pos = new BlockPos(x, y, z);
		if (level.getBlockEntity(pos) instanceof Container container) {
			container.clearContent();
		}
		level.setBlock(pos, state, Block.UPDATE_CLIENTS);
	}

	/**
	 * Fills every column of the room from floor to ceiling: the outer ring becomes wall and the
	 * inside becomes air, and setDoor later cuts doorways into those walls.
	 */
	private void buildRoom(Room room, RandomSource random) {
		int x0 = originX(room);
		int z0 = originZ(room);
		int span = span(room);
		int height = height(room);
		// The middle test marks a square around the centre: for a 16-block room the centre is 7.5
		// and blocks 5 to 10 qualify; for 32 blocks it is 15.5 and blocks 10 to 21.
		double center = span / 2.0 - 0.5;
		for (int dx = 0; dx < span; dx++) {
			for (int dz = 0; dz < span; dz++) {
				boolean wall = dx == 0 || dz == 0 || dx == span - 1 || dz == span - 1;
				boolean middle = Math.abs(dx - center) < 3 * room.size
						&& Math.abs(dz - center) < 3 * room.size;
				for (int dy = 0; dy <= height; dy++) {
					BlockState state;
					if (dy == 0) {
						state = middle && room.kind == Kind.BOSS
								? Blocks.CRYING_OBSIDIAN.defaultBlockState()
								: middle && room.kind == Kind.TREASURE
										? Blocks.GILDED_BLACKSTONE.defaultBlockState()
										: theme.floor(random);
					} else if (dy == height) {
						state = theme.ceiling();
					} else if (wall) {
						state = theme.wall(random);
					} else {
						state = Blocks.AIR.defaultBlockState();
					}
					set(x0 + dx, FLOOR_Y + dy, z0 + dz, state);
				}
			}
		}
		// Hanging lights one block under the ceiling: offsets 4 and 11 give four lights in a small
		// room, and 4, 16 and 27 give nine in the arena.
		BlockState light = (room.kind == Kind.BOSS ? Blocks.LANTERN : theme.light())
				.defaultBlockState().setValue(LanternBlock.HANGING, true);
		int[] lights = room.size > 1 ? new int[] {4, span / 2, span - 5} : new int[] {4, span - 5};
		for (int a : lights) {
			for (int b : lights) {
				set(x0 + a, FLOOR_Y + height - 1, z0 + b, light);
			}
		}
		// Each of the four inner corners, one block in from the walls, gets a decoration with a
		// 50% chance.
		for (int a : new int[] {1, span - 2}) {
			for (int b : new int[] {1, span - 2}) {
				if (random.nextFloat() < 0.5F) {
					set(x0 + a, FLOOR_Y + theme.decorationHeight(height), z0 + b, theme.decoration());
				}
			}
		}
		// The entrance lodestone is the spot that isExit checks.
		if (room.kind == Kind.ENTRANCE) {
			set(x0 + 7, FLOOR_Y + 1, z0 + 7, Blocks.LODESTONE.defaultBlockState());
		} else if (room.kind == Kind.TREASURE) {
			BlockPos pos = chestPos(room);
			set(pos.getX(), pos.getY(), pos.getZ(), Blocks.CHEST.defaultBlockState());
			fillChest(pos, random);
		}
	}

	private static int span(Room room) {
		return CELL * room.size;
	}

	private static int height(Room room) {
		return room.size > 1 ? ARENA_HEIGHT : HEIGHT;
	}

	/**
	 * The chest gets two items at monster level plus 3, rolled with Rarity.RARE as the argument,
	 * plus essence (3 + tier + 0..3) and one gem. Slots advance by 1 to 4 per item, so the four
	 * items land in distinct slots while the chest has more than 16 slots; for example, steps 2,
	 * 4, 1 and 3 fill slots 2, 6, 7 and 10.
	 */
	private void fillChest(BlockPos pos, RandomSource random) {
		if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
			return;
		}
		int itemLevel = monsterLevel + 3;
		Loot.Quality quality = Loot.Quality.dungeon(tier, 0, 0);
		List<ItemStack> items = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			items.add(Loot.create(random,
					Rarity.roll(random, Rarity.RARE), itemLevel, null, quality));
		}
		items.add(new ItemStack(Smithy.ESSENCE.get(), 3 + tier + random.nextInt(4)));
		items.add(Gems.random(random, monsterLevel, tier / 4));
		int index = 0;
		for (ItemStack item : items) {
			index += 1 + random.nextInt(4);
			chest.setItem(index % chest.getContainerSize(), item);
		}
	}

	/**
	 * Returns a 3-wide, 3-high opening (offsets 6 to 8, heights 1 to 3) in both facing walls, 18
	 * positions in all. Wall offsets 0 and 15 assume the rooms are neighbouring cells with the
	 * wall at the edge of a 16-block cell.
	 */
	private List<BlockPos> doorway(Room a, Room b) {
		List<BlockPos> blocks = new ArrayList<>();
		int dx = b.cellX - a.cellX;
		int dz = b.cellZ - a.cellZ;
		for (int i = 6; i <= 8; i++) {
			for (int y = 1; y <= 3; y++) {
				if (dx != 0) {
					blocks.add(new BlockPos(originX(a) + (dx > 0 ? 15 : 0),
							FLOOR_Y + y, originZ(a) + i));
					blocks.add(new BlockPos(originX(b) + (dx > 0 ? 0 : 15),
							FLOOR_Y + y, originZ(b) + i));
				} else {
					blocks.add(new BlockPos(originX(a) + i, FLOOR_Y + y,
							originZ(a) + (dz > 0 ? 15 : 0)));
					blocks.add(new BlockPos(originX(b) + i, FLOOR_Y + y,
							originZ(b) + (dz > 0 ? 0 : 15)));
				}
			}
		}
		return blocks;
	}

	/**
	 * When the rooms differ in x, the shared wall runs along z, so the bars connect north and
	 * south; otherwise they connect east and west.
	 */
	private void setDoor(Room a, Room b, boolean barred) {
		BlockState state = Blocks.AIR.defaultBlockState();
		if (barred) {
			boolean alongZ = b.cellX != a.cellX;
			state = Blocks.IRON_BARS.defaultBlockState()
					.setValue(IronBarsBlock.NORTH, alongZ)
					.setValue(IronBarsBlock.SOUTH, alongZ)
					.setValue(IronBarsBlock.EAST, !alongZ)
					.setValue(IronBarsBlock.WEST, !alongZ);
		}
		for (BlockPos pos : doorway(a, b)) {
			level.setBlock(pos, state, Block.UPDATE_CLIENTS);
		}
	}

	// === Indgang og tilstand ===

	boolean isExit(BlockPos pos) {
		// The exit is the lodestone that buildRoom put in the entrance.
		Room entrance = rooms.get(0);
		return pos.equals(new BlockPos(originX(entrance) + 7, FLOOR_Y + 1, originZ(entrance) + 7));
	}

	/**
	 * Arrives at (7.5, 3.5) inside the entrance, a few blocks from the lodestone at (7, 7).
	 */
	void toEntrance(ServerPlayer player) {
		Room entrance = rooms.get(0);
		double x = originX(entrance) + 7.5;
		double z = originZ(entrance) + 3.5;
		player.teleportTo(level, x, FLOOR_Y + 1, z, 0.0F, 0.0F);
		player.resetFallDistance();
		level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, FLOOR_Y + 1.5, z, 30, 0.4, 0.8, 0.4, 0.02);
		level.playSound(null, x, FLOOR_Y + 1, z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.6F);
	}

	/** Kaldes hvert tick fra dungeonerne. Returnerer true når instancen skal lukkes. */
	boolean tick() {
		// The bar is updated before any early return, so it stays current during the countdown and
		// on the closing tick.
		ticks++;
		List<ServerPlayer> inside = players();
		updateBar(inside);
		if (failed) {
			return true;
		}
		if (members.isEmpty()) {
			return true;
		}
		// Once the boss is dead, room and hazard logic stops, and tick reports true when the
		// countdown reaches zero; pending hazards never go off during it.
		if (homeIn >= 0) {
			return --homeIn <= 0;
		}
		// Counts consecutive empty ticks and closes on the 1201st; any tick with someone inside
		// resets the count below.
		if (inside.isEmpty()) {
			return ++empty > EMPTY_TIMEOUT;
		}
		empty = 0;
		// Room entry is only checked every 10 ticks, so monsters can appear up to half a second
		// after a player steps in.
		if (ticks % 10 == 0) {
			for (Room room : allRooms()) {
				if (!room.entered && inside.stream().anyMatch(player -> isIn(player, room))) {
					enter(room, inside);
				}
			}
		}
		// A fight means an entered, uncleared room with at least one tracked monster still alive;
		// checkMonsters may clear rooms along the way.
		boolean fighting = false;
		for (Room room : allRooms()) {
			if (room.entered && !room.cleared) {
				checkMonsters(room);
				fighting |= !room.alive.isEmpty();
			}
		}
		// A meteor targets where a random player stands at that moment, so moving away within the
		// 30-tick warning avoids it.
		if (has(RiftAffix.METEORS) && fighting && ticks % METEOR_INTERVAL == 0) {
			ServerPlayer target = inside.get(level.getRandom().nextInt(inside.size()));
			hazards.add(new Hazard(target.position(), ticks + HAZARD_WARNING, METEOR_RADIUS, METEOR_DAMAGE, true));
			level.playSound(null, target.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0F, 0.5F);
		}
		tickHazards(inside);
		return false;
	}

	/** Spillere inde i dungeonens slot, i denne level. */
	private List<ServerPlayer> players() {
		// Only members who are online, in this level, alive and inside this slot's x range count
		// as inside; online() skips the location checks.
		List<ServerPlayer> players = new ArrayList<>();
		for (UUID id : members) {
			ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
			if (player != null && player.level() == level && player.isAlive() && contains(player.getX())) {
				players.add(player);
			}
		}
		return players;
	}

	/**
	 * Must be more than one block in from the edge, so standing in a doorway does not trigger the
	 * next room.
	 */
	private boolean isIn(ServerPlayer player, Room room) {
		double x = player.getX() - originX(room);
		double z = player.getZ() - originZ(room);
		return x > 1 && x < span(room) - 1 && z > 1 && z < span(room) - 1;
	}

	// === Rum og monstre ===

	private void enter(Room room, List<ServerPlayer> inside) {
		// Each player beyond the first adds 2 monsters (3 players add 4). Elite chance is 0.10 at
		// tier 1 and grows 0.03 per tier, capped at 0.40 from tier 11, and doubled by ELITE_ARMY.
		room.entered = true;
		RandomSource random = level.getRandom();
		int extra = (inside.size() - 1) * 2;
		double eliteChance = Math.min(0.4, 0.10 + 0.03 * (tier - 1)) * (has(RiftAffix.ELITE_ARMY) ? 2 : 1);
		switch (room.kind) {
			case NORMAL -> {
				for (int i = 0; i < 3 + tier / 2 + random.nextInt(3) + extra; i++) {
					spawn(room, theme.monster(random), random.nextDouble() < eliteChance ? 1 : 0, inside);
				}
			}
			// The seal room has one guardian (elite level 2), and its other monsters roll elite at
			// half the normal chance.
			case SEAL -> {
				spawn(room, theme.monster(random), 2, inside);
				for (int i = 0; i < 3 + tier / 3 + extra; i++) {
					spawn(room, theme.monster(random),
							random.nextDouble() < eliteChance / 2 ? 1 : 0, inside);
				}
				tell(inside, Text.tr("dungeon.seal_guard").withStyle(ChatFormatting.RED));
			}
			// The boss stands at the room centre with 2 minions (4 in the uber arena) plus half
			// the party bonus.
			case BOSS -> {
				Monster boss = spawn(room, uber ? EntityType.WITHER_SKELETON : theme.boss(random), -1, inside);
				for (int i = 0; i < (uber ? 4 : 2) + extra / 2; i++) {
					spawn(room, theme.monster(random), 0, inside);
				}
				if (boss != null) {
					tell(inside, Component.literal("☠ ")
							.append(Text.tr("dungeon.boss_waits", boss.getDisplayName()))
							.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
				}
				level.playSound(null, originX(room) + span(room) / 2, FLOOR_Y + 1,
						originZ(room) + span(room) / 2, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE,
						uber ? 1.5F : 0.7F, uber ? 0.6F : 1.0F);
			}
			case TREASURE -> {
				spawn(room, theme.monster(random), 1, inside);
				for (int i = 0; i < 1 + extra / 2; i++) {
					spawn(room, theme.monster(random), 0, inside);
				}
				tell(inside, Text.tr("dungeon.treasure_room").withStyle(ChatFormatting.GOLD));
			}
			default -> { }
		}
		// If no monster could be created, the room is cleared at once; the boss room is excluded
		// because only the boss's death in monsterDied finishes it.
		if (room.alive.isEmpty() && room.kind != Kind.BOSS) {
			cleared(room, inside);
		}
	}

	/** @param elite 0 almindeligt monster, 1 elite, 2 seglets vogter, -1 dungeonens boss */
	private Monster spawn(Room room, EntityType<? extends Monster> type, int elite, List<ServerPlayer> inside) {
		// Returns null if the type cannot be created; the room then tracks nothing for that spawn.
		Monster monster = type.create(level);
		if (monster == null) {
			return null;
		}
		RandomSource random = level.getRandom();
		double center = span(room) / 2.0;
		// The boss is placed at the exact centre; other monsters get a random block at least 3 in
		// from the walls, plus 0.5 to stand mid-block.
		double x = originX(room) + (elite < 0 ? center : 3 + random.nextInt(span(room) - 6) + 0.5);
		double z = originZ(room) + (elite < 0 ? center : 3 + random.nextInt(span(room) - 6) + 0.5);
		// Keeps treasure-room monsters off the chest block by shifting any spawn within one block
		// of (7.5, 7.5) two blocks east.
		if (room.kind == Kind.TREASURE && Math.abs(x - originX(room) - 7.5) < 1
				&& Math.abs(z - originZ(room) - 7.5) < 1) {
			x += 2;
		}
		monster.moveTo(x, FLOOR_Y + 1, z, random.nextFloat() * 360.0F, 0.0F);
		monster.finalizeSpawn(level, level.getCurrentDifficultyAt(monster.blockPosition()),
				MobSpawnType.EVENT, null);
		Elites.markChecked(monster);
		if (Config.MONSTER_LEVELS.get()) {
			// The boss is placed one level above the dungeon's monster level.
			MonsterLevels.apply(monster, elite < 0 ? monsterLevel + 1 : monsterLevel);
		}
		if (elite < 0) {
			if (uber) {
				Bosses.makeUberBoss(monster);
			} else {
				Bosses.makeBoss(monster);
			}
			// The value passed grows 0.04 per tier, e.g. 0.38 at tier 3.
			Bosses.setMaxHit(monster, 0.30F + 0.04F * (tier - 1));
			bossId = monster.getUUID();
		} else if (elite > 0) {
			Elites.makeElite(monster, elite);
		}
		// Bosser får ekstra liv efter tier (dobbelt i uber); ARMORED giver alle mere.
		double bossHealth = (4.0 + 0.6 * (tier - 1)) * (uber ? 2 : 1) - 1.0;
		double health = (elite < 0 ? bossHealth : 0.15 * (tier - 1))
				+ (has(RiftAffix.ARMORED) ? 0.4 : 0.0);
		if (health > 0) {
			boost(monster, TIER_BOOST, Attributes.MAX_HEALTH, health);
			// Raising max health leaves current health unchanged, so the monster is healed to the
			// new maximum.
			monster.setHealth(monster.getMaxHealth());
		}
		if (tier > 1) {
			// Attack rises by 6% per tier above 1, e.g. 1.24 times at tier 5.
			boost(monster, TIER_BOOST, Attributes.ATTACK_DAMAGE, 0.06 * (tier - 1));
		}
		if (has(RiftAffix.SWIFT)) {
			boost(monster, AFFIX_BOOST, Attributes.MOVEMENT_SPEED, 0.25);
		}
		monster.getPersistentData().putBoolean("calrebex_dungeon", true);
		monster.setPersistenceRequired();
		if (!inside.isEmpty()) {
			monster.setTarget(inside.get(random.nextInt(inside.size())));
		}
		// The UUID is tracked before the entity is added to the level.
		room.alive.add(monster.getUUID());
		level.addFreshEntity(monster);
		level.sendParticles(ParticleTypes.SOUL, x, FLOOR_Y + 1.5, z, 12, 0.3, 0.6, 0.3, 0.02);
		return monster;
	}

	/**
	 * Monsters without the attribute are left unchanged.
	 */
	private static void boost(Monster monster, ResourceLocation id, Holder<Attribute> attribute, double amount) {
		AttributeInstance instance = monster.getAttribute(attribute);
		if (instance != null) {
			instance.addPermanentModifier(new AttributeModifier(id, amount,
					AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
	}

	/**
	 * Drops UUIDs whose entity is dead or gone; one that is gone without a reported death is kept
	 * while the room's centre chunk has no loaded entities, since it may only be unloaded.
	 */
	private void checkMonsters(Room room) {
		room.alive.removeIf(id -> {
			Entity entity = level.getEntity(id);
			if (entity != null && entity.isAlive()) {
				return false;
			}
			if (entity == null && !died.contains(id)) {
				// Forsvundet uden at dø: vent til rummets chunk er loaded. En boss der er
				// væk uden at være død nulstiller rummet, så den spawner igen ved næste besøg.
				ChunkPos chunk = new ChunkPos(new BlockPos(originX(room) + span(room) / 2, FLOOR_Y,
						originZ(room) + span(room) / 2));
				if (!level.areEntitiesLoaded(chunk.toLong())) {
					return false;
				}
				// A boss that vanished without dying resets the room to unentered, so the next
				// visit spawns a new boss; because entered is now false, the check below does not
				// clear the room.
				if (id.equals(bossId)) {
					bossId = null;
					room.entered = false;
					return true;
				}
			}
			return true;
		});
		// Boss rooms never clear here; the run ends through monsterDied instead.
		if (room.alive.isEmpty() && room.entered && room.kind != Kind.BOSS) {
			cleared(room, players());
		}
	}

	/**
	 * Clearing the seal room unbars the door to the last path room, which is the boss room next to
	 * it in the chain; other rooms only get an action-bar message.
	 */
	private void cleared(Room room, List<ServerPlayer> inside) {
		room.cleared = true;
		if (room.kind == Kind.SEAL) {
			setDoor(room, rooms.get(rooms.size() - 1), false);
			tell(inside, Text.tr("dungeon.seal_broken")
					.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
			level.playSound(null, originX(room) + 8, FLOOR_Y + 1, originZ(room) + 8,
					SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 1.5F, 0.6F);
			level.playSound(null, originX(room) + 8, FLOOR_Y + 1, originZ(room) + 8,
					SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.0F, 0.6F);
		} else {
			String text = room.kind == Kind.TREASURE ? "dungeon.treasure_yours" : "dungeon.room_cleared";
			for (ServerPlayer player : inside) {
				player.displayClientMessage(Text.tr(text).withStyle(
						room.kind == Kind.TREASURE ? ChatFormatting.GOLD : ChatFormatting.GRAY), true);
			}
		}
	}

	/**
	 * Called from outside for monsters this dungeon owns. Under EXPLOSIVE, each reported death
	 * leaves a delayed blast where the monster fell.
	 */
	void monsterDied(Entity monster) {
		died.add(monster.getUUID());
		if (has(RiftAffix.EXPLOSIVE)) {
			hazards.add(new Hazard(monster.position(), ticks + HAZARD_WARNING, EXPLOSION_RADIUS, EXPLOSION_DAMAGE, false));
		}
		// The homeIn check keeps a second report of the boss's death from paying out rewards
		// again.
		if (monster.getUUID().equals(bossId) && homeIn < 0) {
			complete(monster.position());
		}
	}

	/**
	 * Before detonation, every fourth tick draws a ring of 16 particles at the hazard radius.
	 * Meteors also show lava falling from min(5, ticks left × 0.2), so 5 blocks with 30 ticks left
	 * and 2 with 10 left.
	 */
	private void tickHazards(List<ServerPlayer> inside) {
		Iterator<Hazard> pending = hazards.iterator();
		while (pending.hasNext()) {
			Hazard hazard = pending.next();
			Vec3 pos = hazard.pos;
			if (ticks < hazard.at) {
				if (ticks % 4 == 0) {
					for (int i = 0; i < 16; i++) {
						double angle = i * Math.PI * 2 / 16;
						level.sendParticles(hazard.meteor ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
								pos.x + Math.cos(angle) * hazard.radius, pos.y + 0.1,
								pos.z + Math.sin(angle) * hazard.radius, 1, 0, 0, 0, 0);
					}
					if (hazard.meteor) {
						double height = Math.min(5, (hazard.at - ticks) * 0.2);
						level.sendParticles(ParticleTypes.LAVA, pos.x, pos.y + height, pos.z, 3, 0.2, 0.2, 0.2, 0);
					}
				}
				continue;
			}
			pending.remove();
			level.sendParticles(ParticleTypes.EXPLOSION, pos.x, pos.y + 0.5, pos.z, 3,
					hazard.radius / 3, 0.3, hazard.radius / 3, 0);
			level.playSound(null, BlockPos.containing(pos), SoundEvents.GENERIC_EXPLODE.value(),
					SoundSource.HOSTILE, 0.8F, hazard.meteor ? 0.7F : 1.2F);
			// Only players inside are hurt, using straight-line distance from the centre; the
			// damage is a share of max health, so a 20-health player takes 5 from a meteor.
			for (ServerPlayer player : inside) {
				if (player.position().distanceTo(pos) <= hazard.radius) {
					player.hurt(level.damageSources().explosion(null, null),
							player.getMaxHealth() * hazard.damage);
				}
			}
		}
	}

	// === Liv og udfald ===

	void playerDied(ServerPlayer player) {
		// Deaths after failure or after the boss falls cost nothing. With 3 lives, the third death
		// sets failed and the next tick closes the instance.
		if (!isOpen()) {
			return;
		}
		lives--;
		List<ServerPlayer> everyone = online();
		if (lives <= 0) {
			failed = true;
			tell(everyone, Text.tr("dungeon.lost")
					.withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
		} else {
			tell(everyone, Text.tr("dungeon.fell", player.getGameProfile().getName(), lives)
					.withStyle(ChatFormatting.RED));
		}
	}

	/**
	 * If this was the last member, the next tick closes the instance.
	 */
	void leave(ServerPlayer player) {
		members.remove(player.getUUID());
		bar.removePlayer(player);
		Dungeons.sendBack(player);
		player.displayClientMessage(Text.tr("dungeon.left")
				.withStyle(ChatFormatting.GRAY), true);
	}

	/**
	 * All online members, wherever they are, so messages and rewards reach members outside the
	 * slot too.
	 */
	private List<ServerPlayer> online() {
		List<ServerPlayer> players = new ArrayList<>();
		for (UUID id : members) {
			ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
			if (player != null) {
				players.add(player);
			}
		}
		return players;
	}

	private static void tell(List<ServerPlayer> players, Component message) {
		for (ServerPlayer player : players) {
			player.sendSystemMessage(message);
		}
	}

	private void complete(Vec3 at) {
		// Setting homeIn first also makes isOpen false, so player deaths stop costing lives.
		homeIn = HOME_DELAY;
		RandomSource random = level.getRandom();
		if (uber) {
			completeUber(at, random);
			return;
		}
		// From tier 5 on, the extra items are rolled with LEGENDARY as the minimum argument
		// instead of RARE.
		Rarity minimum = tier >= 5 ? Rarity.LEGENDARY : Rarity.RARE;
		int itemLevel = monsterLevel + 5;
		// Each affix scales essence, mythic chance and XP by REWARD_PER_AFFIX.
		double affixBonus = 1 + RiftAffix.REWARD_PER_AFFIX * affixes.size();
		Loot.Quality quality = Loot.Quality.dungeon(tier, 0, 1);
		int nextTier = Math.min(Dungeons.MAX_TIER, tier + 1);

		List<ServerPlayer> everyone = online();
		for (ServerPlayer player : everyone) {
			List<ItemStack> rewards = new ArrayList<>();
			PlayerClass playerClass = Progression.playerClass(player);
			// Én sikker legendarisk genstand; chancen for bedre kvalitet vokser med tier.
			int sure = 1 + (random.nextDouble() < 0.10 + 0.03 * (tier - 1) ? 1 : 0)
					+ (random.nextDouble() < 0.02 + 0.01 * (tier - 1) ? 1 : 0);
			rewards.add(Loot.createFor(player, random, Rarity.LEGENDARY, itemLevel,
					Loot.Quality.dungeon(tier, sure, tier >= 6 ? 2 : 1)));
			// Extra items are 1 + (tier − 1) / 3 + the affix count, e.g. 4 at tier 4 with two
			// affixes.
			for (int i = 0; i < 1 + (tier - 1) / 3 + affixes.size(); i++) {
				rewards.add(Loot.createFor(player, random, Rarity.roll(random, minimum), itemLevel, quality));
			}
			if (random.nextDouble() < Config.MYTHIC_CHANCE_RIFT.get() * tier * affixBonus) {
				ItemStack mythic = Loot.createMythic(random, itemLevel, playerClass);
				rewards.add(mythic);
				Loot.announceMythic(player, mythic);
			}
			rewards.add(new ItemStack(Smithy.ESSENCE.get(),
					(int) Math.round((5 + tier * 3 + random.nextInt(5)) * affixBonus)));
			for (int i = 0; i < 1 + tier / 3; i++) {
				rewards.add(Gems.random(random, monsterLevel, tier / 4));
			}
			rewards.add(Dungeons.key(nextTier, random));
			// Soul shards start at tier 3, with chance 0.25 + 0.05 × tier, so 0.40 at tier 3.
			if (tier >= 3 && random.nextDouble() < 0.25 + 0.05 * tier) {
				rewards.add(Uber.soulShard());
			}
			if (random.nextDouble() < GLYPH_CHANCE + GLYPH_CHANCE_PER_TIER * tier) {
				rewards.add(Glyphs.random(random));
			}
			rewards.add(TownPortal.scroll());
			// Every member's rewards drop as item entities at the boss's death spot, not into
			// inventories.
			for (ItemStack reward : rewards) {
				level.addFreshEntity(new ItemEntity(level, at.x, at.y + 0.5, at.z, reward));
			}
			// Example: monster level 10 at tier 3 with no affixes gives (150 + 250) × 1.5 = 600
			// XP, truncated to int.
			Progression.addXp(player, (int) ((150 + 25 * monsterLevel)
					* (1.0 + 0.25 * (tier - 1)) * affixBonus));
			Glyphs.dungeonCleared(player, tier);
			// The 30 in the loot message matches HOME_DELAY in seconds.
			player.sendSystemMessage(Text.tr("dungeon.cleared", theme.displayName(), Rifts.roman(tier))
					.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
					.append(Text.tr("dungeon.cleared.loot", 30, Rifts.roman(nextTier))
							.withStyle(style -> style.withBold(false).withColor(ChatFormatting.YELLOW))));
			player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
		}
		level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, at.x, at.y + 1, at.z, 80, 0.5, 1.0, 0.5, 0.4);
	}

	/**
	 * Fixed uber rewards for each online member: two top-quality legendaries, one more legendary,
	 * 80 to 120 essence, three gems, a guaranteed glyph and a 50% mythic chance, plus 3000 + 100 ×
	 * monster level XP.
	 */
	private void completeUber(Vec3 at, RandomSource random) {
		int itemLevel = monsterLevel + 10;
		for (ServerPlayer player : online()) {
			List<ItemStack> rewards = new ArrayList<>();
			PlayerClass playerClass = Progression.playerClass(player);
			// To legendariske i topkvalitet plus én almindelig.
			for (int i = 0; i < 2; i++) {
				rewards.add(Loot.createFor(player, random, Rarity.LEGENDARY, itemLevel,
						Loot.Quality.dungeon(Dungeons.MAX_TIER, 2, 2)));
			}
			rewards.add(Loot.createFor(player, random, Rarity.LEGENDARY, itemLevel,
					Loot.Quality.dungeon(Dungeons.MAX_TIER, 0, 1)));
			if (random.nextDouble() < UBER_MYTHIC_CHANCE) {
				ItemStack mythic = Loot.createMythic(random, itemLevel, playerClass);
				rewards.add(mythic);
				Loot.announceMythic(player, mythic);
			}
			rewards.add(new ItemStack(Smithy.ESSENCE.get(), 80 + random.nextInt(41)));
			for (int i = 0; i < 3; i++) {
				rewards.add(Gems.random(random, monsterLevel, 3));
			}
			rewards.add(Glyphs.random(random));
			rewards.add(TownPortal.scroll());
			for (ItemStack reward : rewards) {
				level.addFreshEntity(new ItemEntity(level, at.x, at.y + 0.5, at.z, reward));
			}
			Progression.addXp(player, 3000 + 100 * monsterLevel);
			Glyphs.dungeonCleared(player, Dungeons.MAX_TIER);
			// The timing packet (10 in, 60 stay, 20 out, in ticks) and the subtitle go before the
			// title, since the client shows the title when the title text arrives.
			player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 20));
			player.connection.send(new ClientboundSetSubtitleTextPacket(
					Text.tr("dungeon.uber.loot", 30).withStyle(ChatFormatting.YELLOW)));
			player.connection.send(new ClientboundSetTitleTextPacket(
					Text.tr("dungeon.uber.fallen").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)));
			player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 0.8F);
		}
		level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, at.x, at.y + 1, at.z, 200, 1.0, 2.0, 1.0, 0.5);
	}

	// === Bossbar og oprydning ===

	private void updateBar(List<ServerPlayer> inside) {
		// Progress counts only path rooms, and the entrance is already cleared, so a fresh 5-room
		// run shows room 2 of 5. The countdown rounds seconds up: homeIn 21 shows 2.
		long cleared = rooms.stream().filter(room -> room.cleared).count();
		Component name = uber ? Text.tr("boss.uber")
				: Text.tr("dungeon.name", theme.displayName(), Rifts.roman(tier));
		Component text = homeIn >= 0
				? Text.tr("dungeon.bar.home", name, (homeIn + 19) / 20)
				: uber ? Text.tr("dungeon.bar.uber", name, lives)
				: Text.tr("dungeon.bar.rooms", name, Math.min(rooms.size(), cleared + 1), rooms.size(), lives);
		bar.setName(text.copy().withStyle(ChatFormatting.RED));
		bar.setProgress(homeIn >= 0 ? (float) homeIn / HOME_DELAY : (float) cleared / rooms.size());
		// Iterates a copy because removePlayer changes the bar's player set; after this loop, the
		// bar's viewers match the players inside.
		for (ServerPlayer player : new ArrayList<>(bar.getPlayers())) {
			if (!inside.contains(player)) {
				bar.removePlayer(player);
			}
		}
		for (ServerPlayer player : inside) {
			bar.addPlayer(player);
		}
	}

	/**
	 * Living online members are sent back; dead ones are not moved. Only monsters that are still
	 * loaded can be discarded, and the built blocks are left in place.
	 */
	void close() {
		bar.removeAllPlayers();
		for (ServerPlayer player : online()) {
			if (player.isAlive()) {
				Dungeons.sendBack(player);
			}
		}
		for (Room room : allRooms()) {
			discard(room.alive);
		}
		discard(extras);
	}

	/**
	 * The set is emptied even when some entities were not found.
	 */
	private void discard(Set<UUID> monsters) {
		for (UUID id : monsters) {
			Entity entity = level.getEntity(id);
			if (entity != null) {
				entity.discard();
			}
		}
		monsters.clear();
	}
}
