/*
 * Keeps loaded players' friend data in an in-memory cache keyed by UUID and runs friend commands
 * and notifications against it. Each command looks players up in the cache and answers with
 * prefixed messages, most of them taken from the lang config section. Changes with two sides, such
 * as accepting or removing a friend, touch the other player's data only when it is cached too.
 * Eviction hands dirty data to storage for an asynchronous save, so notifications that read a
 * player's data must run before it.
 */
package dev.solletec.managers;

import dev.solletec.SolleTec;
import dev.solletec.data.FriendData;
import dev.solletec.data.FriendLevel;
import dev.solletec.data.PlayerData;
import dev.solletec.data.PresenceState;
import dev.solletec.data.PrivacyAction;
import dev.solletec.util.Color;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FriendManager {

    private final SolleTec plugin;
    /**
     * A concurrent map, since the presence check reads it through getData from an asynchronous
     * repeating task while event handlers add and remove entries.
     */
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();
    /**
     * Read once when the manager is built, defaulting to 100; it caps only the sender's friend
     * count in sendRequest.
     */
    private final int maxFriends;

    public FriendManager(SolleTec plugin) {
        this.plugin     = plugin;
        this.maxFriends = plugin.getConfig().getInt("friends.max_friends", 100);
    }

    /**
     * Data for a UUID that is already cached replaces the old entry. The name refresh reaches only
     * players cached right now.
     */
    public void cache(PlayerData data) {
        cache.put(data.getUuid(), data);
        // keep the stored name of this player up to date in everyone's friend lists
        for (PlayerData other : cache.values()) {
            FriendData fd = other.getFriend(data.getUuid());
            if (fd != null) fd.updateName(data.getName());
        }
    }

    /**
     * Does nothing for an uncached UUID; data that is not dirty is dropped without a save.
     */
    public void evict(UUID uuid) {
        PlayerData d = cache.remove(uuid);
        if (d != null && d.isDirty()) plugin.getStorage().saveAsync(d);
    }

    public PlayerData getData(UUID uuid) { return cache.get(uuid); }
    /**
     * Returns the map's live values view, so it reflects later cache and evict calls rather than
     * being a snapshot.
     */
    public Collection<PlayerData> all()  { return cache.values(); }

    /**
     * The first failing check ends the call, in this order: self, sender loaded, target loaded,
     * already friends, friend cap, then the target's privacy setting for friend requests. With the
     * default cap of 100, a sender who already has 100 friends is refused.
     */
    public void sendRequest(Player from, Player to) {
        if (from.getUniqueId().equals(to.getUniqueId())) {
            Color.send(from, pre() + lang("cannot_self")); return;
        }
        PlayerData fd = cache.get(from.getUniqueId());
        PlayerData td = cache.get(to.getUniqueId());
        if (fd == null)              { Color.send(from, pre() + "<red>Your data is loading, retry in a moment."); return; }
        if (td == null)              { Color.send(from, pre() + "<red>That player's data is not loaded."); return; }
        if (fd.hasFriend(to.getUniqueId())) {
            Color.send(from, pre() + lang("friend_already").replace("{player}", to.getName())); return;
        }
        if (fd.getFriends().size() >= maxFriends) {
            Color.send(from, pre() + lang("friend_max")); return;
        }
        if (!plugin.getPrivacy().canInteract(from.getUniqueId(), to.getUniqueId(), PrivacyAction.FRIEND_REQUEST)) {
            Color.send(from, pre() + lang("msg_blocked").replace("{player}", to.getName())); return;
        }
        // The request is stored on the receiver's data, which is where accept and deny look for it
        // with hasPending.
        td.addPending(from.getUniqueId());
        Color.send(from, pre() + lang("friend_request_sent").replace("{player}", to.getName()));
        Color.send(to,   pre() + lang("friend_request_received").replace("{player}", from.getName()));
    }

    /**
     * The player accepts and from is the requester. The pending entry is consumed first, then each
     * side gets a friend entry with the same timestamp; if the requester's data is not cached,
     * only the accepter's side is created.
     */
    public void accept(Player player, Player from) {
        PlayerData pd = cache.get(player.getUniqueId());
        PlayerData fd = cache.get(from.getUniqueId());
        if (pd == null) { Color.send(player, pre() + "<red>Your data is loading."); return; }
        if (!pd.hasPending(from.getUniqueId())) {
            Color.send(player, pre() + lang("no_pending").replace("{player}", from.getName())); return;
        }
        pd.removePending(from.getUniqueId());
        long ts = System.currentTimeMillis();
        pd.addFriend(new FriendData(player.getUniqueId(), from.getUniqueId(), from.getName(), ts, 0, false));
        if (fd != null) fd.addFriend(new FriendData(from.getUniqueId(), player.getUniqueId(), player.getName(), ts, 0, false));
        Color.send(player, pre() + lang("friend_accepted").replace("{player}", from.getName()));
        // The requester is told only when their data was cached and they are still online.
        if (fd != null && from.isOnline())
            Color.send(from, pre() + lang("friend_accepted").replace("{player}", player.getName()));
    }

    /**
     * Unlike the other commands, an uncached player gets no reply here, and the requester is never
     * told of the denial.
     */
    public void deny(Player player, Player from) {
        PlayerData pd = cache.get(player.getUniqueId());
        if (pd == null) return;
        if (!pd.hasPending(from.getUniqueId())) {
            Color.send(player, pre() + lang("no_pending").replace("{player}", from.getName())); return;
        }
        pd.removePending(from.getUniqueId());
        Color.send(player, pre() + lang("friend_denied").replace("{player}", from.getName()));
    }

    /**
     * The friendship is checked from the player's side only; the target's reverse entry is removed
     * too when the target's data is cached.
     */
    public void remove(Player player, Player target) {
        PlayerData pd = cache.get(player.getUniqueId());
        PlayerData td = cache.get(target.getUniqueId());
        if (pd == null) return;
        if (!pd.hasFriend(target.getUniqueId())) {
            Color.send(player, pre() + lang("friend_not_friend").replace("{player}", target.getName())); return;
        }
        pd.removeFriend(target.getUniqueId());
        if (td != null) td.removeFriend(player.getUniqueId());
        Color.send(player, pre() + lang("friend_removed").replace("{player}", target.getName()));
    }

    /**
     * Toggles the manual best flag on the player's own entry for the target only, and calls
     * markDirty so that eviction saves the change.
     */
    public void setBest(Player player, Player target) {
        PlayerData pd = cache.get(player.getUniqueId());
        if (pd == null) { Color.send(player, pre() + "<red>Data loading."); return; }
        FriendData fd = pd.getFriend(target.getUniqueId());
        if (fd == null) {
            Color.send(player, pre() + lang("friend_not_friend").replace("{player}", target.getName())); return;
        }
        if (fd.isManualBest()) {
            fd.setManualBest(false);
            pd.markDirty();
            Color.send(player, pre() + "<white>" + target.getName() + " <gray>è ora un amico normale.");
        } else {
            // only one manual best friend at a time
            for (FriendData existing : pd.getFriends().values())
                if (existing.isManualBest()) existing.setManualBest(false);
            fd.setManualBest(true);
            pd.markDirty();
            Color.send(player, pre() + "<white>" + target.getName() + " <green>è ora il tuo <light_purple><bold>⭐ Best Friend</bold></light_purple><green>!");
        }
    }

    /**
     * Prints a header with count and cap, for example 3/100, then one line per friend with stored
     * name, presence and level tag.
     */
    public void list(Player player) {
        PlayerData pd = cache.get(player.getUniqueId());
        if (pd == null) { Color.send(player, pre() + "<red>Data loading…"); return; }
        if (pd.getFriends().isEmpty()) {
            Color.send(player, pre() + "<gray>No friends yet. Use <white>/friend add <player><gray>.");
            return;
        }
        Color.send(player, pre() + "<white>Friends <gray>(" + pd.getFriends().size() + "/" + maxFriends + "):");
        for (FriendData fd : pd.getFriends().values()) {
            String name  = fd.getFriendName();
            boolean on   = Bukkit.getPlayer(fd.getFriendUuid()) != null;
            PlayerData fData = cache.get(fd.getFriendUuid());
            // A friend whose data is not cached, or who is not found online, shows as offline
            // without consulting their presence state.
            String presence = on && fData != null
                    ? plugin.getPresence().format(fData)
                    : "<gray>○ Offline";
            // The manual best flag overrides whatever getLevel returns and always shows the BEST
            // display.
            String levelTag = fd.isManualBest()
                    ? " <dark_gray>[" + FriendLevel.BEST.getDisplay() + "<dark_gray>]"
                    : " <dark_gray>[" + fd.getLevel().getDisplay() + "<dark_gray>]";
            Color.send(player, "  <white>" + name + " " + presence + levelTag);
        }
    }

    /**
     * Each friend receives the notice only if they are online, cached, and have join notices on.
     * With only-best enabled, the best flag checked is that friend's own entry for the joining
     * player. Friends in DND get no join notice, while leave and death notices below skip that
     * check.
     */
    public void notifyJoin(Player player) {
        PlayerData pd = cache.get(player.getUniqueId());
        if (pd == null) return;
        for (FriendData fd : pd.getFriends().values()) {
            Player friend = Bukkit.getPlayer(fd.getFriendUuid());
            if (friend == null) continue;
            PlayerData fData = cache.get(fd.getFriendUuid());
            if (fData == null || !fData.isNotifyJoin()) continue;
            FriendData back = fData.getFriend(player.getUniqueId());
            if (fData.isNotifyOnlyBest() && (back == null || !back.isManualBest())) continue;
            if (fData.getPresence() == PresenceState.DND) continue;
            Color.send(friend, pre() + lang("friend_join").replace("{player}", player.getName()));
        }
    }

    /**
     * Runs the same filters as notifyJoin except the DND check; it reads the leaving player's
     * friend list from the cache, so it must run before eviction.
     */
    public void notifyLeave(Player player) {
        PlayerData pd = cache.get(player.getUniqueId());
        if (pd == null) return;
        for (FriendData fd : pd.getFriends().values()) {
            Player friend = Bukkit.getPlayer(fd.getFriendUuid());
            if (friend == null) continue;
            PlayerData fData = cache.get(fd.getFriendUuid());
            if (fData == null || !fData.isNotifyLeave()) continue;
            FriendData back = fData.getFriend(player.getUniqueId());
            if (fData.isNotifyOnlyBest() && (back == null || !back.isManualBest())) continue;
            Color.send(friend, pre() + lang("friend_leave").replace("{player}", player.getName()));
        }
    }

    /**
     * Same filters as notifyLeave, but gated by each friend's death notice setting instead.
     */
    public void notifyDeath(Player player) {
        PlayerData pd = cache.get(player.getUniqueId());
        if (pd == null) return;
        for (FriendData fd : pd.getFriends().values()) {
            Player friend = Bukkit.getPlayer(fd.getFriendUuid());
            if (friend == null) continue;
            PlayerData fData = cache.get(fd.getFriendUuid());
            if (fData == null || !fData.isNotifyDeath()) continue;
            FriendData back = fData.getFriend(player.getUniqueId());
            if (fData.isNotifyOnlyBest() && (back == null || !back.isManualBest())) continue;
            Color.send(friend, pre() + lang("friend_death").replace("{player}", player.getName()));
        }
    }

    /**
     * A missing key falls back to the key itself, so an absent lang.friend_max sends the text
     * friend_max.
     */
    private String lang(String k) { return plugin.getConfig().getString("lang." + k, k); }
    /**
     * Read from config on every call rather than stored once.
     */
    public String pre()           { return plugin.getConfig().getString("lang.prefix",
            "<dark_gray>[<light_purple>SolleTec<dark_gray>] "); }
}
