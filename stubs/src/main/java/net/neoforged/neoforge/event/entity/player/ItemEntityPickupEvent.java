// Stand-in for NeoForge's ItemEntityPickupEvent (host not available here): Pre decides whether a player picks up an item entity, Post reports it.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;
    private final ItemEntity item;

    protected ItemEntityPickupEvent(Player player, ItemEntity item) {
        this.player = player;
        this.item = item;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemEntity getItemEntity() {
        return item;
    }

    /** FALSE: no pickup; TRUE: pickup even with a pickup delay; DEFAULT: the normal rules. */
    public static class Pre extends ItemEntityPickupEvent {
        private TriState canPickup = TriState.DEFAULT;

        public Pre(Player player, ItemEntity item) {
            super(player, item);
        }

        public void setCanPickup(TriState state) {
            this.canPickup = state;
        }

        public TriState canPickup() {
            return canPickup;
        }

        public TriState getCanPickup() {
            return canPickup;
        }
    }

    public static class Post extends ItemEntityPickupEvent {
        private final ItemStack originalStack;

        public Post(Player player, ItemEntity item, ItemStack originalStack) {
            super(player, item);
            this.originalStack = originalStack;
        }

        /** A copy of the stack before it was picked up. */
        public ItemStack getOriginalStack() {
            return originalStack;
        }

        /** What is left on the item entity after the pickup. */
        public ItemStack getCurrentStack() {
            return getItemEntity().getItem();
        }
    }
}
