// Stand-in for Minecraft's GameRules (host not available here): the world's rule values (boolean and integer) by key.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", false);
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", true);

    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        // Every key, on first read, gets a BooleanValue from its boolean default; vanilla fills
        // every registered rule with its own value type up front.
        return (T) values.computeIfAbsent(key, k -> new BooleanValue(k.defaultBoolean));
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final boolean defaultBoolean;

        private Key(String id, boolean defaultBoolean) {
            this.id = id;
            this.defaultBoolean = defaultBoolean;
        }

        public String getId() { return id; }

        @Override
        public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String serialize();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() { return value; }

        public void set(boolean value, MinecraftServer server) { this.value = value; }

        @Override
        public String serialize() { return Boolean.toString(value); }
    }
}
