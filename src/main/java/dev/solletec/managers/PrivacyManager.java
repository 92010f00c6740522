/*
 * Decides whether one player may perform a privacy-controlled action toward another, using the
 * target's setting for that action. Acting on oneself is always allowed, and friend checks use the
 * target's own friend list.
 */
package dev.solletec.managers;

import dev.solletec.SolleTec;
import dev.solletec.data.FriendData;
import dev.solletec.data.PlayerData;
import dev.solletec.data.PrivacyAction;

import java.util.UUID;

public class PrivacyManager {

    private final SolleTec plugin;

    public PrivacyManager(SolleTec plugin) { this.plugin = plugin; }

    public boolean canInteract(UUID actor, UUID target, PrivacyAction action) {
        if (actor.equals(target)) return true;
        PlayerData td = plugin.getFriends().getData(target);
        // A target whose data is not cached has no settings to consult, so the action is allowed.
        if (td == null) return true;
        return switch (td.getPrivacy(action)) {
            case ALL               -> true;
            case FRIENDS_ONLY      -> td.hasFriend(actor);
            case BEST_FRIENDS_ONLY -> {
                FriendData fd = td.getFriend(actor);
                yield fd != null && fd.isBestFriend();
            }
            case NONE              -> false;
        };
    }
}
