package com.calrebex.skill;

import com.calrebex.Config;
import com.calrebex.combat.PlayerHits;
import com.calrebex.loot.ItemSet;
import com.calrebex.loot.SetBonuses;
import com.calrebex.progress.Paragon;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;
import com.calrebex.progress.Upgrade;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** The player's mana pool, stored in persistent data and synced to the client. */
public final class Mana {
    public static final float MAX = 100f;

    private static final String MANA_TAG = "calrebex_mana";

    private Mana() {}

    public static float get(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A player with no stored value reads as full mana.
        return data.contains(MANA_TAG) ? data.getFloat(MANA_TAG) : MAX;
    }

    /**
     * There is no lower clamp here, so mana can go below zero. The bar draws any negative value as
     * empty.
     */
    public static void spend(ServerPlayer player, float amount) {
        set(player, get(player) - amount);
    }

    /** Restores mana, never above {@link #MAX}. */
    public static void add(ServerPlayer player, float amount) {
        set(player, Math.min(MAX, get(player) + amount));
    }

    /** Copies one player's mana to another. */
    static void copy(ServerPlayer from, ServerPlayer to) {
        // This writes the tag directly without sending a payload, so the receiving client's bar
        // isn't updated by this call.
        to.getPersistentData().putFloat(MANA_TAG, get(from));
    }

    private static void set(ServerPlayer player, float mana) {
        player.getPersistentData().putFloat(MANA_TAG, mana);
        // Every change is pushed to the client, including each regen step, which means two packets
        // a second per player.
        PacketDistributor.sendToPlayer(player, new ManaPayload(mana));
    }

    /** Regenerates mana twice a second, half the per-second rate each time. */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Player ticks run 20 times a second, so every 10th tick fires twice a second, each adding
        // half the per-second rate.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 10 == 0) {
            set(player, Math.min(MAX, get(player)
                    + regenPerSecond(player, PlayerHits.equippedItems(player)) / 2f));
        }
    }

    /**
     * The mana regained per second: the configured base scaled by Spirit rank, the Stormcaller
     * set, Paragon mana rank, the Sorcerer class, and percent bonuses on the given items.
     */
    public static float regenPerSecond(ServerPlayer player, List<ItemStack> items) {
        // Each factor multiplies the last. For example, base 1 with Spirit 5 gives 2.0,
        // Stormcaller gives 3.0, Paragon 10 gives 3.6, Sorcerer gives 5.04, and +20% from items
        // gives 6.048.
        float regen = Config.MANA_REGEN.get().floatValue()
                * (1f + 0.2f * Progression.rank(player, Upgrade.SPIRIT));
        if (SetBonuses.has(player, ItemSet.STORMCALLER, 2)) {
            regen *= 1.5f;
        }
        regen *= 1f + 0.02f * Progression.rank(player, Paragon.MANA);
        if (Progression.playerClass(player) == PlayerClass.SORCERER) {
            regen *= 1.4f;
        }
        // Both item stats are summed as percent and applied once at the end.
        float flat = PlayerHits.total(items, "calrebex_mana_regen")
                + PlayerHits.total(items, "calrebex_staff_mana");
        return regen * (1f + flat / 100f);
    }
}
