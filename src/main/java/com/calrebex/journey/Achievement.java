/*
 * Defines every journey goal as a constant that pairs a chapter number, the Stat whose counter it
 * is measured against, and the count at which it is reached. Journey compares a player's stat
 * values with goal to decide what is reached and pays by chapter. The screen groups the constants
 * by chapter. text, chapterName and chapterReward build translation keys from the constant name or
 * the chapter number.
 */
package com.calrebex.journey;

import com.calrebex.Text;

import java.util.Locale;

import net.minecraft.network.chat.MutableComponent;

/** A trackable goal, its progress source and its part of the journey. */
public enum Achievement {

	KILLS_1(1, Stat.KILLS, 100),
	ELITES_1(1, Stat.ELITES, 10),
	BOSSES_1(1, Stat.BOSSES, 1),
	LEVEL_1(1, Stat.LEVEL, 10),
	RIFTS_1(1, Stat.RIFTS, 1),

	KILLS_2(2, Stat.KILLS, 1000),
	ELITES_2(2, Stat.ELITES, 100),
	BOSSES_2(2, Stat.BOSSES, 10),
	LEVEL_2(2, Stat.LEVEL, 30),
	RIFT_TIER_2(2, Stat.RIFT_TIER, 5),
	LEGENDARIES_2(2, Stat.LEGENDARIES, 10),
	HELLTIDE_2(2, Stat.HELLTIDE_CHESTS, 3),

	KILLS_3(3, Stat.KILLS, 5000),
	ELITES_3(3, Stat.ELITES, 500),
	BOSSES_3(3, Stat.BOSSES, 50),
	LEVEL_3(3, Stat.LEVEL, 60),
	RIFT_TIER_3(3, Stat.RIFT_TIER, 10),
	WORLD_BOSSES_3(3, Stat.WORLD_BOSSES, 1),
	BOUNTIES_3(3, Stat.BOUNTY_DAYS, 5),

	KILLS_4(4, Stat.KILLS, 20_000),
	BOSSES_4(4, Stat.BOSSES, 200),
	LEVEL_4(4, Stat.LEVEL, 100),
	RIFTS_4(4, Stat.RIFTS, 50),
	WORLD_BOSSES_4(4, Stat.WORLD_BOSSES, 10),
	LEGENDARIES_4(4, Stat.LEGENDARIES, 100),
	MYTHIC_4(4, Stat.MYTHICS, 1);

	/**
	 * Must equal the highest chapter used above, since the screen makes one tab for each chapter
	 * from 1 to this value.
	 */
	public static final int CHAPTERS = 4;

	/** Progress sources the goals tick against. */
	public enum Stat {
		/**
		 * Order matters: Journey sends values in ordinal order and JourneyPayload.value reads them
		 * back by ordinal.
		 */
		KILLS,
		ELITES,
		BOSSES,
		WORLD_BOSSES,
		RIFTS,
		RIFT_TIER,
		LEVEL,
		LEGENDARIES,
		MYTHICS,
		HELLTIDE_CHESTS,
		BOUNTY_DAYS
	}

	public final int chapter;
	public final Stat stat;
	public final int goal;

	Achievement(int chapter, Stat stat, int goal) {
		this.chapter = chapter;
		this.stat = stat;
		this.goal = goal;
	}

	public MutableComponent text() {
		// The key is the lowercased constant name, so KILLS_1 gives achievement.kills_1.
		return Text.tr("achievement." + name().toLowerCase(Locale.ROOT));
	}

	/** Name of a chapter. */
	public static MutableComponent chapterName(int chapter) {
		return Text.tr("journey.chapter." + chapter);
	}

	public static MutableComponent chapterReward(int chapter) {
		return Text.tr("journey.reward." + chapter);
	}
}
