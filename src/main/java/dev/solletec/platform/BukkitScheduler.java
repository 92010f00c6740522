package dev.solletec.platform;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * The standard Bukkit scheduler, used on every platform but Folia. Delays and periods are ticks.
 */
public class BukkitScheduler implements PlatformScheduler {

    @Override public void runAsync(Plugin plugin, Runnable task) { Bukkit.getScheduler().runTaskAsynchronously(plugin, task); }

    @Override public TaskHandle repeatAsync(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        return Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delayTicks, periodTicks)::cancel;
    }

    @Override public void runSync(Plugin plugin, Runnable task)              { Bukkit.getScheduler().runTask(plugin, task); }
    @Override public void runSyncLater(Plugin plugin, Runnable task, long d) { Bukkit.getScheduler().runTaskLater(plugin, task, d); }
}
