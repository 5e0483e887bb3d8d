/*
 * Robolectric tests that play GameActivity the way a user does, through the TestSupport helpers.
 * Each test clears the SaveDataManager singleton, then starts a round either from MainActivity's
 * mode button or from a hand-built intent. The round is played by dragging signs into blanks,
 * pressing the answer button and idling the looper until the judge animation ends. Results are
 * read from views, from private fields through reflection, and from the intent started for
 * ScoreActivity. Several tests keep starting games until the random question has the shape they
 * need.
 */
package qualazo.takuandroid.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qualazo.takuandroid.ten.TestSupport.drag;
import static qualazo.takuandroid.ten.TestSupport.field;
import static qualazo.takuandroid.ten.TestSupport.freeSign;
import static qualazo.takuandroid.ten.TestSupport.gameIntent;
import static qualazo.takuandroid.ten.TestSupport.judgeEnds;
import static qualazo.takuandroid.ten.TestSupport.question;
import static qualazo.takuandroid.ten.TestSupport.saves;
import static qualazo.takuandroid.ten.TestSupport.solve;
import static qualazo.takuandroid.ten.TestSupport.solveRounds;
import static qualazo.takuandroid.ten.TestSupport.startGame;
import static qualazo.takuandroid.ten.TestSupport.startRound;
import static qualazo.takuandroid.ten.TestSupport.text;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.math3.fraction.Fraction;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import qualazo.takuandroid.ten.QuestionGenerator.Operations;
import qualazo.takuandroid.ten.SaveDataManager.Difficulty;
import qualazo.takuandroid.ten.SaveDataManager.HintsNum;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Before
	public void freshSaves() throws Exception {
		// Runs before every test, so hint settings and solve counts written by one test never
		// reach the next.
		TestSupport.resetSaveData();
	}

	@Test
	public void roundPlayedByTouchesReachesScore() throws Exception {
		// setupActivity takes MainActivity to resumed. The Easy click only records an intent on
		// its shadow, and startGame builds the round from that intent.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.textView_easy).performClick();
		GameActivity game = startGame(shadowOf(main).getNextStartedActivity());
		assertTrue(text(game, R.id.textView_question_num).contains("1"));

		// solve drags the question's own values into the empty blanks, so this answer is judged
		// correct.
		solve(game);
		game.findViewById(R.id.imageView_answer_button).performClick();
		// getCreatedFromResId tells which drawable resource the judge view was given.
		assertEquals(R.drawable.correct_mark, shadowOf(
				((ImageView) game.findViewById(R.id.judgeView)).getDrawable()).getCreatedFromResId());
		// Idles the looper for two seconds, so the judge animation finishes and the next question
		// is drawn.
		judgeEnds();
		assertTrue(text(game, R.id.textView_question_num).contains("2"));

		// Nine more correct answers make ten in all, the question count that a fresh
		// SettingActivity shows checked, so this round ends here.
		solveRounds(game, 9);
		Intent score = shadowOf(game).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(10, score.getLongExtra("KEY_SOLVE_COUNT", 0));
		// The -1 default makes the assertion fail if the extra is missing, rather than pass on a
		// default of 0.
		assertEquals(0, score.getLongExtra("KEY_WRONG_COUNT", -1));
		assertEquals(Difficulty.MODE_EARLY_ELEMENTARY.NO(), score.getIntExtra("KEY_DIFFICULTY", -1));
		assertTrue(score.getBooleanExtra("KEY_IS_EQUALTEN", false));
		assertTrue(game.isFinishing());
	}

	/** Instrumenting the app's classes lets its System.currentTimeMillis follow the looper's clock. */
	@Test
	@Config(instrumentedPackages = "qualazo.takuandroid.ten")
	public void playTimeAddsUpOverPauses() throws Exception {
		// startRound keeps the controller, so the same activity can be paused and resumed.
		ActivityController<GameActivity> round = startRound(gameIntent(Difficulty.MODE_EARLY_ELEMENTARY.NO(), true));
		for (int i = 0; i < 2; i++) {
			// Advances the looper clock by 60 s before each pause. With the instrumented package,
			// the app's clock moves with it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			round.pause().resume();
		}
		solveRounds(round.get(), 10);
		// Two idles of 60,000 ms give 120,000 ms. The check is >= because each answer adds a
		// further 2 s of idle time.
		assertTrue(shadowOf(round.get()).getNextStartedActivity().getLongExtra("KEY_TIME", 0) >= 120000);
	}

	@Test
	public void wrongAnswerShowsTheValueOfTheFilledExpression() throws Exception {
		// Sets the Easy hint setting before the game starts. The test drags into blanks that must
		// be empty and enabled.
		saves().getSettingManager().setEasyMode(HintsNum.NOME);
		GameActivity game;
		String decoy;
		int wrongSlot;
		do {
			// The fifth sign is a decoy digit; a question whose four digits all equal it has no wrong answer.
			game = startGame(Difficulty.MODE_EARLY_ELEMENTARY.NO(), true);
			// spare starts with the text of all five signs. List.remove drops only the first
			// match, so each question digit removes one sign. With signs 3,1,4,1,7 and values
			// 1,1,3,4, only "7" is left.
			List<String> spare = new ArrayList<String>();
			for (int id : TestSupport.SIGNS) {
				spare.add(text(game, id));
			}
			List<String> values = new ArrayList<String>();
			for (Integer v : question(game).getValues()) {
				values.add(String.valueOf(v));
				spare.remove(String.valueOf(v));
			}
			decoy = spare.get(0);
			wrongSlot = 0;
			// Finds the first number blank whose right digit differs from the decoy. For example,
			// with values 7,7,2,5 and decoy 7, wrongSlot is 2.
			while (wrongSlot < 4 && values.get(wrongSlot).equals(decoy)) {
				wrongSlot++;
			}
		} while (wrongSlot == 4);
		// Even SLOTS indices are the four number blanks; odd indices are the operator blanks
		// between them.
		drag(freeSign(game, decoy), game.findViewById(TestSupport.SLOTS[wrongSlot * 2]));
		// solve skips the blank already filled. The digit displaced from that blank keeps its sign
		// free, so the other blanks still fill.
		solve(game);

		// Easy questions hold only ＋ and －, so the screen reads from left to right.
		String shown = TestSupport.expression(game);
		// Reads single digits at even positions and signs at odd ones. For "3＋5－1＋4" this gives 3
		// + 5 − 1 + 4 = 11.
		int value = shown.charAt(0) - '0';
		for (int i = 1; i < shown.length(); i += 2) {
			int digit = shown.charAt(i + 1) - '0';
			value += shown.charAt(i) == Operations.ADD.getSign() ? digit : -digit;
		}
		game.findViewById(R.id.imageView_answer_button).performClick();
		// The popup shows what the filled expression is worth, not the target.
		assertEquals(String.valueOf(value), text(game, R.id.textView_target_popup));
		assertEquals(R.drawable.incorrect_mark, shadowOf(
				((ImageView) game.findViewById(R.id.judgeView)).getDrawable()).getCreatedFromResId());
		judgeEnds();
		// A wrong answer keeps the same question, so its number is still 1.
		assertTrue(text(game, R.id.textView_question_num).contains("1"));
		assertEquals(1L, field(game, "wrongAnserCount"));

		// Dragging a filled blank onto another swaps the two.
		TextView first = (TextView) game.findViewById(TestSupport.SLOTS[0]);
		TextView second = (TextView) game.findViewById(TestSupport.SLOTS[2]);
		String a = first.getText().toString();
		String b = second.getText().toString();
		// Dragging the first number blank onto the second number blank.
		drag(first, second);
		assertEquals(b, first.getText().toString());
		assertEquals(a, second.getText().toString());
	}

	@Test
	public void answerThatDividesByZeroSaysSo() throws Exception {
		saves().getSettingManager().setHardMode(HintsNum.NOME);
		GameActivity game;
		TextView[] signs = new TextView[5];
		int[] pick;
		do {
			// Only the hardest mode can contain ÷ in a NUMBER-mode question. OPERATOR-mode games
			// and questions with no dividing order are started again.
			game = startGame(Difficulty.MODE_PROFESSIONAL.NO(), true);
			for (int i = 0; i < 5; i++) {
				signs[i] = (TextView) game.findViewById(TestSupport.SIGNS[i]);
			}
			pick = field(game, "gameMode") == GameActivity.GameMode.NUMBER ? divideByZeroPick(question(game), signs)
					: null;
		} while (pick == null);
		for (int i = 0; i < 4; i++) {
			// Drags the four chosen signs, in order, into the number blanks.
			drag(signs[pick[i]], game.findViewById(TestSupport.SLOTS[i * 2]));
		}
		game.findViewById(R.id.imageView_answer_button).performClick();
		// A zero divisor shows the divide_by0 text in place of a value, and it still counts as one
		// wrong answer.
		assertEquals(game.getString(R.string.divide_by0), text(game, R.id.textView_target_popup));
		judgeEnds();
		assertEquals(1L, field(game, "wrongAnserCount"));
	}

	/** Four of the five signs, in order, with which the question's operators divide by zero; or null. */
	private static int[] divideByZeroPick(Question q, TextView[] signs) {
		// Each n below 625 = 5⁴ is read as four base-5 digits, least significant first. n = 430
		// gives {0, 1, 2, 3}.
		for (int n = 0; n < 625; n++) {
			int[] pick = { n % 5, n / 5 % 5, n / 25 % 5, n / 125 };
			// Skips picks that reuse a sign. For example, n = 7 gives {2, 1, 0, 0} and is skipped.
			if (new HashSet<Integer>(Arrays.asList(pick[0], pick[1], pick[2], pick[3])).size() < 4) {
				continue;
			}
			try {
				// Evaluates the question's operators with these digits. A thrown
				// ArithmeticException marks an order that divides by zero.
				q.compute(q.getX(), q.getY(), q.getZ(), digit(signs[pick[0]]), digit(signs[pick[1]]),
						digit(signs[pick[2]]), digit(signs[pick[3]]));
			} catch (ArithmeticException divideByZero) {
				return pick;
			}
		}
		// No order divided by zero, so the caller starts a new game.
		return null;
	}

	private static Fraction digit(TextView sign) {
		return new Fraction(Integer.parseInt(sign.getText().toString()));
	}

	@Test
	public void hintFillsOneBlankOncePerQuestion() throws Exception {
		saves().getSettingManager().setEasyMode(HintsNum.NOME);
		GameActivity game = startGame(Difficulty.MODE_EARLY_ELEMENTARY.NO(), true);
		// Read before the hints are used, so each filled blank can be checked against its
		// position.
		Integer[] values = question(game).getValues();

		game.findViewById(R.id.imageView_hint_button).performClick();
		// The second press must not fill a second blank.
		game.findViewById(R.id.imageView_hint_button).performClick();
		int filled = 0;
		for (int i = 0; i < 4; i++) {
			String shown = text(game, TestSupport.SLOTS[i * 2]);
			if (!shown.isEmpty()) {
				assertEquals(String.valueOf(values[i]), shown);
				filled++;
			}
		}
		assertEquals(1, filled);
		// After its one use, the hint button is disabled and the hide cover is shown over it.
		assertFalse(game.findViewById(R.id.imageView_hint_button).isEnabled());
		assertEquals(View.VISIBLE, game.findViewById(R.id.imageView_hint_hide_button).getVisibility());

		solveRounds(game, 10);
		// KEY_HINT_COUNT covers the whole ten-question round, and it still shows the single hint.
		assertEquals(1, shadowOf(game).getNextStartedActivity().getLongExtra("KEY_HINT_COUNT", 0));
	}

	@Test
	public void hintLeavesOperatorsThatAreAlreadyRight() throws Exception {
		saves().getSettingManager().setNormalMode(HintsNum.NOME);
		GameActivity game;
		Question q;
		do {
			game = startGame(Difficulty.MODE_ADULT.NO(), true);
			q = question(game);
		} while (field(game, "gameMode") != GameActivity.GameMode.OPERATOR
				|| Arrays.equals(q.getOperations(), new Operations[] { q.getX(), q.getY(), q.getZ() }));

		// Fills every operator blank from getOperations before the hint is pressed.
		solve(game);
		game.findViewById(R.id.imageView_hint_button).performClick();
		// The press finds no blank to fix, so no hint is counted and the button stays usable.
		assertEquals(0L, field(game, "useHintCount"));
		assertTrue(game.findViewById(R.id.imageView_hint_button).isEnabled());
	}

	@Test
	public void examEndsAtThirtySolves() throws Exception {
		// The exam is played with KEY_TARGET false.
		GameActivity exam = startGame(Difficulty.SPECIAL_EXAM.NO(), false);
		solveRounds(exam, 29);
		// After 29 solves no score has been started yet.
		assertNull(shadowOf(exam).getNextStartedActivity());
		solveRounds(exam, 1);
		Intent score = shadowOf(exam).getNextStartedActivity();
		assertEquals(30, score.getLongExtra("KEY_SOLVE_COUNT", 0));
		assertEquals(Difficulty.SPECIAL_EXAM.NO(), score.getIntExtra("KEY_DIFFICULTY", -1));
		// The default of true means only a false extra that was actually put can pass.
		assertFalse(score.getBooleanExtra("KEY_IS_EQUALTEN", true));
	}

	@Test
	public void quitFollowsTheRulesOfTheMode() throws Exception {
		GameActivity easy = startGame(Difficulty.MODE_EARLY_ELEMENTARY.NO(), true);
		solveRounds(easy, 1);
		// Back on a normal game finishes it without starting ScoreActivity.
		easy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(easy.isFinishing());
		assertNull(shadowOf(easy).getNextStartedActivity());

		GameActivity exam = startGame(Difficulty.EXAM.NO(), true);
		// Exam rounds begin with hints already disabled.
		assertFalse(exam.findViewById(R.id.imageView_hint_button).isEnabled());
		assertEquals(View.VISIBLE, exam.findViewById(R.id.imageView_hint_hide_button).getVisibility());
		solveRounds(exam, 1);
		// Quitting an exam early starts no score either.
		exam.findViewById(R.id.imageView_exit_button).performClick();
		assertTrue(exam.isFinishing());
		assertNull(shadowOf(exam).getNextStartedActivity());

		// A question count of -1 lets the round run past ten; only the exit button ends it, and it
		// then shows the score.
		saves().getSettingManager().setNumberOfQuestion(-1);
		GameActivity endless = startGame(Difficulty.MODE_EARLY_ELEMENTARY.NO(), true);
		solveRounds(endless, 10);
		assertNull(shadowOf(endless).getNextStartedActivity());
		endless.findViewById(R.id.imageView_exit_button).performClick();
		assertEquals(10, shadowOf(endless).getNextStartedActivity().getLongExtra("KEY_SOLVE_COUNT", 0));
	}
}
