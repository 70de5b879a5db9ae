/*
 * Eagerly created singleton holding a fixed table of 30 online-time thresholds. Each entry pairs a
 * minimum number of seconds with a level. The table is built on the first getLevels call and
 * returned as the same list afterwards. Entries rise in both seconds and level, from 1 second at
 * level 1 to 30000 seconds at level 30, so the order of the list matches the order of the levels.
 */
package app.analytics;

import java.util.ArrayList;

public class OnlineTimeLevels {

    private static final OnlineTimeLevels INSTANCE = new OnlineTimeLevels();

    public static OnlineTimeLevels getInstance() {
        return INSTANCE;
    }

    /**
     * Null until the first getLevels call fills it. It is never rebuilt after that.
     */
    private ArrayList<TimeLevelEntry> levels;

    /**
     * Returns the live list rather than a copy, so any change made by one caller is seen by all
     * later callers. The build is not synchronized. For example, the entry at index 12 maps 1200
     * seconds to level 13.
     */
    public ArrayList<TimeLevelEntry> getLevels() {
        if (levels != null) {
            return levels;
        }
        levels = new ArrayList<>(30);
        levels.add(new TimeLevelEntry(1, 1));
        levels.add(new TimeLevelEntry(5, 2));
        levels.add(new TimeLevelEntry(10, 3));
        levels.add(new TimeLevelEntry(15, 4));
        levels.add(new TimeLevelEntry(20, 5));
        levels.add(new TimeLevelEntry(30, 6));
        levels.add(new TimeLevelEntry(40, 7));
        levels.add(new TimeLevelEntry(60, 8));
        levels.add(new TimeLevelEntry(120, 9));
        levels.add(new TimeLevelEntry(300, 10));
        levels.add(new TimeLevelEntry(600, 11));
        levels.add(new TimeLevelEntry(900, 12));
        levels.add(new TimeLevelEntry(1200, 13));
        levels.add(new TimeLevelEntry(1500, 14));
        levels.add(new TimeLevelEntry(1800, 15));
        levels.add(new TimeLevelEntry(2400, 16));
        levels.add(new TimeLevelEntry(3000, 17));
        levels.add(new TimeLevelEntry(3600, 18));
        levels.add(new TimeLevelEntry(4200, 19));
        levels.add(new TimeLevelEntry(5400, 20));
        levels.add(new TimeLevelEntry(6600, 21));
        levels.add(new TimeLevelEntry(7800, 22));
        levels.add(new TimeLevelEntry(9000, 23));
        levels.add(new TimeLevelEntry(12000, 24));
        levels.add(new TimeLevelEntry(15000, 25));
        levels.add(new TimeLevelEntry(18000, 26));
        levels.add(new TimeLevelEntry(21000, 27));
        levels.add(new TimeLevelEntry(24000, 28));
        levels.add(new TimeLevelEntry(27000, 29));
        levels.add(new TimeLevelEntry(30000, 30));
        return levels;
    }

}
