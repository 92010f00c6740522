/*
 * Tracks each cached player's presence and switches it between online and AFK by idle time. start
 * reads the check interval and AFK timeout from config and schedules a repeating async check, and
 * stop cancels it. touch records movement and clears AFK at once. The check never changes DND or
 * invisible. format turns a player's state into a display string.
 */
package dev.solletec.managers;

import dev.solletec.SolleTec;
import dev.solletec.data.PlayerData;
import dev.solletec.data.PresenceState;
import dev.solletec.platform.PlatformScheduler;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PresenceManager {

    private final SolleTec plugin;
    private PlatformScheduler.TaskHandle task;
    private long afkMs;

    public PresenceManager(SolleTec plugin) { this.plugin = plugin; }

    public void start() {
        int interval = plugin.getConfig().getInt("presence.afk_check_interval_seconds", 10);
        // The timeout defaults to 300 seconds, which is 300000 ms.
        afkMs = plugin.getConfig().getInt("presence.afk_timeout_seconds", 300) * 1000L;
        // At 20 ticks per second, the default 10 seconds becomes 200 ticks, used both as the first
        // delay and as the period.
        long ticks = interval * 20L;
        task = plugin.getScheduler().repeatAsync(plugin, this::tick, ticks, ticks);
    }

    /**
     * Clearing the handle makes repeated stop calls harmless and lets start schedule a fresh task.
     */
    public void stop() { if (task != null) { task.cancel(); task = null; } }

    private void tick() {
        long now = System.currentTimeMillis();
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerData d = plugin.getFriends().getData(p.getUniqueId());
            if (d == null) continue;
            PresenceState s = d.getPresence();
            // manually chosen states are never changed by idle detection
            if (s == PresenceState.DND || s == PresenceState.INVISIBLE) continue;
            // With the default 300000 ms timeout, a player who last moved 301 seconds ago becomes
            // AFK, and an AFK player who has moved since goes back to online.
            long idle = now - d.getLastMoveTime();
            if (idle >= afkMs && s != PresenceState.AFK) {
                d.setPresence(PresenceState.AFK);
            } else if (idle < afkMs && s == PresenceState.AFK) {
                d.setPresence(PresenceState.ONLINE);
            }
        }
    }

    public void touch(UUID uuid) {
        PlayerData d = plugin.getFriends().getData(uuid);
        if (d == null) return;
        d.setLastMoveTime(System.currentTimeMillis());
        if (d.getPresence() == PresenceState.AFK) d.setPresence(PresenceState.ONLINE);
    }

    public void set(UUID uuid, PresenceState state) {
        PlayerData d = plugin.getFriends().getData(uuid);
        if (d != null) d.setPresence(state);
    }

    public String format(PlayerData d) {
        boolean showWorld = plugin.getConfig().getBoolean("presence.show_world", true);
        Player p = Bukkit.getPlayer(d.getUuid());
        String world = (showWorld && p != null) ? " <dark_gray>(" + p.getWorld().getName() + ")" : "";
        return switch (d.getPresence()) {
            case ONLINE    -> "<green>● Online" + world;
            case AFK       -> "<yellow>◐ AFK"  + world;
            case DND       -> "<red>✖ DND";
            // Invisible players render exactly like offline ones and never show a world.
            case INVISIBLE -> "<gray>○ Offline";
        };
    }
}
