/*
 * Identifies the server platform by probing for classes that mark each kind of server, and picks
 * the scheduler implementation to match.
 */
package dev.solletec.platform;

import org.bukkit.plugin.Plugin;

public final class Platform {
    private Platform() {}

    public enum Type { FOLIA, PAPER, PURPUR, SPIGOT, BUKKIT }

    /**
     * Checks run in this order and the first class found wins, so a server exposing several of
     * them is reported as the earliest match.
     */
    public static Type detect() {
        if (has("io.papermc.paper.threadedregions.RegionizedServer")) return Type.FOLIA;
        if (has("io.papermc.paper.event.player.AsyncChatEvent"))       return Type.PAPER;
        if (has("net.purpurmc.purpur.PurpurConfig"))                   return Type.PURPUR;
        if (has("org.spigotmc.SpigotConfig"))                          return Type.SPIGOT;
        return Type.BUKKIT;
    }

    /* Returns the right scheduler for the detected platform */
    public static PlatformScheduler scheduler(Plugin plugin) {
        Type t = detect();
        plugin.getLogger().info("Platform detected: " + t);
        // Only FOLIA gets the reflective scheduler; every other type uses BukkitScheduler.
        return t == Type.FOLIA ? new FoliaScheduler(plugin) : new BukkitScheduler();
    }

    private static boolean has(String cls) {
        try { Class.forName(cls); return true; } catch (ClassNotFoundException e) { return false; }
    }
}
