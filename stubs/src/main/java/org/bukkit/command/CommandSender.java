// Stand-in for the Bukkit/Paper server API (not served by any registry we reach): only the members SolleTec calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(String message);

    void sendMessage(Component message);

    String getName();
}
