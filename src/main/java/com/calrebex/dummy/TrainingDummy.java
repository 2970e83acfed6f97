/*
 * Spawns a damage-testing husk and measures how much each player deals to it. spawn marks the husk
 * with a persistent-data flag, and every handler here checks that flag through isDummy.
 * onDamagePost heals the dummy back after ordinary hits and adds the damage to a Session kept per
 * dummy and player in one shared static map. onServerTick reads that map every 20 ticks: it shows
 * live numbers on the action bar and, after more than four seconds without a hit, removes the
 * session and sends a chat summary. register must run on the mod event bus before the item or any
 * listener exists.
 */
package com.calrebex.dummy;

import com.calrebex.Text;
import com.calrebex.elite.Elites;
import com.calrebex.skill.Minions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Training dummy: heals back after every hit (unless the damage bypasses invulnerability) and tallies the damage each player deals to it. */
public final class TrainingDummy {
    /**
     * Boolean key in the entity's persistent data; it alone decides whether an entity is treated
     * as a dummy.
     */
    private static final String DUMMY_TAG = "calrebex_training_dummy";
    /**
     * Max health given at spawn; the heal in onDamagePost restores health to this value.
     */
    private static final double HEALTH = 1000D;
    /**
     * A session ends when strictly more than 80 game ticks pass after the last hit; sessions are
     * only checked every 20 server ticks, so the summary can arrive up to a second after that.
     */
    private static final int SESSION_END = 4 * 20; // Ticks without a hit before the session is reported.

    /**
     * Items registered under the "calrebex" namespace; register must attach this to the mod bus.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("calrebex");
    public static final DeferredItem<Item> ITEM =
            ITEMS.registerItem("training_dummy", TrainingDummyItem::new, new Item.Properties().stacksTo(16));

    /** One test in progress: how much got dealt since the first hit, when the last one landed, how many hits, and how big the biggest was. */
    private static final class Session {
        /**
         * Kept so the tick handler reads game time from the same level that first and last were
         * taken from.
         */
        final ServerLevel level;
        final long first;
        long last;
        double total;
        int hits;
        float biggest;

        Session(ServerLevel level, long now) {
            this.level = level;
            first = now;
            last = now;
        }

        /**
         * Total divided by elapsed seconds, floored at one second: 30 damage over 10 ticks gives
         * 0.5 s, raised to 1, so 30/s; 300 damage over 100 ticks gives 5 s, so 60/s.
         */
        double perSecond(long now) {
            return total / Math.max(1, (now - first) / 20D);
        }
    }

    /** The key has to be per player or two people hitting one dummy would count each other's hits into one tally. */
    private record Key(UUID dummy, UUID player) {}

    /**
     * Written by onDamagePost, read and pruned by onServerTick, read by total, and emptied when
     * the server stops.
     */
    private static final Map<Key, Session> SESSIONS = new HashMap<>();

    private TrainingDummy() {}

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == CreativeModeTabs.COMBAT) event.accept(ITEM);
        });
        NeoForge.EVENT_BUS.addListener(TrainingDummy::onDamagePost);
        NeoForge.EVENT_BUS.addListener(TrainingDummy::onServerTick);
        NeoForge.EVENT_BUS.addListener(TrainingDummy::onInteract);
        // Sessions hold a ServerLevel, so they are dropped rather than outliving the server that
        // owns it.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> SESSIONS.clear());
    }

    /**
     * Only the flag is checked, not the entity type.
     */
    public static boolean isDummy(Entity entity) {
        return entity.getPersistentData().getBoolean(DUMMY_TAG);
    }

    /**
     * Returns null if the husk can't be created; otherwise the configured husk, already added to
     * the level.
     */
    public static Husk spawn(ServerLevel level, Vec3 at, float yaw) {
        Husk dummy = EntityType.HUSK.create(level);
        if (dummy == null) return null;
        dummy.moveTo(at.x, at.y, at.z, yaw, 0F);
        Elites.markChecked(dummy);
        // The flag is set before addFreshEntity so the dummy is recognised from its first tick.
        dummy.getPersistentData().putBoolean(DUMMY_TAG, true);
        // No AI, no loot pickup and persistence keep it standing in place without despawning.
        dummy.setNoAi(true);
        dummy.setSilent(true);
        dummy.setPersistenceRequired();
        dummy.setCanPickUpLoot(false);
        dummy.setCustomName(Text.tr("dummy.name").withStyle(ChatFormatting.YELLOW));
        dummy.setCustomNameVisible(true);
        AttributeInstance maxHealth = dummy.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) maxHealth.setBaseValue(HEALTH);
        AttributeInstance knockback = dummy.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // Full knockback resistance keeps hits from pushing it away.
        if (knockback != null) knockback.setBaseValue(1D);
        // setHealth is capped at max health, so it must come after the attribute is raised or the
        // husk keeps its default health.
        dummy.setHealth(dummy.getMaxHealth());
        level.addFreshEntity(dummy);
        level.sendParticles(ParticleTypes.POOF, at.x, at.y + 1D, at.z, 10, 0.3, 0.5, 0.3, 0.02);
        return dummy;
    }

    /**
     * Damage is recorded only for server-side dummies and only when a player can be credited.
     */
    private static void onDamagePost(LivingDamageEvent.Post event) {
        if (!isDummy(event.getEntity()) || !(event.getEntity().level() instanceof ServerLevel level)) return;
        // Damage that bypasses invulnerability is not healed, so such damage can still wear the
        // dummy down.
        if (!event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) event.getEntity().setHealth(event.getEntity().getMaxHealth());
        // Prefers the source's responsible entity and falls back to the dummy's kill credit when
        // the source has none.
        Entity attacker = event.getSource().getEntity() != null ? event.getSource().getEntity() : event.getEntity().getKillCredit();
        ServerPlayer player = credit(level, attacker);
        float dealt = event.getNewDamage();
        // Hits of zero or less, or with nobody creditable, are ignored.
        if (player == null || dealt <= 0F) return;
        long now = level.getGameTime();
        // A first hit creates the session with first and last both set to now.
        Session session = SESSIONS.computeIfAbsent(new Key(event.getEntity().getUUID(), player.getUUID()), key -> new Session(level, now));
        session.last = now;
        session.total += dealt;
        session.hits++;
        session.biggest = Math.max(session.biggest, dealt);
    }

    /** Minions and tamed pets credit their owning player, so their damage counts too. */
    static ServerPlayer credit(ServerLevel level, Entity attacker) {
        if (attacker instanceof ServerPlayer player) return player;
        if (attacker != null && Minions.isAlly(attacker)) return Minions.owner(level, attacker);
        return attacker instanceof OwnableEntity pet && pet.getOwner() instanceof ServerPlayer owner ? owner : null;
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // Runs once per second of server ticks.
        if (event.getServer().getTickCount() % 20 != 0) return;
        var sessions = SESSIONS.entrySet().iterator();
        while (sessions.hasNext()) {
            var entry = sessions.next();
            Session session = entry.getValue();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey().player());
            long now = session.level.getGameTime();
            // Ended is judged on the session's own level clock.
            boolean ended = now - session.last > SESSION_END;
            // Removal happens before the offline check, so a session whose player has left is
            // still dropped, just without a message.
            if (ended) sessions.remove();
            if (player == null) continue;
            if (ended) {
                // A finished session sends its summary to chat; a running one shows live numbers on the action bar.
                player.sendSystemMessage(Text.tr("dummy.result").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)
                        .append(Text.tr("dummy.dps", number(session.perSecond(session.last))).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                        .append(Text.tr("dummy.result.info", number(session.total), seconds(session.last - session.first), session.hits, number(session.biggest)).withStyle(ChatFormatting.GRAY)));
            } else {
                // A live session reports per-second up to now, while the summary above measures
                // only up to the last hit, so idle time after it isn't counted.
                player.displayClientMessage(Text.tr("dummy.dps", number(session.perSecond(now))).withStyle(ChatFormatting.GOLD)
                        .append(Text.tr("dummy.live", number(session.total), number(session.biggest)).withStyle(ChatFormatting.GRAY)), true);
            }
        }
    }

    /** Values under 100 keep one decimal; larger ones are rounded and digit-grouped. */
    private static String number(double value) {
        // Locale.ROOT fixes the separators: 42.345 gives "42.3", 1234.6 gives "1,235".
        return value < 100D ? String.format(Locale.ROOT, "%.1f", value) : String.format(Locale.ROOT, "%,d", Math.round(value));
    }

    /**
     * Floored at one second like perSecond: a single hit (0 ticks) shows "1.0s", and 50 ticks
     * shows "2.5s".
     */
    private static String seconds(long ticks) {
        return String.format(Locale.ROOT, "%.1fs", Math.max(1D, ticks / 20D));
    }

    /** Sneak-using the dummy with an empty main hand picks it back up. */
    private static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!isDummy(event.getTarget())) return;
        if (!event.getEntity().isShiftKeyDown() || !event.getEntity().getMainHandItem().isEmpty()) return;
        // The event is cancelled for either hand and on both sides, but pickup runs only for the
        // main-hand event on the server.
        event.setCanceled(true);
        if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)) return;
        Entity dummy = event.getTarget();
        player.serverLevel().sendParticles(ParticleTypes.POOF, dummy.getX(), dummy.getY() + 1D, dummy.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
        player.serverLevel().playSound(null, dummy.blockPosition(), SoundEvents.ARMOR_STAND_BREAK, SoundSource.PLAYERS, 1F, 1F);
        dummy.discard();
        // Creative players don't get the item back.
        if (!player.isCreative()) player.getInventory().placeItemBackInInventory(new ItemStack(ITEM.get()));
    }

    /** The running total for that player on that dummy. */
    public static double total(Entity dummy, ServerPlayer player) {
        // Gives 0 when there is no session, including once a finished session has been removed.
        Session session = SESSIONS.get(new Key(dummy.getUUID(), player.getUUID()));
        return session != null ? session.total : 0D;
    }
}
