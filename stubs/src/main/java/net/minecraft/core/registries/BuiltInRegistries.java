// Stand-in for Minecraft's BuiltInRegistries (host not available here): the static registries, listed in REGISTRY.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /** Registry of registries: every registry here, and any other (e.g. NeoForge's) added with {@link #addRegistry}. */
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));

    public static final MappedRegistry<SoundEvent> SOUND_EVENT = addRegistry(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final MappedRegistry<MobEffect> MOB_EFFECT = addRegistry(new MappedRegistry<>(Registries.MOB_EFFECT));
    public static final MappedRegistry<Block> BLOCK = addRegistry(new MappedRegistry<>(Registries.BLOCK));
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = addRegistry(new MappedRegistry<>(Registries.ENTITY_TYPE));
    public static final MappedRegistry<Item> ITEM = addRegistry(new MappedRegistry<>(Registries.ITEM));
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = addRegistry(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final MappedRegistry<Attribute> ATTRIBUTE = addRegistry(new MappedRegistry<>(Registries.ATTRIBUTE));
    public static final MappedRegistry<MenuType<?>> MENU = addRegistry(new MappedRegistry<>(Registries.MENU));
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = addRegistry(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = addRegistry(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));

    /** Vanilla content classes that register themselves in their static init, in vanilla's bootstrap order. */
    private static final String[] CONTENT = {
        "net.minecraft.sounds.SoundEvents",
        "net.minecraft.core.component.DataComponents",
        "net.minecraft.world.effect.MobEffects",
        "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.core.particles.ParticleTypes",
        "net.minecraft.world.level.block.Blocks",
        "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType",
        "net.minecraft.world.inventory.MenuType",
        "net.minecraft.world.item.CreativeModeTabs",
    };
    private static boolean bootstrapped;

    private BuiltInRegistries() {
    }

    /** Like vanilla's Bootstrap: loads every vanilla content class once so the registries hold all of it. */
    public static synchronized void bootStrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        ClassLoader loader = BuiltInRegistries.class.getClassLoader();
        for (String name : CONTENT) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException ignored) {
                // that content is not part of the stand-in
            }
        }
    }

    /** Lists a registry in {@link #REGISTRY} under its key, so it can be found by ResourceKey. */
    @SuppressWarnings("unchecked")
    public static <T, R extends Registry<T>> R addRegistry(R registry) {
        REGISTRY.register((ResourceKey<Registry<?>>) (ResourceKey<?>) registry.key(), registry);
        return registry;
    }

    /** The registry with this key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRY.get(key.location());
    }
}
