/*
 * Hosts one banner AdView inside a LinearLayout and forwards the Activity lifecycle to it; create
 * must run first, since resume, pause and destroy all use the AdView that only create assigns.
 */
package jp.co.zaldevex.t6sg.transportation.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobLayout extends LinearLayout {
	private AdView mAdView;

	public AdmobLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdmobLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Builds the banner with the Activity as its context, adds it as a child, then requests an ad.
	 */
	public void create(Activity activity) {
		mAdView = new AdView(activity);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mAdView.setAdSize(AdSize.BANNER);
		addView(mAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	  
	/**
	 * Calls the AdView, which is still null until create runs.
	 */
	public void resume() {
		mAdView.resume();
	}
	public void pause() {
		mAdView.pause();
	}
	public void destroy() {
		mAdView.destroy();
	}
}
