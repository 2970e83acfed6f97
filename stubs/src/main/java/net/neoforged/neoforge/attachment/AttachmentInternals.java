// Stand-in for NeoForge's AttachmentInternals (host not available here): copies an entity's attachments to the entity that replaces it (player respawn, dimension change).
package net.neoforged.neoforge.attachment;

import net.minecraft.world.entity.Entity;

public final class AttachmentInternals {
    private AttachmentInternals() {
    }

    /** After a death only the copyOnDeath attachments pass on; otherwise every serializable one. */
    public static void copyEntityAttachments(Entity from, Entity to, boolean isDeath) {
        AttachmentHolder.copyAttachments(to.registryAccess(), from, to, isDeath);
    }
}
