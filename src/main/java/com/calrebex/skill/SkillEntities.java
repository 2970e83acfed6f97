/*
 * Registers one entity type, the storm bolt, through a deferred register. The supplier resolves
 * only after register has attached that register to the mod event bus during startup.
 */
package com.calrebex.skill;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Entity types for abilities that spawn their own projectile. */
public final class SkillEntities {

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "calrebex");

    /**
     * Half-block hitbox, immune to fire, never saved with the chunk and not summonable by command;
     * clients track it within ten chunks.
     */
    public static final Supplier<EntityType<StormBolt>> STORM_BOLT = ENTITIES.register(
            "storm_bolt",
            () -> EntityType.Builder.<StormBolt>of(StormBolt::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .noSave()
                    .noSummon()
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(Integer.MAX_VALUE) // no periodic position updates
                    .build("calrebex:storm_bolt"));

    private SkillEntities() {}

    /**
     * Must be called with the mod bus during construction, or STORM_BOLT never resolves.
     */
    static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
    }
}
