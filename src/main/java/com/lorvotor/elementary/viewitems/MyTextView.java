/*
 * A single-line text view that paints a rounded rectangle, in a settable colour, behind its text
 * and shortens the text in the middle with an ellipsis. setMultiViewText stores the centre string
 * and resets drawCount. The next onDraw with a non-zero size then ellipsizes that string and calls
 * setText, which causes another draw; drawCount stops the shortening from repeating. The rect
 * field is shared: onDraw sizes it to the view and the background shape paints it.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class MyTextView extends TextView {

	/**
	 * left and top stay 0, and onDraw sets right and bottom to the view's size.
	 */
	private RectF rect;
	/**
	 * Counts the ellipsize passes since the last reset; the check in onDraw allows one.
	 */
	private int drawCount;

	private String text;
	private String shownText;
	private ShapeDrawable backgroundDrawable;
	private int centerBgColor = Color.YELLOW;

	/**
	 * 可以画中间圆角矩形背景
	 */
	private class CenterRoundRectShape extends Shape {
		@Override
		public void draw(Canvas canvas, Paint paint) {
			// The colour is read at draw time, so a changed centreBgColor shows on the next
			// background draw. The corners use a radius of 8px.
			paint.setColor(centerBgColor);
			Log.d("devlog", "__________________ draw() _____________________ mRect = " + rect);
			// The background can be drawn before onDraw first creates rect, so an empty rectangle
			// is made here in that case.
			if (rect == null) {
				rect = new RectF();
			}
			canvas.drawRoundRect(rect, 8, 8, paint);
		}
	};

	public MyTextView(Context context) {
		super(context);
		setWillNotDraw(false);
		initBackground();
		setSingleLine(true);
		Log.d("devlog", "__________________ MyTextView().1 _____________________");
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		initBackground();
		setSingleLine(true);
		Log.d("devlog", "__________________ MyTextView().2 _____________________");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("devlog", "__________________ onDraw() _____________________ mRect = " + rect);
		if (rect == null) {
			rect = new RectF();
		}
		rect.right = getRight() - getLeft();
		rect.bottom = getBottom() - getTop();
		Log.d("devlog", "mRect = " + rect);
		Log.d("devlog", "______________ _num = " + drawCount);
		if (drawCount < 1) {
			drawCount++;
			// A zero width or height means the view hasn't been laid out yet, so no ellipsizing is
			// done.
			if (rect.width() != 0 && rect.height() != 0) {
				shownText = ellipsize(text, getAvail());
				Log.d("devlog", "onDraw()_______________showString = " + shownText);
				setText(shownText);
			}
		}
	}

	public void initBackground() {
		if (this.backgroundDrawable == null) {
			this.backgroundDrawable = new ShapeDrawable();
		}
		backgroundDrawable.setShape(new CenterRoundRectShape());
		setBackgroundDrawable(this.backgroundDrawable);
	}

	public void setMultiViewText(String left, String center, String right) {
		drawCount = 0;
		Log.d("devlog", "__________________ setMultiViewText() _____________________"+center);
		// Only the centre string is stored and shown.
		this.text = center;
		setText(text);
	}

	public void setCenterViewBGColor(int color) {
		drawCount = 0;
		Log.d("devlog", "__________________ setCenterViewBGColor() _____________________"+color);
		centerBgColor = color;
	}

	/**
	 * 在中间省略过长的文本
	 */
	private String ellipsize(String text, float avail) {
		// Null or empty input gives "" without calling TextUtils.ellipsize.
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		// A fresh TextPaint measures at Paint's default size of 12, not at this view's text size,
		// which is why getAvail rescales the width.
		TextPaint paint = new TextPaint();
		return TextUtils.ellipsize(text, paint, avail, TextUtils.TruncateAt.valueOf("MIDDLE")).toString();
	}

	private float getAvail() {
		// Converts the view width into the equivalent width at size 12. For example, a width of
		// 300 with a text size of 36 gives 300 * 12 / 36 = 100.
		return rect.width() * 12 / getTextSize();
	}
}
