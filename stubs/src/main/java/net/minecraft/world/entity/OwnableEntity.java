// Stand-in for Minecraft's OwnableEntity (host not available here): an entity with an owner UUID, resolved through its level.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();

    Level level();

    @Nullable
    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        if (id == null) return null;
        return level().getPlayerByUUID(id);
    }
}
