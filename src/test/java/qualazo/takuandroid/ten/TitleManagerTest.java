/*
 * Checks the title names that the shared TitleManager picks for sample exam and non-exam results,
 * through a helper that keeps only the matched title's name.
 */
package qualazo.takuandroid.ten;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleManagerTest {

	private static String rank(boolean isExam, long average, long mistakes, long hints) {
		return TitleManager.getInstance().getMatchTitle(isExam, average, mistakes, hints).getName();
	}

	@Test
	public void rankIsTheFirstLimitTheScoreMeets() {
		assertEquals("SSS", rank(true, 4000, 0, 0));
		assertEquals("S", rank(true, 5000, 1, 5));
		assertEquals("AA", rank(true, 8001, 0, 0));
		assertEquals("H", rank(true, 1000000, 0, 0));
		// Calls the overload that takes three values instead of four.
		assertEquals("S", TitleManager.getInstance().getMatchTitle(true, 5000, 2).getName());
		// Non-exam results are checked separately from the exam cases above.
		assertEquals("A", rank(false, 5000, 0, 0));
		assertEquals("B", rank(false, 5000, 1, 0));
		assertEquals("E", rank(false, 1000000, 0, 0));
	}
}
