package dev.solletec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solletec.data.FriendData;
import dev.solletec.data.FriendLevel;
import dev.solletec.data.PresenceState;
import dev.solletec.data.PrivacyAction;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class FriendCommandIT extends WithServer {

    private static final String PREFIX = "[SolleTec] ";

    void befriend(String a, String b) throws Exception {
        run(a + " /friend add " + b, b + " /friend accept " + a);
    }

    String last(String name) {
        List<String> got = got(name);
        return got.get(got.size() - 1);
    }

    void clear(String... names) {
        for (String name : names) got(name).clear();
    }

    @Test
    void requestsAcceptedDeniedAndRemovedAndAFriendshipOutlastsARestart() throws Exception {
        start();
        join("Alice", "Bob", "Carol");
        run("Alice /friend add Bob");
        assertEquals(PREFIX + "Alice wants to be your friend: /friend accept Alice", last("Bob"));
        run("Bob /friend accept Alice", "Alice /friend list");
        assertTrue(data("Bob").hasFriend(uuid("Alice")));
        assertEquals(List.of(PREFIX + "Friends (1/100):", "  Bob ● Online (world) [Friend]"),
                got("Alice").subList(got("Alice").size() - 2, got("Alice").size()));

        run("Alice /friend add Carol", "Carol /friend deny Alice");
        assertFalse(data("Carol").hasFriend(uuid("Alice")));
        assertFalse(data("Carol").hasPending(uuid("Alice")));
        assertFalse(data("Alice").hasFriend(uuid("Carol")));

        restart();
        join("Alice");
        run("Alice /friend list");
        assertEquals("  Bob ○ Offline [Friend]", last("Alice"));
        join("Bob");
        run("Bob /friend remove Alice");
        assertFalse(data("Bob").hasFriend(uuid("Alice")));
        assertFalse(data("Alice").hasFriend(uuid("Bob")));
    }

    @Test
    void bestPinsOneFriendAtATimeAndASecondCallClearsIt() throws Exception {
        start();
        join("Alice", "Bob", "Carol");
        befriend("Alice", "Bob");
        befriend("Alice", "Carol");
        run("Alice /friend best Bob", "Alice /friend list");
        assertTrue(got("Alice").contains("  Bob ● Online (world) [⭐ Best Friend]"));
        run("Alice /friend best Carol");
        assertFalse(data("Alice").getFriend(uuid("Bob")).isManualBest());
        assertTrue(data("Alice").getFriend(uuid("Carol")).isManualBest());
        run("Alice /friend best Carol");
        assertEquals(FriendLevel.BASE, data("Alice").getFriend(uuid("Carol")).getLevel());
    }

    @Test
    void requestErrorPathsAndPrivacy() throws Exception {
        start("max_friends: 100", "max_friends: 1");
        join("Alice", "Bob", "Carol", "Dave");
        run("Alice /friend add Alice");
        assertEquals(PREFIX + "You cannot add yourself.", last("Alice"));
        befriend("Alice", "Bob");
        run("Alice /friend add Bob");
        assertEquals(PREFIX + "Bob is already your friend.", last("Alice"));
        run("Alice /friend add Carol");
        assertEquals(PREFIX + "You have reached the friend limit.", last("Alice"));
        for (String level : List.of("none", "friends_only")) {
            run("Dave /friend privacy friend_request " + level, "Carol /friend add Dave");
            assertEquals(PREFIX + "Dave does not accept that from you.", last("Carol"));
        }
        assertFalse(data("Dave").hasPending(uuid("Carol")));

        run("Bob /friend privacy message best_friends_only");
        assertFalse(plugin.getPrivacy().canInteract(uuid("Alice"), uuid("Bob"), PrivacyAction.MESSAGE));
        run("Bob /friend best Alice");
        assertTrue(plugin.getPrivacy().canInteract(uuid("Alice"), uuid("Bob"), PrivacyAction.MESSAGE));
    }

    @Test
    void joinLeaveAndDeathNoticesFollowEachFriendsSettings() throws Exception {
        start();
        join("Alice", "Bob", "Carol");
        befriend("Alice", "Bob");
        befriend("Alice", "Carol");
        run("Carol /friend notify join off", "Carol /friend notify leave off", "Bob /friend notify death on");
        clear("Bob", "Carol");
        run("quit Alice");
        join("Alice");
        run("die Alice");
        assertEquals(List.of(PREFIX + "Alice left the server.", PREFIX + "Alice joined the server.", PREFIX + "Alice died."),
                got("Bob"));
        assertEquals(List.of(), got("Carol"));

        // with only_best, Bob hears of Alice only once Bob's own entry for Alice is a manual best
        run("Bob /friend notify only_best on", "Carol /friend notify death on");
        clear("Bob", "Carol");
        run("die Alice", "Alice /friend best Bob", "die Alice", "Bob /friend best Alice", "die Alice");
        assertEquals(List.of(PREFIX + "Alice è ora il tuo ⭐ Best Friend!", PREFIX + "Alice died."), got("Bob"));
        assertEquals(List.of(PREFIX + "Alice died.", PREFIX + "Alice died.", PREFIX + "Alice died."), got("Carol"));

        run("Bob /friend status dnd", "Carol /friend notify join on", "quit Alice");
        clear("Bob", "Carol");
        join("Alice");
        assertEquals(List.of(PREFIX + "Alice joined the server."), got("Carol"));
        assertEquals(List.of(), got("Bob"));
    }

    @Test
    void idlePlayersTurnAfkAndBackOnAMoveWhileDndIsLeftAlone() throws Exception {
        start("afk_check_interval_seconds: 10", "afk_check_interval_seconds: 1",
              "afk_timeout_seconds: 300", "afk_timeout_seconds: 1");
        join("Alice", "Bob");
        befriend("Alice", "Bob");
        run("Bob /friend status dnd");
        until(() -> data("Alice").getPresence() == PresenceState.AFK);
        run("move Alice");
        assertEquals(PresenceState.ONLINE, data("Alice").getPresence());
        until(() -> data("Alice").getPresence() == PresenceState.AFK);
        assertEquals(PresenceState.DND, data("Bob").getPresence());
        run("Alice /friend list");
        assertEquals("  Bob ✖ DND [Friend]", last("Alice"));
    }

    @Test
    void aWrongSubcommandGetsTheUsageAndAnOfflineNameSaysSo() throws Exception {
        start();
        join("Alice");
        run("Alice /friend dance");
        assertTrue(last("Alice").startsWith(PREFIX + "Usage: /friend add|accept|deny|remove|best <player>"));
        run("Alice /friend add Zed");
        assertEquals(PREFIX + "Zed is not online.", last("Alice"));
    }

    @Test
    void interactionsGiveGoodFromTenAndAClearedPinGivesBackTheEarnedLevel() {
        FriendData fd = new FriendData(UUID.randomUUID(), UUID.randomUUID(), "Bob", 0L, 8, false);
        fd.incrementInteractions();
        assertEquals(FriendLevel.BASE, fd.getLevel());
        fd.setManualBest(true);
        fd.incrementInteractions();
        assertEquals(FriendLevel.BEST, fd.getLevel());
        fd.setManualBest(false);
        assertEquals(10, fd.getInteractions());
        assertEquals(FriendLevel.GOOD, fd.getLevel());
    }
}
