// Stand-in for Google Mobile Ads' AdView (the ads SDK is not served here): a plain empty View that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever shown, so the banner takes no room.
        setMeasuredDimension(0, 0);
    }

    public void loadAd(AdRequest request) {
        // No ad network here: nothing is loaded or shown.
    }
}
