package dev.solletec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solletec.data.PlayerData;
import dev.solletec.data.PresenceState;
import dev.solletec.data.PrivacyAction;
import dev.solletec.data.PrivacyLevel;
import dev.solletec.platform.FoliaScheduler;
import dev.solletec.platform.PlatformScheduler.TaskHandle;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class StorageIT extends WithServer {

    @Test
    void enablingMakesTheDatabaseAndAJoiningPlayerIsCachedOnline() throws Exception {
        start();
        assertEquals(List.of("sf_friends", "sf_players", "sf_requests"),
                rows("SELECT name FROM sqlite_master WHERE type='table' ORDER BY name"));
        join("Alice");
        assertEquals(PresenceState.ONLINE, data("Alice").getPresence());
    }

    @Test
    void settingsAreSavedOnStopAndComeBackAfterARestart() throws Exception {
        start();
        join("Alice");
        PlayerData alice = data("Alice");
        alice.setPrivacy(PrivacyAction.FRIEND_REQUEST, PrivacyLevel.FRIENDS_ONLY);
        alice.setNotifyJoin(false);
        alice.setNotifyDeath(true);
        alice.setPresence(PresenceState.DND);
        restart();
        join("Alice");
        alice = data("Alice");
        assertEquals(PrivacyLevel.FRIENDS_ONLY, alice.getPrivacy(PrivacyAction.FRIEND_REQUEST));
        assertEquals(PrivacyLevel.ALL, alice.getPrivacy(PrivacyAction.MESSAGE));
        assertFalse(alice.isNotifyJoin());
        assertTrue(alice.isNotifyDeath());
        // stored DND is read back, then the join sets the player ONLINE
        assertEquals(PresenceState.ONLINE, alice.getPresence());
    }

    @Test
    void theBatchSaveWritesADirtyProfile() throws Exception {
        start("async_save_interval_seconds: 300", "async_save_interval_seconds: 1");
        join("Alice");
        assertEquals(List.of(), rows("SELECT name FROM sf_players"));
        data("Alice").setNotifyDeath(true);
        until(() -> rows("SELECT notify_death FROM sf_players WHERE name='Alice'").equals(List.of("1")));
        until(() -> !data("Alice").isDirty());
    }

    @Test
    void aProfileThatFailsToLoadIsNotCachedSoTheStopSaveKeepsItsStoredFriends() throws Exception {
        start();
        join("Alice", "Bob");
        run("Alice /friend add Bob", "Bob /friend accept Alice");
        String alice = uuid("Alice").toString(), bob = uuid("Bob").toString();
        restart();
        CountDownLatch failed = new CountDownLatch(1);
        plugin.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord r) { if (r.getMessage().equals("Failed to load Alice")) failed.countDown(); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        execute("ALTER TABLE sf_players RENAME TO sf_players_away");
        run("join Alice");
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        execute("ALTER TABLE sf_players_away RENAME TO sf_players");
        stop();
        assertEquals(List.of(bob), rows("SELECT friend_uuid FROM sf_friends WHERE player_uuid='" + alice + "'"));
    }

    private void execute(String sql) throws SQLException {
        try (Connection c = database()) {
            c.createStatement().execute(sql);
        }
    }

    @Test
    void foliaSchedulerRunsThroughPapersAsyncSchedulerAndItsHandleStopsARepeatingTask() throws Exception {
        start();
        FoliaScheduler folia = new FoliaScheduler(plugin);
        CompletableFuture<String> once = new CompletableFuture<>();
        folia.runAsync(plugin, () -> once.complete(Thread.currentThread().getName()));
        assertEquals("Paper async", once.get(10, TimeUnit.SECONDS));

        AtomicInteger runs = new AtomicInteger();
        AtomicInteger clock = new AtomicInteger();
        TaskHandle repeating = folia.repeatAsync(plugin, () -> {
            if (Thread.currentThread().getName().equals("Paper async")) runs.incrementAndGet();
        }, 1, 1);
        folia.repeatAsync(plugin, clock::incrementAndGet, 1, 1);
        until(() -> runs.get() >= 2);
        repeating.cancel();
        int cancelledAt = clock.get();
        until(() -> clock.get() > cancelledAt);
        int runsAfterCancel = runs.get();
        until(() -> clock.get() > cancelledAt + 3);
        assertEquals(runsAfterCancel, runs.get());
    }
}
