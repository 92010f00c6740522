/*
 * Holds one player's social state: friends keyed by friend UUID, the senders of incoming pending
 * requests, a privacy level per action, notification toggles, presence and last move time. Setters
 * for persisted settings raise a dirty flag, so a saver can check isDirty, write the data and then
 * call clearDirty. Pending requests, the name and lastMoveTime change without raising it.
 * getFriends and getPending return the live collections, so edits made through them also bypass
 * the flag.
 */
package dev.solletec.data;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayerData {
    private final UUID uuid;
    private String name;
    private PresenceState presenceState;
    private final Map<UUID, FriendData> friends;
    private final Set<UUID> pendingIn;
    private final Map<PrivacyAction, PrivacyLevel> privacy;
    private boolean notifyJoin;
    private boolean notifyLeave;
    private boolean notifyDeath;
    private boolean notifyOnlyBest;
    private long lastMoveTime;
    private boolean dirty;

    public PlayerData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        // A new record starts ONLINE and not dirty, even though the defaults below have not been
        // saved.
        this.presenceState = PresenceState.ONLINE;
        this.friends = new HashMap<>();
        this.pendingIn = new HashSet<>();
        // EnumMap keeps its entries in enum declaration order and stores no key outside
        // PrivacyAction.
        this.privacy = new EnumMap<>(PrivacyAction.class);
        this.notifyJoin = true;
        this.notifyLeave = true;
        this.notifyDeath = false;
        this.notifyOnlyBest = false;
        this.lastMoveTime = System.currentTimeMillis();
        this.dirty = false;
        
        // Default privacy settings
        privacy.put(PrivacyAction.MESSAGE, PrivacyLevel.ALL);
        privacy.put(PrivacyAction.FRIEND_REQUEST, PrivacyLevel.ALL);
        privacy.put(PrivacyAction.SEE_STATUS, PrivacyLevel.ALL);
    }

    public boolean hasFriend(UUID friendUuid) {
        return friends.containsKey(friendUuid);
    }

    public FriendData getFriend(UUID friendUuid) {
        return friends.get(friendUuid);
    }

    /**
     * The map is keyed by the friend's UUID, so adding the same friend again replaces the earlier
     * record.
     */
    public void addFriend(FriendData friend) {
        friends.put(friend.getFriendUuid(), friend);
        dirty = true;
    }

    /**
     * This marks the record dirty even when no such friend existed.
     */
    public void removeFriend(UUID friendUuid) {
        friends.remove(friendUuid);
        dirty = true;
    }

    public Map<UUID, FriendData> getFriends() {
        return friends;
    }

    /**
     * This is a set, so a repeated request from the same sender is stored once; pending changes
     * never set dirty.
     */
    public void addPending(UUID from) {
        pendingIn.add(from);
    }

    public boolean hasPending(UUID from) {
        return pendingIn.contains(from);
    }

    public void removePending(UUID from) {
        pendingIn.remove(from);
    }

    public Set<UUID> getPending() {
        return pendingIn;
    }

    public PrivacyLevel getPrivacy(PrivacyAction action) {
        // ALL is returned for any action that has no entry.
        return privacy.getOrDefault(action, PrivacyLevel.ALL);
    }

    public void setPrivacy(PrivacyAction action, PrivacyLevel level) {
        privacy.put(action, level);
        dirty = true;
    }

    public boolean isNotifyJoin() {
        return notifyJoin;
    }

    public boolean isNotifyLeave() {
        return notifyLeave;
    }

    public boolean isNotifyDeath() {
        return notifyDeath;
    }

    public boolean isNotifyOnlyBest() {
        return notifyOnlyBest;
    }

    public void setNotifyJoin(boolean notify) {
        this.notifyJoin = notify;
        dirty = true;
    }

    public void setNotifyLeave(boolean notify) {
        this.notifyLeave = notify;
        dirty = true;
    }

    public void setNotifyDeath(boolean notify) {
        this.notifyDeath = notify;
        dirty = true;
    }

    public void setNotifyOnlyBest(boolean notify) {
        this.notifyOnlyBest = notify;
        dirty = true;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming does not set dirty, so a rename alone does not trigger a save.
     */
    public void setName(String name) {
        this.name = name;
    }

    public PresenceState getPresence() {
        return presenceState;
    }

    public void setPresence(PresenceState presenceState) {
        this.presenceState = presenceState;
        dirty = true;
    }

    public long getLastMoveTime() {
        return lastMoveTime;
    }

    /**
     * Not marked dirty, so frequent movement updates do not trigger saves.
     */
    public void setLastMoveTime(long lastMoveTime) {
        this.lastMoveTime = lastMoveTime;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Use this after changes made outside these setters, such as FriendData.incrementInteractions
     * on a friend from getFriends, which leave the flag unchanged.
     */
    public void markDirty() {
        this.dirty = true;
    }

    public void clearDirty() {
        this.dirty = false;
    }
}
