/*
 * Immutable record of one player's board for one day. roll draws COUNT distinct bounty types,
 * while with and withBonusClaimed return new boards built from copied lists. CODEC persists the
 * day, the bounties and the bonus flag for the player attachment. Bounties compares the stored day
 * with today's date to decide when to reroll.
 */
package com.calrebex.bounty;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/** A player's bounty board for one day; the stored day tells when a new board is due. */
public record BountyBoard(String day, List<Bounty> bounties, boolean bonusClaimed) {
    public static final int COUNT = 3;

    /**
     * Default for players with no saved board. It has no bounties, so allClaimed is false.
     */
    public static final BountyBoard EMPTY = new BountyBoard("", List.of(), false);

    public static final Codec<BountyBoard> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("day").forGetter(BountyBoard::day),
            Bounty.CODEC.listOf().fieldOf("bounties").forGetter(BountyBoard::bounties),
            Codec.BOOL.fieldOf("bonus_claimed").forGetter(BountyBoard::bonusClaimed)
    ).apply(instance, BountyBoard::new));

    /** A fresh board: {@value #COUNT} different types of bounties. */
    static BountyBoard roll(String day, RandomSource random) {
        var types = new ArrayList<>(List.of(BountyType.values()));
        var bounties = new ArrayList<Bounty>();
        for (var i = 0; i < COUNT; i++) {
            // Drawing without replacement keeps the types distinct. With four types, the draws
            // come from 4, then 3, then 2 remaining. Fewer than COUNT types would make nextInt
            // receive 0 and throw.
            var type = types.remove(random.nextInt(types.size()));
            bounties.add(new Bounty(type, type.goal(random), 0, false));
        }
        // List.copyOf yields an unmodifiable list, so changes must go through with.
        return new BountyBoard(day, List.copyOf(bounties), false);
    }

    public boolean allClaimed() {
        // An empty list counts as not all claimed, so EMPTY never unlocks the bonus.
        return !bounties.isEmpty() && bounties.stream().allMatch(Bounty::claimed);
    }

    BountyBoard with(int index, Bounty bounty) {
        var list = new ArrayList<>(bounties);
        // list.set throws for an index outside 0..size-1. Callers pass indices taken from this
        // same list.
        list.set(index, bounty);
        return new BountyBoard(day, List.copyOf(list), bonusClaimed);
    }

    BountyBoard withBonusClaimed() {
        return new BountyBoard(day, bounties, true);
    }
}
