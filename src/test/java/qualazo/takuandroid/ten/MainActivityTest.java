/*
 * Robolectric tests of MainActivity's start screen. They check which mode buttons it enables,
 * hides or marks with a star, based on solve counts saved through SaveDataManager before the
 * activity is created. They also check which activities and extras its buttons start. Each test
 * resets the singleton, so the counts written with saves() are the only ones the screen reads.
 * Tapping the title switches between the "= 10" and "= anything" sets of modes, and with them the
 * text, the backgrounds and the extras sent to GameActivity.
 */
package qualazo.takuandroid.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qualazo.takuandroid.ten.TestSupport.saves;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qualazo.takuandroid.ten.SaveDataManager.Difficulty;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void freshSaves() throws Exception {
		TestSupport.resetSaveData();
	}

	@Test
	public void startShowsModeChooserAfterTitleAnimation() {
		// isShown needs the view and every ancestor to be visible, so this also checks that the
		// title animation has ended.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.findViewById(R.id.textView_easy).isShown());
		assertTrue(activity.findViewById(R.id.textView_little_easy).isShown());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_discription).getVisibility());
	}

	@Test
	public void savedSolvesUnlockModesAndModeButtonsStartTheGame() {
		// Saved before setupActivity, since the screen reads solve counts while it is being built.
		saves().setSolveCount(Difficulty.MODE_ELEMENTARY, 10);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		// Ten Elementary solves unlock Normal and remove its cover. They star Little Easy but not
		// Easy, leave Hard locked and reveal Exam.
		assertTrue(activity.findViewById(R.id.textView_normal).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.textView_hide_normal).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_little_easy_star).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView_easy_star).getVisibility());
		assertFalse(activity.findViewById(R.id.textView_hard).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_hide_hard).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_exam).getVisibility());

		activity.findViewById(R.id.textView_exam).performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// Exam starts with KEY_TARGET true.
		assertTrue(game.getBooleanExtra("KEY_TARGET", false));
		assertEquals(Difficulty.EXAM.NO(), game.getIntExtra("KEY_DIFFICULTY", -1));

		// Only the first mode tap counts until the screen comes back.
		activity.findViewById(R.id.textView_easy).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// Settings and records still open after a mode tap has been taken.
		activity.findViewById(R.id.imageView_setting_button).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.imageView_record_button).performClick();
		assertEquals(ShowRecordsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void examStaysHiddenWithoutSolves() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView_exam).getVisibility());
		// With no saved solves, Normal stays locked as well.
		assertFalse(activity.findViewById(R.id.textView_normal).isEnabled());
		// Tapping the title before 10 Hard solves keeps "= 10".
		activity.findViewById(R.id.linearLaout_top_title10).performClick();
		assertEquals(View.INVISIBLE,
				activity.findViewById(R.id.textView_top_title_equal_anything).getVisibility());
	}

	@Test
	public void topTitleSwitchesToAnythingAfterTenHardSolves() {
		saves().setSolveCount(Difficulty.MODE_PROFESSIONAL, 10);
		saves().setSolveCount(Difficulty.MODE_SPECIAL_EASY, 10);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TextView discription = (TextView) activity.findViewById(R.id.textView_discription);

		// With the unlocking counts saved, the title tap shows "= anything".
		activity.findViewById(R.id.linearLaout_top_title10).performClick();
		assertEquals(View.VISIBLE,
				activity.findViewById(R.id.textView_top_title_equal_anything).getVisibility());
		assertEquals(activity.getString(R.string.discription_to_any), discription.getText().toString());
		assertTrue(activity.findViewById(R.id.textView_little_easy).isEnabled());
		assertFalse(activity.findViewById(R.id.textView_normal).isEnabled());
		// In the "= anything" set, Hard has no star and uses the special background.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView_hard_star).getVisibility());
		assertEquals(R.drawable.special_mode_hard_button, shadowOf(
				activity.findViewById(R.id.textView_hard).getBackground()).getCreatedFromResId());

		// Hard now starts MODE_SPECIAL_HARD with KEY_TARGET false.
		activity.findViewById(R.id.textView_hard).performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertFalse(game.getBooleanExtra("KEY_TARGET", true));
		assertEquals(Difficulty.MODE_SPECIAL_HARD.NO(), game.getIntExtra("KEY_DIFFICULTY", -1));

		// Tapping "= anything" goes back to the "= 10" text, background and star.
		activity.findViewById(R.id.textView_top_title_equal_anything).performClick();
		assertEquals(activity.getString(R.string.discription), discription.getText().toString());
		assertEquals(R.drawable.mode_hard_button, shadowOf(
				activity.findViewById(R.id.textView_hard).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_hard_star).getVisibility());
	}
}
