/*
 * Keeps a player's imprinted legendary powers as enum names in a player attachment that is saved
 * as a string list and copied on death. register must attach the deferred register to the mod bus
 * before POWERS is resolved; has, add and mask all read that one list by name.
 */
package com.calrebex.smithy;

import com.mojang.serialization.Codec;
import com.calrebex.loot.LegendaryPower;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The legendary-power codex: the powers a player has imprinted, stored as a
 * player attachment that is kept on death.
 */
public final class Codex {

    /** Cost of imprinting a power. */
    public static final int IMPRINT_COST = 25;

    private Codex() {}

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "calrebex");

    /**
     * The default is List::of, an empty immutable list, so a player with no imprints reads as
     * having none.
     */
    private static final Supplier<AttachmentType<List<String>>> POWERS =
            ATTACHMENTS.register("codex", () -> AttachmentType.<List<String>>builder(List::of)
                    .serialize(Codec.STRING.listOf())
                    .copyOnDeath()
                    .build());

    static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }

    public static boolean has(ServerPlayer player, LegendaryPower power) {
        return player.getData(POWERS).contains(power.name());
    }

    static void add(ServerPlayer player, LegendaryPower power) {
        if (!has(player, power)) {
            // The stored list is immutable, so the new name goes into a mutable copy that is then
            // frozen again.
            List<String> powers = new ArrayList<>(player.getData(POWERS));
            powers.add(power.name());
            player.setData(POWERS, List.copyOf(powers));
        }
    }

    /** Which powers are imprinted; bit n refers to LegendaryPower.values()[n]. */
    static int mask(ServerPlayer player) {
        int mask = 0;
        for (LegendaryPower power : LegendaryPower.values()) {
            if (has(player, power)) {
                // With ordinals 0 and 2 imprinted, this gives 0b101, that is 5.
                mask |= 1 << power.ordinal();
            }
        }
        return mask;
    }
}
