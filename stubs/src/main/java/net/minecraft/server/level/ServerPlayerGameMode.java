// Stand-in for Minecraft's ServerPlayerGameMode (host not available here): a player's current and previous game mode, applied to its abilities; the server side of using items, using blocks and breaking blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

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

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }

    /** The use-item packet: the stack's use, its result put in the hand (a creative player keeps the count). */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result == stack && result.getCount() == count) return holder.getResult();
        if (holder.getResult() == InteractionResult.FAIL) return holder.getResult();
        if (result != stack) player.setItemInHand(hand, result);
        if (isCreative() && !result.isEmpty()) result.setCount(count);
        if (result.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return holder.getResult();
    }

    /**
     * The use-item-on-block packet: RightClickBlock (a cancel ends it with the event's result), then the
     * block's own use (main hand, unless sneaking with items), then the stack's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = CommonHooks.onRightClickBlock(player, hand, pos, hit);
        if (event.isCanceled()) return event.getCancellationResult();
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean hasItems = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypass = player.isShiftKeyDown() && hasItems;
        if (event.getUseBlock().isTrue() || (event.getUseBlock().isDefault() && !bypass)) {
            if (hand == InteractionHand.MAIN_HAND) {
                InteractionResult used = state.useWithoutItem(level, player, hit);
                if (used.consumesAction()) return used;
            }
        }
        if (event.getUseItem().isTrue() || (!stack.isEmpty() && event.getUseItem().isDefault())) {
            UseOnContext context = new UseOnContext(player, hand, hit);
            if (isCreative()) {
                int count = stack.getCount();
                InteractionResult result = stack.useOn(context);
                stack.setCount(count);
                return result;
            }
            return stack.useOn(context);
        }
        return InteractionResult.PASS;
    }

    /**
     * A block broken by the player (the end of mining, or a creative click): BreakEvent (a cancel keeps the
     * block), then the block is removed. Blocks drop nothing here (no loot tables).
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || gameModeForPlayer == GameType.SPECTATOR) return false;
        if (gameModeForPlayer == GameType.ADVENTURE) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        return level.removeBlock(pos, false);
    }
}
