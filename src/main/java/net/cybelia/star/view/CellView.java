/*
 * Draws a square game-board cell: setColor paints the background, while setIcon and setText store
 * what to draw and request a redraw. onDraw then layers either the face-up icon or a solid back
 * colour, and finally centred text on top.
 */
package net.cybelia.star.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A square game cell: a colour fill, an icon (or its face-down back) or a centred number.
 */
public class CellView extends View {
	private static final int BACK_COLOR = Color.rgb(0x9c, 0x27, 0xb0);

	private Drawable mIcon;
	private int mIconSize;
	private boolean mDisplay;
	private String mText;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setColor(int color) {
		setBackgroundColor(color);
	}

	public void setIcon(int icon, int size, boolean display) {
		mIcon = getResources().getDrawable(icon);
		mIconSize = size;
		mDisplay = display;
		invalidate();
	}

	public void setText(String text, int color, int textSize) {
		mText = text;
		mPaint.setColor(color);
		mPaint.setTextSize(textSize);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed as the height spec as well, so the height follows the width and
		// the cell stays square.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cx = getWidth() / 2, cy = getHeight() / 2;
		if (mIcon != null) {
			if (mDisplay) {
				// The icon is centred in a box about mIconSize wide; halves use integer division,
				// so an odd size loses a pixel (size 45 gives cx-22 to cx+22, a 44-pixel box).
				mIcon.setBounds(cx - mIconSize / 2, cy - mIconSize / 2, cx + mIconSize / 2, cy + mIconSize / 2);
				mIcon.draw(canvas);
			} else {
				// A face-down cell fills the whole canvas with BACK_COLOR, hiding the background
				// colour set by setColor.
				canvas.drawColor(BACK_COLOR);
			}
		}
		if (mText != null) {
			// Shifts the baseline so the glyphs' vertical middle sits on cy; ascent is negative,
			// so ascent -30 and descent 8 move the baseline down by 11.
			canvas.drawText(mText, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		}
	}
}
