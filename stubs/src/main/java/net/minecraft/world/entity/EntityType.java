// Stand-in for Minecraft's EntityType (host not available here): factory, size and flags of an entity kind; the vanilla types the mod names.
package net.minecraft.world.entity;

import net.minecraft.Util;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Bogged;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    /**
     * These types set only factory, category, size, eye height and fire immunity, so each keeps
     * the builder's tracking range 5 and update interval 3, while vanilla gives arrows 4 and 20,
     * items 6 and 20, and players 32 and 2.
     */
    public static final EntityType<Arrow> ARROW = register("arrow", Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F).eyeHeight(0.13F));
    public static final EntityType<Blaze> BLAZE = register("blaze", Builder.<Blaze>of(Blaze::new, MobCategory.MONSTER).fireImmune().sized(0.6F, 1.8F));
    public static final EntityType<Bogged> BOGGED = register("bogged", Builder.<Bogged>of(Bogged::new, MobCategory.MONSTER).sized(0.6F, 1.99F).eyeHeight(1.74F));
    public static final EntityType<CaveSpider> CAVE_SPIDER = register("cave_spider", Builder.<CaveSpider>of(CaveSpider::new, MobCategory.MONSTER).sized(0.7F, 0.5F).eyeHeight(0.45F));
    public static final EntityType<Husk> HUSK = register("husk", Builder.<Husk>of(Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).eyeHeight(0.2125F));
    public static final EntityType<Pillager> PILLAGER = register("pillager", Builder.<Pillager>of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).noSave().noSummon().sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<Ravager> RAVAGER = register("ravager", Builder.<Ravager>of(Ravager::new, MobCategory.MONSTER).sized(1.95F, 2.2F));
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Builder.<Skeleton>of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F).eyeHeight(1.74F));
    public static final EntityType<Spider> SPIDER = register("spider", Builder.<Spider>of(Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F).eyeHeight(0.65F));
    public static final EntityType<Stray> STRAY = register("stray", Builder.<Stray>of(Stray::new, MobCategory.MONSTER).sized(0.6F, 1.99F).eyeHeight(1.74F));
    public static final EntityType<Vex> VEX = register("vex", Builder.<Vex>of(Vex::new, MobCategory.MONSTER).fireImmune().sized(0.4F, 0.8F).eyeHeight(0.51875F));
    public static final EntityType<Vindicator> VINDICATOR = register("vindicator", Builder.<Vindicator>of(Vindicator::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Witch> WITCH = register("witch", Builder.<Witch>of(Witch::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.62F));
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = register("wither_skeleton", Builder.<WitherSkeleton>of(WitherSkeleton::new, MobCategory.MONSTER).fireImmune().sized(0.7F, 2.4F).eyeHeight(2.1F));
    public static final EntityType<Wolf> WOLF = register("wolf", Builder.<Wolf>of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F).eyeHeight(0.68F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final boolean serialize;
    private final boolean summon;
    private final boolean fireImmune;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final int updateInterval;
    @Nullable
    private String descriptionId;

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    public EntityType(EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon, boolean fireImmune,
            EntityDimensions dimensions, int clientTrackingRange, int updateInterval) {
        this.factory = factory;
        this.category = category;
        this.serialize = serialize;
        this.summon = summon;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
    }

    @Nullable
    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** A new entity of this type in the level, not yet added to it; null for types that can't be made this way. */
    @Nullable
    public T create(Level level) {
        // No feature-flag check here, whereas vanilla returns null when the type isn't enabled in
        // the level.
        return factory.create(this, level);
    }

    public boolean canSerialize() {
        return serialize;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public int updateInterval() {
        return updateInterval;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = getKey(this);
            if (key == null) return "entity.unregistered_sadface";
            descriptionId = Util.makeDescriptionId("entity", key);
        }
        return descriptionId;
    }

    /** The translated name; without a language entry, vanilla's English name (e.g. "Wither Skeleton"). */
    public Component getDescription() {
        ResourceLocation key = getKey(this);
        if (key == null) return Component.translatable(getDescriptionId());
        StringBuilder english = new StringBuilder();
        for (String word : key.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (english.length() > 0) english.append(' ');
            english.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        // Vanilla returns a plain translatable component; the English fallback built from the
        // key's path, as "cave_spider" giving "Cave Spider", is this stub's own.
        return Component.translatableWithFallback(getDescriptionId(), english.toString());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true;
        private boolean summon = true;
        private boolean fireImmune;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private Float eyeHeight;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> noSave() {
            serialize = false;
            return this;
        }

        public Builder<T> noSummon() {
            summon = false;
            return this;
        }

        public Builder<T> fireImmune() {
            fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            updateInterval = interval;
            return this;
        }

        public EntityType<T> build(String id) {
            EntityDimensions dims = eyeHeight == null ? dimensions : dimensions.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, category, serialize, summon, fireImmune, dims, clientTrackingRange, updateInterval);
        }
    }
}
