// Stand-in for NeoForge's RegisterGuiLayersEvent (host not available here): mods insert or replace HUD layers in the ordered layer list.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    /** One named layer of the HUD, in drawing order. */
    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {
    }

    private final List<Entry> layers;

    public RegisterGuiLayersEvent(List<Entry> layers) {
        this.layers = layers;
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).id().equals(id)) return i;
        throw new IllegalArgumentException("Attempted to order against an unregistered layer " + id);
    }

    private void check(ResourceLocation id) {
        for (Entry entry : layers)
            if (entry.id().equals(id)) throw new IllegalArgumentException("Layer already registered: " + id);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        check(id);
        layers.add(indexOf(other) + 1, new Entry(id, layer));
    }

    public void replaceLayer(ResourceLocation id, LayeredDraw.Layer layer) {
        layers.set(indexOf(id), new Entry(id, layer));
    }
}
