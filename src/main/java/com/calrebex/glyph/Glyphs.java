package com.calrebex.glyph;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.serialization.Codec;
import com.calrebex.Text;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.progress.Progression;
import com.calrebex.skill.Minions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Glyphs - socketable items that modify damage dealt and taken.
 *
 * The number of socket slots follows the player's paragon level. A glyph of the same kind at a
 * higher level replaces the socketed one, which is returned as an item, and every dungeon cleared
 * raises socketed glyphs by one level up to a cap that rises with the dungeon's tier.
 *
 * Server state lives in a NeoForge attachment (copied on death); the client receives a mirrored
 * snapshot.
 */
public final class Glyphs {

    private Glyphs() {}

    // Custom data keys on glyph items
    private static final String KIND_TAG  = "calrebex_glyph";
    private static final String LEVEL_TAG = "calrebex_glyph_level";

    /** Each cleared dungeon tier allows this many glyph levels. */
    private static final int LEVELS_PER_TIER = 2;

    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("calrebex");

    public static final DeferredItem<Item> ITEM =
            ITEMS.registerItem("glyph", GlyphItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "calrebex");

    /** Socketed glyph codes ("NAME:level", 4 slots by default, "" = empty), persisted on the player. */
    private static final Supplier<AttachmentType<List<String>>> SOCKETED = ATTACHMENTS.register(
            "glyphs", () -> AttachmentType.<List<String>>builder(() -> Collections.nCopies(Glyph.MAX_SLOTS, ""))
                    .serialize(Codec.STRING.listOf())
                    .copyOnDeath()
                    .build());

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        ATTACHMENTS.register(modEventBus);

        modEventBus.addListener(Glyphs::registerPayloads);

        // Every glyph at level 1 in the combat tab
        modEventBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == CreativeModeTabs.COMBAT) {
                for (Glyph glyph : Glyph.values()) event.accept(stack(glyph, 1));
            }
        });

        // Glyph damage bonuses and reductions are applied here, once per hit
        NeoForge.EVENT_BUS.addListener(Glyphs::onDamagePre);

        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) -> {
            // The attachment is copied on death, so the respawned player needs a fresh sync.
            if (event.getEntity() instanceof ServerPlayer player) sync(player);
        });
        // A joining client has no glyph list yet (or the last world's), so it gets one too.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) sync(player);
        });

        // /calrebex glyph <level> - grants one of every glyph at the given level (op)
        NeoForge.EVENT_BUS.addListener(Glyphs::registerCommands);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar version string must match on client and server.
        event.registrar("1")
                .playToServer(GlyphActionPayload.TYPE, GlyphActionPayload.STREAM_CODEC,
                        Glyphs::handleAction)
                .playToClient(GlyphsPayload.TYPE, GlyphsPayload.STREAM_CODEC,
                        (payload, ctx) -> ClientGlyphs.set(payload));
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("calrebex")
                        .then(Commands.literal("glyph")
                                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("level", IntegerArgumentType.integer(1, Glyph.MAX_LEVEL))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            final int level = IntegerArgumentType.getInteger(ctx, "level");
                                            for (Glyph glyph : Glyph.values()) {
                                                player.getInventory().placeItemBackInInventory(stack(glyph, level));
                                            }
                                            ctx.getSource().sendSuccess(() ->
                                                    Text.tr("command.got_glyphs", level), false);
                                            return 1;
                                        }))));
    }

    // -- The item itself -------------------------------------------------

    public static ItemStack stack(Glyph glyph, int level) {
        ItemStack stack = new ItemStack(ITEM.get());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(KIND_TAG, glyph.name());
            // The level is clamped to 1-20, the same range the command accepts.
            tag.putInt(LEVEL_TAG, Math.max(1, Math.min(Glyph.MAX_LEVEL, level)));
        });
        return stack;
    }

    /** A random glyph at level 1. */
    public static ItemStack random(RandomSource random) {
        return stack(Glyph.values()[random.nextInt(Glyph.values().length)], 1);
    }

    /** The glyph carried by a Calrebex glyph item, or null for anything else. */
    public static Socketed of(ItemStack stack) {
        if (!stack.is(ITEM.get())) return null;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        Glyph glyph = Glyph.byName(tag.getString(KIND_TAG));
        // A missing or zero level reads as 1, and an unknown glyph name reads as null.
        return glyph == null ? null : new Socketed(glyph, Math.max(1, tag.getInt(LEVEL_TAG)));
    }

    // -- Socketed state (server side) -------------------------------------

    /** The player's sockets, as many as their paragon level allows; null marks an empty slot. */
    public static List<Socketed> socketed(ServerPlayer player) {
        List<String> saved = player.getData(SOCKETED);
        List<Socketed> out = new ArrayList<>();
        final int slots = Glyph.slots(Progression.paragonLevel(player));
        // Only as many slots as the paragon level allows are read; saved entries past the end of
        // the stored list read as empty.
        for (int i = 0; i < slots; i++) {
            out.add(i < saved.size() ? parse(saved.get(i)) : null);
        }
        return out;
    }

    static Socketed parse(String code) {
        // A code like "WRATH:5" splits into the name and "5"; a code without a level part or with
        // a non-numeric level reads as an empty slot.
        String[] parts = code.split(":");
        Glyph glyph = Glyph.byName(parts[0]);
        if (glyph == null || parts.length < 2) return null;
        try {
            return new Socketed(glyph, Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void save(ServerPlayer player, List<Socketed> codes) {
        // The stored list may be immutable, so it is copied before editing; entries past the
        // current slot count are kept unchanged.
        List<String> saved = new ArrayList<>(player.getData(SOCKETED));
        while (saved.size() < Glyph.MAX_SLOTS) saved.add("");
        for (int i = 0; i < codes.size(); i++) {
            Socketed code = codes.get(i);
            saved.set(i, code == null ? "" : code.glyph.name() + ":" + code.level);
        }
        player.setData(SOCKETED, List.copyOf(saved));
        sync(player);
    }

    /**
     * Returns the first matching socket's level, or 0 when the glyph is not socketed.
     */
    public static int level(ServerPlayer player, Glyph glyph) {
        for (Socketed socketed : socketed(player)) {
            if (socketed != null && socketed.glyph == glyph) return socketed.level;
        }
        return 0;
    }

    // -- Socket / remove ---------------------------------------------------

    /** Sockets the glyph carried by the stack; a lower-level copy of the same glyph is swapped out. */
    static boolean socket(ServerPlayer player, ItemStack stack) {
        // The stack is not shrunk here; taking the item away is left to the caller.
        Socketed incoming = of(stack);
        if (incoming == null) return false;

        List<Socketed> codes = socketed(player);
        // No slots means the paragon level allows none yet.
        if (codes.isEmpty()) {
            player.displayClientMessage(Text.tr("glyph.needs_paragon")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        int target = -1;
        // One of a kind: a lower-level copy of the same glyph is returned and replaced
        int merge = -1;
        // The first empty slot is remembered only until a copy of the same glyph turns up, and the
        // loop stops there.
        for (int i = 0; i < codes.size(); i++) {
            Socketed code = codes.get(i);
            if (code != null && code.glyph == incoming.glyph) {
                // An equal or higher socketed level refuses the incoming glyph, so a glyph is
                // never downgraded.
                if (code.level >= incoming.level) {
                    player.displayClientMessage(Text.tr("glyph.already",
                            incoming.glyph.displayName(), code.level), true);
                    return false;
                }
                merge = i;
                break;
            }
            if (code == null && target < 0) target = i;
        }
        if (merge >= 0) {
            Socketed merged = codes.get(merge);
            // The replaced glyph goes back to the inventory before its slot is overwritten.
            player.getInventory().placeItemBackInInventory(stack(merged.glyph, merged.level));
            target = merge;
        }
        if (target < 0) {
            player.displayClientMessage(Text.tr("glyph.no_slot")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        codes.set(target, incoming);
        save(player, codes);
        player.displayClientMessage(Text.tr("glyph.socketed",
                incoming.glyph.displayName(), incoming.level).withStyle(incoming.glyph.color), true);
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1f, 1.2f);
        return true;
    }

    /** Remove the glyph in a slot - it returns as an item, levels and all. */
    static void remove(ServerPlayer player, int slot) {
        List<Socketed> codes = socketed(player);
        // The slot comes from a client packet, so out-of-range or empty slots are ignored.
        if (slot < 0 || slot >= codes.size() || codes.get(slot) == null) return;
        Socketed code = codes.get(slot);
        codes.set(slot, null);
        // The sockets are saved before the item is handed back.
        save(player, codes);
        player.getInventory().placeItemBackInInventory(stack(code.glyph, code.level));
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1f, 1f);
    }

    // -- Dungeon clears raise socketed glyphs -------------------------------

    /** Every socketed glyph rises one level, capped by the cleared dungeon's tier. */
    public static void dungeonCleared(ServerPlayer player, int tier) {
        List<Socketed> codes = socketed(player);
        // Two levels per tier, capped at 20: a tier 3 clear allows level 6, and tier 10 or higher
        // allows 20.
        final int cap = Math.min(Glyph.MAX_LEVEL, tier * LEVELS_PER_TIER);
        boolean raised = false;
        for (int i = 0; i < codes.size(); i++) {
            Socketed code = codes.get(i);
            // Glyphs already at or above the cap are left as they are and never lowered.
            if (code == null || code.level >= cap) continue;
            Socketed next = new Socketed(code.glyph, code.level + 1);
            codes.set(i, next);
            raised = true;
            player.sendSystemMessage(Text.tr("glyph.raised",
                            next.glyph.displayName(), next.level).withStyle(next.glyph.color)
                    .append(next.glyph.describe(next.level).withStyle(ChatFormatting.GRAY)));
        }
        // Only saved and synced when at least one glyph rose.
        if (raised) save(player, codes);
    }

    // -- Combat ----------------------------------------------------------------

    private static void onDamagePre(LivingDamageEvent.Pre event) {
        LivingEntity target = event.getEntity();
        // Glyph levels are read from server-side attachments, so client-side damage is left alone.
        if (!(target.level() instanceof ServerLevel level)) return;
        float multiplier = 1f;

        // BULWARK: reduces your own incoming damage
        if (target instanceof ServerPlayer victim) {
            // This applies only when the victim is a player; for example, a bonus of 0.1 scales
            // incoming damage by 0.9.
            multiplier *= (float) (1.0 - Glyph.BULWARK.bonus(level(victim, Glyph.BULWARK)));
        }

        // WRATH / LEGION / FLAME: outgoing, by you or by anything of yours
        Entity source = event.getSource().getEntity();
        ServerPlayer attacker = source instanceof ServerPlayer sp ? sp : null;
        boolean viaMinion = false;
        // Non-player sources are credited to a minion's owner or to the player owning a tamed
        // entity; only these hits count as via a minion.
        if (attacker == null && source != null) {
            attacker = Minions.isAlly(source) ? Minions.owner(level, source)
                    : source instanceof OwnableEntity ownable && ownable.getOwner() instanceof ServerPlayer sp2
                    ? sp2 : null;
            viaMinion = attacker != null;
        }
        // A player hurting themselves gets no outgoing bonus.
        if (attacker != null && attacker != target) {
            double out = Glyph.WRATH.bonus(level(attacker, Glyph.WRATH));
            if (viaMinion) out += Glyph.LEGION.bonus(level(attacker, Glyph.LEGION));
            if (target.isOnFire()) out += Glyph.FLAME.bonus(level(attacker, Glyph.FLAME));
            // DOMINION: bosses and elites take more
            if (Bosses.isBoss(target) || Elites.isElite(target)) {
                out += Glyph.DOMINION.bonus(level(attacker, Glyph.DOMINION));
            }
            // FROST: only slowed targets
            if (target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
                out += Glyph.FROST.bonus(level(attacker, Glyph.FROST));
            }
            // Outgoing bonuses add up before multiplying, so 0.2 and 0.1 give 1.3, and this stacks
            // with any Bulwark factor.
            multiplier *= (float) (1.0 + out);
        }

        // Damage is left untouched when no glyph changed it.
        if (multiplier != 1f) event.setNewDamage(event.getNewDamage() * multiplier);
    }

    // -- Network -------------------------------------------------------------

    private static void handleAction(GlyphActionPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        remove(player, payload.slot());
    }

    /**
     * Only the slots the player currently has are sent, not the whole stored list.
     */
    static void sync(ServerPlayer player) {
        List<String> codes = new ArrayList<>();
        for (Socketed socketed : socketed(player)) {
            codes.add(socketed == null ? "" : socketed.glyph.name() + ":" + socketed.level);
        }
        PacketDistributor.sendToPlayer(player, new GlyphsPayload(codes));
    }

    public record Socketed(Glyph glyph, int level) {}
}
