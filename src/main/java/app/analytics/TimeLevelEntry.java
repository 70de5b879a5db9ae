package app.analytics;

/**
 * Immutable pair of a minimum online time in seconds and the level it maps to in the
 * OnlineTimeLevels table.
 */
public class TimeLevelEntry {
    private final int minSeconds;
    private final int level;

    public TimeLevelEntry(int minSeconds, int level) {
        this.minSeconds = minSeconds;
        this.level = level;
    }
    public int getLevel(){
        return level;
    }

    public int getMinSeconds() {
        return minSeconds;
    }
}
