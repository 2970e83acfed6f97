package com.calrebex.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * Players for game tests: a real survival player on a mock connection, joined through the
 * player list like anyone else, so attachments, payloads, menus and owner lookups all work.
 * Nothing ticks a mock connection, so the tests tick the player themselves.
 */
public final class TestPlayers {

    private TestPlayers() {
    }

    /**
     * A new survival player standing on the given block of the test. Like any new player it is
     * protected for its first 60 ticks; tests that want it hurt idle past that first.
     */
    public static ServerPlayer survivor(GameTestHelper helper, BlockPos relativePos) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // Survival, so items get used up and damage counts.
        player.setGameMode(GameType.SURVIVAL);
        moveTo(player, helper.getLevel(), Vec3.atBottomCenterOf(helper.absolutePos(relativePos)));
        return player;
    }

    /**
     * One full player tick, as the network handler gives a connected player: player tick events,
     * equipment bonuses, attack strength and tickCount.
     */
    public static void tick(ServerPlayer player) {
        player.doTick();
    }

    /**
     * Puts the player at the absolute position in the level at once, keeping where it looks.
     * Cheap enough to call every tick.
     */
    public static void moveTo(ServerPlayer player, ServerLevel level, Vec3 pos) {
        boolean otherLevel = player.serverLevel() != level;
        player.teleportTo(level, pos.x, pos.y, pos.z, player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
        if (otherLevel) {
            arrived(player);
        }
    }

    /**
     * Finishes a change of dimension the way the client's answer would. Until then the player
     * counts as travelling and cannot be hurt.
     */
    public static void arrived(ServerPlayer player) {
        player.hasChangedDimension();
    }

    /** Logs the player out and takes it out of its level, wherever it is. */
    public static void remove(ServerPlayer player) {
        player.getServer().getPlayerList().remove(player);
    }
}
