// Stand-in for Minecraft's DeltaTracker (host not available here): frame timing; one frame is drawn per client tick.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class DefaultValue implements DeltaTracker {
        private final float value;

        DefaultValue(float value) {
            this.value = value;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return value;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return value;
        }
    }

    /** The client's tracker: the ticks between the last two frames, partial tick 0 (frames fall on ticks). */
    class Timer implements DeltaTracker {
        private float deltaTicks = 1.0F;
        private long lastFrameTick = -1;

        /** Called once per frame with the client's tick counter. */
        public void advance(long tick) {
            deltaTicks = lastFrameTick < 0 ? 1.0F : Math.max(0, tick - lastFrameTick);
            lastFrameTick = tick;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return deltaTicks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return 0.0F;
        }
    }
}
