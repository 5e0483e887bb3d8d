/*
 * Lists the saved records for one family of five modes, either the standard ones or the special
 * ones, chosen by an Intent flag. For each mode it reads the counts and times from SaveDataManager
 * and skips modes with no solves. For every other mode it inflates a record_table row, fills it
 * and appends it to the record layout. The two exam modes replace the hint column with a rank
 * Title from TitleManager.
 */
package qualazo.takuandroid.ten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qualazo.takuandroid.ten.SaveDataManager.Difficulty;

public class ShowRecordsActivity extends Activity {

	/**
	 * Indexed by Difficulty.NO(), so the order must follow that numbering. The two final entries,
	 * both exam drawables, serve the two exam modes.
	 */
	private static final int[] background = {
			R.drawable.mode_easy_button,
			R.drawable.mode_little_easy_button,
			R.drawable.mode_normal_button,
			R.drawable.mode_hard_button,
			R.drawable.special_mode_easy_button,
			R.drawable.special_mode_little_easy_button,
			R.drawable.special_mode_normal_button,
			R.drawable.special_mode_hard_button,
			R.drawable.mode_exam_button,
			R.drawable.mode_exam_button,
	};
	
	public static final String KEY_IS_EQUALTEN = "KEY_IS_EQUALTEN";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records);

		Intent intent = getIntent();
		
		// When the flag is absent, the special modes are listed.
		boolean isEqualten = intent.getBooleanExtra(KEY_IS_EQUALTEN, false);
		
		Difficulty[] difficulties;
		
		if(isEqualten){
			difficulties = new Difficulty[] {
					Difficulty.MODE_EARLY_ELEMENTARY,
					Difficulty.MODE_ELEMENTARY,
					Difficulty.MODE_ADULT,
					Difficulty.MODE_PROFESSIONAL,
					Difficulty.EXAM
			};
		}else{		
			difficulties = new Difficulty[] {
					Difficulty.MODE_SPECIAL_EASY,
					Difficulty.MODE_SPECIAL_LITTLE_EASY,
					Difficulty.MODE_SPECIAL_NORMAL,
					Difficulty.MODE_SPECIAL_HARD,
					Difficulty.SPECIAL_EXAM
			};
		}

		LinearLayout recordView = (LinearLayout) findViewById(R.id.layout_record_view);

		SaveDataManager manager = SaveDataManager
				.getInstance(getApplicationContext());
		for (Difficulty d : difficulties) {

			long solve = manager.getSolveCount(d);
			long hint = manager.getUseHintCount(d);
			long wrong = manager.getWrongAnswerCount(d);

			// getFormatedTime returns an array printed below as minutes, seconds and a remainder.
			// An empty array stands for no time.
			long[] average = SaveDataManager.getFormatedTime(manager
					.getAverageAnswerTime(d));

			long[] sumTime = SaveDataManager.getFormatedTime(manager
					.getSumTime(d));

			// まだプレイしていなければ表示しない
			if (solve <= 0) {
				continue;
			}

			// Inflated without a parent and attached only by addView at the end of the loop.
			View v = getLayoutInflater().inflate(R.layout.record_table, null);

			TextView titleText = (TextView) v
					.findViewById(R.id.textView_category);

			TextView solveText = (TextView) v
					.findViewById(R.id.textView_solveCount);

			TextView hintText = (TextView) v
					.findViewById(R.id.textView_hint_count);

			TextView wrongText = (TextView) v
					.findViewById(R.id.textView_wrong_count);

			TextView averageText = (TextView) v
					.findViewById(R.id.textView_average_time);

			TextView sumtimeText = (TextView) v
					.findViewById(R.id.textView_sum_time);

			titleText.setText(d.toString(getResources()));
			titleText.setBackgroundDrawable(getResources().getDrawable(
					background[d.NO()]));

			solveText.setText(String.valueOf(solve));
			
			// In exam modes the hint label and unit become the rank labels, and the value shown is
			// the Title matched from the stored average and wrong count. The stored hint count is
			// not displayed for these modes.
			switch(d){
			case EXAM:
			case SPECIAL_EXAM:
				
				
				TitleManager tManager = TitleManager.getInstance();

				TextView hintTitle = (TextView) v
						.findViewById(R.id.textView_title_hint_count);
				
				TextView hintUnit = (TextView) v
						.findViewById(R.id.textView_hint_unit);
				
				hintTitle.setText(getResources().getString(R.string.rank));
				hintUnit.setText(getResources().getString(R.string.rank_unit));
				
				Title t = tManager.getMatchTitle(true, manager.getAverageAnswerTime(d), wrong);
				
				hintText.setText(t.getName());
				hintText.setTextColor(t.getColor());
				break;
			default:
				hintText.setText(String.valueOf(hint));
				break;
			}

						
			wrongText.setText(String.valueOf(wrong));

			// Only the average array's length is checked, and when it is empty both time fields
			// show "-".
			if (average.length <= 0) {
				averageText.setText("-");
				sumtimeText.setText("-");
			} else {
				averageText.setText(average[0]
						+ getResources().getString(R.string.minute) + " "
						+ average[1]
						+ getResources().getString(R.string.second) + " "
						+ average[2]);
				sumtimeText.setText(sumTime[0]
						+ getResources().getString(R.string.minute) + " "
						+ sumTime[1]
						+ getResources().getString(R.string.second) + " "
						+ sumTime[2]);
			}
			recordView.addView(v);
		}
	}
}
