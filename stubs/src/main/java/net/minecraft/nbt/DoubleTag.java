// Stand-in for Minecraft's DoubleTag (host not available here): an NBT double value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        // Each call makes a new tag, while the game returns a shared ZERO for 0.0.
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data + "d";
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }
}
