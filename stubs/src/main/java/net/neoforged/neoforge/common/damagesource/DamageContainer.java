// Stand-in for NeoForge's DamageContainer (host not available here): the damage of one hit as it passes the damage chain.
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private float blockedDamage;
    private int postAttackInvulnerabilityTicks = 20;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    /** Records damage taken away by armor, resistance, absorption or a shield. */
    public void addBlockedDamage(float amount) {
        this.blockedDamage += amount;
    }

    public float getBlockedDamage() {
        return blockedDamage;
    }

    public int getPostAttackInvulnerabilityTicks() {
        return postAttackInvulnerabilityTicks;
    }
}
