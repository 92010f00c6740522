// Stand-in for a player on a Bukkit/Paper server: prints each message it receives as "[NAME] text" and keeps it.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandinPlayer implements Player {
    private final String name;
    private final UUID uuid;
    private final List<String> received = new CopyOnWriteArrayList<>();
    volatile boolean online;

    StandinPlayer(String name) {
        this.name = name;
        // as an offline-mode server makes it, so it is the same after a restart
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public void sendMessage(Component message) { sendMessage(PlainTextComponentSerializer.plainText().serialize(message)); }

    @Override public String getName() { return name; }

    @Override public UUID getUniqueId() { return uuid; }

    @Override public boolean isOnline() { return online; }

    @Override public World getWorld() { return () -> "world"; }

    /** The plain text of every message received so far. */
    public List<String> received() { return received; }
}
