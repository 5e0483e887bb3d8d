// Small working replacement for the colour picker dialog that the settings screen opens. It is
// built in code: one slider for each channel (alpha, red, green, blue), a swatch that shows the
// colour, and an OK button that hands the chosen colour to the listener.
package dronjo.products.dronjonail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener listener;
	private final int[] channels;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.channels = new int[] { Color.alpha(initialColor), Color.red(initialColor),
				Color.green(initialColor), Color.blue(initialColor) };
	}

	private int color() {
		return Color.argb(channels[0], channels[1], channels[2], channels[3]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		final View swatch = new View(getContext());
		swatch.setBackgroundColor(color());
		layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));

		for (int i = 0; i < channels.length; i++) {
			final int channel = i;
			SeekBar bar = new SeekBar(getContext());
			bar.setMax(255);
			bar.setProgress(channels[i]);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					channels[channel] = progress;
					swatch.setBackgroundColor(color());
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(bar);
		}

		Button ok = new Button(getContext());
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.colorChanged(color());
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
