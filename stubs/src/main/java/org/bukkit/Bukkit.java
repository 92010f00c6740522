// Stand-in for the Bukkit/Paper server API (not served by any registry we reach): only the members SolleTec calls.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandinServer;

public final class Bukkit {
    private static StandinServer server;

    private Bukkit() {}

    /** Called by the stand-in server as it starts. */
    public static void setServer(StandinServer server) { Bukkit.server = server; }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static Player getPlayer(String name) { return server.getPlayer(name); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static BukkitScheduler getScheduler() { return server.scheduler; }

    public static AsyncScheduler getAsyncScheduler() { return server.scheduler; }

    public static PluginManager getPluginManager() { return server; }
}
