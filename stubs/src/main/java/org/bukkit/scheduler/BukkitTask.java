// Stand-in for the Bukkit/Paper server API (not served by any registry we reach): only the members SolleTec calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
