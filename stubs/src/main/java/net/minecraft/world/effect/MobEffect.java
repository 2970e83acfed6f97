// Stand-in for Minecraft's MobEffect (host not available here): an effect kind with its attribute modifiers and per-tick work.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Keeps an effect's category, colour, lazily built description id and attribute modifier
 * templates, scaling each template's amount by amplifier + 1. The game's MobEffect also carries
 * particle and sound settings that have no field here.
 */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final List<Template> modifiers = new ArrayList<>();
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(this);
            descriptionId = key == null ? "effect.unregistered" : "effect." + key.getNamespace() + "." + key.getPath();
        }
        return descriptionId;
    }

    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        modifiers.add(new Template(attribute, id, amount, operation));
        return this;
    }

    public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> output) {
        for (Template t : modifiers) {
            output.accept(t.attribute, new AttributeModifier(t.id, t.amount * (amplifier + 1), t.operation));
        }
    }

    public void addAttributeModifiers(net.minecraft.world.entity.ai.attributes.AttributeMap map, int amplifier) {
        createModifiers(amplifier, (attribute, modifier) -> {
            AttributeInstance instance = map.getInstance(attribute);
            if (instance != null) {
                instance.addOrUpdateTransientModifier(modifier);
            }
        });
    }

    public void removeAttributeModifiers(net.minecraft.world.entity.ai.attributes.AttributeMap map) {
        for (Template t : modifiers) {
            AttributeInstance instance = map.getInstance(t.attribute);
            if (instance != null) instance.removeModifier(t.id);
        }
    }

    /** Whether applyEffectTick runs this tick. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** Per-tick work; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    private record Template(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
    }
}
