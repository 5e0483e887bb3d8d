/*
 * Runs the start screen. It plays a staggered title animation, reveals the mode buttons when that
 * animation ends, and launches the game, records, settings or help screens. The equalTen flag
 * selects between two parallel sets of four difficulties plus an exam; onTopTitleClicked flips it
 * once professional mode has ten solves, and setButtonsBySaveData and every launcher read it.
 * Buttons are locked or unlocked from SaveDataManager solve counts on each resume, and isClicked
 * blocks a second game launch until the next onResume.
 */
package qualazo.takuandroid.ten;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qualazo.takuandroid.ten.SaveDataManager.Difficulty;

//メインクラス。このクラスではモード選択を行う
public class MainActivity extends Activity {
	/**
	 * True picks the standard difficulty set and false the special set; it starts true on each new
	 * instance.
	 */
	private boolean equalTen = true;
	private MediaPlayer startSound = null;
	/**
	 * Set by any game-mode tap and cleared in onResume, so repeated taps before the game screen
	 * covers this one start only one GameActivity.
	 */
	private boolean isClicked = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		{
		Log.i("Display",getResources().getString(R.string.display));
		}
		
		// Hidden until the title animation sequence finishes.
		final TextView discription = (TextView) findViewById(R.id.textView_discription);
		discription.setVisibility(View.INVISIBLE);

		final LinearLayout chooseModeLayout = (LinearLayout) findViewById(R.id.liniearLayout_choose_mode);
		chooseModeLayout.setVisibility(View.INVISIBLE);

		//アニメーション用
		ImageView title1 = (ImageView)findViewById(R.id.imageView_title_1);
		ImageView title0 = (ImageView)findViewById(R.id.imageView_title_0);
		final ImageView titleEx = (ImageView)findViewById(R.id.imageView_title_excla);

		Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.title_anim);
		Animation anim0 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.title_anim);
		Animation animEx = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.title_anim);

		// Offsets of 0, 100 and 200 ms make the three title images animate one after another.
		anim0.setStartOffset(100);
		animEx.setStartOffset(200);

		title1.startAnimation(anim1);
		title0.startAnimation(anim0);
		titleEx.startAnimation(animEx);

		// The listener is attached to the animation that starts last, so the mode chooser appears
		// only after the whole title sequence has run.
		animEx.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				//no operation
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				//no operation
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				chooseModeLayout.setVisibility(View.VISIBLE);
				chooseModeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
				discription.setVisibility(View.VISIBLE);
				Log.i("j.doe", "color " + 
						Integer.toHexString(discription.getTextColors().getDefaultColor()));
			}
		});
	}

	/** セーブデータをもとにレベルボタンをセットする. */
	private void setButtonsBySaveData() {
		// The click handlers below map the buttons easy, little easy, normal and hard to early
		// elementary, elementary, adult and professional. When equalTen is false they map to the
		// four special modes instead.
		SaveDataManager manager = SaveDataManager.getInstance(getApplicationContext());
		
		TextView littleeasyView = (TextView) findViewById(R.id.textView_little_easy);
		TextView normalView = (TextView) findViewById(R.id.textView_normal);
		TextView hardView = (TextView) findViewById(R.id.textView_hard);
		TextView examView = (TextView) findViewById(R.id.textView_exam);

		ImageView starEasy = (ImageView) findViewById(R.id.imageView_easy_star);
		ImageView starLittleEasy = (ImageView) findViewById(R.id.imageView_little_easy_star);
		TextView hideLittleEasy = (TextView) findViewById(R.id.textView_hide_little_easy);
		ImageView starNormal = (ImageView) findViewById(R.id.imageView_normal_star);
		TextView hideNormal = (TextView) findViewById(R.id.textView_hide_normal);
		ImageView starHard = (ImageView) findViewById(R.id.imageView_hard_star);
		TextView hideHard = (TextView) findViewById(R.id.textView_hide_hard);
		
		// Start from the fully locked state: no stars, lock overlays shown, exam hidden and the
		// upper three buttons disabled. The checks below only unlock, so this reset is what
		// relocks buttons after equalTen is switched.
		starEasy.setVisibility(View.INVISIBLE);
		starLittleEasy.setVisibility(View.INVISIBLE);
		hideLittleEasy.setVisibility(View.VISIBLE);
		starNormal.setVisibility(View.INVISIBLE);
		hideNormal.setVisibility(View.VISIBLE);
		starHard.setVisibility(View.INVISIBLE);
		hideHard.setVisibility(View.VISIBLE);
		
		examView.setVisibility(View.INVISIBLE);
		littleeasyView.setEnabled(false);
		normalView.setEnabled(false);
		hardView.setEnabled(false);
		// In the standard set the little easy button is always open; in the special set it needs
		// ten special easy solves.
		if(equalTen){
			littleeasyView.setEnabled(true);
			hideLittleEasy.setVisibility(View.GONE);
			// A star marks a mode solved at least ten times, and reaching ten on one mode also
			// unlocks the next button. For example, 10 elementary solves enables normal, shows the
			// exam button and stars little easy.
			if (10L <= manager.getSolveCount(Difficulty.MODE_EARLY_ELEMENTARY))starEasy.setVisibility(View.VISIBLE);
			if (10L <= manager.getSolveCount(Difficulty.MODE_ELEMENTARY)) {
				normalView.setEnabled(true);
				examView.setVisibility(View.VISIBLE);
				starLittleEasy.setVisibility(View.VISIBLE);
				hideNormal.setVisibility(View.GONE);
			}
			if (10L <= manager.getSolveCount(Difficulty.MODE_ADULT)) {
				hardView.setEnabled(true);
				starNormal.setVisibility(View.VISIBLE);
				hideHard.setVisibility(View.GONE);
			}
			// Professional solves only add the hard star, since there is no further button to
			// unlock.
			if (10L <= manager.getSolveCount(Difficulty.MODE_PROFESSIONAL)) starHard.setVisibility(View.VISIBLE);
		}
		else {
			if (10L <= manager.getSolveCount(Difficulty.MODE_SPECIAL_EASY)) {
				littleeasyView.setEnabled(true);
				starEasy.setVisibility(View.VISIBLE);
				hideLittleEasy.setVisibility(View.GONE);
			}
			if (10L <= manager.getSolveCount(Difficulty.MODE_SPECIAL_LITTLE_EASY)) {
				normalView.setEnabled(true);
				examView.setVisibility(View.VISIBLE);
				starLittleEasy.setVisibility(View.VISIBLE);
				hideNormal.setVisibility(View.GONE);
			}
			if (10L <= manager.getSolveCount(Difficulty.MODE_SPECIAL_NORMAL)) {
				hardView.setEnabled(true);
				starNormal.setVisibility(View.VISIBLE);
				hideHard.setVisibility(View.GONE);
			}
			if (10L <= manager.getSolveCount(Difficulty.MODE_SPECIAL_HARD)) starHard.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated on every resume so that unlocks earned in a game show when the player
		// returns.
		setButtonsBySaveData();
		isClicked = false;
	}

	/**
	 * Sends the game screen the current set as KEY_TARGET and the chosen difficulty's NO() as
	 * KEY_DIFFICULTY. The other mode handlers follow the same pattern with their own difficulties.
	 */
	public void onEasyModeClicked(View v) {
		if(!isClicked){
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra("KEY_TARGET", equalTen);
			int difficultyNum;
			if (equalTen) {
				difficultyNum = Difficulty.MODE_EARLY_ELEMENTARY.NO();
			}
			else {
				difficultyNum = Difficulty.MODE_SPECIAL_EASY.NO();
			}				
			intent.putExtra("KEY_DIFFICULTY", difficultyNum);
			startActivity(intent);
		}
		// Set even when a launch was skipped, which keeps the guard in place until onResume.
		isClicked = true;
	}
	public void onLittleEasyModeClicked(View v) {
		if(!isClicked){
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra("KEY_TARGET", equalTen);
			int difficultyNum;
			if (equalTen) {
				difficultyNum = Difficulty.MODE_ELEMENTARY.NO();
			}
			else {
				difficultyNum = Difficulty.MODE_SPECIAL_LITTLE_EASY.NO();
			}				
			intent.putExtra("KEY_DIFFICULTY", difficultyNum);
			startActivity(intent);
		}
		isClicked = true;
	}
	public void onNormalModeClicked(View v) {
		if(!isClicked){
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra("KEY_TARGET", equalTen);
			int difficultyNum;
			if (equalTen) {
				difficultyNum = Difficulty.MODE_ADULT.NO();
			}
			else {
				difficultyNum = Difficulty.MODE_SPECIAL_NORMAL.NO();
			}				
			intent.putExtra("KEY_DIFFICULTY", difficultyNum);
			startActivity(intent);
		}
		isClicked = true;
	}
	public void onHardModeClicked(View v) {
		if(!isClicked){
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra("KEY_TARGET", equalTen);
			int difficultyNum;
			if (equalTen) {
				difficultyNum = Difficulty.MODE_PROFESSIONAL.NO();
			}
			else {
				difficultyNum = Difficulty.MODE_SPECIAL_HARD.NO();
			}				
			intent.putExtra("KEY_DIFFICULTY", difficultyNum);
			startActivity(intent);
		}
		isClicked = true;
	}
	
	/**
	 * Toggles between the standard and special sets; this only works after ten professional solves
	 * (count greater than 9).
	 */
	public void onTopTitleClicked(View v) {
		SaveDataManager manager = SaveDataManager.getInstance(getApplicationContext());
		if (9 < manager.getSolveCount(Difficulty.MODE_PROFESSIONAL)){
			LinearLayout title = (LinearLayout) findViewById(R.id.linearLaout_top_title10);
			TextView titleAnythingText = (TextView) findViewById(R.id.textView_top_title_equal_anything);
			final TextView discription = (TextView) findViewById(R.id.textView_discription);

			// Gives the alternate title text a white shadow of radius 10, offset by 10 and 5
			// pixels.
			titleAnythingText.getPaint().setShadowLayer(10, 10, 5, 0xFFFFFFFF);
			// Whether the ten title is on screen decides the direction: if shown, switch to the
			// special set, otherwise switch back.
			if (title.isShown()) {
				title.setVisibility(View.INVISIBLE);
				titleAnythingText.setVisibility(View.VISIBLE);
				title.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
				titleAnythingText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
				discription.setText(getResources().getString(R.string.discription_to_any));
				equalTen = false;
			} else {
				titleAnythingText.setVisibility(View.INVISIBLE);
				title.setVisibility(View.VISIBLE);
				titleAnythingText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
				title.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
				discription.setText(getResources().getString(R.string.discription));
				equalTen = true;
			}
			// Restyle the buttons first, then rerun the unlock logic, because the two sets check
			// different solve counts.
			changeButtonStyle(equalTen);
			setButtonsBySaveData();
		}
	}

	/**
	 * Swaps the four button backgrounds between the standard and special drawables; the parameter
	 * shadows the field of the same name.
	 */
	public void changeButtonStyle(boolean equalTen) {
		TextView easy = (TextView) findViewById(R.id.textView_easy);
		TextView littleEasy = (TextView) findViewById(R.id.textView_little_easy);
		TextView normal = (TextView) findViewById(R.id.textView_normal);
		TextView hard = (TextView) findViewById(R.id.textView_hard);
		if (equalTen) {
			easy.setBackgroundDrawable(getResources().getDrawable(R.drawable.mode_easy_button));
			littleEasy.setBackgroundDrawable(getResources().getDrawable(R.drawable.mode_little_easy_button));
			normal.setBackgroundDrawable(getResources().getDrawable(R.drawable.mode_normal_button));
			hard.setBackgroundDrawable(getResources().getDrawable(R.drawable.mode_hard_button));
		} else {
			easy.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_mode_easy_button));
			littleEasy.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_mode_little_easy_button));
			normal.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_mode_normal_button));
			hard.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_mode_hard_button));
		}
	}

	public void onClickRecordButton(View v){
		// The records screen receives the current set under its own key, KEY_IS_EQUALTEN, not
		// KEY_TARGET.
		startActivity(new Intent(this, ShowRecordsActivity.class).putExtra("KEY_IS_EQUALTEN", equalTen));
	}

	/**
	 * The isClicked guard covers exam launches as it does the other modes, with EXAM or
	 * SPECIAL_EXAM as the difficulty.
	 */
	public void onExamModeClicked(View v) {
		if(!isClicked){
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra("KEY_TARGET", equalTen);
			int difficultyNum;
			if (equalTen) {
				difficultyNum = Difficulty.EXAM.NO();
			}
			else {
				difficultyNum = Difficulty.SPECIAL_EXAM.NO();
			}				
			intent.putExtra("KEY_DIFFICULTY", difficultyNum);
			startActivity(intent);
		}
		isClicked = true;
	}

	public void onSettingButtonClicked(View v){
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	public void onHelpViewClicked(View v){
		// The tapped view hides itself and nothing else changes.
		v.setVisibility(View.GONE);
	}

	/**
	 * ヘルプを表示します.
	 */
	public void onHelpButtonClicked(View v){
		startActivity(new Intent(this, HelpActivity.class));
	}

	@Override
	protected void onDestroy() {
		// Stops and frees the player only when one exists, then clears the reference so it is not
		// touched after release.
		if(startSound != null){
			startSound.stop();
			startSound.release();
			startSound = null;
		}
		super.onDestroy();
	}
}
