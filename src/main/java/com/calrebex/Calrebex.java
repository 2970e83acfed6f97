/*
 * Common entry point that the mod loader constructs with the mod event bus and container. It
 * registers the COMMON config spec, then passes the mod bus to each feature's static register
 * method. Each feature attaches its own deferred registers and listeners there.
 */
package com.calrebex;

import com.mojang.logging.LogUtils;
import com.calrebex.bounty.Bounties;
import com.calrebex.combat.PlayerHits;
import com.calrebex.dummy.TrainingDummy;
import com.calrebex.dungeon.Dungeons;
import com.calrebex.elite.Elites;
import com.calrebex.elite.MonsterLevels;
import com.calrebex.glyph.Glyphs;
import com.calrebex.helltide.Helltide;
import com.calrebex.jewelry.Jewelry;
import com.calrebex.journey.Journey;
import com.calrebex.loot.Loot;
import com.calrebex.merchant.Merchant;
import com.calrebex.portal.TownPortal;
import com.calrebex.progress.Progression;
import com.calrebex.rift.Rifts;
import com.calrebex.skill.Skills;
import com.calrebex.smithy.Smithy;
import com.calrebex.stash.Stash;
import com.calrebex.uber.Uber;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

/**
 * Server and client both load this entry point; client-only setup lives in CalrebexClient.
 */
@Mod(Calrebex.MODID)
public class Calrebex {
    /**
     * Namespace for the mod's registry entries, attachments and payload ids, as in
     * calrebex:bounties.
     */
    public static final String MODID = "calrebex";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Calrebex(IEventBus modEventBus, ModContainer modContainer) {
        // COMMON config type means the same spec is loaded on both the client and the dedicated
        // server.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // These calls must happen here in the constructor. Deferred registers and mod-bus
        // listeners have to be attached before the mod bus posts the registration events they wait
        // for.
        Loot.register(modEventBus);
        Elites.register(modEventBus);
        MonsterLevels.register(modEventBus);
        Skills.register(modEventBus);
        PlayerHits.register(modEventBus);
        Progression.register(modEventBus);
        Jewelry.register(modEventBus);
        Smithy.register(modEventBus);
        Merchant.register(modEventBus);
        Rifts.register(modEventBus);
        Dungeons.register(modEventBus);
        Uber.register(modEventBus);
        TownPortal.register(modEventBus);
        Stash.register(modEventBus);
        Bounties.register(modEventBus);
        Helltide.register(modEventBus);
        Journey.register(modEventBus);
        TrainingDummy.register(modEventBus);
        Glyphs.register(modEventBus);
    }
}
