/*
 * Ranks a friendship and gives each rank a tag-style markup label for display; only the two lower
 * ranks are reachable from interaction counts.
 */
package dev.solletec.data;

public enum FriendLevel {
    BASE("<gray>Friend</gray>"),
    GOOD("<aqua>Good Friend</aqua>"),
    BEST("<light_purple><bold>\u2b50 Best Friend</bold></light_purple>");

    private final String display;

    FriendLevel(String display) {
        this.display = display;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Counts of 10 or more give GOOD and anything lower, including negatives, gives BASE.
     */
    public static FriendLevel fromInteractions(int interactions) {
        if (interactions >= 10) {
            return GOOD;
        } else {
            return BASE;
        }
    }
}
