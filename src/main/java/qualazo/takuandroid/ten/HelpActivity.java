/*
 * Builds the help screen by inflating one help_table row per Difficulty and appending it to
 * layout_help_container. Each row's title and description come from resources through that
 * Difficulty's own methods.
 */
package qualazo.takuandroid.ten;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qualazo.takuandroid.ten.SaveDataManager.Difficulty;

/** ヘルプを選択した際に表示されるアクティビティです. 
 * 各モードの説明を行います. */
public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		LinearLayout helpView = (LinearLayout) findViewById(
				R.id.layout_help_container);

		SaveDataManager manager = SaveDataManager.getInstance(
				getApplicationContext());

		//リソースからヘルプデータを取得する
		for (Difficulty d : Difficulty.values()) {
			// Only difficulties whose NO() is at most MODE_PROFESSIONAL get a row, and rows follow
			// enum declaration order.
			if(SaveDataManager.MODE_PROFESSIONAL >= d.NO()){
				View v = getLayoutInflater().inflate(R.layout.help_table, null);
				TextView titleText = (TextView)v.findViewById(R.id.textView_help_category);
				TextView helpText = (TextView)v.findViewById(R.id.textView_help_containts);

				titleText.setText(d.toString(getResources()));
				helpText.setText(d.getHelpDiscription(getResources()));
				// After ten or more professional solves, the resource's clear text is appended in
				// bold. The existing text is reread as a plain string and the whole is parsed as
				// HTML.
				if (d == Difficulty.MODE_PROFESSIONAL && 10L <= manager.getSolveCount(Difficulty.MODE_PROFESSIONAL)) {
					helpText.setText(Html.fromHtml(helpText.getText().toString() 
							+ "<BR><B><font color=0x0000ff>" + this.getResources().getString(R.string.task_clear) + "</font></B>"));
				}

				helpView.addView(v);

			}
		}
	}
}
