package dev.solletec.platform;

import org.bukkit.plugin.Plugin;

/**
 * Scheduler abstraction over Folia and the standard Bukkit scheduler.
 *
 * On Folia  → Bukkit.getAsyncScheduler() for async work, with runTaskAsynchronously fallback
 * On others → standard Bukkit scheduler
 *
 * Thread rules:
 *   runAsync   – off the main thread, for DB / disk I/O
 *   runSync    – main-thread task
 *   runSyncLater - delayed main-thread task
 */
public interface PlatformScheduler {

    /** Fire-and-forget async task */
    void runAsync(Plugin plugin, Runnable task);

    /**
     * Repeating async task. Returns a handle that cancels it.
     * delayTicks  = ticks before first run
     * periodTicks = ticks between each run
     */
    TaskHandle repeatAsync(Plugin plugin, Runnable task, long delayTicks, long periodTicks);

    /** Run on the main thread */
    void runSync(Plugin plugin, Runnable task);

    /** Delayed main-thread task */
    void runSyncLater(Plugin plugin, Runnable task, long delayTicks);

    /**
     * Has a single method, so a lambda or a method reference such as bt::cancel can serve as the
     * handle. Callers keep it to stop a repeating task, as close() does.
     */
    @FunctionalInterface
    interface TaskHandle {
        void cancel();
    }
}
