// Stand-in for Minecraft's SynchedEntityData (host not available here): an entity's synched values by accessor id (kept in-process).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private final SyncedDataHolder holder;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder holder, Map<Integer, Object> values) {
        this.holder = holder;
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown data id " + accessor.id());
        return (T) values.get(accessor.id());
    }

    /**
     * A change only notifies the holder, while Minecraft's set also marks the entry and the data
     * as dirty so that the change is later packed and sent; this stub tracks no dirty state.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown data id " + accessor.id());
        if (!Objects.equals(values.put(accessor.id(), value), value) && holder != null) holder.onSyncedDataUpdated(accessor);
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(holder, values);
        }
    }
}
