package dev.solletec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import dev.solletec.data.PrivacyAction;
import dev.solletec.data.PrivacyLevel;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The plug-in on a MariaDB of the test's own, its database made from mysql.sql. */
class MysqlIT extends WithServer {
    private Process mariadb;

    @Test
    void aFriendshipItsBestPinAPrivacySettingAndAPendingRequestOutlastARestart() throws Exception {
        int port = startMariadb();
        start("type: sqlite", "type: mysql", "host: localhost", "host: 127.0.0.1", "port: 3306", "port: " + port);
        join("Alice", "Bob", "Carol");
        run("Alice /friend add Bob", "Bob /friend accept Alice", "Alice /friend best Bob",
            "Bob /friend privacy friend_request none", "Carol /friend add Alice");
        UUID carol = uuid("Carol");

        restart();
        join("Alice", "Bob");
        assertTrue(data("Alice").getFriend(uuid("Bob")).isManualBest());
        assertTrue(data("Bob").hasFriend(uuid("Alice")));
        assertEquals(PrivacyLevel.NONE, data("Bob").getPrivacy(PrivacyAction.FRIEND_REQUEST));
        assertTrue(data("Alice").hasPending(carol));
    }

    /** Starts MariaDB on a free loopback port, waits for it, and loads mysql.sql into a new database. */
    private int startMariadb() throws Exception {
        Path data = dir.resolve("mariadb");
        List<String> command = new ArrayList<>(List.of("mariadb-install-db", "--no-defaults", "--datadir=" + data));
        if (System.getProperty("user.name").equals("root")) command.add("--user=root");
        try {
            assertEquals(0, new ProcessBuilder(command)
                    .redirectErrorStream(true).redirectOutput(dir.resolve("install.log").toFile()).start().waitFor(),
                    "mariadb-install-db failed; see its log");
            int port;
            try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
            command.set(0, "mariadbd");
            command.addAll(List.of("--socket=" + data.resolve("sock"), "--port=" + port,
                    "--bind-address=127.0.0.1", "--skip-grant-tables"));
            mariadb = new ProcessBuilder(command)
                    .redirectErrorStream(true).redirectOutput(dir.resolve("mariadb.log").toFile()).start();
            String url = "jdbc:mysql://127.0.0.1:" + port + "/?useSSL=false&allowMultiQueries=true";
            long end = System.nanoTime() + 60_000_000_000L;
            Connection c = null;
            while (c == null) {
                try {
                    c = DriverManager.getConnection(url, "root", "");
                } catch (SQLException notYet) {
                    assertTrue(mariadb.isAlive() && System.nanoTime() < end,
                            "MariaDB did not start within 60 s: " + Files.readString(dir.resolve("mariadb.log")));
                    Thread.sleep(100);
                }
            }
            try (Connection db = c; Statement st = db.createStatement()) {
                st.execute("CREATE DATABASE solletec");
                st.execute("USE solletec");
                st.execute(Files.readString(Path.of("mysql.sql")));
            }
            return port;
        } catch (IOException missing) {
            return fail("MariaDB's server programs (mariadb-install-db, mariadbd) are not on this machine: "
                    + "install Debian's mariadb-server", missing);
        }
    }

    @AfterEach
    void stopMariadb() throws InterruptedException {
        stopServer();
        if (mariadb != null) { mariadb.destroy(); mariadb.waitFor(); }
    }
}
