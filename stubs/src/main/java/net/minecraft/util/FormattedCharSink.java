// Stand-in for Minecraft's FormattedCharSink (host not available here): receives styled code points one by one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
