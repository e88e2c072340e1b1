// Stand-in for the Paper server API: tasks run by server tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private static final class Task {
        final Plugin plugin;
        final Runnable run;
        final long period;
        long due;

        Task(Plugin plugin, Runnable run, long due, long period) {
            this.plugin = plugin;
            this.run = run;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, tick + Math.max(1, delay), Math.max(1, period)));
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, tick + Math.max(1, delay), 0));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }

    public void tick() {
        tick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.due > tick) continue;
            // A task's exception escapes tick and skips the rest of that tick, unlike Bukkit,
            // which logs it and carries on.
            t.run.run();
            if (t.period > 0) t.due += t.period;
            else tasks.remove(t);
        }
    }
}
