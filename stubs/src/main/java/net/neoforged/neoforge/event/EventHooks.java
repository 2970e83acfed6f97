// Stand-in for NeoForge's EventHooks (host not available here): hooks that post game events and return their outcome.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import org.jetbrains.annotations.Nullable;

public final class EventHooks {
    private EventHooks() {
    }

    /** Whether the entity may change blocks: the mobGriefing game rule, then EntityMobGriefingEvent. */
    public static boolean canEntityGrief(Level level, @Nullable Entity entity) {
        boolean rule = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        if (entity == null) {
            return rule;
        }
        return NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(level, entity, rule)).canGrief();
    }
}
