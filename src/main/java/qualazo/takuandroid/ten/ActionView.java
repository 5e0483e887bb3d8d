/*
 * Draws a single text mark at the point given to draw, raised by a margin above it, and shows or
 * hides it on request. The paint and the margin are read from dimension resources each time the
 * window gains focus, so onDraw depends on focus having been gained before a visible mark is
 * drawn.
 */
package qualazo.takuandroid.ten;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ActionView extends View{
	private int x;
	private int y;
	private int marginY;
	private String sign = "";
	private Paint paint;
	private boolean visible = false;
	private Context context;

	public ActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if(hasWindowFocus){
			this.paint = new Paint();
			paint.setARGB(135, 200, 200, 200);
			paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.ghost_selected_text_size));
			marginY = context.getResources().getDimensionPixelSize(R.dimen.ghost_selected_text_marginY);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The text baseline sits marginY pixels above the stored y.
		if(visible)canvas.drawText(this.sign, this.x, this.y - this.marginY, this.paint);
	}
	
	public void showSelectedMark() {
		this.visible = true;
		invalidate();
	}
	/**
	 * Sets the text and marks it visible but does not invalidate, so the mark only appears on the
	 * next showSelectedMark, draw or other redraw.
	 */
	public void setSelectedMark(String sign) {
		this.sign = sign;
		this.visible = true;
	}
	public void invisibleSelectedMark() {
		this.visible = false;
		this.sign = "";
		invalidate();
	}
	public void draw(int x, int y) {
		this.x = x;
		this.y = y;
		invalidate();
	}
}
