// Stand-in for Minecraft's HurtByTargetGoal (host not available here): a mob targets whatever last hurt it.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        int stamp = mob.getLastHurtByMobTimestamp();
        if (stamp == timestamp || attacker == null) return false;
        for (Class<?> type : toIgnoreDamage) {
            if (type.isAssignableFrom(attacker.getClass())) return false;
        }
        return mob.canAttack(attacker) && attacker.level() == mob.level();
    }

    @Override
    public void start() {
        // Unlike the game, this start leaves the unseen memory at 60 ticks instead of raising it
        // to 300, and alerts no other mobs.
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        super.start();
    }
}
