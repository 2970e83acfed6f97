// Stand-in for NeoForge's IAttachmentHolder (host not available here): an object (entity, player) that carries data attachments.
package net.neoforged.neoforge.attachment;

import java.util.Optional;
import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;

public interface IAttachmentHolder {
    /** The value; when absent the type's default is created, stored and returned. */
    <T> T getData(AttachmentType<T> type);

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** Sets the value and returns the previous one (or null). */
    @Nullable
    <T> T setData(AttachmentType<T> type, T data);

    @Nullable
    default <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }
}
