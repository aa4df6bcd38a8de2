package com.valrelin.videolocker.applock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for the lock screen keys: the key dims and shrinks a little while it is held. It
 * returns false, so the key's click listener still fires.
 */
public class ButtonTouchListener implements View.OnTouchListener {

    public ButtonTouchListener(Context context) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.6f);
                v.setScaleX(0.92f);
                v.setScaleY(0.92f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                v.setScaleX(1f);
                v.setScaleY(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
