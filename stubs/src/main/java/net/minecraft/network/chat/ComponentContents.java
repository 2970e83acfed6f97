// Stand-in for Minecraft's ComponentContents (host not available here): the own text of a component (literal or translatable).
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return Optional.empty();
    }

    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        return Optional.empty();
    }
}
