// Stand-in for Minecraft's ServerLevelAccessor (host not available here): a server-side level view that can hand out its ServerLevel.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
