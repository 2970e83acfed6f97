// Stand-in for Minecraft's FoodData (host not available here): hunger, saturation, exhaustion and natural regeneration.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    /** One tick as the host does it: exhaustion eats saturation then food; a fed, hurt player heals. */
    public void tick(Player player) {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        boolean hurt = player.getHealth() > 0 && player.getHealth() < player.getMaxHealth();
        if (saturationLevel > 0.0F && hurt && foodLevel >= 20) {
            tickTimer++;
            if (tickTimer >= 10) {
                float spent = Math.min(saturationLevel, 6.0F);
                player.heal(spent / 6.0F);
                addExhaustion(spent);
                tickTimer = 0;
            }
        } else if (foodLevel >= 18 && hurt) {
            tickTimer++;
            if (tickTimer >= 80) {
                player.heal(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else {
            // Unlike Minecraft, a player with no food is never starved here, and the tick checks
            // neither the natural-regeneration game rule nor peaceful difficulty before it heals
            // or drains food.
            tickTimer = 0;
        }
    }

    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel")) {
            foodLevel = tag.getInt("foodLevel");
            tickTimer = tag.getInt("foodTickTimer");
            saturationLevel = tag.getFloat("foodSaturationLevel");
            exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putInt("foodTickTimer", tickTimer);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public void setExhaustion(float exhaustion) {
        this.exhaustionLevel = exhaustion;
    }
}
