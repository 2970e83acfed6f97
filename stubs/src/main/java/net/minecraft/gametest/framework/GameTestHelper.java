// Stand-in for Minecraft's GameTestHelper (host not available here): what a game test uses: its level and area, assertions, sequences, mock players.
package net.minecraft.gametest.framework;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

public class GameTestHelper {
    private final GameTestInfo testInfo;

    public GameTestHelper(GameTestInfo testInfo) {
        this.testInfo = testInfo;
    }

    public ServerLevel getLevel() {
        return testInfo.getLevel();
    }

    public BlockPos absolutePos(BlockPos relative) {
        return testInfo.getOrigin().offset(relative);
    }

    public Vec3 absoluteVec(Vec3 relative) {
        BlockPos origin = testInfo.getOrigin();
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public AABB getBounds() {
        return testInfo.getStructureBounds();
    }

    /** Uses the stack on the given face of the block next to pos (pos moved one step toward the face), as a click would. */
    public void placeAt(Player player, ItemStack stack, BlockPos pos, Direction direction) {
        BlockPos clicked = absolutePos(pos.relative(direction));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(clicked), direction, clicked, false);
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /**
     * A player joined to the server through a recording connection that the server does not tick and no client answers
     * (as vanilla's embedded mock connection): the level gives it only the light ServerPlayer.tick(), a test calls
     * doTick() itself, and ends a change of dimension with hasChangedDimension(). Unlike vanilla's it is not forced
     * into creative. Players still online when the test ends are removed.
     */
    public ServerPlayer makeMockServerPlayerInLevel() {
        String name = "test-" + UUID.randomUUID().toString().substring(0, 8);
        ServerPlayer player = StandInLauncher.join(getLevel().getServer(), name, 0);
        player.connection.ticked = false;
        player.connection.client = false;
        testInfo.players.add(player);
        return player;
    }

    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(testInfo);
        testInfo.addSequence(sequence);
        return sequence;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            fail(message);
        }
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) {
            fail(message);
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        testInfo.succeed();
    }
}
