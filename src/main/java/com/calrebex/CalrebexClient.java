/*
 * Client-side wiring, all done in the constructor by adding listeners. One-time setup events, such
 * as entity renderers, item colours and menu screens, go on the mod event bus. Recurring game
 * events, such as client ticks, level and GUI rendering, tooltips, mouse input and logout, go on
 * the NeoForge game bus. The handlers run later, when each event is posted, so the constructor
 * itself only records which method answers which event.
 */
package com.calrebex;

import com.calrebex.combat.DamageNumbers;
import com.calrebex.combat.TargetFrame;
import com.calrebex.jewelry.Jewelry;
import com.calrebex.jewelry.JewelryScreen;
import com.calrebex.loot.FavoriteClicks;
import com.calrebex.loot.LootBag;
import com.calrebex.loot.LootBagScreen;
import com.calrebex.loot.LootBeams;
import com.calrebex.loot.LootTooltips;
import com.calrebex.merchant.Merchant;
import com.calrebex.merchant.MerchantScreen;
import com.calrebex.progress.XpBar;
import com.calrebex.skill.ManaBar;
import com.calrebex.skill.SkillBar;
import com.calrebex.skill.SkillEntities;
import com.calrebex.skill.SkillKeys;
import com.calrebex.skill.StormBoltRenderer;
import com.calrebex.smithy.Gem;
import com.calrebex.smithy.Smithy;
import com.calrebex.smithy.SmithyScreen;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Loaded only on the physical client, next to Calrebex, so screen, renderer and key classes stay
 * off a dedicated server.
 */
@Mod(value = Calrebex.MODID, dist = Dist.CLIENT)
public class CalrebexClient {
    public CalrebexClient(IEventBus modEventBus, ModContainer container) {
        // NeoForge.EVENT_BUS carries per-tick and per-frame game events, while modEventBus carries
        // setup events. A listener attached to the bus that never posts its event type would not
        // run.
        NeoForge.EVENT_BUS.addListener(LootBeams::onEntityTick);
        modEventBus.addListener(SkillKeys::register);
        NeoForge.EVENT_BUS.addListener(SkillKeys::onClientTickPre);
        NeoForge.EVENT_BUS.addListener(SkillKeys::onClientTick);
        modEventBus.addListener(ManaBar::register);
        // SkillEntities.STORM_BOLT.get() is called inside the event, once registries are filled.
        // Resolving the deferred entity type in the constructor would be too early.
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                event.registerEntityRenderer(SkillEntities.STORM_BOLT.get(), StormBoltRenderer::new));
        modEventBus.addListener(XpBar::register);
        // On disconnect, the client clears the XP bar state and the worn-jewelry list used by
        // tooltips. This keeps a later login to another server from showing values left over from
        // the previous one.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            XpBar.reset();
            LootTooltips.setWornJewelry(List.of());
        });
        modEventBus.addListener(SkillBar::register);
        NeoForge.EVENT_BUS.addListener(SkillBar::onClientTick);
        NeoForge.EVENT_BUS.addListener(DamageNumbers::onClientTick);
        NeoForge.EVENT_BUS.addListener(DamageNumbers::onRenderLevel);
        modEventBus.addListener(TargetFrame::register);
        NeoForge.EVENT_BUS.addListener(TargetFrame::onRenderGuiPre);
        NeoForge.EVENT_BUS.addListener(TargetFrame::onBossBar);
        // Each gem item gets a colour handler. Tint layer 0 uses the gem's colour with full alpha
        // forced by OR-ing 0xFF000000, so 0x3366FF becomes 0xFF3366FF. Any other layer returns -1,
        // which leaves it untinted.
        modEventBus.addListener((RegisterColorHandlersEvent.Item event) -> {
            for (var gem : Gem.values())
                event.register((stack, tintIndex) -> tintIndex == 0 ? 0xFF000000 | gem.color : -1,
                        Smithy.GEMS.get(gem).get());
        });
        NeoForge.EVENT_BUS.addListener(LootTooltips::onTooltip);
        NeoForge.EVENT_BUS.addListener(FavoriteClicks::onMousePressed);
        NeoForge.EVENT_BUS.addListener(FavoriteClicks::onMouseReleased);
        NeoForge.EVENT_BUS.addListener(FavoriteClicks::onForeground);
        // Binds each registered menu type to the screen the client opens when the server opens
        // that menu. Menu types are resolved with get() here, after registration has run.
        modEventBus.addListener((RegisterMenuScreensEvent event) -> {
            event.register(Jewelry.MENU.get(), (menu, inventory, title) -> new JewelryScreen(menu, inventory, title));
            event.register(Smithy.MENU.get(), (menu, inventory, title) -> new SmithyScreen(menu, inventory, title));
            event.register(Merchant.MENU.get(), (menu, inventory, title) -> new MerchantScreen(menu, inventory, title));
            event.register(LootBag.MENU.get(), (menu, inventory, title) -> new LootBagScreen(menu, inventory, title));
        });
    }
}
