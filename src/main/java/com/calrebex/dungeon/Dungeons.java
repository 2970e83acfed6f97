/*
 * Runs private dungeon instances that all share one dimension. A key or the uber entry calls open,
 * which gathers the nearby party, builds a Dungeon in the lowest free slot, records each member's
 * return point and moves them to its entrance. The static ACTIVE list is the state every listener
 * reads: players are matched to a dungeon by membership, and monsters by ownership or by the
 * MONSTER_TAG flag in their persistent data. The server tick advances each dungeon and drops it
 * once tick reports it done. Death handling passes the saved inventory and return point from the
 * dying player to the respawned one through onDeath, onPlayerDrops, onClone and onRespawn, in that
 * order.
 */
package com.calrebex.dungeon;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.calrebex.Text;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.progress.Progression;
import com.calrebex.rift.RiftAffix;
import com.calrebex.rift.Rifts;
import com.calrebex.skill.Minions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Dungeons: private instances in their own dimension, opened with a key for the
 * player and their nearby party. A dungeon is bound to a tier and a set of rift
 * affixes; an uber dungeon uses the highest tier and the Nether theme.
 */
public final class Dungeons {
    /**
     * The one dimension every dungeon lives in; all dimension checks in this class compare against
     * this key with ==, and dungeons are told apart by slot, not by level.
     */
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("calrebex", "dungeon"));

    /** Highest dungeon tier. */
    static final int MAX_TIER = 10;
    /**
     * Integer in a key's custom data; it is only written for tiers above 1, so a key without it
     * reads as 0 and tier() turns that into 1.
     */
    private static final String TIER_TAG = "calrebex_dungeon_tier";
    /**
     * Boolean in an entity's persistent data marking it as a dungeon monster; onJoinLevel sets it
     * on extras, and the travel, conversion, death, drop, XP and boss-cap code reads it.
     */
    static final String MONSTER_TAG = "calrebex_dungeon";
    /**
     * Compound in a player's persistent data with "dimension", "x", "y" and "z"; saveReturn writes
     * it, sendBack consumes it, onClone carries it across a death and onRespawn drops it once no
     * open dungeon remains.
     */
    private static final String RETURN_TAG = "calrebex_dungeon_return";
    /**
     * Inventory snapshot taken in onDeath; onPlayerDrops moves it to KEPT_ITEMS_TAG only when the
     * player died inside a dungeon.
     */
    private static final String DYING_ITEMS_TAG = "calrebex_dungeon_dying_items";
    /**
     * Read by onClone after a death to reload the saved inventory into the new player entity.
     */
    private static final String KEPT_ITEMS_TAG = "calrebex_dungeon_kept_items";
    /** A dungeon only accepts members within this range of the starter, like a party. */
    private static final double PARTY_RANGE = 8.0;
    /** Bosses outside dungeons drop a key at this chance. */
    private static final double BOSS_KEY_CHANCE = 0.5;
    /** Elites outside dungeons drop a key at this chance. */
    private static final double ELITE_KEY_CHANCE = 0.05;
    /** Share of max health a dungeon boss can lose to a single hit. */
    private static final float BOSS_MAX_HIT = 0.05f;
    /** Dungeon monsters reward only half base XP. */
    private static final double MONSTER_XP = 0.5;

    /**
     * Must be registered on the mod bus (done in register) before KEY can be resolved with get().
     */
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("calrebex");

    public static final DeferredItem<Item> KEY = ITEMS.registerItem("dungeon_key",
            DungeonKeyItem::new, new Item.Properties().stacksTo(16).rarity(Rarity.EPIC));

    /**
     * Dungeons in start order, so the first-match lookups in dungeonOf, dungeonWith and
     * onJoinLevel favour older dungeons; only this class touches the list.
     */
    private static final List<Dungeon> ACTIVE = new ArrayList<>();

    private Dungeons() {
    }

    /**
     * Items and the creative tab hook go on the mod bus; all gameplay listeners go on the game
     * bus.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(Dungeons::addToCreativeTab);

        NeoForge.EVENT_BUS.addListener(Dungeons::onServerTick);
        NeoForge.EVENT_BUS.addListener(Dungeons::onJoinLevel);
        NeoForge.EVENT_BUS.addListener(Dungeons::onTravel);
        NeoForge.EVENT_BUS.addListener(Dungeons::onConversion);
        NeoForge.EVENT_BUS.addListener(Dungeons::onDeath);
        NeoForge.EVENT_BUS.addListener(Dungeons::onDrops);
        NeoForge.EVENT_BUS.addListener(Dungeons::onPlayerDrops);
        NeoForge.EVENT_BUS.addListener(Dungeons::onClone);
        NeoForge.EVENT_BUS.addListener(Dungeons::onRespawn);
        NeoForge.EVENT_BUS.addListener(Dungeons::onLogin);
        NeoForge.EVENT_BUS.addListener(Dungeons::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(Dungeons::onBreak);
        NeoForge.EVENT_BUS.addListener(Dungeons::onPlace);
        NeoForge.EVENT_BUS.addListener(Dungeons::onExplosion);
        NeoForge.EVENT_BUS.addListener(Dungeons::onGriefing);

        // Rift affixes: dungeons accept the same affixes.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, Dungeons::onAffixDamage);
        // Runs after the damage is applied, so the vampiric heal only happens for hits that
        // actually dealt damage.
        NeoForge.EVENT_BUS.addListener(Dungeons::onAffixDamagePost);
        NeoForge.EVENT_BUS.addListener(Dungeons::onHeal);
        // Last so the boss damage cap has the final word.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Dungeons::onBossDamage);

        NeoForge.EVENT_BUS.addListener(Dungeons::registerCommands);
        // Clearing on stop means a later server start in the same process begins with no stale
        // dungeons and slot 0 free.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> ACTIVE.clear());
    }

    /**
     * Adds /calrebex dungeon <tier> for game masters; tiers outside 1 to MAX_TIER are rejected by
     * the argument type before executes runs.
     */
    private static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("calrebex")
                .then(Commands.literal("dungeon")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("tier", IntegerArgumentType.integer(1, MAX_TIER))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    int tier = IntegerArgumentType.getInteger(context, "tier");
                                    ItemStack key = key(tier, player.getRandom());
                                    // The name is read before the stack goes into the inventory,
                                    // because inserting it can merge it into another stack and
                                    // leave it empty.
                                    Component name = key.getHoverName();
                                    player.getInventory().placeItemBackInInventory(key);
                                    context.getSource().sendSuccess(() -> Text.tr("command.got", name), false);
                                    return 1;
                                }))));
    }

    /**
     * The creative key carries no tier data, so it is a tier 1 key.
     */
    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(KEY);
        }
    }

    /** A key for the given dungeon tier (clamped to [1, MAX_TIER]). */
    public static ItemStack key(int tier) {
        ItemStack stack = new ItemStack(KEY.get());
        if (tier > 1) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack,
                    tag -> tag.putInt(TIER_TAG, Math.min(MAX_TIER, tier)));
        }
        return stack;
    }

    /** A key for the tier plus rolled dungeon affixes. */
    static ItemStack key(int tier, RandomSource random) {
        ItemStack stack = key(tier);
        RiftAffix.markOn(stack, RiftAffix.roll(random, tier));
        return stack;
    }

    /** Tier of a key stack (1 if unset). */
    static int tier(ItemStack key) {
        CompoundTag tag = key.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return Math.max(1, Math.min(MAX_TIER, tag.getInt(TIER_TAG)));
    }

    public static boolean isInDungeon(Player player) {
        return player.level().dimension() == LEVEL;
    }

    /** Starts a dungeon for the player and their nearby party. */
    static boolean start(ServerPlayer player, int tier, List<RiftAffix> affixes) {
        return open(player, tier, affixes, false);
    }

    /** The uber dungeon: highest tier, Nether theme, no affixes. */
    public static boolean startUber(ServerPlayer player) {
        return open(player, MAX_TIER, List.of(), true);
    }

    /**
     * Checks run in order: the dimension must exist, the player must not already be in it or in a
     * rift, and difficulty must not be peaceful. Each failure shows an action-bar message and
     * returns false before anything is built.
     */
    private static boolean open(ServerPlayer player, int tier, List<RiftAffix> affixes,
                                boolean uber) {
        ServerLevel dungeonLevel = player.server.getLevel(LEVEL);
        if (dungeonLevel == null) {
            player.displayClientMessage(Text.tr("dungeon.no_dimension"), true);
            return false;
        }
        if (isInDungeon(player)) {
            player.displayClientMessage(Text.tr("dungeon.already_in"), true);
            return false;
        }
        if (Rifts.isInRift(player)) {
            player.displayClientMessage(Text.tr("dungeon.close_rift"), true);
            return false;
        }
        if (player.serverLevel().getDifficulty() == Difficulty.PEACEFUL) {
            player.displayClientMessage(Text.tr("dungeon.peaceful"), true);
            return false;
        }
        // Party: the starting player plus all players nearby in the world.
        List<ServerPlayer> party = new ArrayList<>();
        party.add(player);
        for (ServerPlayer other : player.serverLevel().players()) {
            if (other != player && other.isAlive() && !other.isSpectator()
                    && other.distanceTo(player) <= PARTY_RANGE && !Rifts.isInRift(other)) {
                party.add(other);
            }
        }
        // Monsters scale to the strongest member (at least 1), and the tier adds on top: a highest
        // member level of 7 at tier 3 gives 7 + 3 - 1 = 9, and tier 1 adds nothing.
        int monsterLevel = 1;
        for (ServerPlayer member : party) {
            monsterLevel = Math.max(monsterLevel, Progression.monsterLevel(member));
        }
        // Uber dungeons always play the Nether theme.
        DungeonTheme theme = uber ? DungeonTheme.NETHER : DungeonTheme.random(player.getRandom());
        // freeSlot runs before this dungeon is added to ACTIVE, so it never counts its own slot.
        Dungeon dungeon = new Dungeon(dungeonLevel, freeSlot(), tier,
                monsterLevel + tier - 1, theme, affixes, uber, party);
        // Built and listed before anyone is moved, so the entrance exists when toEntrance runs and
        // the listeners can find the dungeon from then on.
        dungeon.build(player.getRandom());
        ACTIVE.add(dungeon);
        player.serverLevel().playSound(null, player.blockPosition(),
                SoundEvents.TRIAL_SPAWNER_OMINOUS_ACTIVATE, SoundSource.PLAYERS, 1f, 0.8f);
        for (ServerPlayer member : party) {
            // Saved before the teleport so the return point is where the member stood when the
            // dungeon opened.
            saveReturn(member);
            dungeon.toEntrance(member);
            if (uber) {
                member.sendSystemMessage(Text.tr("dungeon.uber.start")
                        .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD)
                        .append(Text.tr("dungeon.uber.start.info", Dungeon.LIVES)
                                .withStyle(style -> style.withBold(false)
                                        .withColor(ChatFormatting.LIGHT_PURPLE))));
                member.sendSystemMessage(Text.tr("dungeon.exit_hint").withStyle(ChatFormatting.GRAY));
            } else {
                member.sendSystemMessage(Text.tr("dungeon.start", theme.displayName(), Rifts.roman(tier))
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
                        .append(Text.tr("dungeon.start.info", Dungeon.LIVES)
                                .withStyle(style -> style.withBold(false).withColor(ChatFormatting.RED))));
                member.sendSystemMessage(Text.tr("dungeon.exit_hint.treasure").withStyle(ChatFormatting.GRAY));
                // Only normal dungeons list affix warnings; startUber passes an empty list anyway.
                for (RiftAffix affix : affixes) {
                    member.sendSystemMessage(affix.warning());
                }
            }
        }
        return true;
    }

    /**
     * Returns the lowest non-negative slot no active dungeon uses: with slots 0 and 2 taken it
     * returns 1. The loop ends because ACTIVE is finite.
     */
    private static int freeSlot() {
        for (int slot = 0; ; slot++) {
            int candidate = slot;
            if (ACTIVE.stream().noneMatch(dungeon -> dungeon.slot == candidate)) return slot;
        }
    }

    /** The dungeon a player is a member of, or null. */
    static Dungeon dungeonOf(Player player) {
        for (Dungeon dungeon : ACTIVE) {
            if (dungeon.members.contains(player.getUUID())) return dungeon;
        }
        return null;
    }

    /** The dungeon a monster entity belongs to, or null. */
    private static Dungeon dungeonWith(Entity monster) {
        for (Dungeon dungeon : ACTIVE) {
            if (dungeon.owns(monster.getUUID())) return dungeon;
        }
        return null;
    }

    /**
     * Rotation is not saved; sendBack keeps the player's current facing.
     */
    private static void saveReturn(ServerPlayer player) {
        CompoundTag back = new CompoundTag();
        back.putString("dimension", player.level().dimension().location().toString());
        back.putDouble("x", player.getX());
        back.putDouble("y", player.getY());
        back.putDouble("z", player.getZ());
        player.getPersistentData().put(RETURN_TAG, back);
    }

    /** Brings a player back from the dungeon to wherever they started (or the world spawn). */
    static void sendBack(ServerPlayer player) {
        // The return point is removed before the dimension check, so a stale entry is discarded
        // even when the player is no longer in a dungeon.
        CompoundTag data = player.getPersistentData();
        CompoundTag back = data.getCompound(RETURN_TAG);
        data.remove(RETURN_TAG);
        if (!isInDungeon(player)) return;
        ServerLevel level = back.contains("dimension")
                ? player.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(back.getString("dimension")))) : null;
        Vec3 to;
        // A missing or unknown dimension, or one that points back into the dungeon dimension,
        // falls back to the overworld spawn. That spot is lifted to the top motion-blocking,
        // non-leaf block and centred on it.
        if (level != null && level.dimension() != LEVEL) {
            to = new Vec3(back.getDouble("x"), back.getDouble("y"), back.getDouble("z"));
        } else {
            level = player.server.overworld();
            to = Vec3.atBottomCenterOf(level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, level.getSharedSpawnPos()));
        }
        // Particles are sent in the dungeon level, at the position the player is leaving.
        player.serverLevel().sendParticles(ParticleTypes.PORTAL,
                player.getX(), player.getY() + 1, player.getZ(), 60, 0.4, 0.8, 0.4, 0.5);
        player.teleportTo(level, to.x, to.y, to.z, player.getYRot(), player.getXRot());
        // Clears fall distance built up in the dungeon so it isn't applied at the destination.
        player.resetFallDistance();
        level.playSound(null, to.x, to.y, to.z, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1f, 0.8f);
    }

    /**
     * The iterator's remove lets a finished dungeon drop out mid-loop. It is removed before close
     * runs, so lookups made during close no longer find it.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        Iterator<Dungeon> dungeons = ACTIVE.iterator();
        while (dungeons.hasNext()) {
            Dungeon dungeon = dungeons.next();
            if (dungeon.tick()) {
                dungeons.remove();
                dungeon.close();
            }
        }
    }

    /** Monsters spawning in the dungeon dimension get adopted by the dungeon they stand in. */
    private static void onJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        if (event.getLevel().isClientSide()) return;
        if (entity.getPersistentData().getBoolean(MONSTER_TAG)) {
            if (dungeonWith(entity) == null) event.setCanceled(true);
            return;
        }
        if (entity.level().dimension() != LEVEL) return;
        if (!(entity instanceof Monster) || Minions.isAlly(entity)) return;
        if (event.loadedFromDisk()) {
            event.setCanceled(true);
            return;
        }
        // Monsters spawned inside a running dungeon join it as extras.
        Dungeon dungeon = ACTIVE.stream().filter(active -> active.contains(entity.getX()))
                .findFirst().orElse(null);
        if (dungeon == null) {
            event.setCanceled(true);
            return;
        }
        // Tagged before addExtra so the other listeners treat it as a dungeon monster from the
        // start.
        entity.getPersistentData().putBoolean(MONSTER_TAG, true);
        dungeon.addExtra(entity);
    }

    /** XP scale for monster deaths inside dungeons (0.5, divided by the tier health boost). */
    public static double xpScale(LivingEntity monster) {
        if (!monster.getPersistentData().getBoolean(MONSTER_TAG)) return 1.0;
        AttributeInstance health = monster.getAttribute(Attributes.MAX_HEALTH);
        AttributeModifier boost = health != null ? health.getModifier(Dungeon.TIER_BOOST) : null;
        return MONSTER_XP / (boost != null ? 1.0 + boost.amount() : 1.0);
    }

    /** Bosses inside dungeons take at most a fixed share of their max health per hit. */
    private static void onBossDamage(LivingDamageEvent.Pre event) {
        LivingEntity entity = event.getEntity();
        if (!entity.getPersistentData().getBoolean(MONSTER_TAG) || !Bosses.isBoss(entity)) return;
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        event.setNewDamage(Math.min(event.getNewDamage(), entity.getMaxHealth() * BOSS_MAX_HIT));
    }

    // --- Rift affixes ---

    private static void onAffixDamage(LivingDamageEvent.Pre event) {
        Entity attacker = event.getSource().getEntity();
        Dungeon dungeon = attacker != null && event.getEntity() instanceof Player
                ? dungeonWith(attacker) : null;
        if (dungeon != null && dungeon.has(RiftAffix.FURIOUS)) {
            event.setNewDamage(event.getNewDamage() * 1.25f);
        }
    }

    /**
     * With Vampiric, a monster that damaged a player heals 5% of its own max health (2 for a 40
     * health monster). The particles show above its head.
     */
    private static void onAffixDamagePost(LivingDamageEvent.Post event) {
        if (event.getNewDamage() <= 0 || !(event.getEntity() instanceof Player)
                || !(event.getSource().getEntity() instanceof LivingEntity attacker)) {
            return;
        }
        Dungeon dungeon = dungeonWith(attacker);
        if (dungeon != null && dungeon.has(RiftAffix.VAMPIRIC)) {
            attacker.heal(attacker.getMaxHealth() * 0.05f);
            dungeon.level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, attacker.getX(),
                    attacker.getY() + attacker.getBbHeight(), attacker.getZ(),
                    4, 0.2, 0.2, 0.2, 0.1);
        }
    }

    /**
     * With Cursed Ground, heals for members standing in the dungeon dimension are halved, so 4
     * becomes 2.
     */
    private static void onHeal(LivingHealEvent event) {
        if (event.getEntity() instanceof Player player && isInDungeon(player)) {
            Dungeon dungeon = dungeonOf(player);
            if (dungeon != null && dungeon.has(RiftAffix.CURSED_GROUND)) {
                event.setAmount(event.getAmount() * 0.5f);
            }
        }
    }

    // --- Dungeon monsters stay put ---

    /** Dungeon monsters never leave for another dimension. */
    private static void onTravel(EntityTravelToDimensionEvent event) {
        if (event.getEntity().getPersistentData().getBoolean(MONSTER_TAG)) event.setCanceled(true);
    }

    /** Dungeon monsters don't convert into other mobs. */
    private static void onConversion(LivingConversionEvent.Pre event) {
        if (event.getEntity().getPersistentData().getBoolean(MONSTER_TAG)) event.setCanceled(true);
    }

    // --- Dungeon deaths: no items lost ---

    private static void onDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof ServerPlayer player) {
            player.getPersistentData().remove(DYING_ITEMS_TAG);
            if (isInDungeon(player)) {
                player.getPersistentData().put(DYING_ITEMS_TAG,
                        player.getInventory().save(new ListTag()));
            }
        }
        if (entity.getPersistentData().getBoolean(MONSTER_TAG)) {
            Dungeon dungeon = dungeonWith(entity);
            if (dungeon != null) dungeon.monsterDied(entity);
        }
    }

    /**
     * The dungeon is told of the death whether or not a snapshot exists. With a snapshot, it
     * becomes the kept items and the drops are cancelled so nothing spawns on the floor. The kept
     * items are then restored in onClone.
     */
    private static void onPlayerDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isInDungeon(player)) return;
        Dungeon dungeon = dungeonOf(player);
        if (dungeon != null) dungeon.playerDied(player);
        if (player.getPersistentData().contains(DYING_ITEMS_TAG)) {
            CompoundTag data = player.getPersistentData();
            data.put(KEPT_ITEMS_TAG, data.get(DYING_ITEMS_TAG));
            data.remove(DYING_ITEMS_TAG);
            event.setCanceled(true);
        }
    }

    /**
     * Both copies apply only to death clones. The kept inventory is loaded into the new player and
     * the return point is passed on so onRespawn can decide about it.
     */
    private static void onClone(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData();
        if (event.isWasDeath() && old.contains(KEPT_ITEMS_TAG)) {
            event.getEntity().getInventory().load(old.getList(KEPT_ITEMS_TAG, Tag.TAG_COMPOUND));
        }
        if (event.isWasDeath() && old.contains(RETURN_TAG)) {
            // The return point outlives a death; onRespawn keeps or drops it.
            event.getEntity().getPersistentData().put(RETURN_TAG, old.get(RETURN_TAG));
        }
    }

    // --- Key drops: bosses and elites outside dungeons ---

    private static void onDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel) || !(entity.getKillCredit() instanceof Player)) return;
        if (entity.getPersistentData().getBoolean(MONSTER_TAG)) return;
        double chance = Bosses.isBoss(entity) ? BOSS_KEY_CHANCE
                : Elites.isElite(entity) ? ELITE_KEY_CHANCE : 0;
        if (entity.getRandom().nextDouble() < chance) {
            event.getDrops().add(new ItemEntity(entity.level(),
                    entity.getX(), entity.getY(), entity.getZ(), key(1)));
        }
    }

    // --- Respawn, login and block interaction ---

    /** A dead player respawns at the entrance while their dungeon is open. */
    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isEndConquered()) return;
        Dungeon dungeon = dungeonOf(player);
        if (dungeon != null && dungeon.isOpen()) {
            dungeon.toEntrance(player);
        } else {
            player.getPersistentData().remove(RETURN_TAG);
        }
    }

    /** A player logging back into a dungeon that no longer runs is sent back out. */
    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isInDungeon(player)) return;
        if (dungeonOf(player) == null) {
            sendBack(player);
            player.displayClientMessage(Text.tr("dungeon.was_closed")
                    .withStyle(ChatFormatting.GRAY), false);
        }
    }

    /** Locked dungeon treasure chests, and right-clicks on the exits. */
    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isInDungeon(player)) return;
        Dungeon dungeon = dungeonOf(player);
        BlockPos pos = event.getPos();
        if (dungeon != null && dungeon.isLockedChest(pos)) {
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                player.displayClientMessage(Text.tr("dungeon.chest_locked")
                        .withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        boolean portal = dungeon != null ? dungeon.isExit(pos)
                : player.level().getBlockState(pos).is(Blocks.LODESTONE);
        if (portal) {
            event.setCanceled(true);
            if (event.getHand() == InteractionHand.MAIN_HAND) {
                if (dungeon != null) dungeon.leave(player);
                else sendBack(player);
            }
        }
    }

    /**
     * Only non-creative players are stopped from breaking blocks in the dimension; creative
     * players can still edit it.
     */
    private static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer().level().dimension() == LEVEL && !event.getPlayer().isCreative()) {
            event.setCanceled(true);
        }
    }

    /**
     * Placement follows the same rule and only applies to entities that are players.
     */
    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof Player player && player.level().dimension() == LEVEL
                && !player.isCreative()) {
            event.setCanceled(true);
        }
    }

    /**
     * Mob griefing is denied for every entity in the dimension, tagged or not.
     */
    private static void onGriefing(EntityMobGriefingEvent event) {
        if (event.getEntity().level().dimension() == LEVEL) event.setCanGrief(false);
    }

    /**
     * Clearing the block list keeps explosions from destroying the dungeon; the affected entities
     * list is left as it is.
     */
    private static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel().dimension() == LEVEL) event.getAffectedBlocks().clear();
    }
}
