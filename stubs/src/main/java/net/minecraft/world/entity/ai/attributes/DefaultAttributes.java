// Stand-in for Minecraft's DefaultAttributes (host not available here): the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Bogged;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static Map<EntityType<?>, AttributeSupplier> suppliers;
    private static AttributeSupplier fallback;

    private static synchronized Map<EntityType<?>, AttributeSupplier> suppliers() {
        if (suppliers == null) {
            Map<EntityType<?>, AttributeSupplier> map = new HashMap<>();
            map.put(EntityType.PLAYER, Player.createAttributes().build());
            map.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
            map.put(EntityType.HUSK, Zombie.createAttributes().build());
            map.put(EntityType.SKELETON, AbstractSkeleton.createAttributes().build());
            map.put(EntityType.STRAY, AbstractSkeleton.createAttributes().build());
            map.put(EntityType.BOGGED, Bogged.createAttributes().build());
            map.put(EntityType.WITHER_SKELETON, WitherSkeleton.createAttributes().build());
            map.put(EntityType.SPIDER, Spider.createAttributes().build());
            map.put(EntityType.CAVE_SPIDER, CaveSpider.createCaveSpider().build());
            map.put(EntityType.WITCH, Witch.createAttributes().build());
            map.put(EntityType.BLAZE, Blaze.createAttributes().build());
            map.put(EntityType.RAVAGER, Ravager.createAttributes().build());
            map.put(EntityType.VINDICATOR, Vindicator.createAttributes().build());
            map.put(EntityType.PILLAGER, Pillager.createAttributes().build());
            map.put(EntityType.VEX, Vex.createAttributes().build());
            map.put(EntityType.WOLF, Wolf.createAttributes().build());
            suppliers = map;
        }
        return suppliers;
    }

    /**
     * Only the sixteen types put in the map get their own supplier, and every other living type
     * shares one plain living-entity supplier, built once on first use. The game instead registers
     * a supplier for each living entity type.
     */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = suppliers().get(type);
        if (supplier != null) return supplier;
        if (fallback == null) fallback = LivingEntity.createLivingAttributes().build();
        return fallback;
    }
}
