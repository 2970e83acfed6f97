// Stand-in for Minecraft's DifficultyInstance (host not available here): the local difficulty from the base difficulty and the time played.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    private static float calculate(Difficulty base, long levelTime, long inhabited, float moon) {
        if (base == Difficulty.PEACEFUL) {
            return 0.0F;
        }
        boolean hard = base == Difficulty.HARD;
        float scale = 0.75F;
        float timeFactor = clamp((levelTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
        scale += timeFactor;
        float local = clamp(inhabited / 3600000.0F, 0.0F, 1.0F) * (hard ? 1.0F : 0.75F);
        local += clamp(moon * 0.25F, 0.0F, timeFactor);
        if (base == Difficulty.EASY) {
            local *= 0.5F;
        }
        scale += local;
        return base.getId() * scale;
    }

    public Difficulty getDifficulty() { return base; }

    /** 0 below an effective difficulty of 2, 1 above 4, linear between. */
    public float getSpecialMultiplier() {
        if (effectiveDifficulty < 2.0F) return 0.0F;
        return effectiveDifficulty > 4.0F ? 1.0F : (effectiveDifficulty - 2.0F) / 2.0F;
    }
}
