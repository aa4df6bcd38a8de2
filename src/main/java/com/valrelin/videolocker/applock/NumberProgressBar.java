/*
 * Each onDraw lays out three pieces from the clamped progress: the filled part, then the text,
 * then the unfilled part. The text width and a gap on each side of it are taken out of the bar
 * length first, so the text never overlaps either part.
 */
package com.valrelin.videolocker.applock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal bar with the percentage drawn where the filled part ends (progress out of 100). */
public class NumberProgressBar extends View {
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * density);
	}

	public void setProgress(int progress) {
		// Values outside the range are pinned: 130 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float gap = 4 * density, half = 1.5f * density;
		float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
		float textWidth = paint.measureText(text);
		// Example with width 300, no padding, density 1 and text width 30: bar = 300 - 30 - 8 =
		// 262. At 50 percent, reachedEnd = 131, the text starts at 135 and the grey part runs from
		// 169 to 300.
		float bar = Math.max(0, right - left - textWidth - 2 * gap);
		float reachedEnd = left + bar * progress / 100;
		float cy = getHeight() / 2f;

		paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
		if (progress > 0)
			canvas.drawRect(left, cy - half, reachedEnd, cy + half, paint);
		// The baseline is shifted by half of ascent plus descent so the text is centred vertically
		// on cy.
		canvas.drawText(text, reachedEnd + gap,
				cy - (paint.ascent() + paint.descent()) / 2, paint);
		paint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
		float unreachedStart = reachedEnd + textWidth + 2 * gap;
		if (unreachedStart < right)
			canvas.drawRect(unreachedStart, cy - half, right, cy + half, paint);
	}
}
