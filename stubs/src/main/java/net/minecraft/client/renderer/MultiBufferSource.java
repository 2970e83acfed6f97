// Stand-in for Minecraft's MultiBufferSource (host not available here): hands out vertex consumers that draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return VertexConsumer.NOOP;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType renderType) {
        }
    }
}
