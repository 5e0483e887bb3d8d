/*
 * Robolectric tests of SettingActivity and HelpActivity. Choices saved in one SettingActivity are
 * read back by a new SettingActivity and by a new GameActivity. The colour dialog is searched by
 * walking its view tree, and the chosen colour is read back from the preview, from
 * SharedPreferences and from the game. The help cards are checked before and after ten
 * Professional solves are saved.
 */
package qualazo.takuandroid.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qualazo.takuandroid.ten.TestSupport.saves;
import static qualazo.takuandroid.ten.TestSupport.solveRounds;
import static qualazo.takuandroid.ten.TestSupport.startGame;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import qualazo.takuandroid.ten.SaveDataManager.Difficulty;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void freshSaves() throws Exception {
		TestSupport.resetSaveData();
	}

	private static int background(View v) {
		// Assumes the view's background is a plain ColorDrawable.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static void views(View v, List<View> out) {
		// Depth-first walk that adds v first, then each child's subtree in child order.
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void hintsAndQuestionCountAreSavedAndUsedByTheNextGame() throws Exception {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// Defaults on a fresh save: Easy 2, Hard 1 and 10 questions.
		assertTrue(((RadioButton) settings.findViewById(R.id.radio_easy2)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.radio_hard1)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.radio_number_of_question10)).isChecked());
		settings.findViewById(R.id.radio_easy0).performClick();
		settings.findViewById(R.id.radio_number_of_question20).performClick();

		// A second activity shows the choices the clicks saved.
		settings = Robolectric.setupActivity(SettingActivity.class);
		assertTrue(((RadioButton) settings.findViewById(R.id.radio_easy0)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.radio_number_of_question20)).isChecked());

		GameActivity game = startGame(Difficulty.MODE_EARLY_ELEMENTARY.NO(), true);
		// With Easy set to 0, all four number blanks start enabled and empty.
		for (int i = 0; i < 4; i++) {
			TextView blank = (TextView) game.findViewById(TestSupport.SLOTS[i * 2]);
			assertTrue(blank.isEnabled());
			assertEquals("", blank.getText().toString());
		}
		// At 20 questions, ten solves start no score and twenty do.
		solveRounds(game, 10);
		assertNull(shadowOf(game).getNextStartedActivity());
		solveRounds(game, 10);
		assertEquals(20, shadowOf(game).getNextStartedActivity().getLongExtra("KEY_SOLVE_COUNT", 0));
	}

	@Test
	public void pickedColourPreviewsIsSavedAndPaintsTheGame() throws Exception {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		View sign = settings.findViewById(R.id.textview_sign_1);
		int start = background(sign);

		settings.findViewById(R.id.button_change_color_text_background).performClick();
		// The colour button opens the dialog searched below.
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<View> all = new ArrayList<View>();
		views(dialog.getWindow().getDecorView(), all);
		List<SeekBar> bars = new ArrayList<SeekBar>();
		Button ok = null;
		for (View v : all) {
			if (v instanceof SeekBar) {
				bars.add((SeekBar) v);
			} else if (v instanceof Button) {
				// ok ends up as the last Button in tree order.
				ok = (Button) v;
			}
		}
		// alpha, red, green, blue: the picker opens at the saved colour.
		assertEquals(Color.red(start), bars.get(1).getProgress());
		// Full alpha and red at 200 leave green and blue as they were.
		bars.get(0).setProgress(255);
		bars.get(1).setProgress(200);
		ok.performClick();

		int picked = Color.argb(255, 200, Color.green(start), Color.blue(start));
		assertFalse(dialog.isShowing());
		assertEquals(picked, background(sign));
		// The colour is stored in the "COLOR" preferences under ITEM_BACKGROUND_COLOR.
		assertEquals(picked, RuntimeEnvironment.getApplication().getSharedPreferences("COLOR", Context.MODE_PRIVATE)
				.getInt("ITEM_BACKGROUND_COLOR", 0));

		// The app starts again: the saved colour paints the next game.
		TestSupport.resetSaveData();
		// The new game reads the colour from preferences through a fresh singleton.
		GameActivity game = startGame(Difficulty.MODE_EARLY_ELEMENTARY.NO(), true);
		assertEquals(picked, background(game.findViewById(R.id.textview_sign_1)));

		// Reset restores the first colour both in the preview and in the saved ColorManager.
		settings.findViewById(R.id.button_reset_change_color).performClick();
		assertEquals(start, background(sign));
		assertEquals(start, saves().getColorManager().getItemBackGroundColor());
	}

	@Test
	public void helpShowsEachLevelAndTaskClearAfterTenHardSolves() {
		LinearLayout cards = (LinearLayout) Robolectric.setupActivity(HelpActivity.class)
				.findViewById(R.id.layout_help_container);
		// Four level cards. Card 3 carries the Hard text and card 0 the difficulty_0 label.
		assertEquals(4, cards.getChildCount());
		String hard = RuntimeEnvironment.getApplication().getString(R.string.help_hard_discription);
		String clear = RuntimeEnvironment.getApplication().getString(R.string.task_clear);
		TextView hardCard = (TextView) cards.getChildAt(3).findViewById(R.id.textView_help_containts);
		assertEquals(hard, hardCard.getText().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.difficulty_0),
				((TextView) cards.getChildAt(0).findViewById(R.id.textView_help_category)).getText().toString());

		// After ten Professional solves, the Hard card keeps its text and adds task_clear.
		saves().setSolveCount(Difficulty.MODE_PROFESSIONAL, 10);
		cards = (LinearLayout) Robolectric.setupActivity(HelpActivity.class).findViewById(R.id.layout_help_container);
		hardCard = (TextView) cards.getChildAt(3).findViewById(R.id.textView_help_containts);
		assertTrue(hardCard.getText().toString().startsWith(hard));
		assertTrue(hardCard.getText().toString().contains(clear));
	}
}
