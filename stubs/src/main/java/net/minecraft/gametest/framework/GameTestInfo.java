// Stand-in for Minecraft's GameTestInfo (host not available here): the state of one running game test: its area, ticks, sequences, outcome.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

public class GameTestInfo {
    private final TestFunction function;
    private final ServerLevel level;
    private final BlockPos origin;
    private final AABB bounds;
    private final List<GameTestSequence> sequences = new ArrayList<>();
    final List<ServerPlayer> players = new ArrayList<>();
    private long tickCount;
    private boolean started;
    private boolean done;
    private Throwable error;

    public GameTestInfo(TestFunction function, ServerLevel level, BlockPos origin, AABB bounds) {
        this.function = function;
        this.level = level;
        this.origin = origin;
        this.bounds = bounds;
    }

    public String getTestName() {
        return function.testName();
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getOrigin() {
        return origin;
    }

    public AABB getStructureBounds() {
        return bounds;
    }

    /** Ticks since the test body ran (before that, ticks of setup); when done, the tick it ended in. */
    public long getTick() {
        return tickCount;
    }

    public boolean isDone() {
        return done;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isRequired() {
        return function.required();
    }

    public void succeed() {
        done = true;
    }

    public void fail(Throwable error) {
        if (!done) {
            done = true;
            this.error = error;
        }
    }

    void addSequence(GameTestSequence sequence) {
        sequences.add(sequence);
    }

    /** One test tick, run after the server tick: first the body (after the setup ticks), then the sequences; a timeout fails it. */
    public void tick() {
        if (done) {
            return;
        }
        try {
            if (!started) {
                if (tickCount < function.setupTicks()) {
                    tickCount++;
                    return;
                }
                started = true;
                tickCount = 0;
                function.run(new GameTestHelper(this));
            }
            for (GameTestSequence sequence : List.copyOf(sequences)) {
                if (done) {
                    break;
                }
                if (tickCount > function.maxTicks()) {
                    sequence.tickAndFailIfNotComplete(tickCount);
                } else {
                    sequence.tickAndContinue(tickCount);
                }
            }
            if (!done && tickCount > function.maxTicks()) {
                fail(new GameTestAssertException("Didn't succeed or fail within " + function.maxTicks() + " ticks"));
            }
        } catch (Throwable t) {
            fail(t);
        }
        if (!done) {
            tickCount++;
        }
    }
}
