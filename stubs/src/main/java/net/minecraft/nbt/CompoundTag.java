// Stand-in for Minecraft's CompoundTag (host not available here): a string-keyed NBT map with vanilla's typed, coercing getters.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Entries keep insertion order, while the game's compound is hash-backed, so key iteration
        // and string output here follow put order.
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        tags.put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putUUID(String key, UUID value) {
        tags.put(key, NbtUtils.createUUID(value));
    }

    public UUID getUUID(String key) {
        return NbtUtils.loadUUID(get(key));
    }

    public boolean hasUUID(String key) {
        return get(key) instanceof IntArrayTag a && a.size() == 4;
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        int actual = getTagType(key);
        if (actual == type) return true;
        if (type != TAG_ANY_NUMERIC) return false;
        return actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.getAsByte();
    }

    public short getShort(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.getAsShort();
    }

    public int getInt(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.getAsInt();
    }

    public long getLong(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0L : n.getAsLong();
    }

    public float getFloat(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0.0F : n.getAsFloat();
    }

    public double getDouble(String key) {
        NumericTag n = numeric(key);
        return n == null ? 0.0 : n.getAsDouble();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    /** The stored compound itself (changes go into this tag), or a new empty one that is not stored. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The stored list if it is empty or holds elements of {@code type}, otherwise a new empty one that is not stored. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list) {
            if (!list.isEmpty() && list.getElementType() != type) return new ListTag();
            return list;
        }
        return new ListTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    /** Copies the other's entries in; nested compounds are merged rather than replaced. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag value = e.getValue();
            if (value instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) {
                mine.merge(c);
            } else {
                tags.put(e.getKey(), value.copy());
            }
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Tag> e : tags.entrySet()) copy.put(e.getKey(), e.getValue().copy());
        return new CompoundTag(copy);
    }

    public Map<String, Tag> entries() {
        return Collections.unmodifiableMap(tags);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        // This is not the game's layout, which writes each entry as type byte, modified-UTF-8 key
        // and payload and ends with an end byte instead of a leading count.
        out.writeInt(tags.size());
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            NbtIo.writeString(out, e.getKey());
            out.writeByte(e.getValue().getId());
            e.getValue().write(out);
        }
    }

    private static String quoteKey(String key) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            // Character.isLetterOrDigit also passes non-ASCII letters and digits, which the game
            // quotes because it leaves keys bare only when they hold ASCII letters, digits and _ -
            // . +.
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) return StringTag.quoteAndEscape(key);
        }
        return key.isEmpty() ? "\"\"" : key;
    }

    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            sb.append(quoteKey(e.getKey())).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
