/*
 * Hooks player joins and quits into the friend cache lifecycle: a join loads the player's data
 * asynchronously, and a quit notifies friends and then evicts the data.
 */
package dev.solletec.listeners;

import dev.solletec.SolleTec;
import dev.solletec.data.PresenceState;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JoinLeaveListener implements Listener {

    private final SolleTec plugin;

    public JoinLeaveListener(SolleTec plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Presence and the join notice wait for the load callback, since both do nothing while the
        // player's data is absent from the friend cache.
        plugin.getStorage().loadAsync(p.getUniqueId(), p.getName(), () -> {
            plugin.getPresence().set(p.getUniqueId(), PresenceState.ONLINE);
            plugin.getFriends().notifyJoin(p);
        });
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent e) {
        // Notify before evicting: notifyLeave reads the leaving player's cached friend list and
        // would return early once that entry is removed.
        plugin.getFriends().notifyLeave(e.getPlayer());
        plugin.getFriends().evict(e.getPlayer().getUniqueId());
    }
}
