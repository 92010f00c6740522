// Stand-in for the Bukkit/Paper server API (not served by any registry we reach): only the members SolleTec calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the stand-in server with what plugin.yml declares, before onEnable. */
    public final void init(String name, File dataFolder, Collection<String> commandNames) {
        this.dataFolder = dataFolder;
        for (String c : commandNames) commands.put(c, new PluginCommand(c));
        // Messages print straight to standard output as "[name LEVEL]". Bukkit's plugin logger
        // instead prefixes the plugin name and passes records on to the server log.
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                System.out.println("[" + name + " " + r.getLevel() + "] " + r.getMessage());
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public Logger getLogger() { return logger; }

    public File getDataFolder() { return dataFolder; }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data folder's config.yml, read once. */
    public FileConfiguration getConfig() {
        // Only the data folder's config.yml is read here. Bukkit also sets the jar's own
        // config.yml as defaults, so in Bukkit a key missing from the file still falls back to the
        // jar's value.
        if (config == null) {
            Map<?, ?> values = null;
            try (Reader in = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) {
                values = new Yaml().load(in);
            } catch (IOException e) {
                logger.warning("Cannot read config.yml: " + e);
            }
            config = new FileConfiguration(values != null ? values : Map.of());
        }
        return config;
    }
}
