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

    /** Whether the entity's renderer shows it from the camera (false when its type has no renderer). */
    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        return renderer != null && renderer.shouldRender(entity, frustum, camX, camY, camZ);
    }

    /** Hands the entity to its renderer, posed at the given offset from the camera. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    /** Asks each entity's renderer whether it shows, then lets it render (into buffers that draw nothing). */
    public void renderAll(ClientLevel level, Frustum frustum, Vec3 camera, PoseStack poseStack,
            MultiBufferSource bufferSource, DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        for (Entity entity : level.getAllEntities()) {
            if (!shouldRender(entity, frustum, camera.x, camera.y, camera.z)) continue;
            render(entity, entity.getX() - camera.x, entity.getY() - camera.y, entity.getZ() - camera.z,
                    entity.getYRot(), partialTick, poseStack, bufferSource, 0xF000F0);
        }
    }
}
