/*
 * Passes each player death to the friend manager's notifyDeath, at monitor priority so it runs
 * after handlers of lower priorities.
 */
package dev.solletec.listeners;

import dev.solletec.SolleTec;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {

    private final SolleTec plugin;

    public DeathListener(SolleTec plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent e) {
        plugin.getFriends().notifyDeath(e.getEntity());
    }
}
