/*
 * Button subclass whose refresh applies the shared AppHelper font, when one has been loaded, and
 * then redraws.
 */
package com.valrelin.videolocker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.valrelin.videolocker.videolocker.AppHelper;

/** A calculator key: a Button that takes the app font on refresh(). */
public class PaperButton extends Button {

	private Object longTouchListener;

	public PaperButton(Context context) {
		super(context);
	}

	public PaperButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refresh() {
		// Without a loaded font, the button keeps its current typeface.
		if (AppHelper.appTypeface != null) {
			setTypeface(AppHelper.appTypeface);
		}
		// Forces a redraw so the new typeface shows at once.
		invalidate();
	}

	public void setOnLongTouchListener(Object listener) {
		this.longTouchListener = listener;
	}
}
