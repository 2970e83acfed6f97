// Stand-in for Minecraft's EntityRenderDispatcher (host not available here): the renderer per entity type, called each frame for the entities in view (drawing is a no-op).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** Builds each registered renderer once, as the resource reload does. */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** Asks each entity's renderer whether it shows, then lets it render (into buffers that draw nothing). */
    public void renderAll(ClientLevel level, Frustum frustum, Vec3 camera, PoseStack poseStack,
            MultiBufferSource bufferSource, DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        for (Entity entity : level.getAllEntities()) {
            EntityRenderer<? super Entity> renderer = getRenderer(entity);
            if (renderer == null || !renderer.shouldRender(entity, frustum, camera.x, camera.y, camera.z)) continue;
            poseStack.pushPose();
            poseStack.translate(entity.getX() - camera.x, entity.getY() - camera.y, entity.getZ() - camera.z);
            renderer.render(entity, entity.getYRot(), partialTick, poseStack, bufferSource, 0xF000F0);
            poseStack.popPose();
        }
    }
}
