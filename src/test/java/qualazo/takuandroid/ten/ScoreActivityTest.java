/*
 * Tests of ScoreActivity and ShowRecordsActivity, each built from an intent carrying the same
 * extras a finished round sends. They check the numbers shown, the rank text, the totals saved
 * through SaveDataManager, and how the records screen groups and sums saved rounds. Each
 * ScoreActivity built saves its round, so later activities in the same test see the earlier ones.
 * MediaPlayer is given a fake sound length before any activity plays a sound.
 */
package qualazo.takuandroid.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qualazo.takuandroid.ten.TestSupport.saves;
import static qualazo.takuandroid.ten.TestSupport.text;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import qualazo.takuandroid.ten.SaveDataManager.Difficulty;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

	@Before
	public void freshSavesAndMedia() throws Exception {
		TestSupport.resetSaveData();
		// The host's part: Robolectric's MediaPlayer needs to know the sound before it plays it.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(300, 0));
	}

	/** The extras that GameActivity.startScoreView puts. */
	private static ScoreActivity score(Difficulty d, boolean equalTen, long solves, long wrong, long hints, long time) {
		// Counts and time are put as longs and the difficulty as its int number, matching the
		// getters GameActivityTest reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class)
				.putExtra("KEY_SOLVE_COUNT", solves).putExtra("KEY_HINT_COUNT", hints)
				.putExtra("KEY_WRONG_COUNT", wrong).putExtra("KEY_TIME", time)
				.putExtra("KEY_DIFFICULTY", d.NO()).putExtra("KEY_IS_EQUALTEN", equalTen);
		// setup runs the activity through resume, which shows the score and saves the round.
		return Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
	}

	private static ShowRecordsActivity records(boolean equalTen) {
		// The records screen needs only the group flag.
		return Robolectric.buildActivity(ShowRecordsActivity.class,
				new Intent().putExtra("KEY_IS_EQUALTEN", equalTen)).setup().get();
	}

	@Test
	public void scoreShowsSavesAndRanksTheRound() {
		ScoreActivity activity = score(Difficulty.MODE_SPECIAL_NORMAL, false, 10, 2, 3, 125430);
		assertEquals("10", text(activity, R.id.textView_solveCount));
		assertEquals("2", text(activity, R.id.textView_wrong_count));
		assertEquals("3", text(activity, R.id.textView_hint_count));
		// The average is 125,430 ÷ 10 = 12,543 ms, shown as "0m 12s 543".
		assertEquals("0m 12s 543", text(activity, R.id.textView_average_time));
		assertEquals("2m 5s 430", text(activity, R.id.textView_sum_time));
		// 12,543 + 2 × 1,000 + 3 × 400 = 15,743 is within the practice D limit.
		assertEquals("Rank D", text(activity, R.id.textView_your_title));
		assertEquals(R.drawable.frame_your_title,
				shadowOf(activity.findViewById(R.id.textView_your_title).getBackground()).getCreatedFromResId());
		// The saved totals equal this single round.
		assertEquals(10, saves().getSolveCount(Difficulty.MODE_SPECIAL_NORMAL));
		assertEquals(125430, saves().getSumTime(Difficulty.MODE_SPECIAL_NORMAL));

		activity.findViewById(R.id.imageView_summery_button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowRecordsActivity.class.getName(), next.getComponent().getClassName());
		// The default of true makes a missing extra fail.
		assertEquals(false, next.getBooleanExtra("KEY_IS_EQUALTEN", true));
		activity.findViewById(R.id.imageView_back_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recordsListPlayedModesOfTheGroup() {
		// Two Easy rounds go in the "= 10" group. The Special Easy round goes in the other group
		// and is not listed.
		score(Difficulty.MODE_EARLY_ELEMENTARY, true, 10, 1, 4, 60000);
		score(Difficulty.MODE_EARLY_ELEMENTARY, true, 10, 0, 1, 40000);
		score(Difficulty.MODE_SPECIAL_EASY, false, 10, 0, 0, 40000);

		LinearLayout rows = (LinearLayout) records(true).findViewById(R.id.layout_record_view);
		assertEquals(1, rows.getChildCount());
		TextView category = (TextView) rows.getChildAt(0).findViewById(R.id.textView_category);
		assertEquals("Easy", category.getText().toString());
		// The rows show totals: 10 + 10 = 20 solves and 4 + 1 = 5 hints.
		assertEquals("20", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_solveCount)).getText().toString());
		assertEquals("5", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_hint_count)).getText().toString());
		// The average is 100,000 ms ÷ 20 = 5,000 ms, shown as "0m 5s 0".
		assertEquals("0m 5s 0", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_average_time)).getText().toString());
	}

	@Test
	public void examKeepsTheBetterOfTwoRuns() {
		// Run one averages 10,000 ms. Run two averages 5,000 ms plus one mistake, 6,000, and
		// replaces it. Run three averages 8,000 ms and is kept out.
		score(Difficulty.EXAM, true, 30, 0, 0, 300000);
		score(Difficulty.EXAM, true, 30, 1, 0, 150000);
		assertEquals(150000, saves().getSumTime(Difficulty.EXAM));
		score(Difficulty.EXAM, true, 30, 0, 0, 240000);
		assertEquals(150000, saves().getSumTime(Difficulty.EXAM));
		assertEquals(1, saves().getWrongAnswerCount(Difficulty.EXAM));

		LinearLayout rows = (LinearLayout) records(true).findViewById(R.id.layout_record_view);
		assertEquals(1, rows.getChildCount());
		// For exams, the hint column holds the rank and its label reads the rank string.
		TextView hintColumn = (TextView) rows.getChildAt(0).findViewById(R.id.textView_hint_count);
		// Average 5,000 plus one mistake: 6,000 meets the SS limit.
		assertEquals("SS", hintColumn.getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rank),
				((TextView) rows.getChildAt(0).findViewById(R.id.textView_title_hint_count)).getText().toString());
		// The saved time is 150,000 ms, shown as "2m 30s 0".
		assertEquals("2m 30s 0", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_sum_time)).getText().toString());
	}
}
