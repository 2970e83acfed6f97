package com.calrebex.loot;

import com.calrebex.Text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;

/**
 * Mesterværk: opgraderer et loot-items bonusser i op til {@link #MAX_RANK} rang. Hver rang giver
 * {@link #PER_RANK} mere af grundværdien, og hver {@link #BIG_STEP_EVERY}. rang får en tilfældig
 * bonus et stort trin ({@link #BIG_STEP}). Langsomt voksende stats vokser halvt så hurtigt.
 */
public final class Masterwork {

	/**
	 * At MAX_RANK with no big step, a bonus reaches 1 + 12 × 0.05 = 1.6 times its base. Ranks 4, 8
	 * and 12 each add one big step of 0.25 to a random bonus.
	 */
	public static final int MAX_RANK = 12;
	private static final double PER_RANK = 0.05;
	/** Hvert fjerde rang får en tilfældig stat et stort trin. */
	private static final int BIG_STEP_EVERY = 4;
	private static final double BIG_STEP = 0.25;
	/** Itemkraft pr. rang. */
	private static final int POWER_PER_RANK = 5;

	private static final String RANK_TAG = "calrebex_masterwork";
	private static final String BASE_TAG = "calrebex_masterwork_base";
	private static final String BIG_TAG = "calrebex_masterwork_big";
	private static final String AFFIX_PREFIX = "affix_";
	/** Ældre lore-linje for rangen — erstattes ved næste opgradering. */
	private static final String LEGACY_RANK_LORE = "Mesterværk ";

	/** Loot-affixerne ud over attributmodifierne, der også opgraderes. */
	private static final List<String> SPECIAL_TAGS = List.of(
		"calrebex_lifesteal", "calrebex_fire", "calrebex_crushing", "calrebex_arrow_damage", "calrebex_thorns");

	private Masterwork() {}

	public static int rank(ItemStack stack) {
		return Loot.affix(stack, RANK_TAG);
	}

	public static boolean canUpgrade(ItemStack stack) {
		// An item without bonuses cannot be upgraded, because upgrade picks a big step among them
		// and nextInt(0) would throw.
		return Loot.getRarity(stack) != null && rank(stack) < MAX_RANK && !bonuses(stack).isEmpty();
	}

	/** Prisen for næste rang; prisen pr. rang afhænger af sjældenheden. */
	public static int cost(ItemStack stack) {
		// Only for items with a rarity; a null rarity makes the switch throw. A RARE item at rank
		// 3 costs 4 × 2 = 8.
		int perRank = switch (Loot.getRarity(stack)) {
			case COMMON, MAGIC -> 1;
			case RARE -> 2;
			case LEGENDARY, SET -> 3;
			case MYTHIC -> 5;
		};
		// rang N → N+1 koster (N + 1) × prisen pr. rang
		return (rank(stack) + 1) * perRank;
	}

	/** Hæv rangen ét trin. Returnerer linjen for den stat der fik et stort trin, ellers null. */
	public static Component upgrade(ItemStack stack, RandomSource random) {
		// The tag is a copy. It must be written back with CustomData.set before apply, which reads
		// the stack again.
		CompoundTag tag = tag(stack);
		// Base values are stored once, at the first upgrade, so every rank scales the original
		// numbers instead of compounding.
		if (!tag.contains(BASE_TAG)) tag.put(BASE_TAG, toTag(bonuses(stack)));

		int rank = tag.getInt(RANK_TAG) + 1;
		tag.putInt(RANK_TAG, rank);

		String big = null;
		if (rank % BIG_STEP_EVERY == 0) {
			// Candidates are the stored base bonuses, and the same bonus can be picked more than
			// once.
			List<String> candidates = new ArrayList<>(tag.getCompound(BASE_TAG).getAllKeys());
			big = candidates.get(random.nextInt(candidates.size()));
			ListTag bigList = tag.getList(BIG_TAG, Tag.TAG_STRING);
			bigList.add(StringTag.valueOf(big));
			tag.put(BIG_TAG, bigList);
		}
		CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
		apply(stack);
		Loot.addItemPower(stack, POWER_PER_RANK);
		// Read after apply, so the line shows the upgraded value.
		return big != null ? line(stack, big) : null;
	}

	/**
	 * Overfør rang og store trin fra et item til dets omrullede afløser. Store trin på bonusser
	 * som afløseren ikke har, flyttes til en tilfældig af dens bonusser.
	 */
	static void carryOver(ItemStack source, ItemStack target, RandomSource random) {
		int rank = rank(source);
		// The target's current bonuses become its new base.
		Map<String, Double> carried = bonuses(target);
		if (rank == 0 || carried.isEmpty()) return;

		List<String> keys = new ArrayList<>(carried.keySet());
		ListTag big = new ListTag();
		for (Tag t : tag(source).getList(BIG_TAG, Tag.TAG_STRING)) {
			String key = t.getAsString();
			// A big step keeps its bonus when the target has it. Otherwise it lands on a random
			// target bonus, so the number of big steps is kept.
			big.add(StringTag.valueOf(carried.containsKey(key) ? key : keys.get(random.nextInt(keys.size()))));
		}

		CustomData.update(DataComponents.CUSTOM_DATA, target, tag -> {
			tag.putInt(RANK_TAG, rank);
			tag.put(BASE_TAG, toTag(carried));
			tag.put(BIG_TAG, big);
		});
		apply(target);
		// All carried ranks add their power at once, so rank 8 gives 40.
		Loot.addItemPower(target, rank * POWER_PER_RANK);
	}

	/** Itemets opgraderbare bonusser: affix-modifierne og de særlige affixer. */
	private static Map<String, Double> bonuses(ItemStack stack) {
		Map<String, Double> bonuses = new LinkedHashMap<>();
		for (var e : stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
			ResourceLocation id = e.modifier().id();
			// Only modifiers in the calrebex namespace whose path starts with affix_ count.
			// Special affixes count only when above 0.
			if (id.getNamespace().equals("calrebex") && id.getPath().startsWith(AFFIX_PREFIX))
				bonuses.put(id.getPath(), e.modifier().amount());
		}
		for (String tag : SPECIAL_TAGS) {
			int value = Loot.affix(stack, tag);
			if (value > 0) bonuses.put(tag, (double) value);
		}
		return bonuses;
	}

	private static CompoundTag toTag(Map<String, Double> entries) {
		CompoundTag tag = new CompoundTag();
		entries.forEach(tag::putDouble);
		return tag;
	}

	/** Skriv de opgraderede tal ind i modifierne og lore-linjerne. */
	private static void apply(ItemStack stack) {
		CompoundTag tag = tag(stack);
		CompoundTag base = tag.getCompound(BASE_TAG);
		int rank = tag.getInt(RANK_TAG);
		ListTag big = tag.getList(BIG_TAG, Tag.TAG_STRING);

		List<Component> lore = new ArrayList<>(
			stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());

		ItemAttributeModifiers modifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
		List<ItemAttributeModifiers.Entry> updated = new ArrayList<>();
		for (ItemAttributeModifiers.Entry e : modifiers.modifiers()) {
			AttributeModifier modifier = e.modifier();
			String path = modifier.id().getPath();
			if (modifier.id().getNamespace().equals("calrebex") && base.contains(path)) {
				// Slow-growing attributes get half the increase.
				double amount = base.getDouble(path) * factor(path, rank, big, Loot.growsSlowly(e.attribute()));
				updated.add(new ItemAttributeModifiers.Entry(e.attribute(),
					new AttributeModifier(modifier.id(), amount, modifier.operation()), e.slot()));
				// The old amount rebuilds the old lore text so it can be found. If the lore was
				// changed elsewhere, the line stays as it is.
				replaceLine(lore, Loot.statLine(e.attribute(), modifier.operation(), modifier.amount()),
					Loot.statLine(e.attribute(), modifier.operation(), amount));
			} else {
				updated.add(e);
			}
		}
		stack.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(updated, modifiers.showInTooltip()));

		// De særlige affixer hæves tilsvarende
		for (String special : SPECIAL_TAGS) {
			if (base.contains(special)) {
				int oldValue = Loot.affix(stack, special);
				// Special affixes always grow at half rate and are rounded; base 10 at rank 4 with
				// no big step gives 10 × 1.1 = 11.
				int value = (int) Math.round(base.getDouble(special) * factor(special, rank, big, true));
				CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putInt(special, value));
				Component old = Loot.specialLine(special, oldValue);
				Component newLine = Loot.specialLine(special, value).withStyle(ChatFormatting.BLUE);
				// Falls back to the older plain-text form of the line.
				if (!replaceLine(lore, old, newLine)) replaceLine(lore, Component.literal(Loot.legacySpecialLine(special, oldValue)), newLine);
			}
		}

		// Rang-linjen erstattes, hvis den findes; ellers indsættes den efter kraftlinjen
		Component rankLine = Text.tr("lore.masterwork", rank, MAX_RANK).withStyle(ChatFormatting.GOLD);
		// Matches the current key or the older text prefix, so the line is replaced in place and
		// never duplicated.
		int rankLineIndex = indexOf(lore, line -> Text.is(line, "lore.masterwork") || line.getString().startsWith(LEGACY_RANK_LORE));
		if (rankLineIndex >= 0) lore.set(rankLineIndex, rankLine);
		else {
			int powerIndex = indexOf(lore, Loot::isItemPowerLine);
			// Without an item power line, the rank line goes at index 1, or at 0 when the lore is
			// empty.
			lore.add(powerIndex >= 0 ? powerIndex + 1 : Math.min(1, lore.size()), rankLine);
		}

		stack.set(DataComponents.LORE, new ItemLore(lore));
	}

	private static double factor(String path, int rank, ListTag big, boolean shallow) {
		int bigCount = 0;
		// Each time the bonus was picked for a big step adds 0.25. Rank 8 picked once gives 1 +
		// 0.40 + 0.25 = 1.65, or 1.325 for a slow stat.
		for (Tag t : big) if (t.getAsString().equals(path)) bigCount++;
		// Store trin lægges oveni; langsomme stats vokser halvt så hurtigt
		return 1.0 + (PER_RANK * rank + BIG_STEP * bigCount) * (shallow ? 0.5 : 1.0);
	}

	/** Den aktuelle lore-linje for en bonus. */
	static Component line(ItemStack stack, String path) {
		// Special tags are checked first. Otherwise the modifier is found by path alone, in any
		// namespace, and an empty component means none has it.
		if (SPECIAL_TAGS.contains(path)) return Loot.specialLine(path, Loot.affix(stack, path));
		for (var e : stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
			if (e.modifier().id().getPath().equals(path))
				return Loot.statLine(e.attribute(), e.modifier().operation(), e.modifier().amount());
		}
		return Component.empty();
	}

	/** Erstat en lorelinje med en anden. Returnér false hvis den gamle ikke fandtes. */
	private static boolean replaceLine(List<Component> lore, Component old, Component replacement) {
		// Only rendered text is compared, so style is ignored, and only the first match is
		// replaced.
		String match = old.getString();
		for (int i = 0; i < lore.size(); i++) {
			if (lore.get(i).getString().equals(match)) { lore.set(i, replacement); return true; }
		}
		return false;
	}

	private static int indexOf(List<Component> lore, Predicate<Component> match) {
		for (int i = 0; i < lore.size(); i++) if (match.test(lore.get(i))) return i;
		return -1;
	}

	private static CompoundTag tag(ItemStack stack) {
		return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}
}
