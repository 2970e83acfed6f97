/*
 * Runs the daily bounty system on the server. Monster deaths from LivingDeathEvent and rift
 * closures from riftClosed both funnel into progress, which advances matching unfinished bounties
 * and sends the updated board to the player. Client requests arrive as BountyActionPayload, and
 * handleAction either just resyncs, claims one finished bounty, or claims the once-a-day bonus.
 * Every read goes through board(), which replaces a board whose stored day differs from today's
 * date. Because boards are immutable records, every change writes a new copy back with setData.
 */
package com.calrebex.bounty;

import com.calrebex.Calrebex;
import com.calrebex.Text;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.journey.Achievement;
import com.calrebex.journey.Journey;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;
import com.calrebex.progress.Progression;
import com.calrebex.skill.Minions;
import com.calrebex.smithy.Gems;
import com.calrebex.smithy.Smithy;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Bounty board: every day, each player gets three bounties of different types. Completed bounties are claimed
 * for essence, an item and experience; claiming all of them unlocks a once-a-day bonus reward.
 *
 * <p>Progress is counted on the server from monster kills and closed rifts and sent to the player. The board
 * belongs to the player and is rolled anew each day ([BountyBoard]).
 */
public final class Bounties {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, Calrebex.MODID);

    /**
     * One BountyBoard per player. It is saved through BountyBoard.CODEC and carried over to the
     * new player entity on death. The EMPTY default has no bounties, so the first board() call
     * rolls a real board.
     */
    private static final Supplier<AttachmentType<BountyBoard>> BOARD = ATTACHMENTS.register(
            "bounties", () -> AttachmentType.builder(() -> BountyBoard.EMPTY)
                    .serialize(BountyBoard.CODEC).copyOnDeath().build());

    private Bounties() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
        // Payload registration is a mod-bus setup event, while deaths are game-bus events.
        modEventBus.addListener(Bounties::registerPayloads);
        NeoForge.EVENT_BUS.addListener(Bounties::onDeath);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both payload directions share protocol version "1", and both sides must register the
        // same version for these payloads to be accepted.
        var registrar = event.registrar("1");
        registrar.playToServer(BountyActionPayload.TYPE, BountyActionPayload.STREAM_CODEC, Bounties::handleAction);
        registrar.playToClient(BountiesPayload.TYPE, BountiesPayload.STREAM_CODEC,
                (payload, context) -> BountyScreen.receive(payload));
    }

    private static BountyBoard board(ServerPlayer player) {
        // ISO date from the server's default time zone. The board therefore rolls over at the
        // server's local midnight, not the player's.
        var today = LocalDate.now().toString();
        var board = player.getData(BOARD);
        // A day mismatch discards the old board entirely, including unclaimed finished bounties,
        // and stores a freshly rolled one.
        if (!board.day().equals(today)) {
            board = BountyBoard.roll(today, player.getRandom());
            player.setData(BOARD, board);
        }
        return board;
    }

    private static void sync(ServerPlayer player, boolean open) {
        var board = board(player);
        // The open flag is passed through to the client as given; handleAction sets it only for an
        // OPEN request.
        PacketDistributor.sendToPlayer(player,
                new BountiesPayload(board.bounties(), board.bonusClaimed(), open));
    }

    /** Counts a closed rift toward the player's rift bounty. */
    public static void riftClosed(ServerPlayer player) {
        progress(player, BountyType.RIFTS);
    }

    private static void onDeath(LivingDeathEvent event) {
        var monster = event.getEntity();
        // Skips deaths of non-hostile mobs and of allied minions. It also skips kills whose credit
        // does not go to a server player.
        if (!(monster instanceof Enemy) || Minions.isAlly(monster)
                || !(monster.getKillCredit() instanceof ServerPlayer player)) {
            return;
        }
        // Every qualifying kill counts toward MONSTERS. Bosses take precedence over elites, so a
        // boss that is also elite adds to BOSSES but not to ELITES.
        progress(player, BountyType.MONSTERS);
        if (Bosses.isBoss(monster)) {
            progress(player, BountyType.BOSSES);
        } else if (Elites.isElite(monster)) {
            progress(player, BountyType.ELITES);
        }
    }

    private static void progress(ServerPlayer player, BountyType type) {
        var board = board(player);
        var bounties = board.bounties();
        // The loop does not stop at the first match. roll gives each board distinct types, so
        // normally at most one bounty advances per call.
        for (var i = 0; i < bounties.size(); i++) {
            var bounty = bounties.get(i);
            // Finished bounties are skipped, so the completion message and sound fire once, on the
            // step that reaches the goal.
            if (bounty.type() != type || bounty.done()) {
                continue;
            }
            var advanced = bounty.withProgress(1);
            board = board.with(i, advanced);
            if (advanced.done()) {
                player.sendSystemMessage(Text.tr("bounties.done", type.text(advanced.goal()))
                        .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                        .append(Text.tr("bounties.done.claim").withStyle(ChatFormatting.YELLOW)));
                player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.4f);
            }
        }
        // The board is stored and synced even when no bounty matched the type.
        player.setData(BOARD, board);
        sync(player, false);
    }

    private static void handleAction(BountyActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // Action values are read as follows: OPEN (-1) matches neither branch and only resyncs.
        // BONUS (3) equals BountyBoard.COUNT, so it never collides with a bounty index 0..2. Any
        // other value outside the list range is ignored.
        var index = payload.action();
        var board = board(player);
        if (index == BountyActionPayload.BONUS) {
            // The bonus can be taken once per day, and only after every bounty on the board has
            // been claimed. The claimed flag is stored before the rewards are handed out.
            if (board.allClaimed() && !board.bonusClaimed()) {
                player.setData(BOARD, board.withBonusClaimed());
                give(player, bonusReward(player));
                player.sendSystemMessage(Text.tr("bounties.all_done")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                        SoundSource.PLAYERS, 1f, 1f);
                Journey.add(player, Achievement.Stat.BOUNTY_DAYS);
            }
        } else if (index >= 0 && index < board.bounties().size()) {
            var bounty = board.bounties().get(index);
            // Only finished, unclaimed bounties pay out, so repeated claim requests for the same
            // index give nothing more.
            if (bounty.done() && !bounty.claimed()) {
                player.setData(BOARD, board.with(index, bounty.withClaimed()));
                give(player, reward(player));
                // Experience grows with the player's level: at level 10 the claim gives 100 + 20 ×
                // 10 = 300.
                Progression.addXp(player, 100 + 20 * Progression.level(player));
                player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 1.2f);
            }
        }
        // Every request ends with a sync, so the client receives the current board even when the
        // action was refused.
        sync(player, index == BountyActionPayload.OPEN);
    }

    /** Reward for each claimed bounty: essence and an item rolled from rare rarity. */
    private static List<ItemStack> reward(ServerPlayer player) {
        var random = player.getRandom();
        var level = Progression.level(player);
        var rewards = new ArrayList<ItemStack>();
        // Essence stack of 8 to 12, since nextInt(5) returns 0 to 4.
        rewards.add(new ItemStack(Smithy.ESSENCE.get(), 8 + random.nextInt(5)));
        rewards.add(Loot.create(random, Rarity.roll(random, Rarity.RARE), level,
                Progression.playerClass(player)));
        return rewards;
    }

    /** The bonus for claiming all bounties of the day: a legendary item, essence and a gem. */
    private static List<ItemStack> bonusReward(ServerPlayer player) {
        var random = player.getRandom();
        var level = Progression.level(player);
        var rewards = new ArrayList<ItemStack>();
        rewards.add(Loot.create(random, Rarity.LEGENDARY, level, Progression.playerClass(player)));
        // Essence stack of 20 to 30, since nextInt(11) returns 0 to 10.
        rewards.add(new ItemStack(Smithy.ESSENCE.get(), 20 + random.nextInt(11)));
        rewards.add(Gems.random(random, level, 0));
        return rewards;
    }

    private static void give(ServerPlayer player, List<ItemStack> rewards) {
        for (var reward : rewards) {
            // placeItemBackInInventory adds what fits to the inventory and drops the rest at the
            // player's position, so a full inventory does not lose rewards.
            player.getInventory().placeItemBackInInventory(reward);
        }
    }
}
