// Stand-in for Minecraft's DamageTypes (host not available here): the vanilla damage type keys the stand-in uses, and their tag membership.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds the damage type keys used elsewhere plus two helpers that the game's DamageTypes does not
 * have. holder() builds each holder on first request and caches it in a static map instead of
 * taking it from the damage type registry. isInTag() answers from fixed sets that list only the
 * types named here.
 */
public interface DamageTypes {
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> FREEZE = key("freeze");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> THORNS = key("thorns");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** The holder (key + type) of a damage type key. */
    static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return Data.HOLDERS.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(Data.msgId(k.location().getPath()),
                Data.NO_EXHAUSTION.contains(k.location().getPath()) ? 0.0F : 0.1F)));
    }

    /** Vanilla's damage type tags (data/minecraft/tags/damage_type), for the types above. */
    static boolean isInTag(ResourceKey<DamageType> key, ResourceLocation tag) {
        // Any tag outside the minecraft namespace gives false here, while in the game tags of
        // other namespaces, such as NeoForge's, can contain vanilla types.
        if (!"minecraft".equals(tag.getNamespace())) return false;
        Set<String> members = Data.TAGS.get(tag.getPath());
        return members != null && members.contains(key.location().getPath());
    }

    final class Data {
        static final Map<ResourceKey<DamageType>, Holder<DamageType>> HOLDERS = new HashMap<>();
        static final Set<String> NO_EXHAUSTION = Set.of("starve", "out_of_world", "generic_kill", "wither", "freeze", "fall",
                "on_fire", "in_wall", "generic", "magic", "indirect_magic");
        static final Map<String, Set<String>> TAGS = Map.ofEntries(
                Map.entry("bypasses_invulnerability", Set.of("out_of_world", "generic_kill")),
                Map.entry("bypasses_armor", Set.of("on_fire", "in_wall", "fall", "starve", "freeze", "generic", "generic_kill",
                        "out_of_world", "magic", "indirect_magic", "wither")),
                Map.entry("bypasses_effects", Set.of("starve")),
                Map.entry("bypasses_resistance", Set.of("out_of_world", "generic_kill")),
                Map.entry("bypasses_enchantments", Set.of()),
                Map.entry("bypasses_shield", Set.of("on_fire", "in_wall", "fall", "starve", "freeze", "generic", "generic_kill",
                        "out_of_world", "magic", "indirect_magic", "wither")),
                Map.entry("bypasses_cooldown", Set.of()),
                Map.entry("is_fire", Set.of("in_fire", "on_fire", "lava")),
                Map.entry("is_explosion", Set.of("explosion", "player_explosion")),
                Map.entry("is_projectile", Set.of("arrow", "mob_projectile")),
                Map.entry("is_fall", Set.of("fall")),
                Map.entry("is_freezing", Set.of("freeze")),
                Map.entry("is_player_attack", Set.of("player_attack")),
                Map.entry("no_anger", Set.of("mob_attack_no_aggro")),
                Map.entry("no_impact", Set.of()),
                Map.entry("no_knockback", Set.of("explosion", "player_explosion", "in_fire", "on_fire", "lava", "in_wall", "fall",
                        "starve", "freeze", "generic", "generic_kill", "out_of_world", "magic", "wither")),
                Map.entry("witch_resistant_to", Set.of("magic", "indirect_magic", "thorns")),
                Map.entry("avoids_guardian_thorns", Set.of("magic", "thorns", "explosion", "player_explosion")),
                Map.entry("always_hurts_ender_dragons", Set.of("explosion", "player_explosion")));

        private static String msgId(String path) {
            return switch (path) {
                case "in_fire" -> "inFire";
                case "on_fire" -> "onFire";
                case "in_wall" -> "inWall";
                case "out_of_world" -> "outOfWorld";
                case "generic_kill" -> "genericKill";
                case "mob_attack", "mob_attack_no_aggro" -> "mob";
                case "player_attack" -> "player";
                case "indirect_magic" -> "indirectMagic";
                case "player_explosion" -> "explosion.player";
                case "mob_projectile" -> "mob";
                default -> path;
            };
        }

        private Data() {
        }
    }
}
