package qualazo.takuandroid.ten;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Fresh saves for each test, and a round played by touches as a user plays it. */
final class TestSupport {
	private TestSupport() {
	}

	/** Robolectric keeps the app's static fields between tests, SaveDataManager's singleton among them. */
	static void resetSaveData() throws Exception {
		Field manager = SaveDataManager.class.getDeclaredField("manager");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static Question question(GameActivity game) throws Exception {
		return (Question) field(game, "question");
	}

	static final int[] SLOTS = { R.id.textview_number_1, R.id.textview_operator_1, R.id.textview_number_2,
			R.id.textview_operator_2, R.id.textview_number_3, R.id.textview_operator_3, R.id.textview_number_4 };
	static final int[] SIGNS = { R.id.textview_sign_1, R.id.textview_sign_2, R.id.textview_sign_3,
			R.id.textview_sign_4, R.id.textview_sign_5 };

	/** Touches down on the view and lifts the finger over the centre of the target, in window coordinates. */
	static void drag(View from, View to) {
		int[] at = new int[2];
		to.getLocationInWindow(at);
		float x = at[0] + to.getWidth() / 2f;
		float y = at[1] + to.getHeight() / 2f;
		from.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		from.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The expression as the screen shows it, brackets included. */
	static String expression(GameActivity game) {
		LinearLayout expression = (LinearLayout) game.findViewById(R.id.liniarLayout_expression);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < expression.getChildCount(); i++) {
			View v = expression.getChildAt(i);
			s.append(((TextView) (v instanceof LinearLayout ? ((LinearLayout) v).getChildAt(0) : v)).getText());
		}
		return s.toString();
	}

	/** Fills each empty blank with the question's own value, dragging a free sign onto it. */
	static void solve(GameActivity game) throws Exception {
		Question q = question(game);
		boolean numbers = field(game, "gameMode") == GameActivity.GameMode.NUMBER;
		for (int i = 0; i < (numbers ? 4 : 3); i++) {
			TextView slot = (TextView) game.findViewById(SLOTS[numbers ? i * 2 : i * 2 + 1]);
			String value = numbers ? String.valueOf(q.getValues()[i]) : q.getOperations()[i].toString();
			if (!slot.isEnabled() || slot.length() > 0) {
				continue;
			}
			drag(freeSign(game, value), slot);
		}
	}

	static TextView freeSign(GameActivity game, String value) {
		for (int id : SIGNS) {
			TextView sign = (TextView) game.findViewById(id);
			if (sign.isEnabled() && sign.getVisibility() == View.VISIBLE && value.equals(sign.getText().toString())) {
				return sign;
			}
		}
		throw new AssertionError("no free sign " + value);
	}

	static SaveDataManager saves() {
		return SaveDataManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Starts a round as MainActivity does; the host then gives the window its focus. */
	static ActivityController<GameActivity> startRound(Intent start) {
		return Robolectric.buildActivity(GameActivity.class, start).setup().windowFocusChanged(true);
	}

	static GameActivity startGame(Intent start) {
		return startRound(start).get();
	}

	static Intent gameIntent(int difficulty, boolean equalTen) {
		return new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("KEY_TARGET", equalTen).putExtra("KEY_DIFFICULTY", difficulty);
	}

	static GameActivity startGame(int difficulty, boolean equalTen) {
		return startGame(gameIntent(difficulty, equalTen));
	}

	/** Presses the answer button and lets the judge animation run to its end. */
	static void answer(GameActivity game) {
		game.findViewById(R.id.imageView_answer_button).performClick();
		judgeEnds();
	}

	/** Lets the judge animation of a pressed answer run to its end. */
	static void judgeEnds() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void solveRounds(GameActivity game, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			solve(game);
			answer(game);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
