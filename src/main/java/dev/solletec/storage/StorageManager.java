/*
 * Persists player profiles, friend lists and incoming friend requests over one JDBC connection,
 * either SQLite or MySQL chosen from config. init must run first: it opens the connection, creates
 * or extends the three tables and starts a repeating async task that writes back changed profiles.
 * Loads read on an async thread and hand the profile to the friends cache on the main thread.
 * Every read and write on the shared connection runs under this object's monitor. close cancels
 * the repeating task, saves every cached profile and closes the connection.
 */
package dev.solletec.storage;

import dev.solletec.SolleTec;
import dev.solletec.data.FriendData;
import dev.solletec.data.PlayerData;
import dev.solletec.data.PresenceState;
import dev.solletec.data.PrivacyAction;
import dev.solletec.data.PrivacyLevel;
import dev.solletec.platform.PlatformScheduler;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.logging.Level;

/**
 * StorageManager
 *
 * Data flow:
 *   loadAsync()  DB read off main thread → cache, fire callback on main thread
 *   BATCH (every N sec) → iterate dirty profiles → persist()
 *   saveAsync()  single-profile async save
 *   saveAllNow() synchronous save of all cached profiles
 */
public class StorageManager {

    private final SolleTec plugin;
    /**
     * The single connection shared by all loads and saves; it stays null if init failed before
     * opening it.
     */
    private Connection conn;
    private String dbType;
    /**
     * Handle for the repeating save; null until scheduleBatch runs, which close checks.
     */
    private PlatformScheduler.TaskHandle batchTask;

    public StorageManager(SolleTec plugin) { this.plugin = plugin; }

    public void init() {
        // Lower-cased so "MySQL" matches; any value other than "mysql" selects SQLite.
        dbType = plugin.getConfig().getString("database.type", "sqlite").toLowerCase();
        try {
            if ("mysql".equals(dbType)) openMySQL(); else openSQLite();
            createTables();
            scheduleBatch();
            plugin.getLogger().info("[SolleTec] Storage ready (" + dbType + ").");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "[SolleTec] Storage init FAILED!", e);
        }
    }

    private void openSQLite() throws SQLException {
        File dir = plugin.getDataFolder();
        // The data folder must exist before SQLite can create its file inside it.
        if (!dir.exists()) dir.mkdirs();
        String file = plugin.getConfig().getString("database.file", "solletec.db");
        try {
            Class.forName("dev.solletec.lib.sqlite.JDBC");
        } catch (ClassNotFoundException ignored) {
            try { Class.forName("dev.solletec.lib.sqlite.JDBC"); } catch (ClassNotFoundException ex) {
                throw new SQLException("SQLite driver not found", ex);
            }
        }
        // The database file lives in the plugin data folder, named by database.file (default
        // solletec.db).
        conn = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, file).getAbsolutePath());
        try (Statement st = conn.createStatement()) {
            // WAL journaling lets reads proceed while a write is in progress, and
            // synchronous=NORMAL cuts the number of disk syncs per commit.
            st.execute("PRAGMA journal_mode=WAL");
            st.execute("PRAGMA synchronous=NORMAL");
        }
    }

    private void openMySQL() throws SQLException {
        String host = plugin.getConfig().getString("database.mysql.host", "localhost");
        int    port = plugin.getConfig().getInt("database.mysql.port", 3306);
        String db   = plugin.getConfig().getString("database.mysql.database", "solletec");
        String user = plugin.getConfig().getString("database.mysql.username", "root");
        String pass = plugin.getConfig().getString("database.mysql.password", "");
        conn = DriverManager.getConnection(
            "jdbc:mysql://" + host + ":" + port + "/" + db + "?useSSL=false&autoReconnect=true&characterEncoding=utf8",
             user, pass);
    }

    private void createTables() throws SQLException {
        try (Statement st = conn.createStatement()) {
            // One row per player, keyed by UUID string; the notify flags are stored as 0 or 1.
            st.execute("CREATE TABLE IF NOT EXISTS sf_players (\n" +
                "    uuid            TEXT PRIMARY KEY,\n" +
                "    name            TEXT NOT NULL,\n" +
                "    presence        TEXT DEFAULT 'ONLINE',\n" +
                "    priv_msg        TEXT DEFAULT 'ALL',\n" +
                "    priv_freq       TEXT DEFAULT 'ALL',\n" +
                "    priv_status     TEXT DEFAULT 'ALL',\n" +
                "    notify_join     INTEGER DEFAULT 1,\n" +
                "    notify_leave    INTEGER DEFAULT 1,\n" +
                "    notify_death    INTEGER DEFAULT 0,\n" +
                "    notify_only_best INTEGER DEFAULT 0\n" +
                ")");
            // The composite key allows one row per (owner, friend) pair, so each side of a
            // friendship is stored as its own row under its own player_uuid.
            st.execute("CREATE TABLE IF NOT EXISTS sf_friends (\n" +
                "    player_uuid  TEXT NOT NULL,\n" +
                "    friend_uuid  TEXT NOT NULL,\n" +
                "    friend_name  TEXT NOT NULL DEFAULT '',\n" +
                "    added_ts     INTEGER NOT NULL,\n" +
                "    interactions INTEGER DEFAULT 0,\n" +
                "    manual_best  INTEGER DEFAULT 0,\n" +
                "    PRIMARY KEY (player_uuid, friend_uuid)\n" +
                ")");
            // A request is stored once per sender and receiver pair; persist rewrites these rows
            // keyed by to_uuid.
            st.execute("CREATE TABLE IF NOT EXISTS sf_requests (\n" +
                "    from_uuid TEXT NOT NULL,\n" +
                "    to_uuid   TEXT NOT NULL,\n" +
                "    ts        INTEGER NOT NULL,\n" +
                "    PRIMARY KEY (from_uuid, to_uuid)\n" +
                ")");
            // Add columns that older tables may lack
            migrate(st, "sf_players", "notify_join",      "INTEGER DEFAULT 1");
            migrate(st, "sf_players", "notify_leave",     "INTEGER DEFAULT 1");
            migrate(st, "sf_players", "notify_death",     "INTEGER DEFAULT 0");
            migrate(st, "sf_players", "notify_only_best", "INTEGER DEFAULT 0");
            migrate(st, "sf_friends", "friend_name", "TEXT NOT NULL DEFAULT ''");
            migrate(st, "sf_friends", "manual_best", "INTEGER DEFAULT 0");
        }
    }

    /**
     * Table, column and definition are concatenated into the SQL, so only the fixed literals from
     * createTables are passed in. Running it on every start leaves tables that already have the
     * column unchanged.
     */
    private void migrate(Statement st, String table, String col, String def) {
        try { st.execute("ALTER TABLE " + table + " ADD COLUMN " + col + " " + def); }
        catch (SQLException ignored) {} // column already exists — safe to ignore
    }

    // ── Load ─────────────────────────────────────────────────────

    /**
     * DB I/O runs async — callback (onLoaded) is always called on the main thread.
     */
    public void loadAsync(UUID uuid, String name, Runnable onLoaded) {
        // Runs fetchInto off the main thread; on a load failure it returns early, so neither the
        // cache entry nor onLoaded happens for that player.
        plugin.getScheduler().runAsync(plugin, () -> {
            // The profile is built before the fetch. If loading fails, the player is not cached, so
            // no save can write the empty profile over the stored one.
            PlayerData data = new PlayerData(uuid, name);
            try { fetchInto(data); }
            catch (SQLException e) { plugin.getLogger().log(Level.WARNING, "Failed to load " + name, e); return; }
            // Cache and fire callback back on the main thread
            plugin.getScheduler().runSync(plugin, () -> {
                // Caching happens on the main thread, after the fetch has fully filled the
                // profile.
                plugin.getFriends().cache(data);
                // onLoaded may be null when the caller needs no notification.
                if (onLoaded != null) onLoaded.run();
            });
        });
    }

    /**
     * Holds the same monitor as persist, so a load never runs in the middle of a save transaction
     * on the shared connection. A player with no sf_players row keeps the defaults PlayerData was
     * built with.
     */
    private synchronized void fetchInto(PlayerData data) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM sf_players WHERE uuid=?")) {
            ps.setString(1, data.getUuid().toString());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // A null or unknown presence value leaves the profile's presence unchanged.
                safeSetPresence(data, rs.getString("presence"));
                data.setPrivacy(PrivacyAction.MESSAGE,        safePrivacy(rs.getString("priv_msg")));
                data.setPrivacy(PrivacyAction.FRIEND_REQUEST, safePrivacy(rs.getString("priv_freq")));
                data.setPrivacy(PrivacyAction.SEE_STATUS,     safePrivacy(rs.getString("priv_status")));
                data.setNotifyJoin(rs.getInt("notify_join") == 1);
                data.setNotifyLeave(rs.getInt("notify_leave") == 1);
                data.setNotifyDeath(rs.getInt("notify_death") == 1);
                data.setNotifyOnlyBest(rs.getInt("notify_only_best") == 1);
            }
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM sf_friends WHERE player_uuid=?")) {
            ps.setString(1, data.getUuid().toString());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                UUID fUuid = UUID.fromString(rs.getString("friend_uuid"));
                String fName = rs.getString("friend_name");
                // A blank stored name falls back to the first 8 characters of the UUID text, e.g.
                // "123e4567-e89b-..." becomes "123e4567".
                if (fName == null || fName.isEmpty()) fName = fUuid.toString().substring(0, 8);
                boolean manBest = rs.getInt("manual_best") == 1;
                data.addFriend(new FriendData(data.getUuid(), fUuid, fName,
                    rs.getLong("added_ts"), rs.getInt("interactions"), manBest));
            }
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT from_uuid FROM sf_requests WHERE to_uuid=?")) {
            ps.setString(1, data.getUuid().toString());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) data.addPending(UUID.fromString(rs.getString("from_uuid")));
        }
        // The freshly loaded state matches storage, so the profile starts clean and the batch
        // skips it until something changes.
        data.clearDirty();
    }

    // ── Async single-profile save ────────────────────────────────

    public void saveAsync(PlayerData data) {
        plugin.getScheduler().runAsync(plugin, () -> {
            // The dirty flag is cleared only after a successful write; after a failure it is left
            // as it was, so the batch can still pick the profile up.
            try { persist(data); data.clearDirty(); }
            catch (SQLException e) { plugin.getLogger().log(Level.WARNING, "Save failed for " + data.getName(), e); }
        });
    }

    /**
     * Synchronized because the single Connection is shared by loads, saveAsync, the batch task and
     * saveAllNow. saveAllNow holds the same lock, so its calls re-enter.
     */
    private synchronized void persist(PlayerData data) throws SQLException {
        // One transaction: a failure after a delete rolls it back, so the stored rows stay as they were.
        conn.setAutoCommit(false);
        try {
            // MySQL has no INSERT OR REPLACE, so it uses ON DUPLICATE KEY UPDATE; both forms
            // insert the player row or overwrite it by UUID.
            String upsert = "mysql".equals(dbType)
                ? "INSERT INTO sf_players (uuid,name,presence,priv_msg,priv_freq,priv_status,notify_join,notify_leave,notify_death,notify_only_best) " +
                  "VALUES(?,?,?,?,?,?,?,?,?,?) " +
                  "ON DUPLICATE KEY UPDATE name=VALUES(name),presence=VALUES(presence)," +
                  "priv_msg=VALUES(priv_msg),priv_freq=VALUES(priv_freq),priv_status=VALUES(priv_status)," +
                  "notify_join=VALUES(notify_join),notify_leave=VALUES(notify_leave)," +
                  "notify_death=VALUES(notify_death),notify_only_best=VALUES(notify_only_best)"
                : "INSERT OR REPLACE INTO sf_players (uuid,name,presence,priv_msg,priv_freq,priv_status,notify_join,notify_leave,notify_death,notify_only_best) VALUES(?,?,?,?,?,?,?,?,?,?)";

            try (PreparedStatement ps = conn.prepareStatement(upsert)) {
                ps.setString(1,  data.getUuid().toString());
                ps.setString(2,  data.getName());
                ps.setString(3,  data.getPresence().name());
                ps.setString(4,  data.getPrivacy(PrivacyAction.MESSAGE).name());
                ps.setString(5,  data.getPrivacy(PrivacyAction.FRIEND_REQUEST).name());
                ps.setString(6,  data.getPrivacy(PrivacyAction.SEE_STATUS).name());
                ps.setInt(7,  data.isNotifyJoin()     ? 1 : 0);
                ps.setInt(8,  data.isNotifyLeave()    ? 1 : 0);
                ps.setInt(9,  data.isNotifyDeath()    ? 1 : 0);
                ps.setInt(10, data.isNotifyOnlyBest() ? 1 : 0);
                ps.executeUpdate();
            }

            // The whole friend list is replaced: delete every row for this owner, then insert the
            // current set, so friends removed in memory disappear from storage.
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM sf_friends WHERE player_uuid=?")) {
                ps.setString(1, data.getUuid().toString());
                ps.executeUpdate();
            }
            // An empty friend list skips the insert, leaving no rows after the delete above.
            if (!data.getFriends().isEmpty()) {
                String ins = "mysql".equals(dbType)
                    ? "INSERT INTO sf_friends (player_uuid,friend_uuid,friend_name,added_ts,interactions,manual_best) VALUES(?,?,?,?,?,?)"
                    : "INSERT OR REPLACE INTO sf_friends (player_uuid,friend_uuid,friend_name,added_ts,interactions,manual_best) VALUES(?,?,?,?,?,?)";
                try (PreparedStatement ps = conn.prepareStatement(ins)) {
                    // Each friend becomes one batched insert under this player's UUID.
                    for (FriendData fd : data.getFriends().values()) {
                        ps.setString(1, data.getUuid().toString());
                        ps.setString(2, fd.getFriendUuid().toString());
                        ps.setString(3, fd.getFriendName());
                        ps.setLong(4, fd.getAddedTimestamp());
                        ps.setInt(5, fd.getInteractions());
                        ps.setInt(6, fd.isManualBest() ? 1 : 0);
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
            }

            // Incoming requests are replaced the same way: delete those addressed to this player,
            // then insert the current pending set.
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM sf_requests WHERE to_uuid=?")) {
                ps.setString(1, data.getUuid().toString());
                ps.executeUpdate();
            }
            if (!data.getPending().isEmpty()) {
                String ins = "mysql".equals(dbType)
                    ? "INSERT IGNORE INTO sf_requests (from_uuid,to_uuid,ts) VALUES(?,?,?)"
                    : "INSERT OR IGNORE INTO sf_requests (from_uuid,to_uuid,ts) VALUES(?,?,?)";
                try (PreparedStatement ps = conn.prepareStatement(ins)) {
                    for (UUID from : data.getPending()) {
                        ps.setString(1, from.toString());
                        ps.setString(2, data.getUuid().toString());
                        // The stored ts is the time of this save, so every save rewrites it for
                        // each pending request.
                        ps.setLong(3, System.currentTimeMillis());
                        ps.addBatch();
                    }
                    ps.executeBatch();
                }
            }
            // Nothing from the steps above becomes visible until this commit.
            conn.commit();
        } catch (SQLException e) {
            // Rollback restores the rows as they were before this call; the rethrow lets the
            // caller decide what happens to the dirty flag.
            conn.rollback();
            throw e;
        } finally {
            // Restored even after a failure, so later statements on the shared connection commit
            // on their own again.
            conn.setAutoCommit(true);
        }
    }

    // ── Batch async save (scheduled, dirty-only) ─────────────────

    private void scheduleBatch() {
        // Interval in seconds, turned into ticks at 20 per second and used for both the first
        // delay and the period: the default 300 seconds gives 6000 ticks, and on Folia 300000 ms.
        int s = plugin.getConfig().getInt("performance.async_save_interval_seconds", 300);
        long ticks = s * 20L;
        batchTask = plugin.getScheduler().repeatAsync(plugin, () -> {
            // Runs on an async thread and walks every cached profile on each pass.
            for (PlayerData d : plugin.getFriends().all()) {
                // Only dirty profiles are written. The flag is cleared before the write, so a change
                // made during it stays dirty, and set again by a failed save, so the next pass retries it.
                if (d.isDirty()) {
                    try { d.clearDirty(); persist(d); }
                    catch (SQLException e) { d.markDirty(); plugin.getLogger().log(Level.WARNING, "Batch save failed: " + d.getName(), e); }
                }
            }
        }, ticks, ticks);
    }

    // ── Immediate sync save ──────────────────────────────────────

    /** Saves all cached profiles synchronously. */
    public synchronized void saveAllNow() {
        // Holds the monitor for the whole loop, so a running batch write or load finishes first
        // and none start until all profiles are written. Every cached profile is written whether
        // dirty or not, and one failure is logged before moving on to the next.
        for (PlayerData d : plugin.getFriends().all()) {
            try { persist(d); d.clearDirty(); }
            catch (SQLException e) { plugin.getLogger().log(Level.WARNING, "Shutdown save failed: " + d.getName(), e); }
        }
    }

    public void close() {
        // Cancelled first so no new batch pass starts during the final save; a pass already
        // running still has to get the lock, which saveAllNow holds.
        if (batchTask != null) batchTask.cancel();
        saveAllNow();
        // Closing happens last, after the final save has used the connection; errors while closing
        // are ignored.
        try { if (conn != null && !conn.isClosed()) conn.close(); } catch (SQLException ignored) {}
    }

    private PrivacyLevel safePrivacy(String v) {
        // Null or unrecognised stored values both fall back to ALL.
        try { return PrivacyLevel.valueOf(v); } catch (Exception e) { return PrivacyLevel.ALL; }
    }

    private void safeSetPresence(PlayerData d, String v) {
        // Null is checked here; an unknown name makes valueOf throw, which is swallowed, leaving
        // presence unchanged.
        try { if (v != null) d.setPresence(PresenceState.valueOf(v)); }
        catch (Exception ignored) {}
    }
}
