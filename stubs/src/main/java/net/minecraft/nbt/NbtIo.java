// Stand-in for Minecraft's NbtIo (host not available here): reads/writes a CompoundTag in the stand-in's own binary format, GZIP-compressed or plain.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Format: a magic int, then the root tag as its type byte and payload. Payloads: numbers big-endian, strings as an int
 * byte count and UTF-8 bytes, arrays as an int length and elements, lists as element type, int size and payloads,
 * compounds as an int size and (string key, type byte, payload) entries.
 */
public final class NbtIo {
    /**
     * The game's files begin with the root type byte and a name, not this int, so game NBT files
     * and these cannot be read by each other.
     */
    private static final int MAGIC = 0x53544E42; // "STNB"

    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        return read(data, accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.close();
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            write(tag, out);
        }
    }

    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(in);
        }
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeInt(MAGIC);
        writeAnyTag(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        return read(in, NbtAccounter.unlimitedHeap());
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        if (in.readInt() != MAGIC) throw new IOException("Not an NBT file of this stand-in");
        Tag tag = readAnyTag(in, accounter);
        if (tag instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        tag.write(out);
    }

    public static Tag readAnyTag(DataInput in, NbtAccounter accounter) throws IOException {
        // The game's reader returns an end tag for type 0, while here type 0 fails as an invalid
        // id.
        byte type = in.readByte();
        return readPayload(type, in, accounter, 0);
    }

    /**
     * Strings are an int byte count plus standard UTF-8, while the game uses writeUTF: modified
     * UTF-8 under an unsigned short count capped at 65535 bytes.
     */
    static void writeString(DataOutput out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInput in, NbtAccounter accounter) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new NbtException("Negative string length");
        accounter.accountBytes(n);
        byte[] bytes = new byte[n];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int readLength(DataInput in, NbtAccounter accounter, int elementBytes) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new NbtException("Negative length");
        accounter.accountBytes((long) n * elementBytes);
        return n;
    }

    private static Tag readPayload(byte type, DataInput in, NbtAccounter accounter, int depth) throws IOException {
        if (depth > Tag.MAX_DEPTH) throw new NbtException("Tried to read NBT tag with too high complexity, depth > " + Tag.MAX_DEPTH);
        // Each tag costs a flat 8 bytes plus its string or array bytes, unlike the game's per-type
        // sizes, so a given quota accepts other inputs here than in the game.
        accounter.accountBytes(8);
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(readString(in, accounter));
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[readLength(in, accounter, 1)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[readLength(in, accounter, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[readLength(in, accounter, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int n = readLength(in, accounter, 4);
                List<Tag> list = new ArrayList<>(Math.min(n, 1024));
                for (int i = 0; i < n; i++) list.add(readPayload(elementType, in, accounter, depth + 1));
                return new ListTag(list, n == 0 ? Tag.TAG_END : elementType);
            }
            case Tag.TAG_COMPOUND: {
                int n = readLength(in, accounter, 4);
                Map<String, Tag> map = new LinkedHashMap<>();
                for (int i = 0; i < n; i++) {
                    String key = readString(in, accounter);
                    byte t = in.readByte();
                    map.put(key, readPayload(t, in, accounter, depth + 1));
                }
                return new CompoundTag(map);
            }
            default:
                throw new NbtException("Invalid tag id: " + type);
        }
    }
}
