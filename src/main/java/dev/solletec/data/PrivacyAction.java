/*
 * Actions a player can restrict; PlayerData maps each to a PrivacyLevel.
 */
package dev.solletec.data;

public enum PrivacyAction {
    MESSAGE,
    SEE_STATUS,
    FRIEND_REQUEST
}
