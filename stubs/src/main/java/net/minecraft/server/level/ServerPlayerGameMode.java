// Stand-in for Minecraft's ServerPlayerGameMode (host not available here): a player's current and previous game mode, applied to its abilities.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.DEFAULT_MODE;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer && previousGameModeForPlayer != null) {
            type.updatePlayerAbilities(player.getAbilities());
            return false;
        }
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = type;
        type.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    public boolean isSurvival() {
        return gameModeForPlayer.isSurvival();
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }
}
