// Stand-in for Minecraft's JukeboxPlayable (host not available here): marks a music disc and names its song.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public record JukeboxPlayable(ResourceLocation song, boolean showInTooltip) {
}
