/*
 * Who may perform a PrivacyAction; PlayerData defaults every action to ALL.
 */
package dev.solletec.data;

public enum PrivacyLevel {
    ALL,
    FRIENDS_ONLY,
    BEST_FRIENDS_ONLY,
    NONE
}
