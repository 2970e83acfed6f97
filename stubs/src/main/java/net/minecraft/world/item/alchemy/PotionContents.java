// Stand-in for Minecraft's PotionContents (host not available here): a potion stack's potion, custom colour and extra effects.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of());
    private static final int BASE_POTION_COLOR = 0xF800F8;

    public PotionContents {
        customEffects = List.copyOf(customEffects);
    }

    public int getColor() {
        return customColor.orElse(BASE_POTION_COLOR);
    }
}
