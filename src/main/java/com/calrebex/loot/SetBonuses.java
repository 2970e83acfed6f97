/*
 * Once a second, counts how many distinct pieces of each item set a server player wears, and adds
 * or removes that set's attribute modifiers. It also announces when a set's bonus tier changes,
 * and reduces incoming damage for four Guardian pieces. On the tick path, pieces feeds announce,
 * which compares against a per-set count kept in the player's persistent data, and modifier, which
 * keys each bonus to a stable id. The same registration also adds gamemaster commands under
 * /calrebex that give sets, rarity loot, legendaries and mythics at a level.
 */
package com.calrebex.loot;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.calrebex.Text;
import com.calrebex.jewelry.Jewelry;
import com.calrebex.progress.Progression;
import com.calrebex.smithy.Durability;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Counts worn set pieces and applies set bonuses every second. */
public final class SetBonuses {
	/**
	 * Prefix of the persistent-data key holding the last piece count seen per set; the set's
	 * constant name is appended, so announce can tell whether the count changed.
	 */
	private static final String PIECES_TAG = "calrebex_set_pieces_";

	private SetBonuses() {
	}

	/**
	 * Hooks the tick, pre-damage and command-registration handlers onto the game event bus;
	 * nothing in this class runs until this is called.
	 */
	public static void register() {
		NeoForge.EVENT_BUS.addListener(SetBonuses::onPlayerTick);
		NeoForge.EVENT_BUS.addListener(SetBonuses::onDamagePre);
		NeoForge.EVENT_BUS.addListener(SetBonuses::registerCommands);
	}

	private static void registerCommands(RegisterCommandsEvent event) {
		// Every subcommand needs permission level 2. Each branch is registered under the same
		// "calrebex" root, and Brigadier merges them there.
		var set = Commands.literal("set").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS));

		// One subcommand per set, such as /calrebex set guardian, which gives one freshly rolled
		// item for every piece of that set at the player's progression level.
		for (ItemSet itemSet : ItemSet.values()) {
			set.then(Commands.literal(itemSet.name().toLowerCase(Locale.ROOT)).executes(context -> {
				ServerPlayer player = context.getSource().getPlayerOrException();
				int level = Progression.level(player);

				for (ItemSet.Piece piece : itemSet.pieces) {
					player.getInventory().placeItemBackInInventory(Loot.createSet(player.getRandom(), level, itemSet, piece));
				}

				context.getSource().sendSuccess(() -> Text.tr("command.got_set", itemSet.displayName()), false);
				return 1;
			}));
		}

		event.getDispatcher().register(Commands.literal("calrebex").then(set));

		// /calrebex loot <rarity> <level> [item] (permission level 2)
		var loot = Commands.literal("loot").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS));
		// Only these four rarities get a subcommand; level is bounded to 1..102, and the optional
		// item argument selects the Loot.create overload that forces the item type.
		for (Rarity rarity : List.of(Rarity.COMMON, Rarity.MAGIC, Rarity.RARE, Rarity.LEGENDARY)) {
			loot.then(Commands.literal(rarity.name().toLowerCase(Locale.ROOT))
					.then(Commands.argument("level", IntegerArgumentType.integer(1, 102))
							.executes(context -> giveLoot(context.getSource(), rarity,
									IntegerArgumentType.getInteger(context, "level"), null))
							.then(Commands.argument("item", ItemArgument.item(event.getBuildContext()))
									.executes(context -> giveLoot(context.getSource(), rarity,
											IntegerArgumentType.getInteger(context, "level"),
											ItemArgument.getItem(context, "item").getItem())))));
		}
		event.getDispatcher().register(Commands.literal("calrebex").then(loot));

		// /calrebex legendary [power] (permission level 2)
		var legendary = Commands.literal("legendary").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.executes(context -> {
					// The bare command only lists powers: a header, then one line per power with
					// its lowercase subcommand name, display name and description.
					context.getSource().sendSuccess(() -> Text.tr("command.legendary_list")
							.withStyle(ChatFormatting.GOLD), false);

					for (LegendaryPower power : LegendaryPower.values()) {
						context.getSource().sendSuccess(() -> Component
								.literal(power.name().toLowerCase(Locale.ROOT))
								.withStyle(ChatFormatting.YELLOW)
								.append(Component.literal(" - ").append(power.displayName()).append(": ")
										.append(power.description()).withStyle(ChatFormatting.GRAY)), false);
					}

					return 1;
				});

		// Each power's subcommand rolls a legendary at the player's own progression level, not a
		// chosen one.
		for (LegendaryPower power : LegendaryPower.values()) {
			legendary.then(Commands.literal(power.name().toLowerCase(Locale.ROOT)).executes(context -> {
				ServerPlayer player = context.getSource().getPlayerOrException();
				var stack = Loot.createLegendary(player.getRandom(), Progression.level(player), power);
				player.getInventory().placeItemBackInInventory(stack);
				context.getSource().sendSuccess(() -> Text.tr("command.got", stack.getHoverName()), false);
				return 1;
			}));
		}
		event.getDispatcher().register(Commands.literal("calrebex").then(legendary));

		// /calrebex mythic [item] (permission level 2)
		var mythic = Commands.literal("mythic").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.executes(context -> {
					context.getSource().sendSuccess(() -> Text.tr("command.mythic_list")
							.withStyle(ChatFormatting.LIGHT_PURPLE), false);

					for (MythicItem item : MythicItem.values()) {
						context.getSource().sendSuccess(() -> Component
								.literal(item.name().toLowerCase(Locale.ROOT))
								.withStyle(ChatFormatting.LIGHT_PURPLE)
								.append(Component.literal(" - ").append(item.displayName()).append(": ")
										.append(item.description()).withStyle(ChatFormatting.GRAY)), false);
					}

					return 1;
				});

		// Mirrors the legendary branch: each mythic item gets a subcommand that rolls it at the
		// player's progression level.
		for (MythicItem item : MythicItem.values()) {
			mythic.then(Commands.literal(item.name().toLowerCase(Locale.ROOT)).executes(context -> {
				ServerPlayer player = context.getSource().getPlayerOrException();
				var stack = Loot.createMythic(player.getRandom(), Progression.level(player), item);
				player.getInventory().placeItemBackInInventory(stack);
				context.getSource().sendSuccess(() -> Text.tr("command.got", stack.getHoverName()), false);
				return 1;
			}));
		}
		event.getDispatcher().register(Commands.literal("calrebex").then(mythic));
	}

	private static int giveLoot(CommandSourceStack source, Rarity rarity, int level, Item item)
			throws CommandSyntaxException {
		// Throws if the source is not a player, so these commands fail from the console; a null
		// item picks the random-item overload.
		ServerPlayer player = source.getPlayerOrException();
		var stack = item != null
				? Loot.create(player.getRandom(), rarity, level, item)
				: Loot.create(player.getRandom(), rarity, level);
		player.getInventory().placeItemBackInInventory(stack);
		source.sendSuccess(() -> Text.tr("command.got", stack.getHoverName()), false);
		return 1;
	}

	/**
	 * True when at least this many distinct pieces of the set count as worn; a threshold of 0 is
	 * always met.
	 */
	public static boolean has(Player player, ItemSet set, int pieces) {
		return pieces(player, set) >= pieces;
	}

	private static int pieces(Player player, ItemSet set) {
		// The EnumSet keeps each Piece once, so two stacks of the same piece count as one; stacks
		// of the set with no piece are skipped.
		var worn = EnumSet.noneOf(ItemSet.Piece.class);

		for (var stack : wornItems(player)) {
			if (ItemSet.of(stack) == set && ItemSet.piece(stack) != null) {
				worn.add(ItemSet.piece(stack));
			}
		}

		return worn.size();
	}

	/** Items that count toward sets: worn armour, a melee weapon in the main hand and worn jewelry. */
	private static List<ItemStack> wornItems(Player player) {
		var items = new ArrayList<ItemStack>();

		// Only armour-kind items in armour slots count, and only a melee item in the main hand, so
		// an off-hand item or a ranged weapon never contributes.
		for (var armor : player.getArmorSlots()) {
			if (ItemKind.of(armor) == ItemKind.ARMOR) {
				items.add(armor);
			}
		}

		if (ItemKind.of(player.getMainHandItem()) == ItemKind.MELEE) {
			items.add(player.getMainHandItem());
		}

		items.addAll(Jewelry.worn(player));

		// Broken items don't count toward sets.
		items.removeIf(Durability::isBroken);
		return items;
	}

	private static void onPlayerTick(PlayerTickEvent.Post event) {
		// Server players only, and only when tickCount is a multiple of 20, so bonuses can trail a
		// gear change by up to 19 ticks.
		if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
			return;
		}

		// Every set is processed each run, even at zero pieces, so falling below a threshold
		// removes that set's modifiers.
		for (ItemSet set : ItemSet.values()) {
			int pieces = pieces(player, set);
			announce(player, set, pieces);

			// Thresholds are inclusive; for example, 3 pieces gives two true and four false.
			boolean two = pieces >= 2;
			boolean four = pieces >= 4;

			switch (set) {
				// Two Guardian pieces give a flat +4 armour and +4 max health.
				case GUARDIAN -> {
					modifier(player, Attributes.ARMOR, set, 2, 4.0,
							AttributeModifier.Operation.ADD_VALUE, two);
					modifier(player, Attributes.MAX_HEALTH, set, 2, 4.0,
							AttributeModifier.Operation.ADD_VALUE, two);
				}
				case BLOODHUNTER -> {
					// ADD_MULTIPLIED_BASE scales the attribute's base value; for example, a base
					// attack damage of 1 gains 0.25.
					modifier(player, Attributes.ATTACK_DAMAGE, set, 4, 0.25,
							AttributeModifier.Operation.ADD_MULTIPLIED_BASE, four);
					modifier(player, Attributes.ATTACK_SPEED, set, 4, 0.15,
							AttributeModifier.Operation.ADD_MULTIPLIED_BASE, four);
				}
				default -> {
					// Other sets have no attribute bonuses.
				}
			}
		}

		// Dropping the Guardian health modifier lowers max health, so current health is clamped
		// down to the new cap.
		if (player.getHealth() > player.getMaxHealth()) {
			player.setHealth(player.getMaxHealth());
		}
	}

	/** Tells the player when the number of active set bonuses changes. */
	private static void announce(ServerPlayer player, ItemSet set, int pieces) {
		String tag = PIECES_TAG + set.name();
		// A missing key reads as 0, so a player with no stored count and no pieces gets no
		// message.
		int before = player.getPersistentData().getInt(tag);

		if (before == pieces) {
			return;
		}

		// Storing the new count at once means the next run sees no change and stays silent.
		player.getPersistentData().putInt(tag, pieces);

		// Only tier changes are announced; for example, going from 2 to 3 pieces just updates the
		// stored count.
		int bonusesBefore = bonuses(before);
		int bonusesNow = bonuses(pieces);

		if (bonusesNow > bonusesBefore) {
			// Reaching tier 2 shows the four-piece text and tier 1 the two-piece text; a jump from
			// 0 to 4 shows only the four-piece one.
			var bonus = bonusesNow == 2 ? set.fourPieceBonus() : set.twoPieceBonus();
			player.sendSystemMessage(Text.tr("set.bonus_on", set.displayName(), pieces)
					.withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
					.append(bonus.copy().withStyle(style -> style.withBold(false))));
			player.playNotifySound(SoundEvents.ARMOR_EQUIP_NETHERITE.value(), SoundSource.PLAYERS, 1.0F, 1.2F);
		} else if (bonusesNow < bonusesBefore) {
			// Losing a tier shows a quieter action-bar message with no sound.
			player.displayClientMessage(Text.tr("set.bonus_off", set.displayName(), pieces)
					.withStyle(ChatFormatting.DARK_GREEN), true);
		}
	}

	private static int bonuses(int pieces) {
		// For example, 0–1 pieces gives 0 tiers, 2–3 gives 1, and 4 or more gives 2.
		return pieces >= 4 ? 2 : pieces >= 2 ? 1 : 0;
	}

	private static void modifier(ServerPlayer player, Holder<Attribute> attribute,
			ItemSet set, int pieces, double amount, AttributeModifier.Operation operation, boolean active) {
		var instance = player.getAttribute(attribute);
		// The attribute may be absent from the player, in which case nothing is changed.
		if (instance == null) {
			return;
		}

		// The id combines set, threshold and the attribute's registry path, with "stat" as the
		// fallback. Being the same every second, it lets the update replace rather than stack, and
		// lets the removal find it.
		var id = ResourceLocation.fromNamespaceAndPath("calrebex",
				"set_" + set.name().toLowerCase(Locale.ROOT) + "_" + pieces + "_"
						+ attribute.unwrapKey().map(key -> key.location().getPath()).orElse("stat"));

		if (active) {
			// Transient modifiers are not saved with the player; the next one-second run
			// re-applies them.
			instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
		} else {
			instance.removeModifier(id);
		}
	}

	private static void onDamagePre(LivingDamageEvent.Pre event) {
		// Checked on every hit rather than once a second; four Guardian pieces scale the
		// already-adjusted damage by 0.8, so 10 becomes 8.
		if (event.getEntity() instanceof ServerPlayer player && has(player, ItemSet.GUARDIAN, 4)) {
			event.setNewDamage(event.getNewDamage() * 0.8F);
		}
	}
}
