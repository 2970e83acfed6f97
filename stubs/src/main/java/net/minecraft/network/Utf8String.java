// Stand-in for Minecraft's Utf8String (host not available here): a VarInt byte count and UTF-8 bytes, with a length limit.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public final class Utf8String {
    private Utf8String() {
    }

    public static String read(ByteBuf buf, int maxLength) {
        int bytes = VarInt.read(buf);
        // These checks throw IllegalStateException, not Minecraft's DecoderException, and none of
        // them checks that enough bytes remain before readBytes.
        if (bytes > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        if (bytes < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] data = new byte[bytes];
        buf.readBytes(data);
        String s = new String(data, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public static void write(ByteBuf buf, CharSequence text, int maxLength) {
        // Throws IllegalArgumentException, not Minecraft's EncoderException.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, data.length);
        buf.writeBytes(data);
    }
}
