// Stand-in for Minecraft's DamageSources (host not available here): factory of the damage sources the game and the mod use.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class DamageSources {
    private final DamageSource onFire = source(DamageTypes.ON_FIRE);
    private final DamageSource starve = source(DamageTypes.STARVE);
    private final DamageSource freeze = source(DamageTypes.FREEZE);
    private final DamageSource generic = source(DamageTypes.GENERIC);
    private final DamageSource genericKill = source(DamageTypes.GENERIC_KILL);
    private final DamageSource wither = source(DamageTypes.WITHER);

    /**
     * Ignores the registry access: the game looks damage types up in its registry, while this stub
     * takes holders from DamageTypes.
     */
    public DamageSources(RegistryAccess registryAccess) {
    }

    public DamageSources() {
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(DamageTypes.holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(DamageTypes.holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(DamageTypes.holder(key), direct, causing);
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource starve() {
        return starve;
    }

    public DamageSource freeze() {
        return freeze;
    }

    public DamageSource generic() {
        return generic;
    }

    public DamageSource genericKill() {
        return genericKill;
    }

    public DamageSource wither() {
        return wither;
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource thorns(Entity entity) {
        return source(DamageTypes.THORNS, entity);
    }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
