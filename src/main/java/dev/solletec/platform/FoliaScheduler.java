/*
 * Runs plugin tasks, sending asynchronous work to the Folia async scheduler through reflection
 * when it can be found, and to the standard Bukkit scheduler otherwise. The constructor looks up
 * the scheduler object and its runNow and runAtFixedRate methods once and keeps them in final
 * fields. Whatever lookup failed stays null, and each async call checks those fields and falls
 * back when they are missing. Main-thread calls always go through the Bukkit scheduler.
 */
package dev.solletec.platform;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class FoliaScheduler implements PlatformScheduler {

    private final Object asyncSched;
    private final Method asyncRunNow;
    private final Method asyncRepeat;

    public FoliaScheduler(Plugin plugin) {
        // Built in locals so the final fields are each assigned exactly once, whether the lookups
        // succeed or not.
        Object as = null; Method runNow = null; Method repeat = null;
        try {
            Method g = Bukkit.class.getMethod("getAsyncScheduler");
            as = g.invoke(null);
            Class<?> c = as.getClass();
            runNow = c.getMethod("runNow", Plugin.class, Consumer.class);
            repeat = c.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class, TimeUnit.class);
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "[SolleTec] Folia async scheduler init failed, using Bukkit fallback.", e);
        }
        this.asyncSched = as; this.asyncRunNow = runNow; this.asyncRepeat = repeat;
    }

    @Override public void runAsync(Plugin plugin, Runnable task) {
        try {
            // The Folia scheduler hands the Consumer a task object, which is ignored. Any
            // exception thrown by the reflective call lands in the catch and falls through to the
            // Bukkit scheduler below.
            if (asyncSched != null && asyncRunNow != null) { asyncRunNow.invoke(asyncSched, plugin, (Consumer<Object>) x -> task.run()); return; }
        } catch (Exception ignored) {}
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }

    @Override public TaskHandle repeatAsync(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        try {
            if (asyncSched != null && asyncRepeat != null) {
                // Folia takes wall-clock time, so ticks become milliseconds at 50 ms per tick (20
                // ticks per second): 20 ticks gives 1000 ms, and 0 ticks is raised to the 1 ms
                // floor.
                long initMs   = Math.max(1L, delayTicks * 50L);
                long periodMs = Math.max(1L, periodTicks * 50L);
                Object h = asyncRepeat.invoke(asyncSched, plugin, (Consumer<Object>) x -> task.run(), initMs, periodMs, TimeUnit.MILLISECONDS);
                return cancelReflect(h);
            }
        } catch (Exception ignored) {}
        // The Bukkit path takes the tick values unchanged.
        BukkitTask bt = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delayTicks, periodTicks);
        return bt::cancel;
    }

    @Override public void runSync(Plugin plugin, Runnable task)         { Bukkit.getScheduler().runTask(plugin, task); }
    @Override public void runSyncLater(Plugin plugin, Runnable task, long d) { Bukkit.getScheduler().runTaskLater(plugin, task, d); }

    private TaskHandle cancelReflect(Object handle) {
        // cancel is looked up on the handle's runtime class each time the handle is cancelled; any
        // failure, including a null handle, is swallowed, so cancelling never throws.
        return () -> { try { handle.getClass().getMethod("cancel").invoke(handle); } catch (Exception ignored) {} };
    }
}
