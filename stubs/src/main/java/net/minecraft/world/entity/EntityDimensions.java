// Stand-in for Minecraft's EntityDimensions (host not available here): width, height and eye height of an entity.
package net.minecraft.world.entity;

public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {

    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, true);
    }

    public EntityDimensions scale(float factor) {
        if (fixed || factor == 1.0F) return this;
        // Vanilla also scales attachment points here; this record has none.
        return new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight, fixed);
    }
}
