/*
 * Counts each player's progress toward the Achievement goals and pays a reward when a goal is
 * reached. The kill and pickup handlers, and the public add, riftClosed and found entry points,
 * raise counters in the STATS attachment through set, which calls check after every write. LEVEL
 * is read from Progression rather than stored, so a tick handler also rechecks every 100 ticks.
 * check records paid goal names in the REWARDED attachment so each goal pays once, hands out items
 * and sends a fresh JourneyPayload. Legendary and Mythic stacks carry a custom-data mark so each
 * is counted once.
 */
package com.calrebex.journey;

import com.mojang.serialization.Codec;
import com.calrebex.Text;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;
import com.calrebex.progress.Progression;
import com.calrebex.skill.Minions;
import com.calrebex.smithy.Gems;
import com.calrebex.smithy.Smithy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Journey goals: stats counted per player, a reward for each goal reached and
 * a Mythic once all of them are reached.
 *
 * <p>Legendaries and Mythics count once per item; a counted item is marked as
 * found so it is not counted again.</p>
 */
public final class Journey {

	/**
	 * isFound treats a positive value under this key, as returned by Loot.affix, as already
	 * counted.
	 */
	private static final String FOUND_TAG = "calrebex_found";

	private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
			DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "calrebex");

	/**
	 * Maps a Stat name to its count, starting from an empty immutable map, and is serialized and
	 * kept on death. set replaces the whole map rather than changing it in place.
	 */
	private static final Supplier<AttachmentType<Map<String, Integer>>> STATS = ATTACHMENTS.register(
			"journey_stats",
			() -> AttachmentType.<Map<String, Integer>>builder(() -> Map.of())
					.serialize(Codec.unboundedMap(Codec.STRING, Codec.INT))
					.copyOnDeath()
					.build());

	/**
	 * Names of goals already paid, plus ALL once the final Mythic is given. Like STATS, it is
	 * replaced whole on every change.
	 */
	private static final Supplier<AttachmentType<List<String>>> REWARDED = ATTACHMENTS.register(
			"journey_rewarded",
			() -> AttachmentType.<List<String>>builder(() -> List.of())
					.serialize(Codec.STRING.listOf())
					.copyOnDeath()
					.build());

	/** Rewarded key for the final goal, alongside the enum names. */
	private static final String ALL = "ALL";

	private Journey() {
	}

	public static void register(IEventBus modEventBus) {
		ATTACHMENTS.register(modEventBus);
		modEventBus.addListener(Journey::registerPayloads);

		NeoForge.EVENT_BUS.addListener(Journey::onDeath);
		NeoForge.EVENT_BUS.addListener(Journey::onPickup);
		NeoForge.EVENT_BUS.addListener(Journey::onPlayerTick);
	}

	private static void registerPayloads(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar registrar = event.registrar("1");
		registrar.playToServer(JourneyPayload.Open.TYPE, JourneyPayload.Open.STREAM_CODEC, Journey::handleOpen);
		// The client hands each payload to JourneyScreen.receive, which opens the screen or
		// refreshes one already open.
		registrar.playToClient(JourneyPayload.TYPE, JourneyPayload.STREAM_CODEC, (payload, context) -> JourneyScreen.receive(payload));
	}

	private static void handleOpen(JourneyPayload.Open payload, IPayloadContext context) {
		if (context.player() instanceof ServerPlayer player) {
			// open is true only here, so the screen opens only when the player asked for it.
			sync(player, true);
		}
	}

	/** Push the current progress to the player. */
	private static void sync(ServerPlayer player, boolean open) {
		// Values go in Stat ordinal order, which JourneyPayload.value relies on when it indexes
		// the list.
		List<Integer> stats = new ArrayList<>();
		for (Achievement.Stat stat : Achievement.Stat.values()) {
			stats.add(value(player, stat));
		}
		PacketDistributor.sendToPlayer(player, new JourneyPayload(stats, open));
	}

	private static int value(ServerPlayer player, Achievement.Stat stat) {
		// LEVEL is always read live and never stored. A stat that was never written counts as 0.
		return stat == Achievement.Stat.LEVEL
				? Progression.level(player)
				: player.getData(STATS).getOrDefault(stat.name(), 0);
	}

	/** Advance a progress source, checking for a milestone reached. */
	public static void add(ServerPlayer player, Achievement.Stat stat) {
		set(player, stat, value(player, stat) + 1);
	}

	/**
	 * Book a closed rift — the count, plus a new deepest tier when this one beat
	 * it.
	 */
	public static void riftClosed(ServerPlayer player, int tier) {
		add(player, Achievement.Stat.RIFTS);
		// RIFTS and RIFT_TIER are separate keys, so the add above leaves the tier untouched. With
		// a deepest tier of 7, tier 9 stores 9, while tier 5 keeps 7.
		if (tier > value(player, Achievement.Stat.RIFT_TIER)) {
			set(player, Achievement.Stat.RIFT_TIER, tier);
		}
	}

	private static void set(ServerPlayer player, Achievement.Stat stat, int value) {
		// The stored map is immutable, so the change goes into a copy that is then stored as a new
		// immutable map.
		Map<String, Integer> stats = new HashMap<>(player.getData(STATS));
		stats.put(stat.name(), value);
		player.setData(STATS, Map.copyOf(stats));
		check(player);
	}

	// ----- Progress sources -----

	private static void onDeath(LivingDeathEvent event) {
		LivingEntity monster = event.getEntity();
		// Only hostile mobs count, and the player's own allied minions are skipped.
		if (!(monster instanceof Enemy) || Minions.isAlly(monster)) {
			return;
		}
		if (!(monster.getKillCredit() instanceof ServerPlayer player)) {
			return;
		}

		add(player, Achievement.Stat.KILLS);
		// The else means a boss never also adds to ELITES. Every qualifying kill adds to KILLS
		// either way.
		if (Bosses.isBoss(monster)) {
			add(player, Achievement.Stat.BOSSES);
		} else if (Elites.isElite(monster)) {
			add(player, Achievement.Stat.ELITES);
		}
	}

	private static void onPickup(ItemEntityPickupEvent.Post event) {
		ItemStack original = event.getOriginalStack();
		Achievement.Stat stat = statFor(original);
		// A null stat means the item is not Legendary, Set or Mythic. Already marked stacks are
		// ignored.
		if (!(event.getPlayer() instanceof ServerPlayer player) || stat == null || isFound(original)) {
			return;
		}
		// Nothing was taken if the stack left on the ground is as large as before. For example, an
		// original of 1 with 1 still left skips the count.
		if (event.getCurrentStack().getCount() >= original.getCount()) {
			return;
		}
		// Matching the picked-up item back to the stack that arrived in the inventory.
		Inventory inventory = player.getInventory();
		// Only the first slot that matches the unmarked original is marked. The mark changes the
		// components, so already marked stacks do not match.
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (ItemStack.isSameItemSameComponents(stack, original)) {
				markFound(stack);
				break;
			}
		}
		// One is added per pickup, however many items were taken.
		add(player, stat);
	}

	/** An item found some other way than picking it up. */
	public static void found(ServerPlayer player, ItemStack stack) {
		Achievement.Stat stat = statFor(stack);
		if (stat == null || isFound(stack)) {
			return;
		}
		// The mark goes on before counting, so a second call for the same stack returns early.
		markFound(stack);
		add(player, stat);
	}

	/** Carries the found mark over to another stack. */
	public static void copyFound(ItemStack from, ItemStack to) {
		if (isFound(from)) {
			markFound(to);
		}
	}

	private static Achievement.Stat statFor(ItemStack stack) {
		Rarity rarity = Loot.getRarity(stack);
		// Set items count toward LEGENDARIES.
		if (rarity == Rarity.LEGENDARY || rarity == Rarity.SET) {
			return Achievement.Stat.LEGENDARIES;
		}
		return rarity == Rarity.MYTHIC ? Achievement.Stat.MYTHICS : null;
	}

	private static boolean isFound(ItemStack stack) {
		return Loot.affix(stack, FOUND_TAG) > 0;
	}

	private static void markFound(ItemStack stack) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(FOUND_TAG, 1));
	}

	/** The level is not counted here, so goals are rechecked every 100 ticks. */
	private static void onPlayerTick(PlayerTickEvent.Post event) {
		// At 20 ticks a second this is a recheck about every five seconds, which picks up
		// level-ups.
		if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 100 == 0) {
			check(player);
		}
	}

	private static void check(ServerPlayer player) {
		// Copied because the stored list is immutable.
		List<String> rewarded = new ArrayList<>(player.getData(REWARDED));

		// One payout per goal newly reached.
		List<Achievement> reached = new ArrayList<>();
		for (Achievement achievement : Achievement.values()) {
			// If several goals are met at once, for example a level jump, all of them pay in this
			// one call.
			if (!rewarded.contains(achievement.name()) && value(player, achievement.stat) >= achievement.goal) {
				reached.add(achievement);
				rewarded.add(achievement.name());
			}
		}

		// ALL is known to be absent here, so the size counts only goal names. With 26 constants,
		// the Mythic pays once 26 names are recorded.
		boolean all = !rewarded.contains(ALL) && rewarded.size() >= Achievement.values().length;
		if (all) {
			rewarded.add(ALL);
		}
		// Returning here avoids a write and a network sync on every periodic check when nothing
		// changed.
		if (reached.isEmpty() && !all) {
			return;
		}
		// The record is stored before any reward is given, so each goal is paid only once.
		player.setData(REWARDED, List.copyOf(rewarded));

		for (Achievement achievement : reached) {
			give(player, reward(player, achievement.chapter));
			player.sendSystemMessage(Text.tr("journey.reached", achievement.text())
					.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
					.append(Text.tr("journey.reward_given").withStyle(ChatFormatting.YELLOW)));
			player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.2f);
		}

		if (all) {
			// Every goal reached: the Mythic.
			ItemStack mythic = Loot.createMythic(
					player.getRandom(), Progression.level(player), Progression.playerClass(player));
			// give marks the Mythic as found, so it does not add to MYTHICS.
			give(player, List.of(mythic));
			player.sendSystemMessage(Text.tr("journey.all_done")
					.withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
			Loot.announceMythic(player, mythic);
		}

		// open=false refreshes a screen that is already showing without opening a new one.
		sync(player, false);
	}

	/** Rewards for a goal of the given chapter. */
	private static List<ItemStack> reward(ServerPlayer player, int chapter) {
		RandomSource random = player.getRandom();
		int level = Progression.level(player);
		List<ItemStack> rewards = new ArrayList<>();

		rewards.add(new ItemStack(Smithy.ESSENCE.get(), switch (chapter) {
			// Essence by chapter: 15, 30, 60, and 100 for chapter four or any other value.
			case 1 -> 15;
			case 2 -> 30;
			case 3 -> 60;
			default -> 100;
		}));
		// Chapter one gives a Rare, later chapters a Legendary.
		rewards.add(Loot.create(random, chapter == 1 ? Rarity.RARE : Rarity.LEGENDARY, level, Progression.playerClass(player)));
		// Chapter three passes 1 to Gems.random, and chapter four passes 2.
		if (chapter >= 3) {
			// Chapters three and four add a gem.
			rewards.add(Gems.random(random, level, chapter - 2));
		}
		return rewards;
	}

	private static void give(ServerPlayer player, List<ItemStack> rewards) {
		for (ItemStack reward : rewards) {
			// Reward Legendaries and Mythics are marked so that finding them later does not raise
			// LEGENDARIES or MYTHICS.
			if (statFor(reward) != null) {
				markFound(reward);
			}
			// A full pack must not eat the important item.
			player.getInventory().placeItemBackInInventory(reward);
		}
	}
}
