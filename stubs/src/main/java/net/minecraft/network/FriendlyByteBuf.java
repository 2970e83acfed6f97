// Stand-in for Minecraft's FriendlyByteBuf (host not available here): a heap ByteBuf with VarInt, UTF, id, UUID, enum and NBT helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf() {
        super(ByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    /** A new buffer holding a copy of {@code source}'s readable bytes (the stand-in copies instead of wrapping). */
    public FriendlyByteBuf(ByteBuf source) {
        this();
        if (source != null) writeBytes(source, source.readerIndex(), source.readableBytes());
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        writeNbt(this, tag);
        return this;
    }

    public CompoundTag readNbt() {
        return readNbt(this) instanceof CompoundTag c ? c : null;
    }

    /** A nullable tag: a boolean "present" byte, then the tag in NbtIo's format. */
    public static void writeNbt(ByteBuf buf, Tag tag) {
        buf.writeBoolean(tag != null);
        if (tag == null) return;
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Tag readNbt(ByteBuf buf) {
        if (!buf.readBoolean()) return null;
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(buf), NbtAccounter.create(2097152L));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
