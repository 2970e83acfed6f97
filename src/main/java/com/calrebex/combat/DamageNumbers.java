/*
 * Client-side floating damage numbers kept in one static list shared by three entry points. add
 * resolves the hit entity, notifies the target frame and records a number above it with its text,
 * colour, size and an age counter. onClientTick ages every number and drops it after LIFETIME
 * ticks, while onRenderLevel draws each remaining one as a camera-facing label that rises and
 * fades with its age.
 */
package com.calrebex.combat;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Floating damage numbers above entities. The server reports each hit via
 * {@link DamageNumberPayload}; this renders the number and lets it rise and fade.
 * Crushing blows use a bigger, warmer number.
 */
public final class DamageNumbers {

    /** Lifetime in ticks. */
    private static final int LIFETIME = 25;
    private static final int NORMAL_COLOR = 0xFFFFFF;
    private static final int CRUSHING_COLOR = 0xFF5522;

    /**
     * age is a one-element array so the counter can be incremented in place even though record
     * fields are final.
     */
    private record Number(Vec3 position, String text, int color, float size, int[] age) {}

    private static final List<Number> NUMBERS = new ArrayList<>();

    private DamageNumbers() {
    }

    public static void add(DamageNumberPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // Hits on entities the client has not loaded are ignored.
        if (minecraft.level == null) return;
        Entity entity = minecraft.level.getEntity(payload.entityId());
        if (entity == null) return;
        // Let the target frame know the entity was hit.
        TargetFrame.onHit(entity);
        // Appear at a random point above the entity.
        Vec3 position = new Vec3(entity.getRandomX(0.6),
                entity.getY() + entity.getBbHeight() + 0.2, entity.getRandomZ(0.6));
        // Amounts of 10 or more are rounded to whole numbers, e.g. 12.6 shows as "13", and smaller
        // ones keep one decimal, so 7.46 shows as "7.5"; Locale.ROOT keeps the decimal point a
        // dot.
        String text = payload.amount() >= 10 ? String.valueOf(Math.round(payload.amount()))
                : String.format(java.util.Locale.ROOT, "%.1f", payload.amount());
        // Crushing blows add "!", use the warmer colour and draw 1.6 times larger.
        if (payload.crushing()) {
            NUMBERS.add(new Number(position, text + "!", CRUSHING_COLOR, 1.6F, new int[1]));
        } else {
            NUMBERS.add(new Number(position, text, NORMAL_COLOR, 1.0F, new int[1]));
        }
    }

    public static void onClientTick(ClientTickEvent.Post event) {
        // Ageing is skipped while paused, so numbers freeze instead of expiring.
        if (!Minecraft.getInstance().isPaused()) {
            Iterator<Number> iterator = NUMBERS.iterator();
            while (iterator.hasNext()) {
                Number number = iterator.next();
                number.age[0]++;
                // A number lives exactly 25 ticks, removed when its age reaches 25.
                if (number.age[0] >= LIFETIME) {
                    iterator.remove();
                }
            }
        }
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens once per frame at this stage and is skipped when nothing is queued.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || NUMBERS.isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        Camera camera = event.getCamera();
        Vec3 camPos = camera.getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // The partial tick smooths rise and fade between ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        for (Number number : NUMBERS) {
            float age = number.age[0] + partialTick;
            float ageT = age / LIFETIME;
            // Rise quickly then settle.
            double rise = 0.8 * (1.0F - (1.0F - ageT) * (1.0F - ageT));
            // Fade out over the last third.
            float alpha = Math.min(1.0F, (1.0F - ageT) * 3.0F);
            // Alpha stays full until two thirds of the lifetime, then drops; at ageT 0.9 it is
            // 0.3, giving 76 in the top byte.
            int alphaBits = (int) (alpha * 255.0F) << 24;
            // Numbers in about the last 2% of their life are nearly invisible and are not drawn.
            if ((alphaBits >>> 24) < 16) continue;

            pose.pushPose();
            // Positions are made camera-relative because the level pose stack is centred on the
            // camera.
            pose.translate(number.position.x - camPos.x, number.position.y + rise - camPos.y,
                    number.position.z - camPos.z);
            pose.mulPose(camera.rotation());
            float scale = 0.03F * number.size;
            // The negative y scale turns the text upright, since font coordinates grow downward.
            pose.scale(scale, -scale, scale);
            // Offsetting by minus half the width centres the text on the point.
            float width = -font.width(number.text) / 2.0F;
            // SEE_THROUGH so the number reads clearly even behind terrain.
            font.drawInBatch(number.text, width, 0, alphaBits | number.color, true,
                    pose.last().pose(), buffers, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            pose.popPose();
        }
        // All queued text is flushed in one batch after the loop.
        buffers.endBatch();
    }
}
