// Stand-in for Minecraft's SynchedEntityData (host not available here): an entity's synched values by accessor id (kept in-process).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new IdentityHashMap<>();

    private final SyncedDataHolder holder;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder holder, Map<Integer, Object> values) {
        this.holder = holder;
        this.values = values;
    }

    /** A new accessor id for {@code owner}, after those of its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, Object serializer) {
        int id = 0;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (NEXT_ID.containsKey(c)) {
                id = NEXT_ID.get(c);
                break;
            }
        }
        id = Math.max(id, NEXT_ID.getOrDefault(owner, id));
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown data id " + accessor.id());
        return (T) values.get(accessor.id());
    }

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
