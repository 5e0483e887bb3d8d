/*
 * Picks a rank Title from a score made of the average time plus penalties. A lazily created single
 * instance holds two ordered tables, one for exams and one for practice. getMatchTitle scans the
 * chosen table and returns the first entry whose bound the score meets. When none match, it falls
 * back to the last, loosest entry.
 */
package qualazo.takuandroid.ten;

public class TitleManager {
    private static TitleManager manager = null;
    /**
     * Entries run from strictest bound to loosest, and first-match scanning depends on this order,
     * so new entries must keep bounds rising.
     */
    private final Title[] titles = {
            new Title("SSS", 0xffff0006, "", 4000),
            new Title("SS", 0xffff0060, "", 6000),
            new Title("S", 0xffff00a8, "", 8000),
            new Title("AA", 0xffff00d8, "", 10000),
            new Title("A", 0xffff00d8, "", 12000),
            new Title("A-", 0xfff000ff, "", 15000),
            new Title("B", 0xfff000ff, "", 18000),
            new Title("C", 0xffba00ff, "", 20000),
            new Title("D", 0xff9600ff, "", 30000),
            new Title("E", 0xff5400ff, "", 40000),
            new Title("F", 0xff1800ff, "", 50000),
            new Title("G", 0xff002aff, "", 60000),
            new Title("H", 0xff006cff, "", 100000),
    };
    private final Title[] practiceTitles = {
            new Title("A", 0xffff00d8, "", 5000),
            new Title("B", 0xfff000ff, "", 8000),
            new Title("C", 0xfff000ff, "", 10000),
            new Title("D", 0xff5400ff, "", 30000),
            new Title("E", 0xff002aff, "", 50000),
    };

    private TitleManager() {

    }

    public static TitleManager getInstance() {
        if (manager == null) {
            manager = new TitleManager();
        }
        return manager;
    }

    public Title getMatchTitle(boolean isExam, long averageTime, long mistakeNum) {
        if (isExam) {
            for (Title title : titles) {
                // Each mistake adds 1000 to the score. For example, average 5000 with 2 mistakes
                // scores 7000, which misses SSS (4000) and SS (6000) and matches S (8000).
                if (title.isMatched(averageTime + mistakeNum * 1000)) {
                    return title;
                }
            }
            // Reached only when the score exceeds 100000.
            return titles[titles.length - 1];
        } else {
            for (Title title : practiceTitles) {
                if (title.isMatched(averageTime + mistakeNum * 1000)) {
                    return title;
                }
            }
            return practiceTitles[practiceTitles.length - 1];
        }
    }

    public Title getMatchTitle(boolean isExam, long averageTime, long mistakeNum, long avoidNum) {
        if (isExam) {
            for (Title title : titles) {
                // Each avoid adds 400. For example, average 3000 with 0 mistakes and 3 avoids
                // scores 4200, just missing SSS and matching SS.
                if (title.isMatched(averageTime + mistakeNum * 1000 + avoidNum * 400)) {
                    return title;
                }
            }
            return titles[titles.length - 1];
        } else {
            for (Title title : practiceTitles) {
                if (title.isMatched(averageTime + mistakeNum * 1000 + avoidNum * 400)) {
                    return title;
                }
            }
            return practiceTitles[practiceTitles.length - 1];
        }
    }
}
