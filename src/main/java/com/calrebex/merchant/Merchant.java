/*
 * Registers the merchant's menu type and a client-to-server open request; when the request
 * arrives, the server opens a MerchantMenu for the sending player. register must be called with
 * the mod event bus so that both the deferred menu registration and the payload handler get hooked
 * up.
 */
package com.calrebex.merchant;

import com.calrebex.Text;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Handlaren: byter essens mot slumpade föremål. */
public final class Merchant {
	private Merchant() {
	}

	/** Chans att ett köpt föremål är legendariskt. */
	static final double LEGENDARY_CHANCE = 0.10;
	/** Chans att ett köpt föremål är Rare. */
	static final double RARE_CHANCE = 0.35;

	private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, "calrebex");
	public static final Supplier<MenuType<MerchantMenu>> MENU = MENUS.register("merchant", () -> new MenuType<>(MerchantMenu::new, FeatureFlags.DEFAULT_FLAGS));

	public static void register(IEventBus modEventBus) {
		MENUS.register(modEventBus);
		modEventBus.addListener(Merchant::registerPayloads);
	}

	private static void registerPayloads(RegisterPayloadHandlersEvent event) {
		// The registrar version string is "1"; the handler acts only when the sender is a
		// ServerPlayer, and the empty payload carries no data to check.
		event.registrar("1").playToServer(OpenMerchantPayload.TYPE, OpenMerchantPayload.STREAM_CODEC, (payload, context) -> {
			if (context.player() instanceof ServerPlayer player) {
				player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new MerchantMenu(id, inventory), Text.tr("merchant.title")));
			}
		});
	}
}
