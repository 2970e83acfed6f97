// Stand-in for Minecraft's NumericTag (host not available here): a number tag readable as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract short getAsShort();

    public abstract byte getAsByte();

    public abstract double getAsDouble();

    public abstract float getAsFloat();

    public abstract Number getAsNumber();

    @Override
    public String toString() {
        return getAsString();
    }
}
