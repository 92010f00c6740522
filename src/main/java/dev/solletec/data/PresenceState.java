/*
 * Presence a player can choose; PlayerData holds one, starting at ONLINE.
 */
package dev.solletec.data;

public enum PresenceState {
    ONLINE,
    AFK,
    DND,
    INVISIBLE
}
