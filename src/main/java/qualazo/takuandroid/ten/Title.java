/*
 * Holds an immutable rank label with its display color, description and an upper time bound. A
 * lower bound marks a stricter rank.
 */
package qualazo.takuandroid.ten;

public class Title {
    private final String name;
    private final int color;
    private final String description;
    private final long maxAverageTime;

    public Title(String name, int color, String description, long maxAverageTime) {
        this.name = name;
        this.color = color;
        this.description = description;
        this.maxAverageTime = maxAverageTime;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The bound is inclusive, so a time exactly equal to it still matches.
     */
    public boolean isMatched(long averageTime) {
        return averageTime <= maxAverageTime;
    }
}
