/*
 * Shows the results of a finished round and stores them as the record for its difficulty. onCreate
 * reads the counts and the total time in milliseconds from the launching Intent's extras and
 * derives the average time per solve. It fills the result fields through setData and saves through
 * saveData before it picks a rank Title from TitleManager. The rank then appears with a randomly
 * rotated animation, and the crap sound plays when that animation ends. The equalTen flag arrives
 * with the Intent and is passed on unchanged to the records screen.
 */
package qualazo.takuandroid.ten;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import java.util.Random;

import qualazo.takuandroid.ten.SaveDataManager.Difficulty;

public class ScoreActivity extends Activity {

	/**
	 * Read from the "KEY_IS_EQUALTEN" extra, which defaults to true when absent, and forwarded to
	 * ShowRecordsActivity to choose which family of modes it lists.
	 */
	private boolean equalTen = false;

	/**
	 * Extra keys that the launching activity fills; any missing count or time is read as 0.
	 */
	public static final String KEY_SOLVE_COUNT = "KEY_SOLVE_COUNT";
	public static final String KEY_WRONG_COUNT = "KEY_WRONG_COUNT";
	public static final String KEY_HINT_COUNT = "KEY_HINT_COUNT";
	public static final String KEY_TIME = "KEY_TIME";
	public static final String KEY_DIFFICULTY = "KEY_DIFFICULTY";

	/** Released on completion, and at destroy when the screen ends before the sound does. */
	private MediaPlayer crap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);

		Intent intent = getIntent();

		long solveCount = intent.getLongExtra(KEY_SOLVE_COUNT, 0);
		long wrongCount = intent.getLongExtra(KEY_WRONG_COUNT, 0);
		long hintCount = intent.getLongExtra(KEY_HINT_COUNT, 0);
		long time = intent.getLongExtra(KEY_TIME, 0);
		equalTen = intent.getBooleanExtra("KEY_IS_EQUALTEN", true);
		long average = 0;
		// Integer division in milliseconds, guarded so that zero solves leaves the average at 0.
		// For example, 25,500 ms over 4 solves gives 6,375.
		if(solveCount != 0){
			average = time / solveCount;
		}

		setData(solveCount, wrongCount, hintCount, time, average);

		TextView yourTitle = (TextView) findViewById(R.id.textView_your_title);

		// A missing difficulty extra reads as 0. The raw number is kept in i because the exam
		// check below compares numbers rather than the Difficulty value.
		int i = intent.getIntExtra(KEY_DIFFICULTY, 0);
		Difficulty d = Difficulty.getDifficulty(i);
		
		saveData(d, solveCount, hintCount, wrongCount, time);

		boolean isExam = false;
		
		// Exam status for either exam mode selects how getMatchTitle ranks the result.
		if(i == Difficulty.EXAM.NO() || i == Difficulty.SPECIAL_EXAM.NO()){
			isExam = true;
		}
		
		// The rank stays hidden until onAnimationStart shows it, so it never appears unrotated
		// before the animation runs.
		yourTitle.setVisibility(View.INVISIBLE);

		crap = MediaPlayer.create(getApplicationContext(),
				R.raw.crap);

		yourTitle.setText(new StringBuilder()
				.append(getResources().getString(R.string.rank)).append("Z")
				.append(getResources().getString(R.string.rank_unit))
				.toString());

		TitleManager tManager = TitleManager.getInstance();

		
		// The returned Title supplies both the name and the text color of the rank.
		Title t = tManager.getMatchTitle(isExam, average, wrongCount, hintCount);
		
		yourTitle.setTextColor(t.getColor());
		yourTitle.setText(new StringBuilder()
				.append(getResources().getString(R.string.rank)).append(t.getName())
				.append(getResources().getString(R.string.rank_unit))
				.toString());

		Random random = new Random(System.currentTimeMillis());

		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.your_title_anim);

		// The set shares one interpolator across its animations, and fill-after keeps the view at
		// its final rotated angle once it ends.
		AnimationSet set = new AnimationSet(true);
		set.setFillAfter(true);
		set.addAnimation(anim);

		// The start angle falls between -179 and 179 degrees and the end angle between -19 and 19.
		// With no pivot given, the rotation turns about the view's top-left corner. For example,
		// false and 120 give a start of -120, and true and 7 give an end of 7.
		Animation rotateAnimation = new RotateAnimation(
				(random.nextBoolean() ? 1 : -1) * random.nextInt(180),
				(random.nextBoolean() ? 1 : -1) * random.nextInt(20));
		rotateAnimation.setDuration(500);
		set.addAnimation(rotateAnimation);

		// The set only runs once the view is next drawn, after onCreate returns, so the listener
		// attached just below still receives onAnimationStart.
		yourTitle.startAnimation(set);

		set.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				yourTitle.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Rewinds to the start before playing.
				crap.seekTo(0);
				crap.start();

				crap.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						crap.stop();
						crap.release();
					}
				});

				// The frame background appears only after the rank has settled.
				yourTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_your_title));

			}
		});
	}

	/**
	 * Difficulties other than the two exams overwrite all four stored values on every call,
	 * whatever the earlier record was.
	 */
	private void saveData(Difficulty difficulty, long solveCount, long useHintCount, long wrongAnserCount, long elapsedTime){
		SaveDataManager manager = SaveDataManager.getInstance(getApplicationContext());
		
		// For the two exam modes, a stored record with a nonzero average is kept when its average
		// plus 1,000 ms per wrong answer is lower than the new average plus 1,000 ms per wrong
		// answer. For example, a stored 8,000 ms with 1 wrong scores 9,000, and a new 7,000 ms
		// with 3 wrong scores 10,000, so nothing is written.
		if((difficulty == Difficulty.EXAM || difficulty == Difficulty.SPECIAL_EXAM)
				&& manager.getAverageAnswerTime(difficulty) != 0 && (manager.getAverageAnswerTime(difficulty) + manager.getWrongAnswerCount(difficulty) * 1000) < (elapsedTime / solveCount + wrongAnserCount * 1000)){
			return;
		}
		
		manager.setSolveCount(difficulty, solveCount);
		manager.setUseHintCount(difficulty, useHintCount);
		manager.setWrongAnswerCount(difficulty, wrongAnserCount);
		manager.setSumTime(difficulty, elapsedTime);
	}
	
	/**
	 * Splits milliseconds into minutes, seconds and a remaining millisecond part. For example,
	 * 125,340 ms becomes 2, 5 and 340. With zero solves the average shows "-" and the sum time
	 * keeps the layout's text.
	 */
	private void setData(long solveCount, long wrongCount, long hintCount,
			long time, long average) {

		TextView textSolve = (TextView) findViewById(R.id.textView_solveCount);
		TextView textWrongCount = (TextView) findViewById(R.id.textView_wrong_count);
		TextView textHintCount = (TextView) findViewById(R.id.textView_hint_count);
		TextView textAverageTime = (TextView) findViewById(R.id.textView_average_time);
		TextView textSumTime = (TextView) findViewById(R.id.textView_sum_time);

		if(solveCount != 0){
			long ms = average % 1000;
			long s = (average / 1000) % 60;
			long m = (average / 1000) / 60;
			textAverageTime.setText(m
					+ getResources().getString(R.string.minute) + " " + s
					+ getResources().getString(R.string.second) + " "
					+ ms);

			long ms2 = time % 1000;
			long s2 = (time / 1000) % 60;
			long m2 = (time / 1000) / 60;
			textSumTime.setText(m2
					+ getResources().getString(R.string.minute) + " " + s2
					+ getResources().getString(R.string.second) + " "
					+ ms2);
		}else{
			textAverageTime.setText("-");
		}

		
		
		
		textSolve.setText(String.valueOf(solveCount));
		textWrongCount.setText(String.valueOf(wrongCount));
		textHintCount.setText(String.valueOf(hintCount));

	}

	/**
	 * Opens the records list for the same family of modes that was just played.
	 */
	public void onSummaryButtonClicked(View view) {
		startActivity(new Intent(this, ShowRecordsActivity.class).putExtra(
				"KEY_IS_EQUALTEN", equalTen));
	}

	public void onBackButtonClicked(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		crap.release();
		super.onDestroy();
	}

}
