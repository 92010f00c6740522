// Stand-in for a Bukkit/Paper game server: loads plug-in jars, runs the tick loop, hands events to listeners,
// dispatches player commands and reads console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements PluginManager {
    public final Scheduler scheduler = new Scheduler();
    private final File root;
    private final Map<String, StandinPlayer> players = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private boolean running = true;

    private record Handler(EventPriority priority, Listener listener, Method method) {}

    /** A server whose plug-ins keep their data under root/plugins/. */
    public StandinServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File("."));
        for (String jar : args) server.load(new File(jar));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; server.running && (line = in.readLine()) != null; ) server.console(line);
        if (server.running) server.stop();
        System.exit(0);
    }

    /** Loads a plug-in jar in a class loader of its own, gives it plugins/NAME/ and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        Map<String, ?> commands = (Map<String, ?>) yml.getOrDefault("commands", Map.of());
        plugin.init(name, new File(root, "plugins/" + name), commands.keySet());
        plugins.add(plugin);
        scheduler.onMain(plugin::onEnable, 0);
        return plugin;
    }

    /** One console line: join|quit|move|die NAME, NAME /COMMAND ARGS, wait TICKS, or stop. Returns when it is done. */
    public void console(String line) throws InterruptedException {
        String[] w = line.trim().split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "" -> { }
            case "stop" -> stop();
            case "wait" -> scheduler.onMain(() -> { }, Long.parseLong(arg));
            default -> scheduler.onMain(() -> dispatch(w[0], arg), 0);
        }
    }

    /** Disables every plug-in on the main thread, then stops the schedulers. */
    public void stop() throws InterruptedException {
        // Plug-ins are disabled here in the order they were loaded, while Bukkit disables them in
        // reverse order.
        scheduler.onMain(() -> plugins.forEach(JavaPlugin::onDisable), 0);
        running = false;
        scheduler.shutdown();
    }

    private void dispatch(String verb, String arg) {
        if (verb.equals("join")) {
            StandinPlayer p = players.computeIfAbsent(arg.toLowerCase(), k -> new StandinPlayer(arg));
            if (!p.online) {
                p.online = true;
                call(new PlayerJoinEvent(p));
            }
            return;
        }
        boolean playerVerb = List.of("quit", "move", "die").contains(verb);
        StandinPlayer p = (StandinPlayer) getPlayer(playerVerb ? arg : verb);
        if (p == null || !playerVerb && !arg.startsWith("/")) {
            System.out.println("Unknown console line or player not online: " + verb + " " + arg);
        } else if (verb.equals("quit")) {
            call(new PlayerQuitEvent(p));
            p.online = false;
        } else if (playerVerb) {
            call(verb.equals("move") ? new PlayerMoveEvent(p) : new PlayerDeathEvent(p));
        } else {
            command(p, arg.substring(1).split("\\s+"));
        }
    }

    private void command(Player sender, String[] words) {
        PluginCommand command = plugins.stream().map(pl -> pl.getCommand(words[0]))
                .filter(Objects::nonNull).findFirst().orElse(null);
        // A command with no executor set is reported as unknown here. In Bukkit a plugin command
        // falls back to its owning plugin's onCommand.
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
        } else {
            // The boolean the executor returns is dropped. Bukkit sends the command's usage
            // message when it returns false.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, and the plugin argument is ignored. Bukkit also
        // registers non-public @EventHandler methods declared in the listener's own class, and it
        // refuses a plugin that is not enabled.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterCount() == 1) handlers.add(new Handler(h.priority(), listener, m));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    private void call(Object event) {
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    public Player getPlayer(String name) {
        // This matches only the whole name, ignoring case. Bukkit's getPlayer(String) also accepts
        // an online player whose name starts with the given text.
        StandinPlayer p = players.get(name.toLowerCase());
        return p != null && p.online ? p : null;
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Collection<StandinPlayer> getOnlinePlayers() {
        return players.values().stream().filter(StandinPlayer::isOnline).toList();
    }

    /** The player of that name, online or not, for reading what they received. */
    public StandinPlayer player(String name) { return players.get(name.toLowerCase()); }
}
