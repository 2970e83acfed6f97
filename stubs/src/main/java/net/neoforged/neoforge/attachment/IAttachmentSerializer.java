// Stand-in for NeoForge's IAttachmentSerializer (host not available here): turns an attachment value into an NBT tag and back.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import org.jetbrains.annotations.Nullable;

public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** The tag to save, or null to save nothing. */
    @Nullable
    S write(T attachment, HolderLookup.Provider provider);
}
