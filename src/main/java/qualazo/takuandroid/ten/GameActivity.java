/*
 * Runs one puzzle session. Each stage takes a generated question whose four digits from 1 to 9
 * must reach a target, blanks out either its numbers or its operators, and lets the player drag
 * values from a row of tiles into the blanks. initStage builds a stage through showQuestion and
 * setInitAnswer. setTouchHitRect turns the laid-out blanks into drop rectangles, and the two touch
 * listeners pass each drop through setTextOnView into the shared Answer. onClickAnswerButton
 * judges that Answer and, after its animation, either starts the next stage or hands the counters
 * and play time to ScoreActivity, with play time added up across pauses through startTime and
 * passTime.
 */
package qualazo.takuandroid.ten;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import qualazo.takuandroid.ten.QuestionGenerator.Operations;
import qualazo.takuandroid.ten.SaveDataManager.ColorManager;
import qualazo.takuandroid.ten.SaveDataManager.Difficulty;
import qualazo.takuandroid.ten.SaveDataManager.HintsNum;
import qualazo.takuandroid.ten.SaveDataManager.SettingData;

import org.apache.commons.math3.fraction.Fraction;

public class GameActivity extends Activity {

	/**
	 * NUMBER blanks the four numbers and keeps the operators on show; OPERATOR blanks the three
	 * operators and keeps the numbers on show.
	 */
	public enum GameMode {
		NUMBER, OPERATOR;
	}

	/**
	 * When true the generator is given 10 as its target; otherwise the four-argument generator
	 * constructor is used and the target comes from the question.
	 */
	private boolean equalTen = true;
	private SoundPool sound;
	/**
	 * Sample id returned by the pool, played when an answer is judged correct.
	 */
	private int seikai;
	/**
	 * Sample id returned by the pool, played when an answer is judged wrong.
	 */
	private int bubu;
	private Question question;
	private GameMode gameMode;
	/**
	 * Seven expression cells in left-to-right order: indices 0, 2, 4 and 6 hold numbers and 1, 3
	 * and 5 hold operators, so blank n is texts[n * 2] in NUMBER mode and texts[n * 2 + 1] in
	 * OPERATOR mode.
	 */
	private TextView[] texts;
	/**
	 * One highlight frame per blank, indexed by blank number; each blank cell's tag holds this
	 * same index.
	 */
	private TextView[] scaledFrame;
	private ActionView actionView;
	/**
	 * The draggable tiles; a tile's tag holds its value as text and is null when the current stage
	 * gave it no value.
	 */
	private TextView[] signs;
	/**
	 * Drop rectangles in blank order, rebuilt by setTouchHitRect, so the index checkTouchRect
	 * returns is a blank number.
	 */
	private List<Rect> hitRect;
	private Answer answer;
	/**
	 * Static so both values outlive a single stage; swapText uses them to restore a tile's colour
	 * when it is freed.
	 */
	private static int defaultNumberColor;
	private static int defaultOperationColor;
	/**
	 * Correct answers so far; it drives the "Last !" marker, the exam question ramp, the end of
	 * the session and the Back key.
	 */
	private long solveCount = 0;
	private long useHintCount = 0;
	private long wrongAnserCount = 0;
	/**
	 * Offset from the screen edge to the centred game frame, subtracted from raw touch positions
	 * so the drag mark and highlight frames are placed in frame coordinates.
	 */
	private int adjustWindowWidth;
	private int adjustWindowHeight;
	/**
	 * Set on every resume; the current interval is measured from here.
	 */
	private long startTime = 0;
	/**
	 * Play time taken when the last correct answer was judged; this is what ScoreActivity
	 * receives.
	 */
	private long elapsedTime = 0;
	/**
	 * Sum of the play intervals that ended in onPause.
	 */
	private long passTime = 0;
	private Difficulty difficulty;
	/**
	 * Number of correct answers that ends the session; -1 means no fixed end, as
	 * startScoreActivity treats it.
	 */
	private int endCount = 10;
	/**
	 * Allows one hint per stage; initStage clears it.
	 */
	private boolean isHintUsed = false;
	private AdView adView = null;
	public static final String KEY_TARGET = "KEY_TARGET";

	/**
	 * Drag handler for the tiles below the expression.
	 */
	private final View.OnTouchListener itemTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			float rx = event.getRawX();
			float ry = event.getRawY();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A tile given no value by the stage has a null tag and does not start a drag.
				if (v.getTag() != null) {
					actionView.setSelectedMark((String) v.getTag());
					// Subtracting half the tile width centres the mark on the finger; e.g. rawX
					// 400, width 80 and adjustWindowWidth 70 give 400 - 40 - 70 = 290.
					actionView.draw(
							(int) rx - v.getWidth() / 2 - adjustWindowWidth,
							(int) ry - adjustWindowHeight);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Dropping on a blank puts this tile's value there; a drop anywhere else changes
				// nothing and the tile stays available.
				int num = checkTouchRect((int) (rx), (int) (ry));

				if (num >= 0)
					setTextOnView(num, (TextView) v);

				// The highlight and the mark are cleared whether or not the drop hit a blank.
				goneScaledTextFromView();

				actionView.invisibleSelectedMark();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				int num = checkTouchRect((int) (rx), (int) (ry));
				if (num >= 0) {
					// Lights the frame of the blank under the finger and hides the frame lit
					// before it.
					setScaledTextOnView(num);
				} else {
					goneScaledTextFromView();
				}

				actionView.draw((int) rx - v.getWidth() / 2 - adjustWindowWidth,
								(int) ry - adjustWindowHeight);
			}
			// Returning true claims the gesture, so the later MOVE and UP events keep coming to
			// this listener.
			return true;
		}
	};

	/**
	 * Drag handler for blank cells, so a value already placed can be moved; dropping it on another
	 * blank swaps the two contents.
	 */
	private final View.OnTouchListener blankTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			float rx = event.getRawX();
			float ry = event.getRawY();
			TextView t = (TextView) v;
			String previous = t.getText().toString();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// An empty blank cannot be dragged
				if (previous.equals("")) {
					return false;
				}

				// The blank's tag is its blank number, set in showQuestion, which also picks its
				// highlight frame.
				TextView scaled = scaledFrame[(Integer) t.getTag()];

				actionView.setSelectedMark(t.getText().toString());
				actionView.draw(
						(int) rx - t.getWidth() / 2 - adjustWindowWidth,
						(int) ry - adjustWindowHeight);

				// The source frame stays lit with the selected drawable for the whole drag: it is
				// not stored in previousTouchedText, so MOVE handling never hides it, and UP
				// resets it explicitly.
				scaled.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.scaled_frame_selected));
				scaled.setText(previous);
				scaled.setVisibility(View.VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int num = checkTouchRect((int) (rx), (int) (ry));
				if (num >= 0) {
					// Through swapTextAtoAnswer; dropping on an empty blank moves the value and
					// leaves the source blank empty.
					setTextOnView(num, (TextView) v, true);
				}

				actionView.invisibleSelectedMark();

				TextView scaled = scaledFrame[(Integer) t.getTag()];
				scaled.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.scaled_frame));
				scaled.setText("");
				scaled.setVisibility(View.GONE);
				goneScaledTextFromView();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				int num = checkTouchRect((int) (rx), (int) (ry));
				if (num >= 0) {
					setScaledTextOnView(num);
				} else {
					goneScaledTextFromView();
				}

				actionView.draw((int) rx - t.getWidth() / 2 - adjustWindowWidth,
						(int) ry - adjustWindowHeight);
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		// Up to three samples can sound at once.
		sound = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		seikai = sound.load(getApplicationContext(), R.raw.seikai1, 1);
		bubu = sound.load(getApplicationContext(), R.raw.beep14, 1);

		texts = new TextView[] {
				(TextView) findViewById(R.id.textview_number_1),
				(TextView) findViewById(R.id.textview_operator_1),
				(TextView) findViewById(R.id.textview_number_2),
				(TextView) findViewById(R.id.textview_operator_2),
				(TextView) findViewById(R.id.textview_number_3),
				(TextView) findViewById(R.id.textview_operator_3),
				(TextView) findViewById(R.id.textview_number_4) };
		signs = new TextView[] {
				(TextView) findViewById(R.id.textview_sign_1),
				(TextView) findViewById(R.id.textview_sign_2),
				(TextView) findViewById(R.id.textview_sign_3),
				(TextView) findViewById(R.id.textview_sign_4),
				(TextView) findViewById(R.id.textview_sign_5) };
		scaledFrame = new TextView[] {
				(TextView) findViewById(R.id.textView_scaled_frame1),
				(TextView) findViewById(R.id.textView_scaled_frame2),
				(TextView) findViewById(R.id.textView_scaled_frame3),
				(TextView) findViewById(R.id.textView_scaled_frame4) };
		actionView = (ActionView) findViewById(R.id.actionView);

		// Half the space left around the fixed-size frame plus its padding; e.g. a 720-pixel
		// display, a 600-pixel layout_width and 10 pixels of padding give (720 - 600) / 2 + 10 =
		// 70.
		adjustWindowWidth = ((getWindowManager().getDefaultDisplay().getWidth() - getResources()
				.getDimensionPixelSize(R.dimen.layout_width)) / 2)
				+ getResources().getDimensionPixelSize(R.dimen.padding_frame);
		adjustWindowHeight = ((getWindowManager().getDefaultDisplay().getHeight() - getResources()
				.getDimensionPixelSize(R.dimen.layout_height)) / 2)
				+ getResources().getDimensionPixelSize(R.dimen.padding_frame);

		Intent intent = getIntent();
		// Without these extras the session runs at MODE_ADULT with an equals-ten target.
		int difficultyNum = intent.getIntExtra("KEY_DIFFICULTY", Difficulty.MODE_ADULT.NO());
		difficulty = Difficulty.getDifficulty(difficultyNum);
		equalTen = intent.getBooleanExtra(KEY_TARGET, true);

		// The background set here is replaced by setLayoutColor below, which applies the saved
		// colours.
		for (TextView t : signs) {
			t.setBackgroundColor(getResources().getColor(R.color.item_color));
			t.setOnTouchListener(itemTouchListener);
		}

		for (TextView v : scaledFrame) {
			v.setVisibility(TextView.GONE);
		}

		// Read before initStage, which needs it for the "Last !" marker.
		endCount = SaveDataManager.getInstance(getApplicationContext())
				.getSettingManager().getNumberOfQuestion();

		setLayoutColor();

		initStage();

		// 広告表示
		adView = new AdView(this, AdSize.BANNER, getResources().getString(R.string.adid));
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_adview);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	/**
	 * Applies the saved ColorManager colours to the expression, the counter and the tiles, and
	 * sets both default tile colours to the saved item colour.
	 */
	private void setLayoutColor() {
		SaveDataManager manager = SaveDataManager
				.getInstance(getApplicationContext());
		ColorManager colorManager = manager.getColorManager();

		defaultNumberColor = colorManager.getItemColor();
		defaultOperationColor = colorManager.getItemColor();
		TextView questionNum = (TextView) findViewById(R.id.textView_question_num);
		questionNum.setTextColor(colorManager.getSubTextColor());
		for (TextView t : texts) {
			t.setTextColor(colorManager.getQuestionTextColor());
		}
		for (TextView t : signs) {
			t.setTextColor(colorManager.getItemColor());
			t.setBackgroundColor(colorManager.getItemBackGroundColor());
		}
		TextView equal = (TextView) findViewById(R.id.textView_equal);
		equal.setTextColor(colorManager.getQuestionTextColor());
		TextView target = (TextView) findViewById(R.id.textView_target);
		target.setTextColor(colorManager.getQuestionTextColor());
	}

	private void initStage() {
		Random r = new Random(System.currentTimeMillis());

		// ヒント・ボタンの設定
		if (difficulty == Difficulty.EXAM || difficulty == Difficulty.SPECIAL_EXAM) {
			// In exam modes the hint button is disabled and its cover shown, the same state
			// onHintButtonClicked leaves after one use.
			TextView hideHint = (TextView) findViewById(R.id.imageView_hint_hide_button);
			TextView hint = (TextView) findViewById(R.id.imageView_hint_button);
			hideHint.setVisibility(View.VISIBLE);
			hint.setEnabled(false);
		} else {
			TextView hideHint = (TextView) findViewById(R.id.imageView_hint_hide_button);
			TextView hint = (TextView) findViewById(R.id.imageView_hint_button);
			hideHint.setVisibility(View.GONE);
			hint.setEnabled(true);
		}

		// 問題数表示
		TextView questionNum = (TextView) findViewById(R.id.textView_question_num);
		String islast = "";
		// Marks the final question. With endCount 10 it appears on the tenth question, when
		// solveCount is 9. The exam's final question is the thirtieth.
		int lastCount = (difficulty == Difficulty.EXAM || difficulty == Difficulty.SPECIAL_EXAM) ? 30 : endCount;
		// With endCount at -1 (no fixed end) the marker never appears.
		if (lastCount != -1 && lastCount - 1 <= solveCount) {
			islast = "Last ! ";
		}

		String text = getString(R.string.question_num, getResources().getString(
				R.string.question_num_first), String
				.valueOf(solveCount + 1), getResources().getString(
				R.string.question_num_second));
		questionNum.setText(islast + text);

		List<Question> questions;
		// The category sets are created once, outside the retry loop, so questions collected in an
		// earlier pass stay candidates in later passes.
		Set<Question> divideQuestions = new HashSet<Question>();
		Set<Question> multiplayQuestions = new HashSet<Question>();
		Set<Question> allOperationsQuestions = new HashSet<Question>();
		Set<Question> plusAndMinusQuestions = new HashSet<Question>();
		Set<Question> branketQuestions = new HashSet<Question>();
		// Keeps drawing four new digits until the category this stage needs is not empty; digits
		// that cannot reach the target give an empty list and simply cause another draw.
		do {
			if (equalTen) {
				questions = new QuestionGenerator(r.nextInt(9) + 1, r
						.nextInt(9) + 1, r.nextInt(9) + 1, r.nextInt(9) + 1, 10)
						.getQuestions();
			} else {
				questions = new QuestionGenerator(r.nextInt(9) + 1, r
						.nextInt(9) + 1, r.nextInt(9) + 1, r.nextInt(9) + 1)
						.getQuestions();
			}

			// Sorts the questions: brackets; division; multiplication; allOperations is
			// multiplication or division without brackets; plusAndMinus has no brackets and
			// neither of those; multiply ends as multiplication without division or brackets.
			for (Question qx : questions) {

				if (qx.hasBracket()) {
					branketQuestions.add(qx);
				}
				if (qx.hasDiVideOperation()) {
					divideQuestions.add(qx);
				}
				if (qx.hasMultiplyOperation()) {
					multiplayQuestions.add(qx);
				}

				allOperationsQuestions.addAll(divideQuestions);
				allOperationsQuestions.addAll(multiplayQuestions);
				allOperationsQuestions.removeAll(branketQuestions);

				plusAndMinusQuestions.addAll(questions);
				plusAndMinusQuestions.removeAll(branketQuestions);
				plusAndMinusQuestions.removeAll(allOperationsQuestions);

				multiplayQuestions.removeAll(divideQuestions);
				multiplayQuestions.removeAll(branketQuestions);
			}

			// MODE_ADULT and MODE_SPECIAL_NORMAL match no branch and keep the generator's full
			// list.
			if (difficulty == Difficulty.MODE_EARLY_ELEMENTARY
					|| difficulty == Difficulty.MODE_SPECIAL_EASY) {

				questions = Arrays.asList(plusAndMinusQuestions
						.toArray(new Question[0]));

			} else if (difficulty == Difficulty.MODE_ELEMENTARY
					|| difficulty == Difficulty.MODE_SPECIAL_LITTLE_EASY) {

				questions = Arrays.asList(allOperationsQuestions
						.toArray(new Question[0]));

			} else if (difficulty == Difficulty.MODE_PROFESSIONAL
					|| difficulty == Difficulty.MODE_SPECIAL_HARD) {

				questions = Arrays.asList(branketQuestions
						.toArray(new Question[0]));
			}

			// Exam ramp by questions solved: questions 1–5 plus and minus, 6–10 multiplication
			// without division, 11–20 multiplication or division without brackets, 21–25 brackets,
			// 26–30 brackets with division.
			if (difficulty == Difficulty.EXAM || difficulty == Difficulty.SPECIAL_EXAM) {

				if (solveCount < 5) {

					questions = Arrays.asList(plusAndMinusQuestions
							.toArray(new Question[0]));

				} else if (solveCount < 10) {

					questions = Arrays.asList(multiplayQuestions
							.toArray(new Question[0]));

				} else if (solveCount < 20) {

					Set<Question> allOpWithoutBrancket = new HashSet<Question>();
					allOpWithoutBrancket.addAll(allOperationsQuestions);
					allOpWithoutBrancket.removeAll(branketQuestions);

					questions = Arrays.asList(allOpWithoutBrancket
							.toArray(new Question[0]));

				} else if (solveCount < 25) {

					questions = Arrays.asList(branketQuestions
							.toArray(new Question[0]));

				} else if (solveCount <= 30) {

					Set<Question> temp = new HashSet<Question>();
					temp.addAll(branketQuestions);
					temp.retainAll(divideQuestions);

					questions = Arrays.asList(temp.toArray(new Question[0]));

				}

			}

		} while (questions.isEmpty());

		question = questions.get(r.nextInt(questions.size()));

		// Tags are cleared so that any tile the set-up below gives no value can be found and
		// hidden afterwards.
		for (TextView t : signs) {
			if (t.getTag() != null) {
				t.setTag(null);
			}
		}
		// The easy levels always blank numbers; other levels pick either mode with equal chance.
		if (difficulty == Difficulty.MODE_EARLY_ELEMENTARY
				|| difficulty == Difficulty.MODE_SPECIAL_EASY) {
			gameMode = GameMode.NUMBER;
		} else {
			gameMode = GameMode.values()[r.nextInt(GameMode.values().length)];
		}

		if (gameMode == GameMode.NUMBER) {
			setSignsInNumbersMode();
			// In NUMBER mode the Answer starts with the question's operators X, Y and Z and the
			// player supplies the numbers; in OPERATOR mode it starts with the numbers A to D.
			answer = new Answer(question.getX(), question.getY(), question
					.getZ());
		} else {
			setSignsInOperationMode();
			answer = new Answer(question.getA(), question.getB(), question
					.getC(), question.getD());
		}

		for (TextView t : signs) {
			if (t.getTag() == null) {
				t.setVisibility(TextView.GONE);
			}
		}

		isHintUsed = false;
		
		// Must run after the tiles are set, because setInitAnswer, called from showQuestion, takes
		// the values it pre-fills from the enabled tiles.
		showQuestion(question);
	}

	@Override
	protected void onResume() {
		// Starts a new play interval; onPause adds it to passTime.
		startTime = System.currentTimeMillis();
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Cell positions exist only after layout, so the drop rectangles are built when the window
		// gains focus and again after each stage change through reFreshHandler.
		if (hasFocus) {
			setTouchHitRect();
		}
	}

	/**
	 * Sending a message instead of calling setTouchHitRect directly defers the rebuild until the
	 * callback that started the new stage has returned.
	 */
	private final Handler reFreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setTouchHitRect();
		}
	};

	private void setTouchHitRect() {
		hitRect = new ArrayList<Rect>();
		int indexScaledFrame = 0;
		int[] location = new int[2];

		final int adjustwidth = getResources().getDimensionPixelSize(
				R.dimen.touch_valid_width);
		final int adjustHeight = getResources().getDimensionPixelSize(
				R.dimen.touch_valid_height);

		// Only blank cells get an entry: even cells in NUMBER mode, odd cells in OPERATOR mode, so
		// the list has four or three rectangles in blank order.
		for (int i = 0; i < texts.length; i++) {

			TextView t = texts[i];

			t.getLocationInWindow(location);

			if (gameMode == GameMode.NUMBER) {

				if (i % 2 == 0) {

					// A pre-filled, disabled blank gets an empty Rect that contains no point; it
					// keeps later indices in line with blank numbers and with scaledFrame.
					if (!t.isEnabled()) {
						hitRect.add(new Rect(0, 0, 0, 0));
						indexScaledFrame++;
					} else {
						// Widens the cell by touch_valid_width on each side and extends it
						// downward by touch_valid_height; e.g. a cell at (100, 300) sized 80 by 90
						// with margins 10 and 20 gives Rect(90, 300, 190, 410).
						hitRect.add(new Rect(
								location[0] - adjustwidth,
								location[1],
								location[0] + t.getWidth() + adjustwidth,
								location[1] + t.getHeight() + adjustHeight));

						TextView st = scaledFrame[indexScaledFrame];
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) st
								.getLayoutParams();
						// The frame is the cell grown by the text_scaled_frame sizes, placed at
						// the cell's position converted to frame coordinates by subtracting the
						// window offsets.
						params.width = t.getWidth()
								+ getResources().getDimensionPixelSize(
										R.dimen.text_scaled_frame_width);
						params.height = t.getHeight()
								+ getResources().getDimensionPixelSize(
										R.dimen.text_scaled_frame_height);
						params.leftMargin = (location[0] - adjustWindowWidth);
						params.topMargin = location[1] - adjustWindowHeight;
						st.setLayoutParams(params);

						indexScaledFrame++;
					}
				}
			} else {

				// Same construction as above, for the operator cells.
				if (i % 2 != 0) {

					if (!t.isEnabled()) {
						hitRect.add(new Rect(0, 0, 0, 0));
						indexScaledFrame++;
					} else {
						hitRect.add(new Rect(
								location[0] - adjustwidth,
								location[1],
								location[0] + t.getWidth() + adjustwidth,
								location[1] + t.getHeight() + adjustHeight));

						TextView st = scaledFrame[indexScaledFrame];
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) st
								.getLayoutParams();
						params.width = t.getWidth()
								+ getResources().getDimensionPixelSize(
										R.dimen.text_scaled_frame_width);
						params.height = t.getHeight()
								+ getResources().getDimensionPixelSize(
										R.dimen.text_scaled_frame_height);
						params.leftMargin = (location[0] - adjustWindowWidth);
						params.topMargin = location[1] - adjustWindowHeight;
						st.setLayoutParams(params);

						indexScaledFrame++;
					}
				}
			}
		}
	}

	/**
	 * Returns the first blank whose rectangle holds the point, or -1; empty rectangles never
	 * match, so a pre-filled blank is never returned.
	 */
	private int checkTouchRect(int rawX, int rawY) {
		int index = 0;
		for (Rect r : hitRect) {
			if (r.contains(rawX, rawY)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	private void showQuestion(Question question) {

		// Each character of the question text is one token: a bracket, a single digit from 1 to 9,
		// or an operator sign. So each non-bracket character maps to the next cell of texts.
		final char[] questionToChars = question.toString().toCharArray();

		TextView answerText = (TextView) findViewById(R.id.textView_target);
		answerText.setText(question.getTarget().toString());

		LinearLayout expression = (LinearLayout) findViewById(R.id.liniarLayout_expression);

		// Removes the brackets inflated for the previous stage, recognised by their tag; i steps
		// back after each removal so the child that slides into place i is not skipped.
		for (int i = 0; i < expression.getChildCount(); i++) {
			if (expression.getChildAt(i).getTag() != null) {
				if ((Integer) expression.getChildAt(i).getTag() == R.layout.bracket) {
					expression.getChildAt(i).setVisibility(TextView.GONE);
					expression.removeViewAt(i);
					i--;
				}
			}
		}

		// Re-enabling every cell undoes the pre-filled blanks of the previous stage.
		for (TextView t : texts) {
			t.setText("");
			t.setEnabled(true);
			t.setBackgroundDrawable(null);
		}

		int index = 0;
		int scaledFrameNum = 0;
		int blacketNum = 0;
		char blacketLeft = QuestionGenerator.Expression.BRACKET_LEFT.charAt(0);
		char blacketRight = QuestionGenerator.Expression.BRACKET_RIGHT.charAt(0);
		SaveDataManager manager = SaveDataManager.getInstance(getApplicationContext());
		ColorManager colorManager = manager.getColorManager();

		for (char c : questionToChars) {

			// index + blacketNum counts the cells and brackets already placed, so each bracket
			// lands just before the cell of the token that follows it.
			if (c == blacketLeft) {

				View blacketLayout = getLayoutInflater().inflate(R.layout.bracket, null);
				blacketLayout.setTag(R.layout.bracket);
				TextView blacket = (TextView) blacketLayout.findViewById(R.id.textview_bracket);
				blacket.setTextColor(colorManager.getQuestionTextColor());
				blacket.setText(String.valueOf(c));
				expression.addView(blacketLayout, index + blacketNum);
				blacketNum++;

			} else if (c == blacketRight) {

				View blacketLayout = getLayoutInflater().inflate(R.layout.bracket, null);
				blacketLayout.setTag(R.layout.bracket);
				TextView blacket = (TextView) blacketLayout.findViewById(R.id.textview_bracket);
				blacket.setTextColor(colorManager.getQuestionTextColor());
				blacket.setText(String.valueOf(c));
				expression.addView(blacketLayout, index + blacketNum);
				blacketNum++;

			} else {

				// In NUMBER mode odd cells show their fixed operator and lose any blank listener,
				// while even cells become blanks tagged 0 to 3; OPERATOR mode mirrors this with
				// blanks tagged 0 to 2.
				if (gameMode == GameMode.NUMBER) {
					if (index % 2 != 0) {
						texts[index].setText(String.valueOf(c));
						texts[index].setOnTouchListener(null);
					} else {
						texts[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.brank_number));
						texts[index].setTag(scaledFrameNum);
						texts[index].setOnTouchListener(blankTouchListener);
						scaledFrameNum++;
					}
				} else {
					if (index % 2 == 0) {
						texts[index].setText(String.valueOf(c));
						texts[index].setOnTouchListener(null);
					} else {
						texts[index].setBackgroundDrawable(getResources().getDrawable(R.drawable.brank_operator));
						texts[index].setTag(scaledFrameNum);
						texts[index].setOnTouchListener(blankTouchListener);
						scaledFrameNum++;
					}
				}
				texts[index].setTextColor(colorManager.getQuestionTextColor());
				index++;
			}

		}

		// Pre-filling runs only after every cell has been reset and tagged.
		setInitAnswer();

		expression.invalidate();
		expression.requestFocus();

	}

	private void setInitAnswer() {

		Random r = new Random(System.currentTimeMillis());
		SaveDataManager manager = SaveDataManager.getInstance(getApplicationContext());
		SettingData setting = manager.getSettingManager();

		List<Integer> num = new ArrayList<Integer>();

		// Candidate blank numbers; OPERATOR mode has three blanks, so 3 is dropped. Each pick is
		// removed, so no blank is chosen twice.
		List<Integer> answerNum = new ArrayList<Integer>(Arrays.asList(0, 1, 2,
				3));
		if (gameMode == GameMode.OPERATOR)
			answerNum.remove(3);

		// 指定された難易度に応じて
		// 答えの見せるヒントを設定
		if (difficulty == Difficulty.MODE_EARLY_ELEMENTARY || difficulty == Difficulty.MODE_SPECIAL_EASY) {

			// The easy levels always use NUMBER mode, so taking three of the four candidates
			// cannot run out.
			HintsNum hints = setting.getEasyMode();
			if (hints == HintsNum.FEW) {
				// FEW pre-fills 1 or 2 blanks; MANY pre-fills 3.
				int n = r.nextInt(2) + 1;
				for (int i = 0; i < n; i++) {
					num.add(answerNum.remove(r.nextInt(answerNum.size())));
				}
			} else if (hints == HintsNum.MANY) {
				num.add(answerNum.remove(r.nextInt(answerNum.size())));
				num.add(answerNum.remove(r.nextInt(answerNum.size())));
				num.add(answerNum.remove(r.nextInt(answerNum.size())));
			}

		} else if (difficulty == Difficulty.MODE_ELEMENTARY || difficulty == Difficulty.MODE_SPECIAL_LITTLE_EASY) {

			HintsNum hints = setting.getJuniorMode();
			if (hints == HintsNum.FEW) {

				// FEW pre-fills 0 or 1 blank; MANY pre-fills 1 or 2.
				int n = r.nextInt(2);
				for (int i = 0; i < n; i++) {
					num.add(answerNum.remove(r.nextInt(answerNum.size())));
				}
			} else if (hints == HintsNum.MANY) {

				int n = r.nextInt(2) + 1;
				for (int i = 0; i < n; i++) {
					num.add(answerNum.remove(r.nextInt(answerNum.size())));
				}
			}

		} else if (difficulty == Difficulty.MODE_ADULT || difficulty == Difficulty.MODE_SPECIAL_NORMAL) {

			HintsNum hints = setting.getNormalMode();
			if (hints == HintsNum.FEW) {

				// nextInt(2) % 2 is 0 or 1 with equal chance.
				int n = (r.nextInt(2) % 2);
				for (int i = 0; i < n; i++) {
					num.add(answerNum.remove(r.nextInt(answerNum.size())));
				}
			} else if (hints == HintsNum.MANY) {

				// The first term is 1 on a draw of 1 (chance 1/3), the second only on a draw of 8
				// (1/9). So 0 blanks with chance 16/27, 1 with 10/27 and 2 with 1/27.
				int n = ((r.nextInt(3) % 2) + (r.nextInt(9) / 8));
				for (int i = 0; i < n; i++) {
					num.add(answerNum.remove(r.nextInt(answerNum.size())));
				}
			}

		} else if (difficulty == Difficulty.MODE_PROFESSIONAL || difficulty == Difficulty.MODE_SPECIAL_HARD) {

			HintsNum hints = setting.getHardMode();
			if (hints == HintsNum.FEW) {

				// One blank only on a draw of 4, a chance of 1/5.
				int n = r.nextInt(5) / 4;
				for (int i = 0; i < n; i++) {
					num.add(answerNum.remove(r.nextInt(answerNum.size())));
				}
			} else if (hints == HintsNum.MANY) {

				// The first term is 1 only on a draw of 2 (1/3) and the second only on a draw of 9
				// (1/10), giving 0 to 2 blanks.
				int n = r.nextInt(3) / 2 + r.nextInt(10) / 9;
				for (int i = 0; i < n; i++) {
					num.add(answerNum.remove(r.nextInt(answerNum.size())));
				}
			}
		}

		// 見せる答えを表示
		SaveDataManager.ColorManager colorManager = manager.getColorManager();
		// Exam levels, and any other HintsNum value, match no branch above and leave num empty, so
		// nothing is pre-filled.
		for (Integer i : num) {
			String answer;
			if (gameMode == GameMode.NUMBER) {
				Integer[] answers = question.getValues();
				answer = answers[i].toString();
			} else {
				QuestionGenerator.Operations[] answers = question.getOperations();
				answer = answers[i].toString();
			}

			// The blank is disabled after filling. That gives it an empty drop rectangle at the
			// next setTouchHitRect, and Android does not pass touches on a disabled view to its
			// OnTouchListener, so it cannot be dragged.
			TextView t = setAnswerOnView(i, answer);
			t.setEnabled(false);
			t.setTextColor(colorManager.getSolidableTextColor());
		}
	}

	/**
	 * Tiles for NUMBER mode: the question's values plus one random decoy digit from 1 to 9,
	 * shuffled. The tag copies the text and is what the listeners and setTextOnView read.
	 */
	private void setSignsInNumbersMode() {
		List<Integer> numbers = new ArrayList<Integer>(Arrays.asList(question
				.getValues()));
		numbers.add(new Random(System.currentTimeMillis()).nextInt(9) + 1);
		numbers = swap(numbers);

		for (int i = 0; i < numbers.size(); i++) {
			signs[i].setText(String.valueOf(numbers.get(i)));
			signs[i].setTag(String.valueOf(numbers.get(i)));
			signs[i].setEnabled(true);
			signs[i].setTextColor(defaultNumberColor);
			signs[i].setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Tiles for OPERATOR mode: the question's operators plus two random decoy operators, shuffled.
	 */
	private void setSignsInOperationMode() {
		List<Operations> operations = new ArrayList<Operations>(Arrays
				.asList(question.getOperations()));
		Random r = new Random(System.currentTimeMillis());
		operations
				.add(Operations.values()[r.nextInt(Operations.values().length)]);
		operations
				.add(Operations.values()[r.nextInt(Operations.values().length)]);

		operations = swap(operations);
		for (int i = 0; i < operations.size(); i++) {
			signs[i].setText(String.valueOf(operations.get(i)));
			signs[i].setVisibility(View.VISIBLE);
			signs[i].setEnabled(true);
			signs[i].setTextColor(defaultOperationColor);
			signs[i].setTag(String.valueOf(operations.get(i)));
		}

	}

	/**
	 * Swaps each position with a randomly chosen one, in place, and returns the same list.
	 */
	private <T> List<T> swap(List<T> base) {
		Random r = new Random(System.currentTimeMillis());
		for (int i = 0; i < base.size(); i++) {
			int ran = r.nextInt(base.size());
			T temp = base.get(i);
			base.set(i, base.get(ran));
			base.set(ran, temp);
		}
		return base;
	}

	/**
	 * Blank number whose frame MOVE handling last lit, or -1 when none is lit.
	 */
	private int previousTouchedText = -1;

	private void setScaledTextOnView(int num) {

		goneScaledTextFromView();

		// Only a frame that is not already on screen is recorded, so a frame lit for a drag source
		// is not taken over.
		if (!scaledFrame[num].isShown()) {
			scaledFrame[num].setVisibility(TextView.VISIBLE);
			previousTouchedText = num;

		}
	}

	private void goneScaledTextFromView() {

		if (previousTouchedText >= 0) {
			if (scaledFrame[previousTouchedText].isShown()) {
				scaledFrame[previousTouchedText].setVisibility(TextView.GONE);
				previousTouchedText = -1;
			}

		}
	}

	/**
	 * Puts a used tile back in play: the first disabled tile showing previous (any matching tile
	 * when touchedView is null) is re-enabled and recoloured. The break means only one of two
	 * equal tiles is freed.
	 */
	private void swapText(String previous, TextView touchedView) {
		for (TextView t : signs) {

			if (touchedView == null || !t.isEnabled()) {
				if (previous.equals(t.getText().toString())) {
					t.setEnabled(true);
					if (gameMode == GameMode.NUMBER) {
						t.setTextColor(defaultNumberColor);
					} else {
						t.setTextColor(defaultOperationColor);
					}
					break;
				}
			}
		}
	}

	/**
	 * Exchanges the texts of two blanks and writes both new values into the Answer, using each
	 * blank's tag as its blank number. An empty side parses to null, which clears that slot.
	 */
	private void swapTextAtoAnswer(TextView previousView, TextView touchedView) {

		if (touchedView == null) {
			swapText(previousView.getText().toString(), null);
		}

		String touchedViewText = touchedView.getText().toString();
		String previousViewText = previousView.getText().toString();

		touchedView.setText(previousViewText);
		previousView.setText(touchedViewText);

		if (gameMode == GameMode.NUMBER) {
			setAnswerNumber((Integer) previousView.getTag(),
					getFractionFromString(touchedViewText));
			setAnswerNumber((Integer) touchedView.getTag(),
					getFractionFromString(previousViewText));
		} else {
			setAnswerOperation((Integer) previousView.getTag(),
					getOperationFromString(touchedViewText));
			setAnswerOperation((Integer) touchedView.getTag(),
					getOperationFromString(previousViewText));
		}

	}

	/**
	 * Returns null when the text is not an integer, such as an empty blank.
	 */
	private Fraction getFractionFromString(String text) {
		Fraction fraction = null;
		try {
			fraction = new Fraction(Integer.parseInt(text));
		} catch (Exception e) {
		}

		return fraction;
	}

	/**
	 * Maps a sign string to its Operations constant; any other text, including an empty blank,
	 * gives null.
	 */
	private Operations getOperationFromString(String text) {
		Operations o = null;
		if (text.equals(Operations.PLUS_SIGN)) {
			o = Operations.ADD;
		} else if (text.equals(Operations.MINUS_SIGN)) {
			o = Operations.SUBTRACT;
		} else if (text.equals(Operations.MULTIPLY_SIGN)) {
			o = Operations.MULTIPLY;
		} else if (text.equals(Operations.DIVIDE_SIGN)) {
			o = Operations.DIVIDE;
		}
		return o;
	}

	/**
	 * Blank numbers 0 to 3 feed A to D from left to right.
	 */
	private void setAnswerNumber(Integer num, Fraction f) {

		switch (num) {
		case 0:
			answer.setA(f);
			break;
		case 1:
			answer.setB(f);
			break;
		case 2:
			answer.setC(f);
			break;
		case 3:
			answer.setD(f);
			break;
		default:
			assert false : "GameMode: Number Num" + num;
			break;
		}
	}

	private void setAnswerOperation(Integer num, Operations o) {

		// Operator blanks are numbered left to right, but which Answer operator each one feeds
		// depends on the expression shape from getEx; e.g. for EX2 blank 0 sets Z and blank 2 sets
		// X. Numbers outside 0 to 2 are ignored.
		switch (question.getEx()) {
		case EX1:
			switch (num) {
			case 0:
				answer.setY(o);
				break;
			case 1:
				answer.setX(o);
				break;
			case 2:
				answer.setZ(o);
				break;

			}
			break;
		case EX2:
			switch (num) {
			case 0:
				answer.setZ(o);
				break;
			case 1:
				answer.setY(o);
				break;
			case 2:
				answer.setX(o);
				break;

			}
			break;
		case EX3:
			switch (num) {
			case 0:
				answer.setY(o);
				break;
			case 1:
				answer.setZ(o);
				break;
			case 2:
				answer.setX(o);
				break;

			}
			break;
		case EX4:
			switch (num) {
			case 0:
				answer.setX(o);
				break;
			case 1:
				answer.setZ(o);
				break;
			case 2:
				answer.setY(o);
				break;

			}
			break;
		case EX5:
			switch (num) {
			case 0:
				answer.setX(o);
				break;
			case 1:
				answer.setY(o);
				break;
			case 2:
				answer.setZ(o);
				break;

			}
			break;
		}
	}

	/**
	 * Puts a value into blank num and returns that cell. It either takes the value from tile v or,
	 * when isSwapAnswer is set, swaps it in from blank cell v.
	 */
	private TextView setTextOnView(int num, TextView v, boolean isSwapAnswer) {

		TextView t;

		if (gameMode == GameMode.NUMBER) {

			// E.g. blank 2 is texts[4].
			t = texts[num * 2];

			if (isSwapAnswer) {
				swapTextAtoAnswer(v, t);
			} else {

				String text = (String) v.getTag();
				int number = Integer.parseInt(text);

				// The used tile is disabled, so it stops taking drags, and greyed.
				v.setEnabled(false);
				v.setTextColor(getResources().getColor(R.color.used_color));

				String previous = t.getText().toString();
				// If the blank already held a value, the tile that supplied it is freed first, so
				// replacing a 3 with a 5 re-enables a used 3 tile.
				if (!previous.equals("")) {
					swapText(previous, v);
				}
				t.setText(text);

				setAnswerNumber(num, new Fraction(number));
			}
		} else {

			// E.g. operator blank 2 is texts[5].
			t = texts[num * 2 + 1];

			if (isSwapAnswer) {
				swapTextAtoAnswer(v, t);

			} else {
				String text = (String) v.getTag();

				v.setEnabled(false);
				v.setTextColor(getResources().getColor(R.color.used_color));

				Operations o = getOperationFromString(text);
				String previous = t.getText().toString();

				if (!previous.equals("")) {
					swapText(previous, v);
				}
				t.setText(text);

				setAnswerOperation(num, o);
			}
		}

		return t;
	}

	/**
	 * Tile drops use this form; blank-to-blank drags pass true.
	 */
	private TextView setTextOnView(int num, TextView v) {

		return setTextOnView(num, v, false);

	}

	private boolean isClicked = false;

	public void onClickAnswerButton(View v) {

		// Ignores taps until every slot of the Answer is filled, and while the previous judgement
		// animation is still running.
		if (!isClicked && answer.isCompleted()) {

			isClicked = true;

			final TextView popup = (TextView) findViewById(R.id.textView_target_popup);

			final Animation anim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.popup);
			final Animation animFadein = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_in);

			Fraction result = null;
			try {
				result = question.compute(answer.getX(), answer.getY(), answer
						.getZ(), answer.getA(), answer.getB(), answer.getC(),
						answer.getD());

				// A wrong result is worked out again from the expression as shown, reading each
				// bracket layout through its first child and writing each digit with ".0" added (3
				// becomes 3.0). The popup shows this recomputed value.
				if (!question.isCorrect(result)) {
					StringBuilder ex = new StringBuilder();
					LinearLayout expression = (LinearLayout) findViewById(R.id.liniarLayout_expression);
					for (int i = 0; i < expression.getChildCount(); i++) {
						if (expression.getChildAt(i) instanceof LinearLayout) {
							LinearLayout l = (LinearLayout) expression
									.getChildAt(i);
							if (l.getChildAt(0) instanceof TextView) {
								TextView t = (TextView) l.getChildAt(0);
								ex.append(t.getText());
							}
						} else if (expression.getChildAt(i) instanceof TextView) {
							TextView t = (TextView) expression.getChildAt(i);
							char c = t.getText().charAt(0);
							if ('0' <= c && c <= '9') {
								ex.append(t.getText() + ".0");
							} else {
								ex.append(t.getText());
							}
						}
					}
					result = Question.compute(ex.toString());
				}
				popup.setText(String.valueOf(result));

			} catch (ArithmeticException e) {
				// result keeps its last assignment, null if the first computation failed. Either
				// way the answer is judged wrong below.
				popup.setText(getResources().getString(R.string.divide_by0));
			}

			final ImageView judgeMark = (ImageView) findViewById(R.id.imageView_judge_mark);
			judgeMark.setVisibility(View.VISIBLE);

			final boolean isCorrect = result == null ? false : question
					.isCorrect(result);

			final ImageView judgeView = (ImageView) findViewById(R.id.judgeView);
			if (isCorrect) {
				judgeView.setImageDrawable(getResources().getDrawable(
						R.drawable.correct_mark));
				sound.play(seikai, 1, 1, 0, 0, 1);
			} else {
				judgeView.setImageDrawable(getResources().getDrawable(
						R.drawable.incorrect_mark));
				sound.play(bubu, 1, 1, 0, 0, 1);
				// A wrong answer only counts; the same stage stays for another try.
				wrongAnserCount++;
			}

			popup.startAnimation(anim);
			judgeView.startAnimation(animFadein);

			animFadein.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
					judgeView.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});

			anim.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
					popup.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {

					popup.setVisibility(View.INVISIBLE);
					judgeMark.setVisibility(View.GONE);
					judgeView.setVisibility(View.INVISIBLE);

					// Only a correct answer moves on. elapsedTime is taken here, so the time
					// reported ends at the last correct answer.
					if (isCorrect) {
						solveCount++;
						elapsedTime = passTime
								+ (System.currentTimeMillis() - startTime);

						if (difficulty == Difficulty.EXAM || difficulty == Difficulty.SPECIAL_EXAM) {
							// Exam sessions end after 30 correct answers, whatever endCount says.
							if (30 <= solveCount) {
								startScoreView();
								// Returning skips clearing isClicked, so no further answer is
								// accepted while the activity closes.
								return;
							}
						} else {
							// 終了問題数が固定
							if (endCount != -1 && endCount <= solveCount) {
								startScoreView();
								return;
							}
						}

						initStage();
						// The new stage's drop rectangles are rebuilt through the handler.
						reFreshHandler.sendEmptyMessage(0);
					}
					// Clearing the guard lets the answer button work again.
					isClicked = false;
				}
			});
		}
	}

	private void startScoreView() {
		Intent intent = new Intent(this, ScoreActivity.class);
		intent.putExtra("KEY_SOLVE_COUNT", solveCount);
		intent.putExtra("KEY_HINT_COUNT", useHintCount);
		intent.putExtra("KEY_WRONG_COUNT", wrongAnserCount);
		intent.putExtra("KEY_TIME", elapsedTime);
		intent.putExtra("KEY_DIFFICULTY", difficulty.NO());
		intent.putExtra("KEY_IS_EQUALTEN", equalTen);
		startActivity(intent);
		// Finishing here means Back from ScoreActivity does not return to this session.
		finish();
	}

	public void onHintButtonClicked(View v) {

		if (!isHintUsed) {
			// At least one drop rectangle must exist, which is true only once the window has
			// gained focus.
			if (hitRect.size() > 0) {

				Random r = new Random(System.currentTimeMillis());
				String answer;
				int num = -1;

				if (gameMode == GameMode.NUMBER) {

					// Scans from a random blank and wraps around; a start of 2 in NUMBER mode
					// checks blanks 2, 3, 0 and 1. It takes the first enabled blank whose shown
					// value is not the correct one.
					int brank = r.nextInt(4);

					for (int i = 0; i < 4; i++) {

						if (texts[brank * 2].isEnabled()) {
							String alreadySetAnswer = texts[brank * 2]
									.getText().toString();

							if (!isCorrectAnswer(brank * 2, alreadySetAnswer)) {
								num = brank;
								break;
							}
						}

						if ((++brank) >= 4) {
							brank = 0;
						}
					}

					// When every open blank is already right, it returns without using up the
					// hint.
					if (num == -1) {
						return;
					}
					Integer[] answers = question.getValues();
					answer = answers[num].toString();

				} else {

					int brank = r.nextInt(3);

					for (int i = 0; i < 3; i++) {

						if (texts[brank * 2 + 1].isEnabled()) {
							String alreadySetAnswer = texts[brank * 2 + 1]
									.getText().toString();

							if (!isCorrectAnswer(brank * 2 + 1,
									alreadySetAnswer)) {
								num = brank;
								break;
							}
						}

						if ((++brank) >= 3) {
							brank = 0;
						}
					}

					if (num == -1) {
						return;
					}
					Operations[] answers = question.getOperations();
					answer = answers[num].toString();

				}

				setAnswerOnView(num, answer);

				useHintCount++;
				isHintUsed = true;

				TextView hideHint = (TextView) findViewById(R.id.imageView_hint_hide_button);
				TextView hint = (TextView) findViewById(R.id.imageView_hint_button);
				hideHint.setVisibility(View.VISIBLE);
				hint.setEnabled(false);

			}
		}

	}

	/**
	 * Prefers an enabled tile showing text and places it through setTextOnView. If every such tile
	 * is in use, the value already sits in a cell, and the first cell showing it is swapped into
	 * blank num. Returns the filled cell, or null when neither a tile nor a cell shows the text.
	 */
	private TextView setAnswerOnView(int num, String text) {
		TextView t = null;
		for (TextView v : signs) {
			if (text.equals(v.getText().toString()) && v.isEnabled()) {
				t = v;
				break;
			}
		}

		if (t == null) {
			for (TextView v : texts) {
				if (text.equals(v.getText().toString())) {
					if (gameMode == GameMode.NUMBER) {
						swapTextAtoAnswer(v, texts[num * 2]);
						return texts[num * 2];
					} else {
						swapTextAtoAnswer(v, texts[num * 2 + 1]);
						return texts[num * 2 + 1];
					}
				}
			}
			return null;
		} else {
			return setTextOnView(num, t);
		}

	}

	/**
	 * num is a position in texts: even positions are numbers A to D, odd ones are the operators in
	 * the order getOperations gives them. Values are compared as text.
	 */
	private boolean isCorrectAnswer(int num, String answer) {

		boolean equals = false;

		// Any other num leaves equals false.
		switch (num) {
		case 0:
			equals = question.getA().toString().equals(answer);
			break;
		case 1:
			equals = question.getOperations()[0].toString().equals(answer);
			break;
		case 2:
			equals = question.getB().toString().equals(answer);
			break;
		case 3:
			equals = question.getOperations()[1].toString().equals(answer);
			break;
		case 4:
			equals = question.getC().toString().equals(answer);
			break;
		case 5:
			equals = question.getOperations()[2].toString().equals(answer);
			break;
		case 6:
			equals = question.getD().toString().equals(answer);
			break;
		}

		return equals;
	}

	public void onExitButtonClicked(View v) {
		startScoreActivity();
	}

	/**
	 * Exam exits close without a score. With no fixed end (-1) a score is shown only after at
	 * least 10 correct answers; with a fixed length, only once endCount is reached. Otherwise the
	 * activity just closes.
	 */
	private void startScoreActivity() {
		if (difficulty == Difficulty.EXAM || difficulty == Difficulty.SPECIAL_EXAM) {
			finish();
		} else {
			// 無限モード
			if (endCount == -1) {
				if (10 <= solveCount) {
					startScoreView();
				} else {
					finish();
				}

				// 終了問題数が固定
			} else {

				if (endCount <= solveCount) {
					startScoreView();
				} else {
					finish();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// E.g. 30 s of play, a pause, then 20 s more gives passTime 30000 and an elapsedTime of
		// 30000 + 20000 = 50000 at the next correct answer.
		passTime += System.currentTimeMillis() - startTime;
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret;
		// Back goes through startScoreActivity only after at least one correct answer; other keys,
		// and Back before any correct answer, get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK || 0 >= solveCount) {

			ret = super.onKeyDown(keyCode, event);

		} else {

			startScoreActivity();
			ret = true;
		}

		return ret;
	}

	@Override
	protected void onDestroy() {

		// Releases the pool's samples; sound is nulled so a second pass does nothing.
		if (sound != null) {
			sound.release();
			sound = null;
		}

		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

}
