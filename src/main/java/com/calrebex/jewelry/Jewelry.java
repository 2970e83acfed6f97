/*
 * Registers the ring and amulet items, the jewelry menu, the attachment that holds a player's worn
 * jewelry, and the three network payloads. It also keeps the player's attribute modifiers in line
 * with what is worn. applyStats is the central step: it runs on log-in, on respawn, and whenever
 * JewelryHandler reports a slot change. It strips every modifier id it could have added and
 * reapplies up to MAX_BONUSES per worn stack. It then sends copies of all slots to the client and
 * clamps health. The client asks to open the screen with OpenJewelryPayload; the server opens the
 * menu over the attachment and then sends the equipment numbers.
 */
package com.calrebex.jewelry;

import com.calrebex.Text;
import com.calrebex.loot.LootTooltips;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Rings and amulets, and the screen where they are worn.
 *
 * <p>The worn jewelry is stored on the player as an attachment that is copied
 * on death. Each worn modifier is applied under an id built from its slot and
 * index, so it can be lifted off again when the contents change.
 */
public final class Jewelry {

    /**
     * JewelryHandler.fits places rings in slots 0 to 3 and amulets in slots 4 and 5.
     */
    public static final int RING_SLOTS = 4;
    public static final int AMULET_SLOTS = 2;
    public static final int SLOTS = RING_SLOTS + AMULET_SLOTS;

    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("calrebex");
    /**
     * Each ring and amulet stacks to one, matching the handler's slot limit of 1.
     */
    public static final DeferredItem<Item> RING =
            ITEMS.registerSimpleItem("ring", new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> AMULET =
            ITEMS.registerSimpleItem("amulet", new Item.Properties().stacksTo(1));

    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "calrebex");
    public static final Supplier<MenuType<JewelryMenu>> MENU =
            MENUS.register("jewelry", () -> new MenuType<>(JewelryMenu::new, FeatureFlags.DEFAULT_FLAGS));

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "calrebex");
    /**
     * JewelryHandler::new receives the player as holder, which lets the handler call applyStats
     * for server players when a slot changes.
     */
    private static final Supplier<AttachmentType<JewelryHandler>> EQUIPPED =
            ATTACHMENTS.register("jewelry", () -> AttachmentType
                    .serializable(JewelryHandler::new)
                    .copyOnDeath()
                    .build());

    private Jewelry() {
    }

    /** Called once, from the main mod controller. */
    public static void register(IEventBus modEventBus) {
        // The three registers and both payload and creative-tab listeners go on the mod bus.
        // Log-in and respawn are game events on NeoForge.EVENT_BUS.
        ITEMS.register(modEventBus);
        MENUS.register(modEventBus);
        ATTACHMENTS.register(modEventBus);
        modEventBus.addListener(Jewelry::registerPayloads);
        modEventBus.addListener(Jewelry::addToCreativeTab);

        NeoForge.EVENT_BUS.addListener(Jewelry::onLogin);
        NeoForge.EVENT_BUS.addListener(Jewelry::onRespawn);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // All three payloads share registrar version "1". The first runs on the server; the other
        // two update client-side screen and tooltip state.
        event.registrar("1")
                .playToServer(OpenJewelryPayload.TYPE, OpenJewelryPayload.STREAM_CODEC,
                        (payload, context) -> {
                            // The open request is acted on only when it comes from a server
                            // player.
                            if (context.player() instanceof ServerPlayer serverPlayer) {
                                open(serverPlayer);
                            }
                        })
                .playToClient(EquipmentStats.Payload.TYPE, EquipmentStats.Payload.STREAM_CODEC,
                        (payload, context) -> JewelryScreen.receive(payload))
                .playToClient(WornJewelryPayload.TYPE, WornJewelryPayload.STREAM_CODEC,
                        (payload, context) -> LootTooltips.setWornJewelry(payload.items()));
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(RING);
            event.accept(AMULET);
        }
    }

    /** Whether the stack is a ring or an amulet. */
    public static boolean isJewelry(ItemStack stack) {
        return stack.is(RING.get()) || stack.is(AMULET.get());
    }

    /** Everything currently worn, empty slots skipped. */
    public static List<ItemStack> worn(Player player) {
        // getData creates an empty handler on first access, so a player who has never worn jewelry
        // gets an empty list.
        JewelryHandler slots = player.getData(EQUIPPED);
        List<ItemStack> worn = new ArrayList<>();
        for (int slot = 0; slot < SLOTS; slot++) {
            if (!slots.getStackInSlot(slot).isEmpty()) worn.add(slots.getStackInSlot(slot));
        }
        return worn;
    }

    private static void open(ServerPlayer player) {
        // The menu works directly on the player's attachment, so each change made in it reaches
        // onContentsChanged and from there applyStats.
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new JewelryMenu(id, inventory, player.getData(EQUIPPED)),
                Text.tr("button.equipment")));
        // The numbers are sent after the menu is opened, so they reflect the gear at that moment.
        EquipmentStats.send(player);
    }

    /**
     * Rewrites what the jewelry gives the player, on log-in, after each
     * respawn, and when the contents change, and sends the worn items to
     * the client.
     */
    static void applyStats(ServerPlayer player) {
        JewelryHandler slots = player.getData(EQUIPPED);

        // lift what was added last time
        for (int slot = 0; slot < SLOTS; slot++) {
            for (int index = 0; index < JewelryHandler.MAX_BONUSES; index++) {
                ResourceLocation id = bonusId(slot, index);
                for (Holder<Attribute> attribute : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
                    AttributeInstance instance = player.getAttribute(attribute);
                    if (instance != null) instance.removeModifier(id);
                }
            }
        }

        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack stack = slots.getStackInSlot(slot);
            List<ItemAttributeModifiers.Entry> entries = stack
                    .getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
                    .modifiers();
            // Only the first MAX_BONUSES entries count; a jewel with 8 modifiers gives only its
            // first 6. The index is used in the id, so the removal loop above finds each one next
            // time.
            for (int index = 0; index < entries.size() && index < JewelryHandler.MAX_BONUSES; index++) {
                ItemAttributeModifiers.Entry entry = entries.get(index);
                AttributeInstance instance = player.getAttribute(entry.attribute());
                // Modifiers for attributes the player lacks are skipped.
                if (instance == null) continue;
                // The stack's amount and operation are kept under a per-slot id. The modifier is
                // transient, so it is not saved with the player, which is why log-in and respawn
                // apply it again.
                instance.addOrUpdateTransientModifier(new AttributeModifier(
                        bonusId(slot, index), entry.modifier().amount(), entry.modifier().operation()));
            }
        }

        List<ItemStack> worn = new ArrayList<>();
        // All six slots are sent, empty ones included, so the client receives a list indexed by
        // slot.
        for (int slot = 0; slot < SLOTS; slot++) worn.add(slots.getStackInSlot(slot).copy());
        PacketDistributor.sendToPlayer(player, new WornJewelryPayload(worn));

        // lifting a bonus can leave the player above the new maximum
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    private static ResourceLocation bonusId(int slot, int index) {
        // Slot 4, index 2 gives calrebex:jewelry_4_2.
        return ResourceLocation.fromNamespaceAndPath("calrebex", "jewelry_" + slot + "_" + index);
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are handled; modifiers are rebuilt here because transient ones are
        // not restored from the save.
        if (event.getEntity() instanceof ServerPlayer player) applyStats(player);
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // After respawn the attachment is copied to the new player entity but the transient
        // modifiers are not, so they are applied again.
        if (event.getEntity() instanceof ServerPlayer player) applyStats(player);
    }
}
