package com.calrebex.skill;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class Minions {
    /**
     * Only the presence of this UUID marks an entity as an ally. The value names the owner.
     */
    private static final String OWNER_TAG = "calrebex_minion_owner";

    private Minions() {}

    static void makeAlly(Monster minion, ServerPlayer owner) {
        minion.getPersistentData().putUUID(OWNER_TAG, owner.getUUID());
        minion.setCanPickUpLoot(false);
    }

    public static boolean isAlly(Entity entity) {
        return entity.getPersistentData().hasUUID(OWNER_TAG);
    }

    static boolean isOwnedBy(Entity entity, ServerPlayer player) {
        return isAlly(entity)
                && entity.getPersistentData().getUUID(OWNER_TAG).equals(player.getUUID());
    }

    /** The summoner of this ally, or null if it isn't an ally or its owner is offline. */
    public static ServerPlayer owner(ServerLevel level, Entity minion) {
        if (!isAlly(minion)) return null;
        // The player list gives null for an owner who isn't online.
        return level.getServer().getPlayerList()
                .getPlayer(minion.getPersistentData().getUUID(OWNER_TAG));
    }

    /** Living hostile entities that aren't anyone's ally. */
    public static boolean isEnemy(Entity entity) {
        // Allies are excluded so minions never target each other or other players' minions.
        return entity instanceof Enemy && entity.isAlive() && !isAlly(entity);
    }

    /** Allies joining a level get a targeting goal that hunts enemies. */
    static void onJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Mob mob) || !isAlly(mob)) return;

        // Clearing every target goal leaves the enemy hunt below as the only way the ally picks
        // targets.
        mob.targetSelector.removeAllGoals(goal -> true); // drop the mob's own targeting
        // Scans at random intervals averaging every 10 ticks, needs line of sight, and doesn't
        // require a reachable path.
        mob.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                mob, LivingEntity.class, 10, true, false, Minions::isEnemy));
    }

    /** Clears invalid targets and keeps each ally close to its owner, pulling it back when it strays too far. */
    static void tick(ServerLevel level, Mob minion) {
        UUID ownerId = minion.getPersistentData().getUUID(OWNER_TAG);
        if (!(level.getServer().getPlayerList().getPlayer(ownerId) instanceof ServerPlayer owner)
                || owner.level() != level) {
            return; // owner offline or elsewhere: the ally waits
        }
        LivingEntity target = minion.getTarget();
        // A target can die or become an ally after it was picked, so it is dropped here.
        if (target != null && (!target.isAlive() || !isEnemy(target))) {
            minion.setTarget(null);
            target = null;
        }
        double distance = minion.distanceTo(owner);
        // Past 32 blocks the ally teleports to the owner. Between 6 and 32 it walks back only when
        // idle, and within 6 it is left alone.
        if (distance > 32) {
            minion.teleportTo(owner.getX(), owner.getY(), owner.getZ());
        } else if (target == null && distance > 6) {
            minion.getNavigation().moveTo(owner, 1.2);
        }
    }

    /** Owners and their allies can't hurt each other, and allies' hits are credited to the owner. */
    static void onIncomingDamage(LivingIncomingDamageEvent event) {
        Entity attacker = event.getSource().getEntity();
        // This covers a player hitting their own ally. The reverse case is handled below.
        if (attacker instanceof ServerPlayer player && isOwnedBy(event.getEntity(), player)) {
            event.setCanceled(true); // an owner can't hurt their own ally
            return;
        }
        // The server level is needed to reach the player list that resolves the owner.
        if (attacker != null && isAlly(attacker)
                && attacker.level() instanceof ServerLevel level) {
            UUID ownerId = attacker.getPersistentData().getUUID(OWNER_TAG);
            LivingEntity victim = event.getEntity();
            // If the owner is offline the hit lands normally, with no credit and no protection.
            if (level.getServer().getPlayerList().getPlayer(ownerId) instanceof ServerPlayer owner) {
                if (victim == owner) {
                    event.setCanceled(true); // the ally's swipe can't touch its summoner
                } else {
                    victim.setLastHurtByPlayer(owner); // so kills and drops credit the caster
                }
            }
        }
    }
}
