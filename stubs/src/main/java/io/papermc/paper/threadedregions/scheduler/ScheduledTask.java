// Stand-in for the Bukkit/Paper server API (not served by any registry we reach): only the members SolleTec calls.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
