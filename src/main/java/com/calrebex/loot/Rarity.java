/*
 * Defines loot rarities, each with a chat colour, an affix count, a roll weight and a beam colour.
 * roll draws a rarity by weight from those at or above a minimum in declaration order. byName maps
 * a stored name back to a rarity.
 */
package com.calrebex.loot;

import com.calrebex.Text;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.RandomSource;

public enum Rarity {
	COMMON(ChatFormatting.WHITE, 0, 50, 0xFFFFFF),
	MAGIC(ChatFormatting.BLUE, 1, 30, 0x5577FF),
	RARE(ChatFormatting.YELLOW, 2, 15, 0xFFFF33),
	LEGENDARY(ChatFormatting.GOLD, 4, 5, 0xFF8800),
	// Vægt 0: sæt- og mytiske items rulles ikke tilfældigt
	SET(ChatFormatting.GREEN, 3, 0, 0x33FF55),
	MYTHIC(ChatFormatting.LIGHT_PURPLE, 4, 0, 0xCC55FF);

	public final ChatFormatting color;
	/** Antal tilfældige affixer på loot af denne sjældenhed. */
	public final int affixCount;
	private final int weight;
	/** Farven på drop-strålen. */
	public final int beamColor;

	Rarity(ChatFormatting color, int affixCount, int weight, int beamColor) {
		this.color = color;
		this.affixCount = affixCount;
		this.weight = weight;
		this.beamColor = beamColor;
	}

	// Oversættelsesnøgle: rarity.<navn>
	public MutableComponent displayName() {
		return Text.tr("rarity." + name().toLowerCase(Locale.ROOT));
	}

	/** Vægtet tilfældig sjældenhed, mindst {@code minimum}. */
	public static Rarity roll(RandomSource random, Rarity minimum) {
		// The total counts only rarities at or above minimum. With minimum RARE it is 15 + 5 + 0 +
		// 0 = 20, so a pick of 0–14 gives RARE and 15–19 gives LEGENDARY.
		int total = 0;
		for (Rarity r : values()) {
			if (r.ordinal() >= minimum.ordinal()) total += r.weight;
		}
		// A minimum of SET or MYTHIC leaves only zero weights, and nextInt needs a positive bound,
		// so the minimum itself is returned.
		if (total <= 0) return minimum;
		int pick = random.nextInt(total);
		for (Rarity r : values()) {
			if (r.ordinal() >= minimum.ordinal()) {
				pick -= r.weight;
				if (pick < 0) return r;
			}
		}
		return minimum;
	}

	/**
	 * Matches the exact, case-sensitive constant name and returns null for any other string.
	 */
	public static Rarity byName(String name) {
		for (Rarity r : values()) if (r.name().equals(name)) return r;
		return null;
	}
}
