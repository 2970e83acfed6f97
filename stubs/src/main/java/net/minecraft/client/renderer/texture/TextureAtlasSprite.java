// Stand-in for Minecraft's TextureAtlasSprite (host not available here): a named sprite of an atlas, without pixels.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    /** Stand-in for contents().name(): the sprite's id. */
    public ResourceLocation name() {
        return name;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{" + name + "}";
    }
}
