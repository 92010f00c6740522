package dev.solletec;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solletec.data.PlayerData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/** Runs the stand-in server in a temporary folder with the packaged plug-in, as the console does. */
abstract class WithServer {
    @TempDir Path dir;
    StandinServer server;
    SolleTec plugin;

    /** Starts the server; pairs of strings, when given, edit the shipped config.yml first. */
    void start(String... edits) throws Exception {
        if (edits.length > 0) {
            String config = Files.readString(Path.of("src/main/resources/config.yml"));
            for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
            Files.createDirectories(dir.resolve("plugins/SolleTec"));
            Files.writeString(dir.resolve("plugins/SolleTec/config.yml"), config);
        }
        server = new StandinServer(dir.toFile());
        plugin = (SolleTec) server.load(new File("target/SolleTec.jar"));
        // Here the plug-in's classes come from the test class path, so every start shares one relocated
        // driver; after its first, expected failure it would throw UnsatisfiedLinkError on any later
        // jdbc:sqlite: connection. A real server gives each load a new class loader, so drop it.
        for (Driver d : DriverManager.drivers().toList()) {
            if (d.getClass().getName().startsWith("dev.solletec.")) DriverManager.deregisterDriver(d);
        }
    }

    void stop() throws InterruptedException {
        server.stop();
        server = null;
    }

    void restart() throws Exception {
        stop();
        start();
    }

    @AfterEach
    void stopServer() throws InterruptedException {
        if (server != null) stop();
    }

    void run(String... lines) throws InterruptedException {
        for (String line : lines) server.console(line);
    }

    /** Joins each player and waits until the plug-in has loaded them and done its join work. */
    void join(String... names) throws Exception {
        for (String name : names) {
            run("join " + name);
            until(() -> data(name) != null);
        }
        run("wait 1");
    }

    UUID uuid(String name) {
        return server.player(name).getUniqueId();
    }

    PlayerData data(String name) {
        return plugin.getFriends().getData(uuid(name));
    }

    List<String> got(String name) {
        return server.player(name).received();
    }

    /** A connection of the test's own to the plug-in's SQLite file. */
    Connection database() throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/SolleTec/solletec.db"));
    }

    /** The first column of each row of a query on the plug-in's SQLite file. */
    List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = database(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) rows.add(rs.getString(1));
        }
        return rows;
    }

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue(System.nanoTime() < end, "condition not met within 10 s");
            Thread.sleep(20);
        }
    }
}
