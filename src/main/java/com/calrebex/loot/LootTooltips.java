package com.calrebex.loot;

import com.calrebex.Text;
import com.calrebex.jewelry.Jewelry;
import com.calrebex.smithy.Durability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Tooltip-udvidelser for loot-udstyr: favorit- og ødelagt-mærker, større velsignelser og en
 * sammenligning med det udstyr spilleren har på (itemkraft, attributter og særlige affixer).
 */
public final class LootTooltips {

	/**
	 * Key for summing modifiers. The same attribute with different operations is compared as
	 * separate lines.
	 */
	private record Stat(Holder<Attribute> attribute, AttributeModifier.Operation operation) {}

	/** Et særligt affix: dets tag på itemet og nøglen til sammenligningslinjen. */
	private record Special(String tag, String key) {}
	private static final List<Special> SPECIALS = List.of(
		new Special("calrebex_lifesteal", "lifesteal"),
		new Special("calrebex_fire", "fire"),
		new Special("calrebex_crushing", "crushing"),
		new Special("calrebex_arrow_damage", "arrow_damage"),
		new Special("calrebex_thorns", "thorns"),
		new Special("calrebex_mana_regen", "mana"),
		new Special("calrebex_staff_mana", "staff_mana")
	);

	private static final int GREATER_COLOR = 0xFF9F1C;

	private LootTooltips() {}

	public static void onTooltip(ItemTooltipEvent event) {
		// Only loot items with a rarity get these lines. A tooltip built without a player is left
		// alone.
		if (event.getEntity() == null || Loot.getRarity(event.getItemStack()) == null) return;

		// Favorit- og ødelagt-mærker lige under navnet
		int markerAt = 1;
		// Markers go in from index 1, just under the name. Math.min keeps the index within the
		// list, and markerAt++ puts the broken marker after the favorite one.
		if (Favorites.is(event.getItemStack())) {
			event.getToolTip().add(Math.min(markerAt++, event.getToolTip().size()),
				Text.tr("tooltip.favorite").withStyle(ChatFormatting.GOLD));
		}
		if (Durability.isBroken(event.getItemStack())) {
			event.getToolTip().add(Math.min(markerAt++, event.getToolTip().size()),
				Text.tr("tooltip.broken").withStyle(ChatFormatting.RED));
		}

		// Større velsignelser (se Masterwork) vises under mærkerne
		List<Component> greater = new ArrayList<>();
		for (String path : Loot.greater(event.getItemStack())) {
			greater.add(Component.literal("✦ ").withColor(GREATER_COLOR)
				.append(Masterwork.line(event.getItemStack(), path).copy().withColor(GREATER_COLOR)));
		}
		if (!greater.isEmpty()) {
			// The header goes right after the markers, and the greater lines follow it in order
			// from at + 1.
			int at = Math.min(markerAt, event.getToolTip().size());
			event.getToolTip().add(at,
				Text.tr(greater.size() > 1 ? "tooltip.greater_many" : "tooltip.greater_one")
					.withColor(GREATER_COLOR));
			event.getToolTip().addAll(at + 1, greater);
		}

		ItemStack worn;
		// Smykker sammenlignes med det svageste af samme slags du har på
		if (ItemKind.of(event.getItemStack()) == ItemKind.JEWELRY) {
			worn = weakestWorn(event.getItemStack());
			// Null means this exact piece is already worn, so there is nothing to compare.
			if (worn == null) return;
		} else {
			worn = event.getEntity().getItemBySlot(slotFor(event.getItemStack()));
		}
		// Hovering the worn stack itself shows no comparison.
		if (worn == event.getItemStack()) return;

		// This is the tooltip list itself, so from here on lines are appended at the end.
		List<Component> lines = event.getToolTip();
		lines.add(Component.empty());
		// En tom plads: intet at sammenligne med
		if (worn.isEmpty()) {
			lines.add(Text.tr(ItemKind.of(event.getItemStack()) == ItemKind.JEWELRY
				? "tooltip.free_jewelry_slot" : "tooltip.nothing_worn").withStyle(ChatFormatting.DARK_GRAY));
			return;
		}
		lines.add(Text.tr("tooltip.compared_with", worn.getHoverName()).withStyle(ChatFormatting.GRAY));

		List<Component> diff = new ArrayList<>();
		difference(diff, Loot.itemPower(event.getItemStack()) - Loot.itemPower(worn),
			n -> Text.tr("compare.item_power", n));
		Map<Stat, double[]> stats = new LinkedHashMap<>();
		// Side 0 is the worn item and side 1 the hovered one. A stat only one of them has counts
		// as 0 on the other side.
		addStats(stats, worn, 0);
		addStats(stats, event.getItemStack(), 1);
		for (Map.Entry<Stat, double[]> e : stats.entrySet()) {
			// Non-additive operations are fractions shown as percent, so a difference of 0.15
			// shows as +15%.
			boolean percent = e.getKey().operation != AttributeModifier.Operation.ADD_VALUE;
			double d = (e.getValue()[1] - e.getValue()[0]) * (percent ? 100 : 1);
			difference(diff, d, n -> Component.literal(n + (percent ? "% " : " "))
				.append(Component.translatable(e.getKey().attribute.value().getDescriptionId())));
		}
		for (Special s : SPECIALS) {
			int d = Loot.affix(event.getItemStack(), s.tag) - Loot.affix(worn, s.tag);
			difference(diff, d, n -> Text.tr("compare." + s.key, n));
		}
		if (diff.isEmpty()) lines.add(Text.tr("tooltip.no_difference").withStyle(ChatFormatting.DARK_GRAY));
		lines.addAll(diff);
	}

	/** Spillerens smykker, sat udefra: ringe i pladserne 0–3, amuletter i 4–5. */
	private static List<ItemStack> wornJewelry = List.of();

	/**
	 * The list is kept as given, not copied, and weakestWorn reads it on every tooltip.
	 */
	public static void setWornJewelry(List<ItemStack> jewelry) {
		wornJewelry = jewelry;
	}

	/** Det svageste smykke af samme slags du har på, eller null hvis stykket allerede er et du har på. */
	static ItemStack weakestWorn(ItemStack item) {
		boolean ring = item.is(Jewelry.RING.get());
		// Anything that is not a ring uses the amulet slots 4–5. Both bounds are clamped to the
		// list size, so a short list gives an empty range instead of an exception; for an amulet,
		// size 3 gives subList(3, 3).
		int from = ring ? 0 : Jewelry.RING_SLOTS;
		int to = Math.min(ring ? Jewelry.RING_SLOTS : Jewelry.SLOTS, wornJewelry.size());
		ItemStack weakest = null;
		// En tom plads er svagere end ethvert stykke
		for (ItemStack o : wornJewelry.subList(Math.min(from, to), to)) {
			// An identical copy in the slots counts as worn, even if it is a different stack.
			if (ItemStack.matches(o, item)) return null;
			// Once an empty slot is found it stays the weakest. The loop still goes on, so a later
			// identical piece still returns null.
			if (o.isEmpty()) { weakest = ItemStack.EMPTY; continue; }
			if (weakest == null || !weakest.isEmpty() && Loot.itemPower(o) < Loot.itemPower(weakest))
				weakest = o;
		}
		// No slots in range also reads as a free slot.
		return weakest != null ? weakest : ItemStack.EMPTY;
	}

	/** Den plads et item sammenlignes med. */
	private static EquipmentSlot slotFor(ItemStack item) {
		return switch (ItemKind.of(item)) {
			// ARMOR items must be an ArmorItem, or the cast throws. onTooltip never sends JEWELRY
			// here, but the switch must still cover it.
			case ARMOR -> ((ArmorItem) item.getItem()).getEquipmentSlot();
			case SHIELD -> EquipmentSlot.OFFHAND;
			case MELEE, RANGED, JEWELRY -> EquipmentSlot.MAINHAND;
		};
	}

	/** Summerer attributmodifierne pr. stat; side 0 er det båret, side 1 det nye. */
	private static void addStats(Map<Stat, double[]> stats, ItemStack stack, int side) {
		for (ItemAttributeModifiers.Entry e : stack.getAttributeModifiers().modifiers()) {
			stats.computeIfAbsent(new Stat(e.attribute(), e.modifier().operation()), k -> new double[2])[side]
				+= e.modifier().amount();
		}
	}

	private static void difference(List<Component> lines, double d, Function<String, MutableComponent> line) {
		// Differences under 0.005 are dropped so rounding noise gives no line. Positive numbers
		// get an explicit plus, and negative ones keep the formatter's minus.
		if (Math.abs(d) < 0.005) return;
		String number = (d > 0 ? "+" : "") + ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(d);
		lines.add(line.apply(number).withStyle(d > 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
	}
}
