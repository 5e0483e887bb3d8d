/*
 * Lets the player choose per-mode settings and colors, and saves every change at once through
 * SaveDataManager. onCreate paints the color preview through initLayout. It then wires five radio
 * groups: four map a button to a HintsNum for one mode, and one maps a button to a question count.
 * Each group's listener is registered before its stored value is checked, so setting the initial
 * selection can fire the listener and write the mapped value back. The four color handlers each
 * open a ColorPickerDialog that starts at the stored color, then save the picked color and repaint
 * the matching preview views. Reset restores the colors and repaints them through initLayout.
 */
package qualazo.takuandroid.ten;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import dronjo.products.dronjonail.ColorPickerDialog;
import dronjo.products.dronjonail.ColorPickerDialog.OnColorChangedListener;
import qualazo.takuandroid.ten.SaveDataManager.ColorManager;
import qualazo.takuandroid.ten.SaveDataManager.HintsNum;
import qualazo.takuandroid.ten.SaveDataManager.SettingData;

public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// The preview has to be painted from the stored colors before any handler runs, because
		// the handlers only repaint the views their own color affects.
		initLayout();
		
		final SaveDataManager manager = SaveDataManager
				.getInstance(getApplicationContext());
		final SettingData settingManager = manager.getSettingManager();

		RadioGroup radioEasy = (RadioGroup) findViewById(R.id.radioGroup_easy);

		// The listener is set before the check call below, so check fires it whenever it changes
		// the selection. The stored value is then saved again as its button's mapping, and any
		// value other than FEW or MANY is saved as getHintsNum(0).
		radioEasy
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// Button positions 0, 1 and 2 map to getHintsNum indexes 0, 1 and 2. An
						// unrecognized id falls back to 0.
						int num = 0;

						if (R.id.radio_easy0 == checkedId) {
							num = 0;
						} else if (R.id.radio_easy1 == checkedId) {
							num = 1;
						} else if (R.id.radio_easy2 == checkedId) {
							num = 2;
						}

						settingManager.setEasyMode(HintsNum.getHintsNum(num));
					}
				});

		HintsNum hints = settingManager.getEasyMode();

		// FEW selects the second button, MANY the third, and any other value the first.
		switch (hints) {
		case FEW:
			radioEasy.check(R.id.radio_easy1);
			break;
		case MANY:
			radioEasy.check(R.id.radio_easy2);
			break;
		default:
			radioEasy.check(R.id.radio_easy0);
			break;

		}

		// The junior group follows the same order as the easy group: listener first, then the
		// check of the stored value.
		RadioGroup radioJunior = (RadioGroup) findViewById(R.id.radioGroup_junior);

		radioJunior
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						int num = 0;

						if (R.id.radio_junior0 == checkedId) {
							num = 0;
						} else if (R.id.radio_junior1 == checkedId) {
							num = 1;
						} else if (R.id.radio_junior2 == checkedId) {
							num = 2;
						}

						settingManager.setJuniorMode(HintsNum.getHintsNum(num));
					}
				});

		hints = settingManager.getJuniorMode();

		switch (hints) {
		case FEW:
			radioJunior.check(R.id.radio_junior1);
			break;
		case MANY:
			radioJunior.check(R.id.radio_junior2);
			break;
		default:
			radioJunior.check(R.id.radio_junior0);
			break;

		}

		// The normal group uses the same mapping and order as the easy and junior groups.
		RadioGroup radioNormal = (RadioGroup) findViewById(R.id.radioGroup_normal);

		radioNormal
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						int num = 0;

						if (R.id.radio_normal0 == checkedId) {
							num = 0;
						} else if (R.id.radio_normal1 == checkedId) {
							num = 1;
						} else if (R.id.radio_normal2 == checkedId) {
							num = 2;
						}

						settingManager
								.setNormalMode(HintsNum.getHintsNum(num));
					}
				});

		hints = settingManager.getNormalMode();

		switch (hints) {
		case FEW:
			radioNormal.check(R.id.radio_normal1);
			break;
		case MANY:
			radioNormal.check(R.id.radio_normal2);
			break;
		default:
			radioNormal.check(R.id.radio_normal0);
			break;

		}

		// The hard group uses the same mapping and order as the other three mode groups.
		RadioGroup radioHard = (RadioGroup) findViewById(R.id.radioGroup_hard);

		radioHard
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						int num = 0;

						if (R.id.radio_hard0 == checkedId) {
							num = 0;
						} else if (R.id.radio_hard1 == checkedId) {
							num = 1;
						} else if (R.id.radio_hard2 == checkedId) {
							num = 2;
						}

						settingManager.setHardMode(HintsNum.getHintsNum(num));
					}
				});

		hints = settingManager.getHardMode();

		switch (hints) {
		case FEW:
			radioHard.check(R.id.radio_hard1);
			break;
		case MANY:
			radioHard.check(R.id.radio_hard2);
			break;
		default:
			radioHard.check(R.id.radio_hard0);
			break;

		}

		RadioGroup radioQuestionNum = (RadioGroup) findViewById(R.id.radioGroup_number_of_question);

		radioQuestionNum
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// The three buttons store 10, 20 or -1, where -1 belongs to the unlimited
						// button. An unrecognized id stores 10.
						int num = 10;

						if (R.id.radio_number_of_question10 == checkedId) {
							num = 10;
						} else if (R.id.radio_number_of_question20 == checkedId) {
							num = 20;
						} else if (R.id.radio_number_of_question_inf == checkedId) {
							num = -1;
						}

						settingManager.setNumberOfQuestion(num);
					}
				});

		int num = settingManager.getNumberOfQuestion();

		// Any stored count other than 10 or 20 selects the unlimited button. Because the listener
		// is already set, that selection can save -1 in place of the stored value, so a stored 15
		// would become -1.
		switch (num) {
		case 10:
			radioQuestionNum.check(R.id.radio_number_of_question10);
			break;
		case 20:
			radioQuestionNum.check(R.id.radio_number_of_question20);
			break;
		default:
			radioQuestionNum.check(R.id.radio_number_of_question_inf);
			break;

		}
	}
	
	/**
	 * Paints every preview view from ColorManager. It is public and called both on create and
	 * after a reset.
	 */
	public void initLayout(){
		final SaveDataManager manager = SaveDataManager
				.getInstance(getApplicationContext());
		
		final ColorManager colorManager = manager.getColorManager();
		
		TextView questionText = (TextView) findViewById(R.id.textView_question_num);
		questionText.setTextColor(colorManager.getSubTextColor());
		
		// These five sign views take the item text color here, and the same five views take the
		// item background color below.
		final TextView []numberTexts = {(TextView) findViewById(R.id.textview_sign_1) ,(TextView) findViewById(R.id.textview_sign_2)
				, (TextView) findViewById(R.id.textview_sign_3), (TextView) findViewById(R.id.textview_sign_4)
				, (TextView) findViewById(R.id.textview_sign_5)};
		

		for(TextView t : numberTexts){
			t.setTextColor(colorManager.getItemColor());
		}
		
		
		// These five views share the question text color.
		final TextView []expressionTexts = {(TextView) findViewById(R.id.textview_number_2) ,(TextView) findViewById(R.id.textview_number_3)
				, (TextView) findViewById(R.id.textview_number_4), (TextView) findViewById(R.id.textview_operator_2)
				, (TextView) findViewById(R.id.textview_operator_3)};
		
		
		// The first number and the first operator use the separate solidable color instead of the
		// question color.
		final TextView []solidableTexts = {(TextView) findViewById(R.id.textview_number_1),
				(TextView) findViewById(R.id.textview_operator_1)};

		
		
		for(TextView t : expressionTexts){
			t.setTextColor(colorManager.getQuestionTextColor());
		}
		for(TextView t : solidableTexts){
			t.setTextColor(colorManager.getSolidableTextColor());
		}
		
		final TextView []texts = {(TextView) findViewById(R.id.textview_sign_1) ,(TextView) findViewById(R.id.textview_sign_2)
				, (TextView) findViewById(R.id.textview_sign_3), (TextView) findViewById(R.id.textview_sign_4)
				, (TextView) findViewById(R.id.textview_sign_5)};
		

		for(TextView t : texts){
			t.setBackgroundColor(colorManager.getItemBackGroundColor());
		}
		

	}
	
	/**
	 * Changes only the question-number label.
	 */
	public void onChangeQuestionTitleColor(View view){
		final SaveDataManager manager = SaveDataManager
				.getInstance(getApplicationContext());
		
		final ColorManager colorManager = manager.getColorManager();
		
		final TextView questionText = (TextView) findViewById(R.id.textView_question_num);
		
		int defaultColor = colorManager.getSubTextColor();

		// The dialog starts at the stored color, and each picked color is saved before the label
		// is repainted.
		ColorPickerDialog dialog = new ColorPickerDialog(this, new OnColorChangedListener() {
			
			@Override
			public void colorChanged(int color) {
				colorManager.setSubTextColor(color);
				questionText.setTextColor(color);
			}
		}, defaultColor);
		
		dialog.show();
	}
	
	public void onChangeItemTextColor(View view){
		final SaveDataManager manager = SaveDataManager
				.getInstance(getApplicationContext());
		
		final ColorManager colorManager = manager.getColorManager();
		
		// Looks up the same five sign views that initLayout paints with the item color.
		final TextView []numberTexts = {(TextView) findViewById(R.id.textview_sign_1) ,(TextView) findViewById(R.id.textview_sign_2)
				, (TextView) findViewById(R.id.textview_sign_3), (TextView) findViewById(R.id.textview_sign_4)
				, (TextView) findViewById(R.id.textview_sign_5)};
		
		int defaultColor = colorManager.getItemColor();

		ColorPickerDialog dialog = new ColorPickerDialog(this, new OnColorChangedListener() {
			
			@Override
			public void colorChanged(int color) {

				colorManager.setItemColor(color);
				
				for(TextView t : numberTexts){
					t.setTextColor(color);
				}
			}
		}, defaultColor);
		
		dialog.show();
	}
	
	public void onChangeExpressionColor(View view){
		final SaveDataManager manager = SaveDataManager
				.getInstance(getApplicationContext());
		
		final ColorManager colorManager = manager.getColorManager();
		
		// The first number and operator are kept in a separate group because they do not take the
		// picked color.
		final TextView []expressionTexts = {(TextView) findViewById(R.id.textview_number_2) ,(TextView) findViewById(R.id.textview_number_3)
				, (TextView) findViewById(R.id.textview_number_4), (TextView) findViewById(R.id.textview_operator_2)
				, (TextView) findViewById(R.id.textview_operator_3)};
		
		
		final TextView []solidableTexts = {(TextView) findViewById(R.id.textview_number_1),
				(TextView) findViewById(R.id.textview_operator_1)};

		int defaultColor = colorManager.getQuestionTextColor();

		ColorPickerDialog dialog = new ColorPickerDialog(this, new OnColorChangedListener() {
			
			@Override
			public void colorChanged(int color) {

				colorManager.setQuestionTextColor(color);
				
				for(TextView t : expressionTexts){
					t.setTextColor(color);
				}
				// Re-reads the solidable color after the question color is saved, instead of using
				// the picked color, so these two views keep their own setting.
				for(TextView t : solidableTexts){
					t.setTextColor(colorManager.getSolidableTextColor());
				}
			}
		}, defaultColor);
		
		dialog.show();
	}
	
	/**
	 * Changes the background of the five sign views, not their text color.
	 */
	public void onChangeItemBackgroundColor(View view){
		final SaveDataManager manager = SaveDataManager
				.getInstance(getApplicationContext());
		
		final ColorManager colorManager = manager.getColorManager();
		
		final TextView []numberTexts = {(TextView) findViewById(R.id.textview_sign_1) ,(TextView) findViewById(R.id.textview_sign_2)
				, (TextView) findViewById(R.id.textview_sign_3), (TextView) findViewById(R.id.textview_sign_4)
				, (TextView) findViewById(R.id.textview_sign_5)};
		
		int defaultColor = colorManager.getItemBackGroundColor();

		ColorPickerDialog dialog = new ColorPickerDialog(this, new OnColorChangedListener() {
			
			@Override
			public void colorChanged(int color) {

				colorManager.setItemBackGroundColor(color);
				
				for(TextView t : numberTexts){
					t.setBackgroundColor(color);
				}
			}
		}, defaultColor);
		
		dialog.show();
	}
	
	/**
	 * Only the colors are reset, and initLayout then repaints the preview from the restored
	 * values. The radio settings are left as they are.
	 */
	public void onResetButtonClicked(View view){
		final SaveDataManager manager = SaveDataManager
				.getInstance(getApplicationContext());
		
		final ColorManager colorManager = manager.getColorManager();

		colorManager.resetColor();
		
		initLayout();
	}
}
