package com.calrebex.uber;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Materials and the summoning item for the Uber dungeon.
 *
 * <p>{@link #SUMMON} starts the Uber dungeon when used.</p>
 */
public final class Uber {
    /**
     * All items register under the calrebex namespace; register must hand ITEMS to the mod bus
     * before registration runs.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("calrebex");

    // Simple material without own function.
    public static final DeferredItem<Item> SOUL_SHARD =
            ITEMS.registerSimpleItem("soul_shard", new Item.Properties().rarity(Rarity.RARE));

    /** Rare material without own function. */
    public static final DeferredItem<Item> RIFT_CORE =
            ITEMS.registerSimpleItem("rift_core", new Item.Properties().rarity(Rarity.RARE));

    /** Epic material without own function. */
    public static final DeferredItem<Item> WORLD_HEART =
            ITEMS.registerSimpleItem("world_heart", new Item.Properties().rarity(Rarity.EPIC));

    /**
     * Summoning: starts the Uber dungeon for the holder when used; one item is consumed on a
     * successful start.
     */
    public static final DeferredItem<Item> SUMMON =
            ITEMS.registerItem("dark_summon", UberSummonItem::new,
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC));

    private Uber() {}

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        // All four items are listed only in the Combat creative tab.
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == CreativeModeTabs.COMBAT) {
                event.accept(SOUL_SHARD);
                event.accept(RIFT_CORE);
                event.accept(WORLD_HEART);
                event.accept(SUMMON);
            }
        });
    }

    /**
     * Each call returns a fresh stack of one; get() only works once the item registry is
     * populated.
     */
    public static ItemStack soulShard() {
        return new ItemStack(SOUL_SHARD.get());
    }

    public static ItemStack riftCore() {
        return new ItemStack(RIFT_CORE.get());
    }

    public static ItemStack worldHeart() {
        return new ItemStack(WORLD_HEART.get());
    }
}
