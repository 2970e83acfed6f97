// Stand-in for Minecraft's ListTag (host not available here): an NBT list whose elements all have one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() {
        this(new ArrayList<>(), TAG_END);
    }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    private void accept(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
        if (type == TAG_END) {
            type = tag.getId();
        } else if (type != tag.getId()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        Tag old = list.get(index);
        // The only element can be replaced by one of another type here, while the game keeps the
        // list type and throws.
        if (list.size() == 1) type = TAG_END;
        try {
            accept(tag);
        } catch (RuntimeException e) {
            if (list.size() == 1) type = old.getId();
            throw e;
        }
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        accept(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    @Override
    public void clear() {
        list.clear();
        type = TAG_END;
    }

    @Override
    public int size() {
        return list.size();
    }

    public byte getElementType() {
        return type;
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof ListTag l ? l : new ListTag();
    }

    /**
     * These getters convert any numeric tag, while the game gives a value only when the element is
     * exactly a short, int, double or float tag, and 0 otherwise.
     */
    public short getShort(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsShort() : 0;
    }

    public int getInt(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public double getDouble(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsDouble() : 0.0;
    }

    public float getFloat(int i) {
        return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsFloat() : 0.0F;
    }

    public String getString(int i) {
        if (i < 0 || i >= size()) return "";
        Tag tag = list.get(i);
        return tag.getId() == TAG_STRING ? tag.getAsString() : tag.toString();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag t : list) copy.add(t.copy());
        return new ListTag(copy, type);
    }

    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && list.equals(l.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }
}
