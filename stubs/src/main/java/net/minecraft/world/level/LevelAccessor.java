// Stand-in for Minecraft's LevelAccessor (host not available here): the view of a level that spawning and block code receive.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    BlockState getBlockState(BlockPos pos);

    RandomSource getRandom();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    Difficulty getDifficulty();

    MinecraftServer getServer();

    boolean isClientSide();

    long getGameTime();
}
