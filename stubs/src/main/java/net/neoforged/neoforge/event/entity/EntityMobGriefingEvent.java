// Stand-in for NeoForge's EntityMobGriefingEvent (host not available here): decides whether an entity may change blocks (default: the mobGriefing rule).
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityMobGriefingEvent extends EntityEvent {
    private final Level level;
    private boolean canGrief;

    public EntityMobGriefingEvent(Level level, Entity entity, boolean canGrief) {
        super(entity);
        this.level = level;
        this.canGrief = canGrief;
    }

    public Level getLevel() {
        return level;
    }

    public boolean canGrief() {
        return canGrief;
    }

    public void setCanGrief(boolean canGrief) {
        this.canGrief = canGrief;
    }
}
