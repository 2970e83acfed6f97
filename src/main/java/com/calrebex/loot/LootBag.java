/*
 * Gives each player a 54-slot loot bag, kept as a serializable player attachment that survives
 * death and is opened as a menu. register must be given the mod event bus: it registers the
 * attachment and menu type, the server-bound open payload, and a pickup listener on the game bus.
 * An OpenLootBagPayload from the client makes the server open a LootBagMenu bound to the live
 * Contents. onPickup moves each picked-up stack that has a rarity into the first empty bag slot
 * and blocks the vanilla pickup; when no slot is free, vanilla handles the pickup.
 */
package com.calrebex.loot;

import com.calrebex.Text;
import com.calrebex.journey.Journey;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The loot bag: a separate inventory for loot. Picked-up items with a rarity go into the
 * first free bag slot instead of the regular inventory.
 *
 * <p>Stored as a player attachment that is copied on death.
 */
public final class LootBag {
    /** Six rows of nine slots. */
    public static final int ROWS = 6;

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "calrebex");

    /**
     * Contents::new supplies both the default bag and the deserialization target; copyOnDeath
     * carries the bag over to the respawned player.
     */
    private static final Supplier<AttachmentType<Contents>> BAG =
            ATTACHMENTS.register("loot_bag", () -> AttachmentType.serializable(Contents::new)
                    .copyOnDeath()
                    .build());

    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "calrebex");

    /**
     * The menu type uses LootBagMenu::new as its factory, so the menu can be built without a
     * server-side bag.
     */
    public static final Supplier<MenuType<LootBagMenu>> MENU = MENUS.register("loot_bag",
            () -> new MenuType<>(LootBagMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** How often the full-bag message is shown while pickups keep failing. */
    private static final int FULL_MESSAGE_INTERVAL = 60; // ticks

    private LootBag() {}

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
        MENUS.register(modEventBus);
        modEventBus.addListener(LootBag::registerPayloads);
        NeoForge.EVENT_BUS.addListener(LootBag::onPickup);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(OpenLootBagPayload.TYPE, OpenLootBagPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        LootBag.open(player);
                    }
                });
    }

    /** The live contents, for the menu to bind its slots to. */
    public static Container get(ServerPlayer player) {
        // The returned object is the stored attachment itself, so writes through it change the
        // saved bag.
        return player.getData(BAG);
    }

    private static void open(ServerPlayer player) {
        // Dead players and spectators cannot open the bag.
        if (!player.isAlive() || player.isSpectator()) {
            return;
        }
        Container bag = LootBag.get(player);
        // The lambda captures the live bag, so the menu's slots read and write the attachment
        // directly.
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, body) -> new LootBagMenu(id, inventory, bag),
                Text.tr("loot_bag.title")));
        player.playNotifySound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.6f, 1.0f);
    }

    private static void onPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || player.isSpectator()) {
            return;
        }
        ItemEntity entity = event.getItemEntity();
        ItemStack stack = entity.getItem();
        // Skipped: items without a rarity, items still under pickup delay, and items targeted at a
        // different player's UUID.
        if (Loot.getRarity(stack) == null || entity.hasPickUpDelay()
                || (entity.getTarget() != null && !entity.getTarget().equals(player.getUUID()))) {
            return;
        }
        Container bag = LootBag.get(player);
        int free = -1;
        // The loop stops at the first empty slot because of the free < 0 guard; with slots 0 to 2
        // filled, free becomes 3.
        for (int slot = 0; slot < bag.getContainerSize() && free < 0; slot++) {
            if (bag.getItem(slot).isEmpty()) {
                free = slot;
            }
        }
        if (free < 0) {
            // The message appears only on ticks that are multiples of 60, which is at most once
            // every three seconds at 20 ticks per second.
            if (player.tickCount % FULL_MESSAGE_INTERVAL == 0) {
                player.displayClientMessage(Text.tr("loot_bag.full").withStyle(ChatFormatting.RED), true);
            }
            return; // bag full: the pickup is left to vanilla
        }
        Journey.found(player, stack);
        // The count is read before the entity is discarded, so take and the pickup stat both use
        // the full stack size.
        int count = stack.getCount();
        // A copy goes into the bag because the entity holding the original is discarded a few
        // lines later.
        bag.setItem(free, stack.copy());
        player.take(entity, count);
        player.awardStat(Stats.ITEM_PICKED_UP.get(stack.getItem()), count);
        entity.discard();
        // FALSE stops vanilla from also adding the item to the regular inventory.
        event.setCanPickup(TriState.FALSE);
    }

    /**
     * Backing container for the bag: an item handler that is also a vanilla container, and
     * never smaller than the bag's slot count.
     */
    private static final class Contents extends ItemStackHandler
            implements Container {
        Contents() {
            // 6 rows times 9 columns gives 54 slots.
            super(ROWS * 9);
        }

        @Override
        public void setSize(int size) {
            // Loading saved data resizes the handler; the floor keeps it at 54 or more, so a saved
            // size of 27 still gives 54 slots.
            super.setSize(Math.max(size, ROWS * 9));
        }

        @Override
        public int getContainerSize() {
            // The size comes from the backing list, which can exceed 54 when a larger size was
            // loaded.
            return this.stacks.size();
        }

        @Override
        public boolean isEmpty() {
            return this.stacks.stream().allMatch(ItemStack::isEmpty);
        }

        @Override
        public ItemStack getItem(int slot) {
            return this.stacks.get(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            // ContainerHelper splits off up to amount from the slot and returns an empty stack for
            // an empty slot or a non-positive amount.
            return ContainerHelper.removeItem(this.stacks, slot, amount);
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            return ContainerHelper.takeItem(this.stacks, slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            this.stacks.set(slot, stack);
        }

        /**
         * No-op: the bag is saved through attachment serialization, not through container change
         * notifications.
         */
        @Override
        public void setChanged() {}

        @Override
        public boolean stillValid(Player player) {
            // The container stays usable for as long as the player is alive.
            return player.isAlive();
        }

        @Override
        public void clearContent() {
            // Clearing the backing list resets each slot to empty and keeps the list's size.
            this.stacks.clear();
        }
    }
}
