/*
 * Stand-in for the AdMob banner (Google Play services): loading an ad shows a plain grey banner
 * area where the real banner would be. Nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shown at once on the calling thread; the AdMob AdView loads its ad asynchronously.
     */
    public void loadAd(AdRequest request) {
        setText("Advertisement");
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        setBackgroundColor(0xFFBDBDBD);
        setTextColor(0xFF212121);
        setVisibility(VISIBLE);
    }
}
