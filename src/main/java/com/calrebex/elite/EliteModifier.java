/*
 * Defines the eight elite prefixes, each with a chat color, a translated name and a
 * persistent-data flag that records whether a monster carries it. apply sets that flag. For
 * burning, fast and armored it also adds a lasting effect or attribute modifiers. The other five
 * only set the flag, which isOn reports.
 */
package com.calrebex.elite;

import com.calrebex.Text;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;

/** The prefixes an elite can roll. */
public enum EliteModifier {
    BURNING(ChatFormatting.RED),
    FROST(ChatFormatting.AQUA),
    FAST(ChatFormatting.YELLOW),
    TELEPORTING(ChatFormatting.LIGHT_PURPLE),
    VAMPIRIC(ChatFormatting.DARK_RED),
    ARMORED(ChatFormatting.GRAY),
    SHIELDING(ChatFormatting.BLUE),
    HEALING(ChatFormatting.GREEN);

    public final ChatFormatting color;
    private final String tag;

    EliteModifier(ChatFormatting color) {
        this.color = color;
        // Key in the entity's persistent data, e.g. FROST gives calrebex_elite_frost.
        this.tag = "calrebex_elite_" + name().toLowerCase(Locale.ROOT);
    }

    public MutableComponent displayName() {
        return Text.tr("elite." + name().toLowerCase(Locale.ROOT));
    }

    public boolean isOn(Entity entity) {
        // A missing key reads as false, so a monster never given this prefix reports it off.
        return entity.getPersistentData().getBoolean(tag);
    }

    /** Give this monster this modifier's permanent effects. */
    public void apply(Monster monster) {
        monster.getPersistentData().putBoolean(tag, true);
        switch (this) {
            case BURNING ->
                monster.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, 0, false, false));
            // Multiplies the final speed by 1.40, e.g. a base of 0.23 becomes 0.322.
            case FAST -> boost(monster, Attributes.MOVEMENT_SPEED, 0.40, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            case ARMORED -> {
                boost(monster, Attributes.ARMOR, 5, AttributeModifier.Operation.ADD_VALUE);
                boost(monster, Attributes.KNOCKBACK_RESISTANCE, 0.8, AttributeModifier.Operation.ADD_VALUE);
            }
            default -> {}
        }
    }

    private void boost(Monster monster, Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation) {
        AttributeInstance value = monster.getAttribute(attribute);
        // Monsters without this attribute are skipped without error.
        if (value != null) {
            // One id per prefix; the two ARMORED modifiers share it but sit on different
            // attributes, so they don't collide.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("calrebex", "elite_" + name().toLowerCase(Locale.ROOT));
            value.addPermanentModifier(new AttributeModifier(id, amount, operation));
        }
    }
}
