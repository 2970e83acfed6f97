// Stand-in for Minecraft's SyncedDataHolder (host not available here): owner of synched data, told when a value changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
