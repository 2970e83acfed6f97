// Stand-in for Minecraft's TranslatableFormatException (host not available here): a translation string that cannot be formatted.
package net.minecraft.network.chat.contents;

public class TranslatableFormatException extends IllegalArgumentException {
    public TranslatableFormatException(TranslatableContents contents, String message) {
        super("Error parsing: " + contents + ": " + message);
    }
}
