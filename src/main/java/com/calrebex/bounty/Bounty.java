/*
 * Immutable bounty with two encodings. CODEC saves the type by enum name for the player's
 * persistent data, while STREAM_CODEC sends it by ordinal over the network. withProgress and
 * withClaimed return changed copies rather than modifying the record.
 */
package com.calrebex.bounty;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A single bounty: a goal, collected progress, and whether the reward was claimed. */
public record Bounty(BountyType type, int goal, int progress, boolean claimed) {
    public static final Codec<Bounty> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.xmap(BountyType::byName, Enum::name).fieldOf("type").forGetter(Bounty::type),
            Codec.INT.fieldOf("goal").forGetter(Bounty::goal),
            Codec.INT.fieldOf("progress").forGetter(Bounty::progress),
            Codec.BOOL.fieldOf("claimed").forGetter(Bounty::claimed)
    ).apply(instance, Bounty::new));

    public static final StreamCodec<ByteBuf, Bounty> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, bounty -> bounty.type.ordinal(),
            ByteBufCodecs.VAR_INT, Bounty::goal,
            ByteBufCodecs.VAR_INT, Bounty::progress,
            ByteBufCodecs.BOOL, Bounty::claimed,
            (type, goal, progress, claimed) ->
                    new Bounty(BountyType.values()[type], goal, progress, claimed)
    );

    /**
     * A bounty is done once progress reaches its goal, so a goal of 0 counts as done immediately.
     */
    public boolean done() {
        return progress >= goal;
    }

    Bounty withProgress(int amount) {
        // Progress is capped at the goal: with goal 5 and progress 5, adding 1 stays at 5.
        return new Bounty(type, goal, Math.min(goal, progress + amount), claimed);
    }

    Bounty withClaimed() {
        return new Bounty(type, goal, progress, true);
    }
}
