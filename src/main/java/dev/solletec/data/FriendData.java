/*
 * Holds one entry of a player's friend list: the owner and friend UUIDs, a display name, when the
 * friend was added, an interaction count and a level. The level is always derived rather than set
 * directly. The manual best flag pins it to BEST; otherwise FriendLevel.fromInteractions maps the
 * count. The first constructor starts a new friendship at the current time with zero interactions,
 * and the second restores stored values and recomputes the level. incrementInteractions and
 * setManualBest recompute the level whenever the count or the flag changes.
 */
package dev.solletec.data;

import java.util.UUID;

public class FriendData {
    private final UUID playerUuid;
    private final UUID friendUuid;
    private String friendName;
    private final long addedTimestamp;
    private int interactions;
    private FriendLevel level;
    private boolean manualBest;

    public FriendData(UUID playerUuid, UUID friendUuid, String friendName) {
        this.playerUuid = playerUuid;
        this.friendUuid = friendUuid;
        // A null or empty name falls back to the first 8 characters of the UUID string, e.g.
        // 123e4567-e89b-... gives 123e4567.
        this.friendName = sanitizeName(friendName, friendUuid);
        this.addedTimestamp = System.currentTimeMillis();
        this.interactions = 0;
        this.level = FriendLevel.BASE;
        this.manualBest = false;
    }

    public FriendData(UUID playerUuid, UUID friendUuid, String friendName, long addedTimestamp, int interactions, boolean manualBest) {
        this.playerUuid = playerUuid;
        this.friendUuid = friendUuid;
        this.friendName = sanitizeName(friendName, friendUuid);
        this.addedTimestamp = addedTimestamp;
        this.interactions = interactions;
        this.manualBest = manualBest;
        // The manual flag wins over the count, e.g. 12 interactions without the flag restore as
        // GOOD, and with it as BEST.
        this.level = manualBest ? FriendLevel.BEST : FriendLevel.fromInteractions(interactions);
    }

    public void incrementInteractions() {
        // The pre-increment makes the level reflect the new count, e.g. 9 becomes 10 and the level
        // turns GOOD; while the flag is set the count still grows but BEST is kept.
        if (!manualBest) {
            this.level = FriendLevel.fromInteractions(++interactions);
        } else {
            this.interactions++;
        }
    }

    public void setManualBest(boolean manualBest) {
        this.manualBest = manualBest;
        // Clearing the flag drops back to the count-based level, e.g. 3 interactions give BASE.
        this.level = manualBest ? FriendLevel.BEST : FriendLevel.fromInteractions(interactions);
    }

    public void updateName(String friendName) {
        // Null or empty names are ignored and the old name is kept, unlike the constructors, which
        // fall back to a UUID prefix.
        if (friendName != null && !friendName.isEmpty()) {
            this.friendName = friendName;
        }
    }

    private static String sanitizeName(String friendName, UUID friendUuid) {
        if (friendName == null || friendName.isEmpty()) {
            return friendUuid.toString().substring(0, 8);
        }
        return friendName;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public UUID getFriendUuid() {
        return friendUuid;
    }

    public String getFriendName() {
        return friendName;
    }

    public long getAddedTimestamp() {
        return addedTimestamp;
    }

    public int getInteractions() {
        return interactions;
    }

    public FriendLevel getLevel() {
        return level;
    }

    public boolean isManualBest() {
        return manualBest;
    }

    /**
     * fromInteractions never returns BEST, so this is true only while the manual flag is set.
     */
    public boolean isBestFriend() {
        return this.level == FriendLevel.BEST;
    }
}
