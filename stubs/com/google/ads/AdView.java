/*
 * Stand-in for the ad SDK's banner view (com.google.ads.AdView); the SDK is served by no registry.
 * A plain Android View that shows nothing and loads nothing; it has only the members AdHandle calls.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * The size and unit id are ignored here, unlike the SDK's view, which uses them for its ad.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** Loads nothing: no ad is requested. */
	public void loadAd(AdRequest request) {
	}

	/** Nothing was loaded, so there is nothing to release. */
	public void destroy() {
	}
}
