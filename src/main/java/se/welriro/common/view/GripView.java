/*
 * Draws a drag handle as two columns of dots, centred across the view and repeated down its
 * height.
 */
package se.welriro.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The drag handle of a row: a column of grip dots.
 */
public class GripView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GripView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x61000000);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// The radius is 2dp, and rows and columns are spaced four radii apart. For example, at
		// density 2 the radius is 4px and the step 16px, giving dots at y = 16, 32, … and 8px
		// either side of the centre.
		float radius = getResources().getDisplayMetrics().density * 2;
		float step = radius * 4;
		for (float y = step; y < getHeight(); y += step) {
			canvas.drawCircle(getWidth() / 2f - step / 2, y, radius, mPaint);
			canvas.drawCircle(getWidth() / 2f + step / 2, y, radius, mPaint);
		}
	}
}
