// Stand-in for Minecraft's ParticleTypes (host not available here): the particle kinds the mod names, registered.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the particle kinds listed here are registered in this stub; Minecraft registers many more,
 * so a registry lookup of any other vanilla particle id finds nothing.
 */
public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>(false));
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>(false));
    public static final ParticleType<DustColorTransitionOptions> DUST_COLOR_TRANSITION = register("dust_color_transition", new ParticleType<>(false));
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", new SimpleParticleType(false));
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", new SimpleParticleType(true));
    public static final SimpleParticleType CLOUD = register("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType CRIT = register("crit", new SimpleParticleType(false));
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator", new SimpleParticleType(false));
    public static final SimpleParticleType DRAGON_BREATH = register("dragon_breath", new SimpleParticleType(false));
    public static final SimpleParticleType DUST_PLUME = register("dust_plume", new SimpleParticleType(false));
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", new SimpleParticleType(true));
    public static final SimpleParticleType ENCHANT = register("enchant", new SimpleParticleType(false));
    public static final SimpleParticleType ENCHANTED_HIT = register("enchanted_hit", new SimpleParticleType(false));
    public static final SimpleParticleType END_ROD = register("end_rod", new SimpleParticleType(false));
    public static final SimpleParticleType EXPLOSION = register("explosion", new SimpleParticleType(false));
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", new SimpleParticleType(true));
    public static final SimpleParticleType FLAME = register("flame", new SimpleParticleType(false));
    public static final SimpleParticleType FLASH = register("flash", new SimpleParticleType(false));
    public static final SimpleParticleType GUST_EMITTER_LARGE = register("gust_emitter_large", new SimpleParticleType(true));
    public static final SimpleParticleType GUST_EMITTER_SMALL = register("gust_emitter_small", new SimpleParticleType(true));
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType HEART = register("heart", new SimpleParticleType(false));
    public static final SimpleParticleType ITEM_SNOWBALL = register("item_snowball", new SimpleParticleType(false));
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType LAVA = register("lava", new SimpleParticleType(false));
    public static final SimpleParticleType POOF = register("poof", new SimpleParticleType(false));
    public static final SimpleParticleType PORTAL = register("portal", new SimpleParticleType(false));
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", new SimpleParticleType(false));
    public static final SimpleParticleType SCULK_SOUL = register("sculk_soul", new SimpleParticleType(false));
    public static final SimpleParticleType SMALL_GUST = register("small_gust", new SimpleParticleType(false));
    public static final SimpleParticleType SMOKE = register("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", new SimpleParticleType(false));
    public static final SimpleParticleType SOUL = register("soul", new SimpleParticleType(false));
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", new SimpleParticleType(false));
    public static final SimpleParticleType SQUID_INK = register("squid_ink", new SimpleParticleType(false));
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", new SimpleParticleType(false));
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying", new SimpleParticleType(false));
    public static final SimpleParticleType WAX_ON = register("wax_on", new SimpleParticleType(false));
    public static final SimpleParticleType WHITE_ASH = register("white_ash", new SimpleParticleType(false));
    public static final SimpleParticleType WITCH = register("witch", new SimpleParticleType(false));

    private ParticleTypes() {
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
