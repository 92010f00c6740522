// Stand-in for the Bukkit/Paper server API (not served by any registry we reach): only the members SolleTec calls.
package org.bukkit.command;

public class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
