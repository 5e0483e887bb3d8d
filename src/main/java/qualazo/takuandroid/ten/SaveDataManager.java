/*
 * Keeps per-difficulty puzzle statistics, the chosen difficulty, hint and question-count settings,
 * and screen colors in Android SharedPreferences. A single shared instance, built from the first
 * Context passed to getInstance, opens one score file per Difficulty plus a settings file and a
 * color file, then builds the SettingData and ColorManager inner objects, which read their
 * starting values from those files. Score methods use Difficulty.NO() as an index into the score
 * array, so the enum numbers and the key array must stay aligned. Each public setter writes to
 * storage at once with a synchronous commit.
 */
package qualazo.takuandroid.ten;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class SaveDataManager {
	/**
	 * These ints match the no values of the first eight Difficulty constants and are what getMode
	 * switches on when reading the stored mode.
	 */
	public static final int MODE_EARLY_ELEMENTARY = 0;
	public static final int MODE_ELEMENTARY = 1;
	public static final int MODE_ADULT = 2;
	public static final int MODE_PROFESSIONAL = 3;
 
	public static final int MODE_SPECIAL_EASY = 4;
	public static final int MODE_SPECIAL_LITTLE_EASY = 5;
	public static final int MODE_SPECIAL_NORMAL = 6;
	public static final int MODE_SPECIAL_HARD = 7;
	
	private static final String KEY_WRONG_ANSWER_COUNT = "WRONG_ANSWER_COUNT";
	private static final String KEY_USE_HINT_COUNT = "USE_HINT_COUNT";
	private static final String KEY_SOLVE_COUNT = "SOLVE_COUNT";
	private static final String KEY_SUM_TIME = "SUM_TIME";
	
	private static final String SETTING_MODE = "SETTING_MODE";
	
	private static final String PREFERENCE_SCORE = "SCORE";
	private static final String PREFERENCE_SETTING = "SETTING";
	private static final String PREFERENCE_COLOR = "COLOR";
	
	/**
	 * Holds ten score file names, one per Difficulty, in the same order as their no values 0 to 9,
	 * so score[i] is the file for the Difficulty whose NO() is i.
	 */
	private static final String[] KEY_PREFERENCE_SCORE = new String[]{"SCORE0","SCORE1","SCORE2","SCORE3","SCORE4","SCORE5","SCORE6","SCORE7","SCORE"+Difficulty.EXAM.NO(),"SCORE"+Difficulty.SPECIAL_EXAM.NO()};
		
	/**
	 * Each constant carries a number used both as the score file index and as the stored mode
	 * value, plus a display label and help text taken from Android string resources.
	 */
	public enum Difficulty{
		MODE_EARLY_ELEMENTARY(0){
			@Override
			public int NO(){
				return no;
			}
			@Override
			public String toString(Resources res) {
				return res.getString(R.string.difficulty_0);
			}
			@Override
			public String getHelpDiscription(Resources res) {
				return res.getString(R.string.help_easy_discription);
			}
			
		},
		MODE_ELEMENTARY(1){
			@Override
			public int NO(){
				return no;
			}
			@Override
			public String toString(Resources res) {
				return res.getString(R.string.difficulty_1);
			}
			@Override
			public String getHelpDiscription(Resources res) {
				return res.getString(R.string.help_little_easy_discription);
			}
		},
		MODE_ADULT(2){
			@Override
			public int NO(){
				return no;
			}
			@Override
			public String toString(Resources res) {
				return res.getString(R.string.difficulty_2);
			}
			@Override
			public String getHelpDiscription(Resources res) {
				return res.getString(R.string.help_normal_discription);
			}
			
		},
		MODE_PROFESSIONAL(3){
			@Override
			public int NO(){
				return no;
			}
			@Override
			public String toString(Resources res) {
				return res.getString(R.string.difficulty_3);
			}
			@Override
			public String getHelpDiscription(Resources res) {
				return res.getString(R.string.help_hard_discription);
			}
			
		},
		
		/**
		 * The special modes reuse the same labels as the four regular modes and return null help
		 * text, unlike the exam entries, which return an empty string.
		 */
		MODE_SPECIAL_EASY(4){
			@Override
			public int NO(){
				return no;
			}
			@Override
			public String toString(Resources res) {
				return res.getString(R.string.difficulty_0);
			}
			@Override
			public String getHelpDiscription(Resources res) {
				return null;
			}
			
		},
		MODE_SPECIAL_LITTLE_EASY(5){
			@Override
			public int NO(){
				return no;
			}
			@Override
			public String toString(Resources res) {
				return res.getString(R.string.difficulty_1);
			}
			@Override
			public String getHelpDiscription(Resources res) {
				return null;
			}
		},
		MODE_SPECIAL_NORMAL(6){
			@Override
			public int NO(){
				return no;
			}
			@Override
			public String toString(Resources res) {
				return res.getString(R.string.difficulty_2);
			}
			@Override
			public String getHelpDiscription(Resources res) {
				return null;
			}
			
		},
		MODE_SPECIAL_HARD(7){
			@Override
			public int NO(){
				return no;
			}
			@Override
			public String toString(Resources res) {
				return res.getString(R.string.difficulty_3);
			}
			@Override
			public String getHelpDiscription(Resources res) {
				return null;
			}
			
		},
		EXAM(8){
			@Override
			public int NO(){
				return no;
			}
			@Override
			public String toString(Resources res) {
				return res.getString(R.string.exam);
			}
			@Override
			public String getHelpDiscription(Resources res) {
				return "";
			}
		},
		/**
		 * Its label is the exam label with the character 2 appended, which tells the two exam
		 * entries apart on screen.
		 */
		SPECIAL_EXAM(9){
			@Override
			public int NO(){
				return no;
			}
			@Override
			public String toString(Resources res) {
				return res.getString(R.string.exam)+"2";
			}
			@Override
			public String getHelpDiscription(Resources res) {
				return "";
			}
		},
		;
		int no;
		/**
		 * Every constant returns its own no, so NO() and the field give the same value.
		 */
		public abstract int NO();
		public abstract String toString(Resources res);
		public abstract String getHelpDiscription(Resources res);
		Difficulty(int no){this.no = no;}
		static public final String KEY_DIFFICULTY = "KEY_DIFFICULTY";
		/**
		 * Linear search over all constants; a number with no match, such as 12 or -1, falls back
		 * to MODE_ADULT instead of returning null.
		 */
		public static Difficulty getDifficulty(int num){
			for(Difficulty d :values()){
				if(d.no == num){
					return d;
				}
			}
			return MODE_ADULT;
		}
	}
	
	/**
	 * The num values 0 to 2 are what SettingData stores in preferences for each mode's hint
	 * setting.
	 */
	public enum HintsNum {
		NOME(0), FEW(1), MANY(2);
		private int num;

		HintsNum(int num) {
			this.num = num;
		}

		public int getNum() {
			return num;
		}
		/**
		 * An unknown stored number maps to NOME, so a bad value turns hints off rather than
		 * failing.
		 */
		public static HintsNum getHintsNum(int num){
			for(HintsNum h: values()){
				if(num == h.getNum()){
					return h;
				}
			}
			return NOME;
		}
	};
	
	/**
	 * Inner class, so it reads the outer setting field; the outer constructor must assign setting
	 * before creating it.
	 */
	public class SettingData{
		private static final String EASY_MODE_HINT_NUM = "EASY_MODE_HINT_NUM";
		private static final String JUNIOR_MODE_HINT_NUM = "JUNIOR_MODE_HINT_NUM";
		private static final String NORMAL_MODE_HINT_NUM = "NORMAL_MODE_HINT_NUM";
		private static final String HARD_MODE_HINT_NUM = "HARD_MODE_HINT_NUM";
		private static final String NUMBER_OF_QUESTION = "NUMBER_OF_QUESTION";
		
		/**
		 * Defaults when no value has been stored: MANY hints for the three easier modes, FEW for
		 * the hard mode, and 10 questions.
		 */
		private SettingData(){
			easyMode = HintsNum.getHintsNum(setting.getInt(EASY_MODE_HINT_NUM, HintsNum.MANY.getNum()));
			juniorMode = HintsNum.getHintsNum(setting.getInt(JUNIOR_MODE_HINT_NUM, HintsNum.MANY.getNum()));
			normalMode = HintsNum.getHintsNum(setting.getInt(NORMAL_MODE_HINT_NUM, HintsNum.MANY.getNum()));
			hardMode = HintsNum.getHintsNum(setting.getInt(HARD_MODE_HINT_NUM, HintsNum.FEW.getNum()));
			numberOfQuestion = setting.getInt(NUMBER_OF_QUESTION, 10);
		}
		
		private HintsNum easyMode;
		public HintsNum getEasyMode() {
			return easyMode;
		}
		public void setEasyMode(HintsNum easyMode) {
			this.easyMode = easyMode;
			// The field is updated before the write, so the getter returns the new value even if
			// commit reports failure.
			SharedPreferences.Editor e = setting.edit();
			e.putInt(EASY_MODE_HINT_NUM, easyMode.getNum());
			e.commit();
		}
		private HintsNum juniorMode;
		public HintsNum getJuniorMode() {
			return juniorMode;
		}
		public void setJuniorMode(HintsNum juniorMode) {
			this.juniorMode = juniorMode;
			SharedPreferences.Editor e = setting.edit();
			e.putInt(JUNIOR_MODE_HINT_NUM, juniorMode.getNum());
			e.commit();
		}
		private HintsNum normalMode;
		public HintsNum getNormalMode() {
			return normalMode;
		}
		public void setNormalMode(HintsNum normalMode) {
			this.normalMode = normalMode;
			SharedPreferences.Editor e = setting.edit();
			e.putInt(NORMAL_MODE_HINT_NUM, normalMode.getNum());
			e.commit();
		}
		private HintsNum hardMode;
		public HintsNum getHardMode() {
			return hardMode;
		}
		public void setHardMode(HintsNum hardMode) {
			this.hardMode = hardMode;
			SharedPreferences.Editor e = setting.edit();
			e.putInt(HARD_MODE_HINT_NUM, hardMode.getNum());
			e.commit();
		}
		private int numberOfQuestion;
		public int getNumberOfQuestion() {
			return numberOfQuestion;
		}
		public void setNumberOfQuestion(int numberOfQuestion) {
			this.numberOfQuestion = numberOfQuestion;
			SharedPreferences.Editor e = setting.edit();
			e.putInt(NUMBER_OF_QUESTION, numberOfQuestion);
			e.commit();
		}
		
	}
	
	/**
	 * Inner class reading the outer colorSetting field, which must be assigned before
	 * construction; colors are ARGB ints with alpha in the top byte.
	 */
	public class ColorManager{
		private final static String ITEM_COLOR = "ITEM_COLOR";
		private final static String QUESTION_TEXT_COLOR = "QUESTION_TEXT_COLOR";
		private final static String TOUCHED_TEXT_COLOR = "TOUCHED_TEXT_COLOR";
		private final static String SUB_TEXT_COLOR = "SUB_TEXT_COLOR";
		private final static String DEFAULT_TEXT_COLOR = "DEFAULT_TEXT_COLOR";
		private final static String ITEM_BACKGROUND_COLOR = "ITEM_BACKGROUND_COLOR";
		private final static String EXPRESSION_TEXT_COLOR = "EXPRESSION_TEXT_COLOR";
		
		private static final int SUB_DEFAULT_COLOR = 0xFFFFD03F;
		private static final int DEFAULT_COLOR = 0xFFBEBEBE;
		private static final int ITEM_DEFAULT_BACKGROUND_COLOR = 0x665DA1C8;
		/**
		 * Java runs the field initializers below before this body, so each color starts at its
		 * default and is replaced only when its key exists in storage; the 0 fallback passed to
		 * getInt is never reached because contains is checked first.
		 */
		private ColorManager(){
			if(colorSetting.contains(ITEM_COLOR)){
				itemColor = colorSetting.getInt(ITEM_COLOR, 0X00000000);
			}
			if(colorSetting.contains(QUESTION_TEXT_COLOR)){
				questionTextColor = colorSetting.getInt(QUESTION_TEXT_COLOR, 0X00000000);
			}
			if(colorSetting.contains(TOUCHED_TEXT_COLOR)){
				touchedTextColor = colorSetting.getInt(TOUCHED_TEXT_COLOR, 0X00000000);
			}
			if(colorSetting.contains(SUB_TEXT_COLOR)){
				subTextColor = colorSetting.getInt(SUB_TEXT_COLOR, 0X00000000);
			}
			if(colorSetting.contains(DEFAULT_TEXT_COLOR)){
				defaultTextColor = colorSetting.getInt(DEFAULT_TEXT_COLOR, 0X00000000);
			}
			if(colorSetting.contains(ITEM_BACKGROUND_COLOR)){
				itemBackGroundColor = colorSetting.getInt(ITEM_BACKGROUND_COLOR, 0X00000000);
			}
			if(colorSetting.contains(EXPRESSION_TEXT_COLOR)){
				expressionTextColor = colorSetting.getInt(EXPRESSION_TEXT_COLOR, 0X00000000);
			}
			// The darkened color is not stored; it is recomputed from the question color on every
			// construction and every change.
			setSolidableTextColor(questionTextColor);
		}
		/**
		 * Restores five colors and commits each one separately; the touched and expression colors
		 * keep their current values.
		 */
		public void resetColor(){
			setDefaultTextColor(DEFAULT_COLOR);
			setItemBackGroundColor(ITEM_DEFAULT_BACKGROUND_COLOR);
			setItemColor(DEFAULT_COLOR);
			setQuestionTextColor(DEFAULT_COLOR);
			setSubTextColor(SUB_DEFAULT_COLOR);
		}
		private int itemColor = DEFAULT_COLOR;
		public int getItemColor() {
			return itemColor;
		}
		public void setItemColor(int itemColor) {
			this.itemColor = itemColor;
			SharedPreferences.Editor e = colorSetting.edit();
			e.putInt(ITEM_COLOR, itemColor);
			e.commit();
		}
		private int solidableTextColor;//問題テキスト色のRGB各成分を64ずつ暗くした色
		public int getSolidableTextColor() {
			return solidableTextColor;
		}
		
		public void setQuestionTextColor(int questionTextColor) {
			this.questionTextColor = questionTextColor;
			SharedPreferences.Editor e = colorSetting.edit();
			e.putInt(QUESTION_TEXT_COLOR, questionTextColor);
			e.commit();
			setSolidableTextColor(questionTextColor);
		}
		/**
		 * Each channel is masked in place, reduced by 64 shifted to its position, and clamped at
		 * zero. For example 0xFFBEBEBE gives 0xBE-64 = 0x7E per channel, so 0xFF7E7E7E; a channel
		 * of 0x30 drops to 0.
		 */
		private void setSolidableTextColor(int questionTextColor) {
			int B = questionTextColor & 0x0000ff;
			int G = questionTextColor & 0x00ff00;
			int R = questionTextColor & 0xff0000;
			
			B = Math.max(0,B-(64));
			G = Math.max(0,G-(64<<8));
			R = Math.max(0,R-(64<<16));
			// The three masked channels and the alpha byte occupy disjoint bits, so adding them
			// rebuilds the color without carries; alpha is passed through unchanged.
			this.solidableTextColor = B+G+R+(questionTextColor&0xff000000);
		}
		private int questionTextColor = DEFAULT_COLOR;
		
		/**
		 * Has no initializer, so it is 0 (fully transparent black) until a value is stored.
		 */
		private int touchedTextColor;
		
		public int getTouchedTextColor() {
			return touchedTextColor;
		}
		public void setTouchedTextColor(int touchedTextColor) {
			this.touchedTextColor = touchedTextColor;
			SharedPreferences.Editor e = colorSetting.edit();
			e.putInt(TOUCHED_TEXT_COLOR, touchedTextColor);
			e.commit();
		}
		private int subTextColor = SUB_DEFAULT_COLOR;
		public int getSubTextColor() {
			return subTextColor;
		}
		public void setSubTextColor(int subTextColor) {
			this.subTextColor = subTextColor;
			SharedPreferences.Editor e = colorSetting.edit();
			e.putInt(SUB_TEXT_COLOR, subTextColor);
			e.commit();
		}
		private int defaultTextColor = DEFAULT_COLOR;
		public int getDefaultTextColor() {
			return defaultTextColor;
		}
		public void setDefaultTextColor(int defaultTextColor) {
			this.defaultTextColor = defaultTextColor;
			SharedPreferences.Editor e = colorSetting.edit();
			e.putInt(DEFAULT_TEXT_COLOR, defaultTextColor);
			e.commit();
		}
		private int itemBackGroundColor = ITEM_DEFAULT_BACKGROUND_COLOR;
		/**
		 * Loaded from storage in the constructor but, like touchedTextColor, left at 0 when no
		 * value is stored.
		 */
		private int expressionTextColor;
		public int getItemBackGroundColor() {
			return itemBackGroundColor;
		}
		public void setItemBackGroundColor(int itemBackGroundColor) {
			this.itemBackGroundColor = itemBackGroundColor;
			SharedPreferences.Editor e = colorSetting.edit();
			e.putInt(ITEM_BACKGROUND_COLOR, itemBackGroundColor);
			e.commit();
		}
		public int getQuestionTextColor() {
			return questionTextColor;
		}
		
	}
	
	private ColorManager colorManager = null;
	private SettingData settingManager = null;
	private static SaveDataManager manager = null;
	/**
	 * The score files must be opened before the setting and color files are used, and both inner
	 * objects are created last because their constructors read setting and colorSetting.
	 */
	private SaveDataManager(Context context){
		for(int i = 0; i < score.length; i++){
			score[i] = context.getSharedPreferences(KEY_PREFERENCE_SCORE[i], Context.MODE_PRIVATE);
		}
		setting = context.getSharedPreferences(PREFERENCE_SETTING, Context.MODE_PRIVATE);
		colorSetting = context.getSharedPreferences(PREFERENCE_COLOR, Context.MODE_PRIVATE);
		colorManager = new ColorManager();
		settingManager = new SettingData();
	}
	
	/**
	 * Sized from the key array, so the loop in the constructor opens exactly one file per key.
	 */
	private SharedPreferences[] score = new SharedPreferences[KEY_PREFERENCE_SCORE.length];
	private SharedPreferences setting;
	private SharedPreferences colorSetting;
	
	
	public ColorManager getColorManager(){
		return colorManager;
	}
	public SettingData getSettingManager(){
		return settingManager;
	}

	/**
	 * Creates the instance on the first call and reuses it afterwards; the Context of later calls
	 * is ignored.
	 */
	public static SaveDataManager getInstance(Context context){
		if(manager == null){
			manager = new SaveDataManager(context);
		}
		return manager;
	}
	
	public long getSolveCount(Difficulty mode){
		return score[mode.NO()].getLong(KEY_SOLVE_COUNT, 0);
	}
	public long getUseHintCount(Difficulty mode){
		return score[mode.NO()].getLong(KEY_USE_HINT_COUNT, 0);
	}
	public long getWrongAnswerCount(Difficulty mode){
		return score[mode.NO()].getLong(KEY_WRONG_ANSWER_COUNT, 0);
	}
	/**
	 * Integer division of total time by solve count, with zero solves returning 0 instead of
	 * dividing. For example a stored sum of 12500 over 5 solves gives 2500.
	 */
	public long getAverageAnswerTime(Difficulty mode){
		long time = score[mode.NO()].getLong(KEY_SUM_TIME, 0);
		long count = getSolveCount(mode);
		return count != 0 ? time/count : 0;
	}
	/**
	 * For the two exam entries the stored count is replaced by the argument; for the other modes
	 * the argument is added to the stored value, so storing 5 and then passing 2 gives 7.
	 */
	public void setSolveCount(Difficulty mode,long solveCount){
		SharedPreferences.Editor e = score[mode.NO()].edit();
		e.putLong(KEY_SOLVE_COUNT, (mode == Difficulty.EXAM||mode == Difficulty.SPECIAL_EXAM) ? solveCount : getSolveCount(mode)+solveCount);
		e.commit();
	}
	/**
	 * Same replace-or-add rule as setSolveCount: exam entries are overwritten, other modes
	 * accumulate.
	 */
	public void setUseHintCount(Difficulty mode,long useHintCount){
		SharedPreferences.Editor e = score[mode.NO()].edit();
		e.putLong(KEY_USE_HINT_COUNT, (mode == Difficulty.EXAM||mode == Difficulty.SPECIAL_EXAM) ? useHintCount : getUseHintCount(mode)+useHintCount);
		e.commit();
	}
	public void setWrongAnswerCount(Difficulty mode,long wrongAnswerCount){
		SharedPreferences.Editor e = score[mode.NO()].edit();
		e.putLong(KEY_WRONG_ANSWER_COUNT, (mode == Difficulty.EXAM||mode == Difficulty.SPECIAL_EXAM) ? wrongAnswerCount : getWrongAnswerCount(mode)+wrongAnswerCount);
		e.commit();
	}
	/**
	 * Accumulates the total answer time that getAverageAnswerTime divides by the solve count; exam
	 * entries are overwritten instead.
	 */
	public void setSumTime(Difficulty mode,long sumTime){
		SharedPreferences.Editor e = score[mode.NO()].edit();
		e.putLong(KEY_SUM_TIME, (mode == Difficulty.EXAM||mode == Difficulty.SPECIAL_EXAM) ? sumTime : getSumTime(mode)+sumTime);
		e.commit();
	}
	/**
	 * Stores the constant's number, so any Difficulty can be written here, but getMode only maps
	 * back the four regular modes.
	 */
	public void setMode(Difficulty mode){
		SharedPreferences.Editor e = setting.edit();
		e.putInt(SETTING_MODE, mode.NO());
		e.commit();
	}
	public long getSumTime(Difficulty mode){
		return score[mode.NO()].getLong(KEY_SUM_TIME, 0);
	}
	
	public Difficulty getMode(){
		Difficulty d;
		// The fallback when nothing is stored is MODE_ADULT's number 2, so a first run reads back
		// MODE_ADULT.
		switch(setting.getInt(SETTING_MODE, MODE_ADULT)){
		case MODE_EARLY_ELEMENTARY:
			d = Difficulty.MODE_EARLY_ELEMENTARY;
			break;
		case MODE_ELEMENTARY:
			d = Difficulty.MODE_ELEMENTARY;
			break;
		case MODE_ADULT:
			d = Difficulty.MODE_ADULT;
			break;
		case MODE_PROFESSIONAL:
			d = Difficulty.MODE_PROFESSIONAL;
			break;
		// Stored numbers 4 to 9, written by setMode for special or exam modes, also come back as
		// MODE_ADULT.
		default:
			d = Difficulty.MODE_ADULT;
		}
		return d;
	}
	/**
	 * Splits a millisecond time into minutes, seconds and milliseconds; minutes are not wrapped
	 * into hours. For example 125340 gives {2, 5, 340}.
	 */
	public static long[] getFormatedTime(long time){
		// A time of 0 returns an empty array, so callers must check the length before reading the
		// parts.
		return time == 0 ? (new long[0]) : new long[]{time/1000/60,time/1000%60,time%1000}; 
	}
	
}
