/*
 * Loads a banner ad, built from a default request, into the adView of the activity passed in. The
 * layout must already be set.
 */
package com.ralvelin.activities;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdMobUtils {
	private Activity activity;

	public AdMobUtils(Activity activity) {
		this.activity = activity;
	}

	// loads the banner into the screen's adView
	public void loadBanner() {
		AdView adView = (AdView) activity.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
