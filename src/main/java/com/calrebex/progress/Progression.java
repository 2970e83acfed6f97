/*
 * Keeps each player's level, XP, skill points, class, upgrade ranks, four skill slots and paragon
 * state in one serialized player attachment that is copied over on death. Kills of hostile mobs
 * feed XP into it, raising the normal level until the cap and then raising the paragon level.
 * Client requests spend points, pick a class or fill slots. Each change writes a new record with
 * setData, refreshes attribute modifiers through applyPassives when stats change, and then sync
 * sends the full state back to the client. Login, respawn and a once-a-second tick reapply these
 * modifiers, because transient modifiers are not saved.
 */
package com.calrebex.progress;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.calrebex.Config;
import com.calrebex.Text;
import com.calrebex.dungeon.Dungeons;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.skill.Minions;
import com.calrebex.skill.Skill;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Holds only static members, and the private constructor blocks instances, so all state lives in
 * the player attachment.
 */
public final class Progression {
    /**
     * Caps normal levels and bounds the level command's argument. At or above this level, all XP
     * goes to paragon levels instead.
     */
    public static final int MAX_LEVEL = 100;
    /** Every this many paragon levels raises the monster level by one. */
    public static final int PARAGON_PER_MONSTER_LEVEL = 10;

    /**
     * Each modifier id is fixed, so addOrUpdateTransientModifier replaces the earlier modifier
     * with that id instead of stacking a new one on every call.
     */
    private static final ResourceLocation VITALITY_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "vitality");
    private static final ResourceLocation STRENGTH_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "strength");
    private static final ResourceLocation BARBARIAN_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "class_barbarian");
    private static final ResourceLocation RANGER_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "class_ranger");
    private static final ResourceLocation AGILE_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "passive_agile");
    private static final ResourceLocation GLASS_CANNON_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "passive_glass_cannon");
    private static final ResourceLocation PARAGON_DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "paragon_damage");
    private static final ResourceLocation PARAGON_HEALTH_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "paragon_health");
    private static final ResourceLocation PARAGON_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "paragon_speed");
    /**
     * Removed and re-added by capSpeed on each check, so at most one cap modifier exists at a
     * time.
     */
    private static final ResourceLocation SPEED_CAP_ID =
            ResourceLocation.fromNamespaceAndPath("calrebex", "speed_cap");

    /**
     * A multiple of the base speed, not an absolute speed. For example, a base of 0.1 gives a cap
     * of 0.25.
     */
    private static final double MAX_SPEED = 2.5;
    /**
     * Key in the player's persistent data. onLogout writes it, and restoreHealth reads it once and
     * then deletes it.
     */
    private static final String HEALTH_TAG = "calrebex_logout_health";

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "calrebex");

    /**
     * New players start from PlayerProgress.START. The codec saves the record with the player, and
     * copyOnDeath carries it to the respawned player entity.
     */
    private static final Supplier<AttachmentType<PlayerProgress>> PROGRESS = ATTACHMENTS.register("progress",
            () -> AttachmentType.builder(() -> PlayerProgress.START)
                    .serialize(PlayerProgress.CODEC)
                    .copyOnDeath()
                    .build()
    );

    private Progression() {
    }

    /**
     * Must be given the mod event bus: attachments and payloads register there, while game events
     * go to the NeoForge bus.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
        modEventBus.addListener(Progression::registerPayloads);
        NeoForge.EVENT_BUS.addListener(Progression::onDeath);
        NeoForge.EVENT_BUS.addListener(Progression::onLogin);
        NeoForge.EVENT_BUS.addListener(Progression::onLogout);
        NeoForge.EVENT_BUS.addListener(Progression::onRespawn);
        NeoForge.EVENT_BUS.addListener(Progression::capSpeed);
        NeoForge.EVENT_BUS.addListener(Progression::registerCommands);
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        // Debug: jump straight to a level, skipping the XP grind.
        event.getDispatcher().register(Commands.literal("calrebex")
                .then(Commands.literal("level")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, MAX_LEVEL))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    int level = IntegerArgumentType.getInteger(context, "level");
                                    PlayerProgress progress = player.getData(PROGRESS);
                                    // Points are rebuilt as the level's total minus the ranks
                                    // already spent, floored at 0, and XP is reset. For example,
                                    // if pointsForLevel gave 9 and the ranks summed to 4, the
                                    // player would get 5 points.
                                    int spent = progress.ranks().values().stream().mapToInt(Integer::intValue).sum();
                                    player.setData(PROGRESS, progress.withLevel(level, 0,
                                            Math.max(0, PlayerProgress.pointsForLevel(level) - spent)));
                                    sync(player);
                                    context.getSource().sendSuccess(() -> Text.tr("command.level", level), false);
                                    return 1;
                                }))));
        // Debug: grant paragon levels and points; only allowed at the max level.
        event.getDispatcher().register(Commands.literal("calrebex")
                .then(Commands.literal("paragon")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("levels", IntegerArgumentType.integer(1, 1000))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    int levels = IntegerArgumentType.getInteger(context, "levels");
                                    PlayerProgress progress = player.getData(PROGRESS);
                                    // Paragon levels only make sense at the cap, because addXp
                                    // routes XP to paragon only from there.
                                    if (progress.level() < MAX_LEVEL) {
                                        context.getSource().sendFailure(
                                                Text.tr("command.paragon_needs_level", MAX_LEVEL));
                                        return 0;
                                    }
                                    // Grants one paragon point per level and clears paragon XP.
                                    // The success message adds levels to the old record, which
                                    // gives the same number as the new level.
                                    player.setData(PROGRESS, progress.withParagonLevel(progress.paragonLevel() + levels,
                                            0, progress.paragonPoints() + levels));
                                    sync(player);
                                    context.getSource().sendSuccess(
                                            () -> Text.tr("command.paragon", progress.paragonLevel() + levels), false);
                                    return 1;
                                }))));
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Registrar version "1". The four server-bound handlers change state, and the one
        // client-bound payload just stores the snapshot in ClientProgress.
        event.registrar("1")
                .playToServer(UpgradePayload.TYPE, UpgradePayload.STREAM_CODEC, Progression::handleUpgrade)
                .playToServer(ChooseClassPayload.TYPE, ChooseClassPayload.STREAM_CODEC, Progression::handleChooseClass)
                .playToServer(AssignSlotPayload.TYPE, AssignSlotPayload.STREAM_CODEC, Progression::handleAssignSlot)
                .playToServer(ParagonPayload.TYPE, ParagonPayload.STREAM_CODEC, Progression::handleParagon)
                .playToClient(ProgressPayload.TYPE, ProgressPayload.STREAM_CODEC,
                        (payload, context) -> ClientProgress.set(payload));
    }

    public static int level(ServerPlayer player) {
        return player.getData(PROGRESS).level();
    }

    /** The monster level: the real level plus one per full set of paragon levels. */
    public static int monsterLevel(ServerPlayer player) {
        PlayerProgress progress = player.getData(PROGRESS);
        // Integer division, so only full sets count. For example, level 100 with 25 paragon levels
        // gives 100 + 25 / 10 = 102.
        return progress.level() + progress.paragonLevel() / PARAGON_PER_MONSTER_LEVEL;
    }

    public static int paragonLevel(ServerPlayer player) {
        return player.getData(PROGRESS).paragonLevel();
    }

    public static int rank(ServerPlayer player, Upgrade upgrade) {
        return player.getData(PROGRESS).rank(upgrade);
    }

    public static PlayerClass playerClass(ServerPlayer player) {
        // The result may be null; callers such as handleUpgrade and onLogin treat null as no class
        // chosen.
        return PlayerClass.byName(player.getData(PROGRESS).playerClass());
    }

    public static boolean hasUnlocked(ServerPlayer player, Skill skill) {
        Upgrade upgrade = Upgrade.forSkill(skill);
        // A skill with no upgrade entry is always available. Otherwise, it must belong to the
        // player's current class and have at least one rank.
        return upgrade == null || (upgrade.playerClass == playerClass(player) && rank(player, upgrade) > 0);
    }

    public static Skill slot(ServerPlayer player, int index) {
        return player.getData(PROGRESS).slot(index);
    }

    private static void onDeath(LivingDeathEvent event) {
        LivingEntity monster = event.getEntity();
        // Only hostile mobs count, and summoned allies are skipped, so killing your own minions
        // gives no XP.
        if (!(monster instanceof Enemy) || Minions.isAlly(monster)) {
            return;
        }
        // XP goes to whoever holds kill credit, and only when that is a server-side player.
        if (!(monster.getKillCredit() instanceof ServerPlayer player)) {
            return;
        }

        // Boss is checked before elite, so a mob that is both gets 5.
        int bonus = Bosses.isBoss(monster) ? 5 : Elites.isElite(monster) ? 2 : 1;
        double wisdom = 1.0 + 0.01 * rank(player, Paragon.WISDOM);
        // For example, a 20-health elite with Wisdom rank 10, a multiplier of 1 and a dungeon
        // scale of 1 gives 20 / 2 * 2 * 1.1 = 22 XP. Any kill gives at least 1.
        int xp = (int) Math.max(1, Math.round(monster.getMaxHealth() / 2f * bonus * wisdom
                * Config.XP_MULTIPLIER.get() * Dungeons.xpScale(monster)));
        addXp(player, xp);
        // Only boss and elite kills show the amount above the hotbar, which keeps ordinary kills
        // quiet.
        if (bonus > 1) {
            player.displayClientMessage(Component.literal("+" + xp + " XP").withStyle(ChatFormatting.LIGHT_PURPLE),
                    true);
        }
    }

    /**
     * Adds XP, applies every level-up it reaches, and passes anything left past the cap on to
     * paragon. Each path ends with exactly one sync.
     */
    public static void addXp(ServerPlayer player, int amount) {
        PlayerProgress progress = player.getData(PROGRESS);
        // At the cap, the shared xp field holds paragon XP, so the whole amount goes there.
        if (progress.level() >= MAX_LEVEL) {
            addParagonXp(player, progress, amount);
            return;
        }
        int level = progress.level();
        int xp = progress.xp() + amount;
        int points = progress.points();
        // Can cross several levels in one call. For example, with 90 XP stored, 50 gained and 100
        // needed, the player levels once and keeps 40.
        while (level < MAX_LEVEL && xp >= PlayerProgress.xpForNextLevel(level)) {
            xp -= PlayerProgress.xpForNextLevel(level);
            level++;
            points++;
        }
        int overflow = 0;
        // Reaching the cap in this call empties the bar, and the remainder becomes paragon XP
        // below.
        if (level >= MAX_LEVEL) {
            // Past level 100 the bar is emptied and paragon levels take over.
            overflow = xp;
            xp = 0;
        }
        player.setData(PROGRESS, progress.withLevel(level, xp, points));
        // Compares with the old record, so the effects play once per call however many levels were
        // gained.
        if (level > progress.level()) {
            player.sendSystemMessage(Text.tr("progress.level_up", level).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                    .append(Text.tr(points == 1 ? "progress.skill_point" : "progress.skill_points", points)
                            .withStyle(ChatFormatting.YELLOW)));
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 1f, 0.8f);
            player.serverLevel().sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0,
                    player.getZ(), 40, 0.4, 0.8, 0.4, 0.3);
        }
        if (overflow > 0) {
            // Re-reads the attachment so paragon XP builds on the record just saved at the cap. It
            // returns early because addParagonXp syncs by itself.
            addParagonXp(player, player.getData(PROGRESS), overflow);
            return;
        }
        sync(player);
    }

    /**
     * Shares the xp field with normal levels; this field is only used for paragon once the level
     * is at the cap.
     */
    private static void addParagonXp(ServerPlayer player, PlayerProgress progress, int amount) {
        int paragonLevel = progress.paragonLevel();
        int xp = progress.xp() + amount;
        int points = progress.paragonPoints();
        // Paragon levels have no cap.
        while (xp >= Paragon.xpForNextLevel(paragonLevel)) {
            xp -= Paragon.xpForNextLevel(paragonLevel);
            paragonLevel++;
            points++;
        }
        player.setData(PROGRESS, progress.withParagonLevel(paragonLevel, xp, points));
        if (paragonLevel > progress.paragonLevel()) {
            player.sendSystemMessage(Text.tr("progress.paragon_up", paragonLevel)
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD)
                    .append(Text.tr(points == 1 ? "progress.paragon_point" : "progress.paragon_points", points)
                            .withStyle(ChatFormatting.YELLOW)));
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 1f, 1.2f);
            player.serverLevel().sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0,
                    player.getZ(), 40, 0.4, 0.8, 0.4, 0.1);
        }
        sync(player);
    }

    public static int rank(ServerPlayer player, Paragon stat) {
        return player.getData(PROGRESS).rank(stat);
    }

    private static void handleParagon(ParagonPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        PlayerProgress progress = player.getData(PROGRESS);
        // Clamps the request to the points available and to the stat's remaining ranks. For
        // example, asking for 5 with 3 points on a stat at 9 of 10 gives 1. A zero or negative
        // request stops below.
        int amount = Math.min(Math.min(payload.amount(), progress.paragonPoints()),
                payload.stat().maxRank - progress.rank(payload.stat()));
        if (amount <= 0) {
            return;
        }
        player.setData(PROGRESS, progress.withParagon(payload.stat(), amount));
        // Paragon health, speed and damage are attribute modifiers, so they must be rebuilt after
        // the rank changes.
        applyPassives(player);
        player.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.6f, 1.2f);
        sync(player);
    }

    private static void handleUpgrade(UpgradePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        PlayerProgress progress = player.getData(PROGRESS);
        PlayerClass playerClass = playerClass(player);
        // Needs an unspent point and a chosen class, and SkillTree must allow raising this upgrade
        // given the player's current ranks.
        if (progress.points() <= 0 || playerClass == null
                || !SkillTree.canRaise(playerClass, payload.upgrade(), progress::rank)) {
            return;
        }
        player.setData(PROGRESS, progress.withUpgrade(payload.upgrade()));
        applyPassives(player);
        player.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.6f, 1.2f);
        sync(player);
    }

    private static void handleChooseClass(ChooseClassPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        PlayerClass playerClass = payload.playerClass();
        // Compared before withClass replaces the class, so re-picking the same class gets a
        // different message than switching.
        boolean sameClass = playerClass == playerClass(player);
        player.setData(PROGRESS, player.getData(PROGRESS).withClass(playerClass));
        // Class bonuses such as Barbarian health and Ranger speed change with the class, so
        // modifiers are rebuilt right away.
        applyPassives(player);
        if (sameClass) {
            player.sendSystemMessage(Text.tr("progress.points_back").withStyle(ChatFormatting.YELLOW));
        } else {
            player.sendSystemMessage(Text.tr("progress.class_chosen", playerClass.displayName())
                    .withStyle(style -> style.withColor(playerClass.color).withBold(true))
                    .append(Text.tr("progress.pick_first_skill").withStyle(ChatFormatting.YELLOW)));
        }
        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 1.2f);
        sync(player);
    }

    private static void handleAssignSlot(AssignSlotPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // Only slots 0 to 3 exist, matching the four slots sync sends. Skills with no upgrade
        // entry cannot be slotted, even though hasUnlocked would accept them.
        if (payload.slot() < 0 || payload.slot() >= 4
                || Upgrade.forSkill(payload.skill()) == null || !hasUnlocked(player, payload.skill())) {
            return;
        }
        player.setData(PROGRESS, player.getData(PROGRESS).withSlot(payload.slot(), payload.skill()));
        player.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.6f, 1.4f);
        sync(player);
    }

    private static void capSpeed(PlayerTickEvent.Post event) {
        // Runs once every 20 ticks for each server player, not on every tick.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        // The old cap must go first, or getValue would already include it, and the new ratio would
        // be computed from a capped speed.
        speed.removeModifier(SPEED_CAP_ID);
        double max = speed.getBaseValue() * MAX_SPEED;
        if (speed.getValue() > max) {
            // Scale the total speed down to the cap.
            speed.addTransientModifier(new AttributeModifier(SPEED_CAP_ID, max / speed.getValue() - 1, Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** Test hook: force a progress state without going through XP grinding. */
    public static void setForTests(ServerPlayer player, int level, PlayerClass playerClass, Map<Upgrade, Integer> ranks) {
        // Same as the full overload, with the paragon level set to 0.
        setForTests(player, level, 0, playerClass, ranks);
    }

    public static void setForTests(ServerPlayer player, int level, int paragonLevel, PlayerClass playerClass, Map<Upgrade, Integer> ranks) {
        // Upgrade ranks are stored by enum name, so the map is converted to names before building
        // the record.
        java.util.Map<String, Integer> named = new java.util.HashMap<>();
        ranks.forEach((upgrade, rank) -> named.put(upgrade.name(), rank));
        // XP, points and paragon points start at zero, slots use the starting layout, and paragon
        // ranks are empty. Passives and sync then run as after any normal change.
        player.setData(PROGRESS, new PlayerProgress(level, 0, 0, java.util.Map.copyOf(named), playerClass.name(), PlayerProgress.START.slots(), paragonLevel, 0, java.util.Map.of()));
        applyPassives(player);
        sync(player);
    }

    /**
     * Rebuilds every progression modifier from current ranks and class. Zero-valued modifiers are
     * still written, so a rank or class that was lost clears its old bonus.
     */
    private static void applyPassives(ServerPlayer player) {
        PlayerClass playerClass = playerClass(player);

        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            int rank = rank(player, Upgrade.VITALITY);
            // Two health per rank as a flat add. For example, rank 3 adds 6.
            health.addOrUpdateTransientModifier(new AttributeModifier(VITALITY_ID, rank * 2, Operation.ADD_VALUE));
            // Total multipliers apply after flat adds. For example, base 20 plus 6 from Vitality,
            // as Barbarian with paragon health 5, gives 26 * 1.2 * 1.05 = 32.76.
            health.addOrUpdateTransientModifier(new AttributeModifier(BARBARIAN_ID,
                    playerClass == PlayerClass.BARBARIAN ? 0.2 : 0, Operation.ADD_MULTIPLIED_TOTAL));
            health.addOrUpdateTransientModifier(new AttributeModifier(PARAGON_HEALTH_ID,
                    rank(player, Paragon.HEALTH) * 0.01, Operation.ADD_MULTIPLIED_TOTAL));
            // Lowering max health does not lower current health by itself, so it is clamped here.
            if (player.getHealth() > player.getMaxHealth()) {
                player.setHealth(player.getMaxHealth());
            }
        }

        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Base multipliers add up as percentages of the base. For example, Ranger 0.1, Agile
            // rank 2 (0.06) and paragon speed 4 (0.02) give base * 1.18, before capSpeed's limit.
            speed.addOrUpdateTransientModifier(new AttributeModifier(RANGER_ID,
                    playerClass == PlayerClass.RANGER ? 0.1 : 0, Operation.ADD_MULTIPLIED_BASE));
            speed.addOrUpdateTransientModifier(new AttributeModifier(AGILE_ID,
                    rank(player, Upgrade.AGILE) * 0.03, Operation.ADD_MULTIPLIED_BASE));
            speed.addOrUpdateTransientModifier(new AttributeModifier(PARAGON_SPEED_ID,
                    rank(player, Paragon.SPEED) * 0.005, Operation.ADD_MULTIPLIED_BASE));
        }

        AttributeInstance damage = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            int rank = rank(player, Upgrade.STRENGTH);
            // Each damage modifier multiplies the total separately, so Strength, Glass Cannon and
            // paragon damage compound rather than add.
            damage.addOrUpdateTransientModifier(new AttributeModifier(STRENGTH_ID, rank * 0.05, Operation.ADD_MULTIPLIED_TOTAL));
            damage.addOrUpdateTransientModifier(new AttributeModifier(GLASS_CANNON_ID,
                    rank(player, Upgrade.GLASS_CANNON) * 0.06, Operation.ADD_MULTIPLIED_TOTAL));
            damage.addOrUpdateTransientModifier(new AttributeModifier(PARAGON_DAMAGE_ID,
                    rank(player, Paragon.DAMAGE) * 0.01, Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Records from before the skill tree are respecced. The notice goes only to players who
        // already have a class.
        if (player.getData(PROGRESS).isFromBeforeSkillTree()) {
            player.setData(PROGRESS, player.getData(PROGRESS).respec());
            if (playerClass(player) != null) {
                player.sendSystemMessage(Text.tr("progress.skill_tree_new").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                        .append(Text.tr("progress.points_back_press_k")
                                .withStyle(ChatFormatting.YELLOW)));
            }
        }
        // Passives must come before restoreHealth so the saved health is clamped against the
        // boosted max, not the bare one.
        applyPassives(player);
        restoreHealth(player);
        sync(player);
        if (playerClass(player) == null) {
            player.sendSystemMessage(Text.tr("progress.pick_class")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Saves health at logout so restoreHealth can bring it back after login.
        event.getEntity().getPersistentData().putFloat(HEALTH_TAG, event.getEntity().getHealth());
    }

    private static void restoreHealth(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Dead players keep the default handling. The tag is removed either way, so it is only
        // ever used once.
        if (data.contains(HEALTH_TAG) && player.isAlive()) {
            player.setHealth(Math.min(data.getFloat(HEALTH_TAG), player.getMaxHealth()));
        }
        data.remove(HEALTH_TAG);
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        applyPassives(player);
        // Leaving the End after the credits keeps current health. Other respawns heal fully to the
        // max that the passives just rebuilt.
        if (!event.isEndConquered()) {
            player.setHealth(player.getMaxHealth());
        }
        sync(player);
    }

    /**
     * Flattens the record into lists in enum order, which the client must read in the same order.
     * An empty slot is sent as -1.
     */
    private static void sync(ServerPlayer player) {
        PlayerProgress progress = player.getData(PROGRESS);
        java.util.List<Integer> ranks = new java.util.ArrayList<>();
        for (Upgrade upgrade : Upgrade.values()) {
            ranks.add(progress.rank(upgrade));
        }
        java.util.List<Integer> slots = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Skill skill = progress.slot(i);
            slots.add(skill == null ? -1 : skill.ordinal());
        }
        java.util.List<Integer> paragon = new java.util.ArrayList<>();
        for (Paragon stat : Paragon.values()) {
            paragon.add(progress.rank(stat));
        }
        // At the cap, the bar shows progress toward the next paragon level instead of a normal
        // level.
        int xpNeeded = progress.level() >= MAX_LEVEL
                ? Paragon.xpForNextLevel(progress.paragonLevel())
                : PlayerProgress.xpForNextLevel(progress.level());
        PacketDistributor.sendToPlayer(player, new ProgressPayload(progress.level(), progress.xp(),
                xpNeeded, progress.points(), ranks, progress.playerClass(), slots,
                progress.paragonLevel(), progress.paragonPoints(), paragon));
    }
}
