// Stand-in for Minecraft's GoalSelector (host not available here): stored goals by priority; each tick the best usable goal runs.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.LinkedHashSet;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public GoalSelector() {
    }

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (filter.test(wrapped.getGoal())) {
                wrapped.stop();
                goals.remove(wrapped);
            }
        }
    }

    /** The first goal (by priority) that may go on running or can start runs; the others stop. */
    public void tick() {
        List<WrappedGoal> snapshot = new ArrayList<>(goals);
        WrappedGoal chosen = null;
        for (WrappedGoal wrapped : snapshot) {
            if (wrapped.isRunning() ? wrapped.canContinueToUse() : wrapped.canUse()) {
                chosen = wrapped;
                break;
            }
        }
        for (WrappedGoal wrapped : snapshot) {
            if (wrapped != chosen) wrapped.stop();
        }
        if (chosen != null) {
            chosen.start();
            chosen.tick();
        }
    }
}
