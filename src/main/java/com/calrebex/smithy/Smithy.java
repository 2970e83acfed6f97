/*
 * Registers the essence item, one item per gem and the smithy menu, adds gem drops to
 * player-credited boss and elite kills, and opens the smithy menu when a client sends
 * OpenSmithyPayload. register must be called once with the mod event bus, and it also wires up
 * Codex and Durability. The cost and rarity helpers are pure lookups on Rarity or tier; salvage is
 * the exception, as it empties container slots and tallies into the caller's array.
 */
package com.calrebex.smithy;

import com.calrebex.Text;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.elite.MonsterLevels;
import com.calrebex.loot.Favorites;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The smithy: gem and essence items, gem drops from bosses and elites, the
 * smithy menu, salvaging and the costs of the smithy's services.
 */
public final class Smithy {

    private Smithy() {}

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("calrebex");

    public static final DeferredItem<Item> ESSENCE =
            ITEMS.registerSimpleItem("essence", new Item.Properties());

    /**
     * Filled in the static block below with one item per gem, so Gem.of and Gems.stack can find
     * every constant; the DeferredItem suppliers resolve only after ITEMS is registered.
     */
    public static final Map<Gem, DeferredItem<Item>> GEMS = new EnumMap<>(Gem.class);

    static {
        for (Gem gem : Gem.values()) {
            GEMS.put(gem, ITEMS.registerItem(
                    "gem_" + gem.name().toLowerCase(Locale.ROOT),
                    properties -> new GemItem(gem, properties),
                    new Item.Properties()));
        }
    }

    /** Chance that an elite drops a gem; bosses always drop one or two. */
    private static final double ELITE_GEM_CHANCE = 0.12;

    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "calrebex");

    public static final Supplier<MenuType<SmithyMenu>> MENU = MENUS.register("smithy",
            () -> new MenuType<>(SmithyMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        MENUS.register(modEventBus);
        Codex.register(modEventBus);
        Durability.register();
        modEventBus.addListener(Smithy::registerPayloads);
        modEventBus.addListener(Smithy::addToCreativeTab);
        NeoForge.EVENT_BUS.addListener(Smithy::onDrops);
    }

    private static void onDrops(LivingDropsEvent event) {
        Entity killed = event.getEntity();
        // Only server-side deaths credited to a player roll gems; kills by mobs or the environment
        // drop nothing extra.
        if (!(killed.level() instanceof ServerLevel) || !(event.getEntity().getKillCredit() instanceof Player)) {
            return;
        }
        RandomSource random = killed.getRandom();
        int count;
        // The boss check comes first, so a boss that is also an elite gets one or two gems and
        // never the 12% elite roll.
        if (Bosses.isBoss(killed)) {
            count = 1 + random.nextInt(2);
        } else if (Elites.isElite(killed) && random.nextDouble() < ELITE_GEM_CHANCE) {
            count = 1;
        } else {
            count = 0;
        }
        // At level 45, Gems.random picks best tier clamp(1 + 45/20 + 0) = 3, then tier 3 or 2.
        int level = MonsterLevels.get(killed);
        for (int i = 0; i < count; i++) {
            event.getDrops().add(new ItemEntity(killed.level(), killed.getX(), killed.getY(), killed.getZ(),
                    Gems.random(random, level, 0)));
        }
    }

    /** Cost of combining gems of the given tier. */
    public static int combineCost(int tier) {
        // Linear in tier: combining tier-3 gems costs 6, and tier-4 gems cost 8.
        return tier * 2;
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Uses version string "1", and the handler runs only for client-to-server packets.
        event.registrar("1").playToServer(
                OpenSmithyPayload.TYPE,
                OpenSmithyPayload.STREAM_CODEC,
                (payload, context) -> {
                    // A payload whose context holds no server player opens nothing.
                    if (context.player() instanceof ServerPlayer player) {
                        player.openMenu(new SimpleMenuProvider(
                                (id, inventory, menuPlayer) -> new SmithyMenu(id, inventory),
                                Text.tr("smithy.title")));
                    }
                });
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != CreativeModeTabs.INGREDIENTS) {
            return;
        }
        event.accept(ESSENCE);
        // EnumMap iterates in Gem declaration order, so the tab lists essence, then ruby, emerald,
        // topaz and sapphire.
        for (DeferredItem<Item> gem : GEMS.values()) {
            event.accept(gem);
        }
    }

    /** Rarity for salvaging: plain gear without a rarity of its own counts as common. */
    public static Rarity salvageRarity(ItemStack stack) {
        Rarity rarity = Loot.getRarity(stack);
        // Items that are neither rarity-tagged loot nor plain gear give null, which salvage treats
        // as not salvageable.
        if (rarity == null && Loot.isPlainGear(stack)) {
            return Rarity.COMMON;
        }
        return rarity;
    }

    /**
     * Scrap the salvageable items in a slot range, skipping items with gems and
     * favorites; adds to {count, essence}.
     */
    public static void salvage(Container container, int from, int to, Rarity best, int[] result) {
        // Slots run from from (inclusive) to to (exclusive).
        for (int slot = from; slot < to; slot++) {
            ItemStack stack = container.getItem(slot);
            Rarity rarity = salvageRarity(stack);
            // Compares Rarity declaration order: any stack whose rarity comes after best stays, as
            // do socketed gear and favorites.
            if (rarity == null || rarity.ordinal() > best.ordinal()
                    || Gems.hasGems(stack) || Favorites.is(stack)) {
                continue;
            }
            container.setItem(slot, ItemStack.EMPTY);
            // Adds to the caller's totals rather than resetting them, so repeated calls over
            // several ranges accumulate; result needs at least two entries.
            result[0]++;
            result[1] += salvageValue(rarity);
        }
    }

    public static int salvageValue(Rarity rarity) {
        return switch (rarity) {
            case COMMON -> 1;
            case MAGIC -> 2;
            case RARE -> 4;
            case LEGENDARY -> 10;
            case SET -> 12;
            case MYTHIC -> 50;
        };
    }

    /** Cost of a reroll at the given rarity. */
    public static int rerollCost(Rarity rarity) {
        // Common rerolls are free, and legendary and set items share one price.
        return switch (rarity) {
            case COMMON -> 0;
            case MAGIC -> 3;
            case RARE -> 6;
            case LEGENDARY, SET -> 15;
            case MYTHIC -> 40;
        };
    }
}
