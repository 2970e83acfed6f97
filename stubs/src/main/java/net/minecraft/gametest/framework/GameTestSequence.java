// Stand-in for Minecraft's GameTestSequence (host not available here): a list of test steps run in order, tick by tick.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestSequence {
    /** A step throws GameTestAssertException while it is not finished yet; it is tried again next tick. */
    private interface Step {
        void run(long tick);
    }

    private final GameTestInfo parent;
    private final List<Step> steps = new ArrayList<>();
    private long lastTick;

    GameTestSequence(GameTestInfo parent) {
        this.parent = parent;
        this.lastTick = parent.getTick();
    }

    /** Tries the check every tick until it throws no GameTestAssertException. */
    public GameTestSequence thenWaitUntil(Runnable check) {
        steps.add(tick -> check.run());
        return this;
    }

    public GameTestSequence thenIdle(int ticks) {
        return thenExecuteAfter(ticks, () -> {});
    }

    public GameTestSequence thenExecute(Runnable task) {
        steps.add(tick -> executeWithoutFail(task));
        return this;
    }

    public GameTestSequence thenExecuteAfter(int ticks, Runnable task) {
        steps.add(tick -> {
            if (tick < lastTick + ticks) {
                throw new GameTestAssertException("Still waiting " + (lastTick + ticks - tick) + " of " + ticks + " ticks");
            }
            executeWithoutFail(task);
        });
        return this;
    }

    /** Runs the task on each of the next ticks, ticks times in all (the first one in this tick). */
    public GameTestSequence thenExecuteFor(int ticks, Runnable task) {
        steps.add(tick -> {
            if (tick < lastTick + ticks) {
                executeWithoutFail(task);
                throw new GameTestAssertException("Still running, " + (lastTick + ticks - tick) + " of " + ticks + " ticks left");
            }
        });
        return this;
    }

    public void thenSucceed() {
        steps.add(tick -> parent.succeed());
    }

    private void executeWithoutFail(Runnable task) {
        try {
            task.run();
        } catch (GameTestAssertException e) {
            parent.fail(e);
        }
    }

    void tickAndContinue(long tick) {
        try {
            runSteps(tick);
        } catch (GameTestAssertException ignored) {
            // not finished yet: tried again next tick
        }
    }

    void tickAndFailIfNotComplete(long tick) {
        try {
            runSteps(tick);
        } catch (GameTestAssertException e) {
            parent.fail(e);
        }
    }

    private void runSteps(long tick) {
        while (!steps.isEmpty() && !parent.isDone()) {
            steps.get(0).run(tick);
            steps.remove(0);
            lastTick = tick;
        }
    }
}
