/*
 * Runs timed rift encounters for single players: start opens a Rift centered on the player, and
 * the server-tick handler advances every open Rift through a start pause, WAVES monster waves and
 * a final guardian, ending in either rewards or failure. All open rifts live in the static RIFTS
 * map keyed by player UUID, and the event handlers read that map to apply affix effects on damage,
 * healing and death, to block rift monsters from converting, and to refuse entry to rift-tagged
 * monsters that belong to no open rift. Each Rift tracks the UUIDs of its spawned monsters in
 * alive and of killed ones in died, so a monster that disappears without dying fails the rift.
 * Best times per tier persist in a player attachment that survives death, and register must be
 * given the mod bus before the item or attachment is used.
 */
package com.calrebex.rift;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.serialization.Codec;
import com.calrebex.Config;
import com.calrebex.Text;
import com.calrebex.bounty.Bounties;
import com.calrebex.dungeon.Dungeons;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.elite.MonsterLevels;
import com.calrebex.journey.Journey;
import com.calrebex.loot.Loot;
import com.calrebex.portal.TownPortal;
import com.calrebex.progress.Progression;
import com.calrebex.smithy.Gems;
import com.calrebex.smithy.Smithy;
import com.calrebex.uber.Uber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Klyftor: tre vågor av monster och sist en väktare runt spelaren,
 * med belöningar när klyftan stängs.
 */
public final class Rifts {

    /**
     * After wave WAVES is cleared, nextWave spawns the guardian, so wave becomes WAVES + 1 and
     * clearing that wave completes the rift.
     */
    static final int WAVES = 3;

    /**
     * Upper clamp used by the command argument, stone, tier, roman and the next-tier reward;
     * roman's list has exactly ten entries, so it must grow if this value does.
     */
    static final int MAX_TIER = 10;

    /**
     * Custom-data key for the stone's tier; when the key is absent it reads as 0, which tier()
     * clamps to 1, so stone() only writes it above tier 1.
     */
    private static final String TIER_TAG = "calrebex_rift_tier";
    /**
     * Persistent-data flag on every monster a rift spawns, checked by the join, drop, death and
     * conversion handlers.
     */
    private static final String RIFT_TAG = "calrebex_rift";
    /**
     * 20 * 60 * 5 = 6000 ticks, five minutes at 20 ticks per second, counted from the opening and
     * including pauses.
     */
    private static final int TIME_LIMIT = 20 * 60 * 5;

    /**
     * 60 ticks (three seconds), used both before the first wave and between a clear and the next
     * wave.
     */
    private static final int WAVE_PAUSE = 60;
    /**
     * Distance in blocks from the point where the rift opened; going past it, or changing level,
     * fails the rift.
     */
    private static final double MAX_DISTANCE = 48.0;

    /** Hur ofta (i ticks) bortsprungna monster hämtas tillbaka. */
    private static final int RECALL_INTERVAL = 100;
    /**
     * A monster farther than 20 blocks from the player in straight-line distance, or more than 6
     * blocks above or below, is teleported back.
     */
    private static final double RECALL_DISTANCE = 20.0;

    /**
     * Base elite chance for each regular-wave monster, plus 0.03 per tier above 1 and capped at
     * 0.4; ELITE_ARMY doubles it after the cap, e.g. tier 5 gives 0.20, or 0.40 with the affix.
     */
    private static final double ELITE_CHANCE = 0.08;
    /**
     * Chance that an elite killed outside a rift drops a stone; bosses always drop one.
     */
    private static final double ELITE_STONE_CHANCE = 0.10;

    /** Ticks av varning innan en explosion eller meteor slår ned. */
    private static final int HAZARD_WARNING = 30;
    /**
     * Blocks around a dead monster's position that the EXPLOSIVE affix hurts.
     */
    private static final double EXPLOSION_RADIUS = 3.0;

    /** Skadan är en andel av spelarens maxhälsa. */
    private static final float EXPLOSION_DAMAGE = 0.15f;
    /**
     * A meteor falls every 140th rift tick, and only while a wave has monsters alive.
     */
    private static final int METEOR_INTERVAL = 140;
    /**
     * Meteors hit a smaller area than explosions but deal a quarter of max health instead of 15 %.
     */
    private static final double METEOR_RADIUS = 2.5;
    private static final float METEOR_DAMAGE = 0.25f;

    /** Id för affixernas förstärkningar på monstren. */
    private static final ResourceLocation AFFIX_BOOST =
            ResourceLocation.fromNamespaceAndPath("calrebex", "rift_affix");

    /**
     * HUSK appears twice, so a uniform pick gives husks 2 in 5 (40 %) and each other type 1 in 5.
     */
    private static final List<EntityType<? extends Monster>> MONSTERS = List.of(
            EntityType.HUSK, EntityType.HUSK, EntityType.VINDICATOR, EntityType.PILLAGER, EntityType.WITCH);
    /**
     * The guardian type is picked uniformly from these two.
     */
    private static final List<EntityType<? extends Monster>> GUARDIANS =
            List.of(EntityType.HUSK, EntityType.VINDICATOR);

    /**
     * Both deferred registers are attached to the mod bus in register; RIFT_STONE.get() works only
     * after registration has run.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("calrebex");

    /**
     * Stacks up to 16; the tier and affixes travel on each stack's data components, not on the
     * item.
     */
    public static final DeferredItem<Item> RIFT_STONE = ITEMS.registerItem("rift_stone", RiftStoneItem::new,
            new Item.Properties().stacksTo(16).rarity(Rarity.EPIC));

    /** Pågående klyftor per spelare. */
    private static final Map<UUID, Rift> RIFTS = new HashMap<>();

    /**
     * Holds the RECORDS attachment type.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "calrebex");

    /** Bästa klyfttid per nivå, behålls vid döden. */
    private static final Supplier<AttachmentType<Map<String, Integer>>> RECORDS =
            ATTACHMENTS.register("rift_records",
                    () -> AttachmentType.<Map<String, Integer>>builder(Map::of)
                            .serialize(Codec.unboundedMap(Codec.STRING, Codec.INT))
                            .copyOnDeath()
                            .build());

    /** Stängs klyftan inom så många ticks ges extra essens. */
    private static final int FAST_TIME = 3000;

    /**
     * Chance of an extra rift core on completion, rolled only at tier 3 or above.
     */
    private static final double RIFT_CORE_CHANCE = 0.40;

    private Rifts() {}

    /**
     * Attaches the registers and listeners; onDamagePre runs at HIGH priority so the FURIOUS
     * multiplier is applied before normal-priority Pre listeners see the damage.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        ATTACHMENTS.register(modBus);

        modBus.addListener(Rifts::addToCreativeTab);

        NeoForge.EVENT_BUS.addListener(Rifts::onServerTick);
        NeoForge.EVENT_BUS.addListener(Rifts::onJoinLevel);
        NeoForge.EVENT_BUS.addListener(Rifts::onDrops);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, Rifts::onDamagePre);
        NeoForge.EVENT_BUS.addListener(Rifts::onConversion);
        NeoForge.EVENT_BUS.addListener(Rifts::onLogout);
        NeoForge.EVENT_BUS.addListener(Rifts::onDamagePost);
        NeoForge.EVENT_BUS.addListener(Rifts::onHeal);
        NeoForge.EVENT_BUS.addListener(Rifts::onDeath);
        NeoForge.EVENT_BUS.addListener(Rifts::registerCommands);

        // När servern stoppas glöms alla pågående klyftor.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> RIFTS.clear());
    }

    /**
     * Adds "/calrebex rift <tier>" for gamemaster-level sources, giving the executing player a
     * stone with rolled affixes; tiers outside 1..MAX_TIER are rejected by the argument type.
     */
    private static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("calrebex")
                .then(Commands.literal("rift")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("tier", IntegerArgumentType.integer(1, MAX_TIER))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    ItemStack stone = stone(IntegerArgumentType.getInteger(context, "tier"),
                                            player.getRandom());
                                    // The name is read before the stone goes into the inventory,
                                    // because placing it there can shrink the stack to empty.
                                    Component name = stone.getHoverName();
                                    player.getInventory().placeItemBackInInventory(stone);
                                    context.getSource().sendSuccess(
                                            () -> Text.tr("command.got", name), false);
                                    return 1;
                                }))));
    }

    /**
     * Lists the untiered base stone in the combat creative tab.
     */
    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(RIFT_STONE);
        }
    }

    /** Om spelaren är i en pågående klyfta. */
    public static boolean isInRift(ServerPlayer player) {
        // True from the moment start registers the Rift until a tick ends it or the player logs
        // out.
        return RIFTS.containsKey(player.getUUID());
    }

    /** En klyftsten av given nivå. */
    public static ItemStack stone(int tier) {
        // Tier 1 or lower gives a stone with no tier tag, and higher tiers are clamped, so
        // stone(12) stores 10.
        ItemStack stack = new ItemStack(RIFT_STONE.get());
        if (tier > 1) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack,
                    com -> com.putInt(TIER_TAG, Math.min(MAX_TIER, tier)));
        }
        return stack;
    }

    /** En klyftsten av given nivå med slumpade affixer. */
    static ItemStack stone(int tier, RandomSource random) {
        // Attaches the affixes RiftAffix rolls for this tier on top of the tiered stone.
        ItemStack stack = stone(tier);
        RiftAffix.markOn(stack, RiftAffix.roll(random, tier));
        return stack;
    }

    /**
     * Reads the tier tag and clamps it to 1..MAX_TIER, so a missing tag (0) gives 1 and a stored
     * 15 gives 10.
     */
    static int tier(ItemStack stack) {
        int tier = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt(TIER_TAG);
        return Math.max(1, Math.min(MAX_TIER, tier));
    }

    /**
     * The tier is clamped first, so 0 or less gives "I" and 11 or more gives "X".
     */
    public static String roman(int tier) {
        return List.of("I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X")
                .get(Math.max(1, Math.min(MAX_TIER, tier)) - 1);
    }

    /** Ticks som m:ss, avrundat uppåt till hel sekund. */
    static String time(int ticks) {
        // Adding 19 rounds up: 21 ticks give 2 seconds, shown as "0:02"; 6000 ticks give "5:00"
        // and 0 gives "0:00".
        int seconds = (ticks + 19) / 20;
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }

    /**
     * Records are stored in ticks under the tier as a string key, and 0 means no record yet.
     */
    private static int record(ServerPlayer player, int tier) {
        return player.getData(RECORDS).getOrDefault(String.valueOf(tier), 0);
    }

    /**
     * The stored map can be immutable (the default is Map.of and writes store Map.copyOf), so it
     * is copied into a HashMap, changed, and written back as a new immutable map.
     */
    private static void setRecord(ServerPlayer player, int tier, int ticks) {
        Map<String, Integer> records = new HashMap<>(player.getData(RECORDS));
        records.put(String.valueOf(tier), ticks);
        player.setData(RECORDS, Map.copyOf(records));
    }

    /** Öppnar en klyfta runt spelaren. */
    static boolean start(ServerPlayer player, int tier, List<RiftAffix> affixes) {
        // Each refusal returns false before any rift state is created or any effect is played.
        if (RIFTS.containsKey(player.getUUID())) {
            player.displayClientMessage(Text.tr("rift.already_in"), true);
            return false;
        }
        if (player.serverLevel().getDifficulty() == Difficulty.PEACEFUL) {
            player.displayClientMessage(Text.tr("rift.peaceful"), true);
            return false;
        }
        if (Dungeons.isInDungeon(player)) {
            player.displayClientMessage(Text.tr("rift.in_dungeon"), true);
            return false;
        }

        // The constructor captures the player's position as the fixed center and saves the food
        // state, and putting it in RIFTS hands it to the next server tick.
        Rift rift = new Rift(player, tier, affixes);
        RIFTS.put(player.getUUID(), rift);

        ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 1.0f, 1.2f);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 1.0, player.getZ(),
                150, 2.0, 1.0, 2.0, 0.1);

        player.sendSystemMessage(Text.tr("rift.opens", roman(tier))
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)
                .append(Text.tr("rift.opens.info", WAVES).withStyle(s -> s.withBold(false))));
        // With no record the line starts empty, so only the fast-bonus hint is shown.
        int record = record(player, tier);
        MutableComponent recordLine = record > 0 ? Text.tr("rift.record", time(record)) : Component.empty();
        player.sendSystemMessage(recordLine
                .append(Text.tr("rift.fast_bonus", time(FAST_TIME)))
                .withStyle(ChatFormatting.GRAY));

        for (RiftAffix affix : affixes) {
            player.sendSystemMessage(affix.warning());
        }
        return true;
    }

    /**
     * Uses an explicit iterator so finished rifts can be removed while looping; when tick reports
     * the end, the bar is hidden and hunger restored before the entry goes.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        Iterator<Rift> iterator = RIFTS.values().iterator();
        while (iterator.hasNext()) {
            Rift rift = iterator.next();
            if (rift.tick()) {
                rift.bar.removeAllPlayers();
                rift.giveBackFood();
                iterator.remove();
            }
        }
    }

    private static void onJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !event.getEntity().getPersistentData().getBoolean(RIFT_TAG)) {
            return;
        }
        // Klyftmonster som inte hör till någon pågående klyfta släpps inte in.
        UUID uuid = event.getEntity().getUUID();
        // spawn adds each UUID to alive before adding the entity, so new rift monsters pass; a
        // tagged monster loaded from a saved chunk after its rift has ended is turned away.
        if (RIFTS.values().stream().noneMatch(rift -> rift.alive.contains(uuid))) {
            event.setCanceled(true);
        }
    }

    /**
     * Only kills credited to a player on the server count; by operator precedence the test is boss
     * OR (elite AND the 10 % roll), and the random draw happens only for non-boss elites.
     */
    private static void onDrops(LivingDropsEvent event) {
        Entity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel) || !(event.getEntity().getKillCredit() instanceof Player)) {
            return;
        }
        if (entity.getPersistentData().getBoolean(RIFT_TAG)) {
            return; // klyftmonster släpper inga klyftstenar
        }
        boolean boss = Bosses.isBoss(entity);
        if (boss || Elites.isElite(entity) && entity.getRandom().nextDouble() < ELITE_STONE_CHANCE) {
            event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(),
                    new ItemStack(RIFT_STONE.get())));
        }
    }

    /** Fördröjd skada runt en punkt: explosion efter ett dött monster eller meteor. */
    private record Hazard(Vec3 pos, int at, double radius, float damage, boolean meteor) {}

    /** Den pågående klyfta som monstret hör till. */
    private static Rift riftWith(Entity monster) {
        // Scans every open rift and returns null when the monster belongs to none.
        for (Rift rift : RIFTS.values()) {
            if (rift.alive.contains(monster.getUUID())) {
                return rift;
            }
        }
        return null;
    }

    private static void onDamagePre(LivingDamageEvent.Pre event) {
        // Applies only when the victim is a player with an open FURIOUS rift and the attacker is
        // one of that rift's own monsters; damage is scaled by 1.25, e.g. 8 becomes 10.
        Rift ownRift = RIFTS.get(event.getEntity().getUUID());
        Entity attacker = event.getSource().getEntity();
        if (ownRift != null && attacker != null && ownRift.alive.contains(attacker.getUUID()) && ownRift.has(RiftAffix.FURIOUS)) {
            event.setNewDamage(event.getNewDamage() * 1.25f);
        }
    }

    private static void onDamagePost(LivingDamageEvent.Post event) {
        Rift ownRift = RIFTS.get(event.getEntity().getUUID());
        // A monster of the player's own VAMPIRIC rift that dealt more than 0 damage after
        // reductions heals 5 % of its own max health, e.g. 2 for a 40-health monster.
        if (ownRift != null && event.getNewDamage() > 0
                && event.getSource().getEntity() instanceof LivingEntity attacker
                && ownRift.alive.contains(attacker.getUUID()) && ownRift.has(RiftAffix.VAMPIRIC)) {
            attacker.heal(attacker.getMaxHealth() * 0.05f);
            ownRift.level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, attacker.getX(),
                    attacker.getY() + attacker.getBbHeight(), attacker.getZ(), 4, 0.2, 0.2, 0.2, 0.1);
        }
    }

    private static void onHeal(LivingHealEvent event) {
        Rift ownRift = RIFTS.get(event.getEntity().getUUID());
        // CURSED_GROUND halves every heal the rift's player receives, from any source, e.g. 4
        // becomes 2.
        if (ownRift != null && ownRift.has(RiftAffix.CURSED_GROUND)) {
            event.setAmount(event.getAmount() * 0.5f);
        }
    }

    private static void onDeath(LivingDeathEvent event) {
        // Adding the UUID to died lets the next alive sweep treat this monster's removal as a kill
        // rather than a vanish.
        if (!event.getEntity().getPersistentData().getBoolean(RIFT_TAG)) {
            return;
        }
        Rift rift = riftWith(event.getEntity());
        if (rift == null) {
            return;
        }
        rift.died.add(event.getEntity().getUUID());
        if (rift.has(RiftAffix.EXPLOSIVE)) {
            rift.explodeLater(event.getEntity());
        }
    }

    /**
     * Conversions such as a husk becoming a zombie are cancelled for tagged monsters, because the
     * converted monster would leave the alive set without being in died.
     */
    private static void onConversion(LivingConversionEvent.Pre event) {
        // klyftmonster får inte omvandlas till något annat
        if (event.getEntity().getPersistentData().getBoolean(RIFT_TAG)) {
            event.setCanceled(true);
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Utloggning avbryter klyftan och ger tillbaka hungern.
        Rift rift = RIFTS.remove(event.getEntity().getUUID());
        if (rift != null && event.getEntity() instanceof ServerPlayer player) {
            rift.bar.removeAllPlayers();
            rift.giveBackFood(player);
            rift.fail(null, null);
        }
    }

    /**
     * One encounter per player, created by start and driven only by tick.
     */
    private static final class Rift {
        private final ServerLevel level;
        private final UUID playerId;
        private final Vec3 center;
        private final int tier;
        private final int monsterLevel;
        /**
         * Hunger is pinned during the rift, and these saved values are written back when it ends.
         */
        private final int foodBefore;
        private final float saturationBefore;

        /**
         * alive holds the monsters of the current wave still present; died collects every rift
         * monster killed and is never cleared, so it also covers earlier waves.
         */
        private final Set<UUID> alive = new HashSet<>();
        private final Set<UUID> died = new HashSet<>();

        private final ServerBossEvent bar = new ServerBossEvent(Text.tr("rift.bar"),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

        /**
         * 0 before the first spawn, 1..WAVES for regular waves, WAVES + 1 for the guardian.
         */
        private int wave;
        /**
         * Number of monsters actually spawned in the current wave; it is the denominator of the
         * bar's progress.
         */
        private int waveSize;
        private Component waveName = Component.empty();
        /** Ticks kvar innan nästa våg kommer. */
        private int pause = WAVE_PAUSE;
        /**
         * Rift age in ticks, counted through pauses too; the time limit, meteor timing, hazard
         * times and the recorded finish time all use it.
         */
        private int ticks;

        private final List<RiftAffix> affixes;
        private final List<Hazard> hazards = new ArrayList<>();

        Rift(ServerPlayer player, int tier, List<RiftAffix> affixes) {
            this.level = player.serverLevel();
            this.playerId = player.getUUID();
            this.center = player.position();
            this.tier = tier;
            this.affixes = affixes;
            this.foodBefore = player.getFoodData().getFoodLevel();
            this.saturationBefore = player.getFoodData().getSaturationLevel();
            // The player's progression level plus one per tier above 1, e.g. level 10 at tier 4
            // gives 13.
            this.monsterLevel = Progression.monsterLevel(player) + (tier - 1);

            bar.setName(Text.tr("rift.bar.opening").withStyle(ChatFormatting.LIGHT_PURPLE));
            bar.addPlayer(player);
        }

        void giveBackFood() {
            // Looks the player up by UUID, so an offline player's hunger is not touched.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player != null) {
                giveBackFood(player);
            }
        }

        void giveBackFood(ServerPlayer player) {
            // Only a living player gets the saved food values back.
            if (player.isAlive()) {
                player.getFoodData().setFoodLevel(foodBefore);
                player.getFoodData().setSaturation(saturationBefore);
            }
        }

        /** Returnerar true när klyftan är slut, klarad eller misslyckad. */
        boolean tick() {
            // Order matters: a missing or dead player, then distance or level, then the time limit
            // are checked before anything else runs that tick.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player == null || !player.isAlive()) {
                return fail(player, "rift.failed.died");
            }
            if (player.level() != level || player.position().distanceTo(center) > MAX_DISTANCE) {
                return fail(player, "rift.failed.too_far");
            }
            // The increment happens before the comparison, so the rift fails on the 6001st tick.
            if (++ticks > TIME_LIMIT) {
                return fail(player, "rift.failed.time");
            }

            // Food is held at 20 with no saturation or exhaustion every tick, so hunger neither
            // drains nor carries saturation through the rift.
            FoodData food = player.getFoodData();
            food.setFoodLevel(20);
            food.setSaturation(0);
            food.setExhaustion(0);

            // Hazards keep ticking during pauses, so an explosion queued by a wave's last kill
            // still lands.
            tickHazards(player);

            // When the pause reaches 0 the next wave spawns on that same tick, and the sweep below
            // first runs on the following tick.
            if (pause > 0) {
                if (--pause == 0) {
                    nextWave(player);
                }
                return false;
            }

            // A meteor targets where the player stands now and lands HAZARD_WARNING (30) ticks
            // later, giving time to step out of the ring.
            if (has(RiftAffix.METEORS) && ticks % METEOR_INTERVAL == 0 && !alive.isEmpty()) {
                hazards.add(new Hazard(player.position(), ticks + HAZARD_WARNING, METEOR_RADIUS, METEOR_DAMAGE, true));
                level.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT,
                        SoundSource.HOSTILE, 1.0f, 0.5f);
            }

            // Removes UUIDs whose entity is not loaded or no longer alive; vanished becomes true
            // if any of them was never recorded in died, e.g. one that despawned or was discarded.
            boolean vanished = false;
            Iterator<UUID> iterator = alive.iterator();
            while (iterator.hasNext()) {
                UUID id = iterator.next();
                Entity entity = level.getEntity(id);
                if (entity == null || !entity.isAlive()) {
                    vanished |= !died.contains(id);
                    iterator.remove();
                }
            }
            if (vanished) {
                // Ett monster som försvann utan att dö får klyftan att misslyckas.
                return fail(player, "rift.failed.vanished");
            }

            // E.g. 4 of 9 monsters alive gives progress 0.44; a wave that spawned nothing shows 0.
            bar.setProgress(waveSize > 0 ? (float) alive.size() / waveSize : 0f);
            if (!alive.isEmpty()) {
                bar.setName(Text.tr("rift.bar.left", waveName, alive.size())
                        .withStyle(ChatFormatting.LIGHT_PURPLE)
                        .append(Component.literal(time(TIME_LIMIT - ticks))
                                .withStyle(TIME_LIMIT - ticks < 20 * 60
                                        ? ChatFormatting.RED : ChatFormatting.YELLOW)));
                if (ticks % RECALL_INTERVAL == 0) {
                    recallStragglers(player);
                }
                return false;
            }
            // Reached only with no monsters alive: after the guardian wave this completes the
            // rift, otherwise it announces the clear and restarts the pause.
            if (wave > WAVES) {
                complete(player);
                return true;
            }
            player.displayClientMessage(Text.tr("rift.wave_cleared", wave).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            bar.setName(Text.tr("rift.bar.cleared", waveName).withStyle(ChatFormatting.LIGHT_PURPLE));
            pause = WAVE_PAUSE;
            return false;
        }

        /**
         * Regular waves spawn 3 + 2 * wave + (tier - 1) monsters, e.g. 5, 7 and 9 at tier 1 and
         * 14, 16 and 18 at tier 10; the guardian wave is a single monster.
         */
        private void nextWave(ServerPlayer player) {
            wave++;
            RandomSource random = level.getRandom();
            if (wave > WAVES) {
                spawn(player, GUARDIANS.get(random.nextInt(GUARDIANS.size())), true, false);
                waveName = Text.tr("rift.bar.guardian", roman(tier));
                level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN,
                        SoundSource.HOSTILE, 0.6f, 1.2f);
            } else {
                int count = 3 + 2 * wave + (tier - 1);
                double chance = Math.min(0.4, ELITE_CHANCE + 0.03 * (tier - 1));
                if (has(RiftAffix.ELITE_ARMY)) {
                    chance *= 2;
                }
                for (int i = 0; i < count; i++) {
                    spawn(player, MONSTERS.get(random.nextInt(MONSTERS.size())), false,
                            random.nextDouble() < chance);
                }
                waveName = Text.tr("rift.bar.wave", roman(tier), wave, WAVES);
                level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                        SoundSource.HOSTILE, 1.0f, 0.8f);
            }
            // Counted after spawning, so monsters whose creation returned null are left out of the
            // bar's denominator.
            waveSize = alive.size();
            bar.setProgress(1.0f);
        }

        /**
         * Hämtar tillbaka monster som kommit för långt bort och låter alla
         * monster sikta på spelaren.
         */
        private void recallStragglers(ServerPlayer player) {
            for (UUID id : alive) {
                if (!(level.getEntity(id) instanceof Monster monster)) {
                    continue;
                }
                boolean lost = monster.distanceTo(player) > RECALL_DISTANCE
                        || Math.abs(monster.getY() - player.getY()) > 6;
                if (lost) {
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, monster.getX(), monster.getY() + 1.0, monster.getZ(),
                            20, 0.3, 0.6, 0.3, 0.05);
                    Vec3 pos = findSpot(monster, player.position());
                    monster.teleportTo(pos.x, pos.y, pos.z);
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, pos.x, pos.y + 1.0, pos.z,
                            20, 0.3, 0.6, 0.3, 0.05);
                }
                monster.setTarget(player);
            }
        }

        /**
         * The monster is positioned before finalizeSpawn so the local difficulty comes from its
         * spawn spot, and it is tagged and added to alive before addFreshEntity so onJoinLevel
         * lets it in.
         */
        private void spawn(ServerPlayer player, EntityType<? extends Monster> type, boolean guardian, boolean elite) {
            Monster monster = type.create(level);
            if (monster == null) {
                return;
            }
            Vec3 pos = findSpot(monster, center);
            monster.moveTo(pos.x, pos.y, pos.z, level.getRandom().nextFloat() * 360, 0);
            monster.finalizeSpawn(level, level.getCurrentDifficultyAt(monster.blockPosition()), MobSpawnType.EVENT, null);
            Elites.markChecked(monster);

            if (Config.MONSTER_LEVELS.get()) {
                // The guardian is one level above the wave monsters.
                MonsterLevels.apply(monster, guardian ? monsterLevel + 1 : monsterLevel);
            }
            if (guardian) {
                Bosses.makeBoss(monster);
                // The value passed grows with tier: 0.30 at tier 1 up to 0.75 at tier 10.
                Bosses.setMaxHit(monster, 0.30f + 0.05f * (tier - 1));
            } else if (elite) {
                Elites.makeElite(monster, 1);
            }
            if (has(RiftAffix.ARMORED)) {
                // ARMORED adds 40 % of total max health, e.g. 20 becomes 28, and the monster is
                // then healed to the new maximum.
                addModifier(monster, Attributes.MAX_HEALTH, 0.4);
                monster.setHealth(monster.getMaxHealth());
            }
            if (has(RiftAffix.SWIFT)) {
                addModifier(monster, Attributes.MOVEMENT_SPEED, 0.25);
            }

            monster.getPersistentData().putBoolean(RIFT_TAG, true);
            // Persistence keeps the monster from despawning, which the sweep would otherwise count
            // as vanishing and fail the rift on; glowing with duration -1 lasts indefinitely.
            monster.setPersistenceRequired();
            monster.addEffect(new MobEffectInstance(MobEffects.GLOWING, -1, 0, false, false));
            monster.setTarget(player);
            alive.add(monster.getUUID());

            level.addFreshEntity(monster);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, pos.x, pos.y + 1.0, pos.z, 25, 0.3, 0.6, 0.3, 0.05);
        }

        /**
         * Checks the affix list chosen when the rift opened.
         */
        boolean has(RiftAffix affix) {
            return affixes.contains(affix);
        }

        private static void addModifier(Monster monster, Holder<Attribute> attribute, double amount) {
            AttributeInstance instance = monster.getAttribute(attribute);
            if (instance != null) {
                // Multiplies the attribute's total by (1 + amount); a missing attribute is
                // skipped.
                instance.addPermanentModifier(new AttributeModifier(AFFIX_BOOST, amount,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }

        /** Markerar var monstret dog; explosionen kommer efter varningstiden. */
        void explodeLater(Entity monster) {
            // The explosion triggers HAZARD_WARNING ticks after the death, measured in rift ticks.
            hazards.add(new Hazard(monster.position(), ticks + HAZARD_WARNING, EXPLOSION_RADIUS, EXPLOSION_DAMAGE, false));
        }

        /**
         * Before a hazard's time, every fourth tick it draws a ring of 16 particles at its radius;
         * at or after its time it is removed, plays its effects, and hurts the rift's player if
         * within the radius.
         */
        private void tickHazards(ServerPlayer player) {
            Iterator<Hazard> pending = hazards.iterator();
            while (pending.hasNext()) {
                Hazard hazard = pending.next();
                Vec3 pos = hazard.pos;
                if (ticks < hazard.at) {
                    if (ticks % 4 == 0) {
                        // Ring av partiklar som visar var skadan slår ned
                        for (int i = 0; i < 16; i++) {
                            double angle = i * Math.PI * 2 / 16;
                            level.sendParticles(hazard.meteor ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
                                    pos.x + Math.cos(angle) * hazard.radius, pos.y + 0.1,
                                    pos.z + Math.sin(angle) * hazard.radius, 1, 0, 0, 0, 0);
                        }
                        if (hazard.meteor) {
                            // The falling lava marker sits half a block up per tick remaining,
                            // e.g. 15 blocks when 30 ticks are left, and reaches the ground at
                            // impact.
                            double height = (hazard.at - ticks) * 0.5;
                            level.sendParticles(ParticleTypes.LAVA, pos.x, pos.y + height, pos.z,
                                    3, 0.2, 0.2, 0.2, 0);
                        }
                    }
                    continue;
                }
                pending.remove();

                level.sendParticles(ParticleTypes.EXPLOSION, pos.x, pos.y + 0.5, pos.z,
                        3, hazard.radius / 3, 0.3, hazard.radius / 3, 0);
                if (hazard.meteor) {
                    level.sendParticles(ParticleTypes.LAVA, pos.x, pos.y + 0.5, pos.z,
                            20, hazard.radius / 2, 0.3, hazard.radius / 2, 0);
                }
                level.playSound(null, BlockPos.containing(pos), SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.HOSTILE, 0.8f, hazard.meteor ? 0.7f : 1.2f);
                if (player.position().distanceTo(pos) <= hazard.radius) {
                    // Damage is a fraction of the player's max health, e.g. 3 for an explosion and
                    // 5 for a meteor at 20 max health; only the rift's own player is hurt.
                    player.hurt(level.damageSources().explosion(null, null), player.getMaxHealth() * hazard.damage);
                }
            }
        }

        /** En fri plats på marken runt punkten, utan vätska, varifrån monstret ser punkten. */
        private Vec3 findSpot(Monster monster, Vec3 around) {
            // Up to 20 random points 6 to 12 blocks from the target, each tried at heights from 4
            // above to 4 below the target's block level, top down; the first spot with room, no
            // liquid, solid ground within 0.1 below and a clear line of sight wins.
            RandomSource random = level.getRandom();
            for (int attempt = 0; attempt < 20; attempt++) {
                double angle = random.nextDouble() * Math.PI * 2;
                double distance = 6 + random.nextDouble() * 6;
                double x = around.x + Math.cos(angle) * distance;
                double z = around.z + Math.sin(angle) * distance;

                for (int dy = 4; dy >= -4; dy--) {
                    double y = Math.floor(around.y) + dy;
                    monster.moveTo(x, y, z);
                    if (level.noCollision(monster)
                            && !level.containsAnyLiquid(monster.getBoundingBox())
                            && !level.noCollision(monster, monster.getBoundingBox().move(0, -0.1, 0))
                            && canSee(monster, around)) {
                        return new Vec3(x, y, z);
                    }
                }
            }
            // With no valid spot the monster is placed on the target point itself; either way the
            // monster has already been moved by the search, so callers must move it again.
            return around;
        }

        private boolean canSee(Monster monster, Vec3 around) {
            // Traces from the monster's eyes to one block above the point, blocked only by solid
            // colliders and ignoring fluids.
            Vec3 eyes = monster.getEyePosition();
            Vec3 target = around.add(0, 1, 0);
            return level.clip(new ClipContext(eyes, target,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, monster)).getType() == HitResult.Type.MISS;
        }

        /**
         * All rewards drop as item entities at the player's feet, and luck grows with the number
         * of affixes, raising the mythic chance, essence and XP.
         */
        private void complete(ServerPlayer player) {
            RandomSource random = level.getRandom();
            List<ItemStack> rewards = new ArrayList<>();
            rewards.add(Loot.createSet(random, monsterLevel));

            double luck = 1.0 + RiftAffix.REWARD_PER_AFFIX * affixes.size();
            // The mythic chance scales linearly with tier and luck, so it is the configured value
            // times tier times luck.
            if (random.nextDouble() < Config.MYTHIC_CHANCE_RIFT.get() * tier * luck) {
                ItemStack mythic = Loot.createMythic(random, monsterLevel, Progression.playerClass(player));
                rewards.add(mythic);
                Loot.announceMythic(player, mythic);
            }

            com.calrebex.loot.Rarity minimum = tier >= 5 ? com.calrebex.loot.Rarity.RARE
                    : com.calrebex.loot.Rarity.MAGIC;
            // Extra items number 1 + (tier - 1) / 3 + affix count, e.g. 5 at tier 7 with two
            // affixes, and their rarity floor rises from MAGIC to RARE at tier 5.
            for (int i = 0, count = 1 + (tier - 1) / 3 + affixes.size(); i < count; i++) {
                rewards.add(Loot.create(random, com.calrebex.loot.Rarity.roll(random, minimum), monsterLevel,
                        Progression.playerClass(player)));
            }

            // Snabb stängning ger 50 % mer essens.
            boolean fast = ticks < FAST_TIME;
            // E.g. tier 3, a random roll of 2 and luck 1.0 give 12 essence, and a fast close gives
            // 12 * 3 / 2 = 18 using integer division.
            int essence = (int) Math.round((4 + 2 * tier + random.nextInt(5)) * luck);
            rewards.add(new ItemStack(Smithy.ESSENCE.get(), fast ? essence * 3 / 2 : essence));

            // 1 gem at tiers 1 to 2, 2 at tiers 3 to 5, 3 at tiers 6 to 8 and 4 at tiers 9 to 10.
            int gems = 1 + tier / 3;
            for (int i = 0; i < gems; i++) {
                rewards.add(Gems.random(random, monsterLevel, tier / 4));
            }

            // A tier-10 rift gives another tier-10 stone, with freshly rolled affixes.
            int nextTier = Math.min(MAX_TIER, tier + 1);
            rewards.add(Rifts.stone(nextTier, random));

            if (tier >= 3 && random.nextDouble() < RIFT_CORE_CHANCE) {
                rewards.add(Uber.riftCore());
            }
            rewards.add(TownPortal.scroll());

            for (ItemStack reward : rewards) {
                level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY() + 0.5, player.getZ(), reward));
            }
            // E.g. monster level 13 at tier 4 with luck 1.0 gives 360 * 1.75 = 630 XP, with
            // fractions truncated.
            Progression.addXp(player, (int) ((100 + 20 * monsterLevel) * (1.0 + 0.25 * (tier - 1)) * luck));
            Bounties.riftClosed(player);
            Journey.riftClosed(player, tier);

            player.sendSystemMessage(Text.tr("rift.closed", roman(tier))
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                    .append(Text.tr("rift.closed.rewards", roman(nextTier))
                            .withStyle(s -> s.withBold(false).withColor(ChatFormatting.YELLOW))));
            announceTime(player, fast);
            level.playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.PLAYERS, 1.0f, 1.0f);
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0,
                    player.getZ(), 80, 0.5, 1.0, 0.5, 0.4);
        }

        private void announceTime(ServerPlayer player, boolean fast) {
            int record = Rifts.record(player, tier);
            Component line;
            // Only a strictly faster time replaces a record, so matching the record shows the
            // ordinary comparison line.
            if (record == 0 || ticks < record) {
                Rifts.setRecord(player, tier, ticks);
                MutableComponent recordLine = Text.tr("rift.time.record", time(ticks));
                if (record > 0) {
                    recordLine.append(Text.tr("rift.time.before", time(record)));
                }
                line = recordLine.withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD);
                player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.6f);
            } else {
                line = Text.tr("rift.time", time(ticks), time(record)).withStyle(ChatFormatting.GRAY);
            }
            if (fast) {
                // The line is copied into a mutable component before the fast-bonus text is
                // appended.
                line = line.copy().append(Text.tr("rift.time.fast").withStyle(ChatFormatting.AQUA));
            }
            player.sendSystemMessage(line);
        }

        private boolean fail(ServerPlayer player, String message) {
            // Remaining monsters are discarded with a particle puff and alive is cleared; the
            // caller handles hiding the bar and restoring hunger.
            for (UUID id : alive) {
                Entity entity = level.getEntity(id);
                if (entity != null) {
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                            20, 0.3, 0.6, 0.3, 0.05);
                    entity.discard();
                }
            }
            alive.clear();
            if (player != null) {
                player.sendSystemMessage(Text.tr(message).withStyle(ChatFormatting.RED));
            }
            // Always true, so tick can return it directly to end the rift.
            return true;
        }
    }
}
