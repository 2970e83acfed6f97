package com.calrebex.skill;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Lightning bolt: a jagged column of quads sampled from a jittered polyline, three layers
 * (wide blue haze → blue body → thin white core), a ground glow, and a whole-bolt brightness
 * flicker that changes every tick.
 */
public class StormBoltRenderer extends EntityRenderer<StormBolt> {

    private static final float HEIGHT = 30f;
    private static final int SEGMENTS = 10;
    private static final float JITTER = 1.4f;
    private static final float GROUND_GLOW_RADIUS = 2.5f;
    private static final int GROUND_GLOW_SIDES = 16;

    private record Layer(float halfWidth, float red, float green, float blue, float alpha) { }

    private static final Layer[] LAYERS = {
            new Layer(0.55f, 0.25f, 0.45f, 1.0f, 0.22f),   // wide soft blue haze
            new Layer(0.22f, 0.35f, 0.90f, 1.0f, 0.60f),   // main blue body
            new Layer(0.07f, 0.85f, 0.95f, 1.0f, 1.00f),   // thin near-white core
    };

    public StormBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(StormBolt entity, Frustum frustum, double x, double y, double z) {
        // Cheap distance test first, before any box is built.
        if (!entity.shouldRender(x, y, z)) return false;
        // Grow the box to cover the jittered shaft over its full height.
        AABB box = entity.getBoundingBox()
                .inflate(JITTER + 1.0f, 0, JITTER + 1.0f)
                .expandTowards(0, HEIGHT, 0);
        return frustum.isVisible(box);
    }

    @Override
    public void render(StormBolt entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        float age = entity.tickCount + partialTick;
        // age includes partialTick, so drawing stops smoothly at 8 even though the server keeps
        // the entity 2 ticks longer.
        if (age >= StormBolt.LIFETIME) return;

        // fade falls from 1 at spawn to 0 at LIFETIME, e.g. age 4 gives 0.5.
        float fade = 1f - age / StormBolt.LIFETIME;
        // Flicker is re-rolled each tick from the seed; fade drops linearly.
        float flicker = 0.55f + 0.45f * RandomSource.create(entity.seed() + 31L * entity.tickCount).nextFloat();
        float bright = fade * flicker;

        // Points are rebuilt every frame from the same seed, so the shape never changes during the
        // bolt's life.
        Vec3[] points = points(entity.seed());
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.lightning());
        Matrix4f pose = poseStack.last().pose();

        for (Layer layer : LAYERS) {
            float alpha = layer.alpha * bright;
            // Two perpendicular ribbon passes (X-thick, Z-thick) keep the bolt round-ish from
            // every yaw without paying for full cylinders. Widths taper gently toward the crown.
            for (int i = 0; i < SEGMENTS; i++) {
                // Taper runs from 1.0 at the base to 0.64 on the top segment, e.g. the core's top
                // half-width is 0.07 × 0.64 ≈ 0.045.
                float widthTop = 0.6f + 0.4f * (1f - (float) i / SEGMENTS);
                float w0 = layer.halfWidth * widthTop;
                // Uses points[i + 1], so the points array must hold SEGMENTS + 1 entries.
                strip(buffer, pose, points[i], points[i + 1], w0, 0f, layer, alpha);
                strip(buffer, pose, points[i], points[i + 1], 0f, w0, layer, alpha);
            }
        }
        // The glow follows fade only, not flicker, and starts at alpha 0.5.
        groundGlow(buffer, pose, 0.5f * fade);

        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Column sample points; every viewer derives identical points from the shared seed. */
    private static Vec3[] points(long seed) {
        RandomSource rnd = RandomSource.create(seed);
        Vec3[] points = new Vec3[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            float y = HEIGHT * i / SEGMENTS;
            // The anchor consumes no random draws. Every other point draws x then z in fixed
            // order, and reordering these draws changes every bolt's shape.
            boolean anchor = i == 0; // ground end stays planted
            float x = anchor ? 0f : (rnd.nextFloat() * 2f - 1f) * JITTER;
            float z = anchor ? 0f : (rnd.nextFloat() * 2f - 1f) * JITTER;
            points[i] = new Vec3(x, y, z);
        }
        return points;
    }

    private static void strip(VertexConsumer buffer, Matrix4f pose, Vec3 a, Vec3 b,
                              float xOffset, float zOffset, Layer layer, float alpha) {
        // Exactly one offset is non-zero per call, so each strip is a flat ribbon across one axis.
        float ax0 = (float) a.x - xOffset, az0 = (float) a.z - zOffset;
        float ax1 = (float) a.x + xOffset, az1 = (float) a.z + zOffset;
        float bx0 = (float) b.x - xOffset, bz0 = (float) b.z - zOffset;
        float bx1 = (float) b.x + xOffset, bz1 = (float) b.z + zOffset;
        // Double-sided so culling can never eat the bolt whichever way the perpendicular points.
        vertex(buffer, pose, ax0, (float) a.y, az0, layer, alpha);
        vertex(buffer, pose, ax1, (float) a.y, az1, layer, alpha);
        vertex(buffer, pose, bx1, (float) b.y, bz1, layer, alpha);
        vertex(buffer, pose, bx0, (float) b.y, bz0, layer, alpha);
        // Same four corners in reverse order form the back face.
        vertex(buffer, pose, bx0, (float) b.y, bz0, layer, alpha);
        vertex(buffer, pose, bx1, (float) b.y, bz1, layer, alpha);
        vertex(buffer, pose, ax1, (float) a.y, az1, layer, alpha);
        vertex(buffer, pose, ax0, (float) a.y, az0, layer, alpha);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, float x, float y, float z,
                               Layer layer, float alpha) {
        buffer.addVertex(pose, x, y, z).setColor(layer.red, layer.green, layer.blue, alpha);
    }

    /** Flat radial glow at the strike point; edge rim lies on the XZ plane (bolt shares origin). */
    private static void groundGlow(VertexConsumer buffer, Matrix4f pose, float alpha) {
        // Lifted slightly above the strike point so the glow doesn't z-fight with the ground.
        float y = 0.05f;
        for (int i = 0; i < GROUND_GLOW_SIDES; i++) {
            float a0 = Mth.TWO_PI * i / GROUND_GLOW_SIDES;
            float a1 = Mth.TWO_PI * (i + 1) / GROUND_GLOW_SIDES;
            float x0 = Mth.cos(a0) * GROUND_GLOW_RADIUS, z0 = Mth.sin(a0) * GROUND_GLOW_RADIUS;
            float x1 = Mth.cos(a1) * GROUND_GLOW_RADIUS, z1 = Mth.sin(a1) * GROUND_GLOW_RADIUS;
            // Center bright, rim transparent — both faces so either winding survives culling.
            buffer.addVertex(pose, 0, y, 0).setColor(0.30f, 0.60f, 1.0f, alpha);
            buffer.addVertex(pose, x1, y, z1).setColor(0.20f, 0.40f, 1.0f, 0f);
            buffer.addVertex(pose, x0, y, z0).setColor(0.20f, 0.40f, 1.0f, 0f);
            buffer.addVertex(pose, 0, y, 0).setColor(0.30f, 0.60f, 1.0f, alpha);
            buffer.addVertex(pose, 0, y, 0).setColor(0.30f, 0.60f, 1.0f, alpha);
            buffer.addVertex(pose, x0, y, z0).setColor(0.20f, 0.40f, 1.0f, 0f);
            buffer.addVertex(pose, x1, y, z1).setColor(0.20f, 0.40f, 1.0f, 0f);
            buffer.addVertex(pose, 0, y, 0).setColor(0.30f, 0.60f, 1.0f, alpha);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(StormBolt entity) {
        // Required by EntityRenderer but never sampled, since the lightning render type draws no
        // texture.
        return TextureAtlas.LOCATION_BLOCKS; // untextured render type
    }
}
