/*
 * Builds an ad banner, places it beside the game view in a RelativeLayout, and shows, hides or
 * destroys it. The two layout methods change the views directly and then make the layout the
 * activity's content. showAds and dispose do not touch the banner themselves; they post a message
 * code to a Handler, and the switch in handleMessage applies the change.
 */
package com.renvavan.diamond;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

@SuppressLint("HandlerLeak")
public class AdHandle implements IAdsHandler {
	private final AdView adView;
	private final RelativeLayout.LayoutParams top;
	private final RelativeLayout.LayoutParams down;
	private final RelativeLayout layout;
	private final View gameView;
	private final Activity activity;

	/**
	 * Create AdView and add test device.
	 * 
	 * @param activity
	 * @param adSize
	 * @param publisherID
	 * @param deviceID
	 * @return
	 */
	public static AdView createAdView(Activity activity, AdSize adSize,
			String publisherID, String deviceID) {
		// The request is marked with the given test device and loaded at once, so the banner
		// starts fetching before it is placed anywhere.
		AdView adView = new AdView(activity, adSize, publisherID);
		AdRequest request = new AdRequest();
		adView.loadAd(request.addTestDevice(deviceID));
		return adView;
	}

	/**
	 * postion is a RelativeLayout rule verb, for example ALIGN_PARENT_BOTTOM, and it is switched
	 * on with RelativeLayout.TRUE.
	 */
	public static RelativeLayout.LayoutParams getAdParams(int width, int height, int postion) {
		RelativeLayout.LayoutParams result = new RelativeLayout.LayoutParams(width, height);
		result.addRule(postion, RelativeLayout.TRUE);
		return result;
	}

	public AdHandle(Activity activity, View gameView, AdView adView,
			RelativeLayout layout, RelativeLayout.LayoutParams top,
			RelativeLayout.LayoutParams down) {
		this.layout = layout;
		this.adView = adView;
		this.gameView = gameView;
		this.top = top;
		this.down = down;
		this.activity = activity;
	}

	@Override
	public void addAdToBottom() {
		// Removing every child first lets these methods run again without adding a view that
		// already has a parent, which Android rejects with an exception.
		layout.removeAllViews();
		layout.addView(gameView);
		layout.addView(adView, down);
		activity.setContentView(layout);
	}

	@Override
	public void addAdToTop() {
		layout.removeAllViews();
		layout.addView(gameView);
		layout.addView(adView, top);
		activity.setContentView(layout);
	}

	@Override
	public void dispose() {
		handler.sendEmptyMessage(KILL_ADS);
	}

	/**
	 * Values for Message.what, read by the switch in the handler below.
	 */
	private static final byte HIDE_ADS = 0;
	private static final byte SHOW_ADS = 1;
	private static final byte KILL_ADS = 2;

	@Override
	public void showAds(boolean show) {
		handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
	}

	/**
	 * A Handler made without a Looper is bound to the thread that creates this AdHandle, so queued
	 * visibility changes and destruction run on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_ADS:
				adView.setVisibility(View.GONE);
				break;
			case SHOW_ADS:
				adView.setVisibility(View.VISIBLE);
				break;
			case KILL_ADS:
				// The banner leaves the layout before destroy is called on it.
				layout.removeView(adView);
				adView.destroy();
				break;
			}
		}
	};
}
