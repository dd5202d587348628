package com.dalvitra.api.adserve.banner;

import android.content.Context;
import android.webkit.WebView;

import java.util.Timer;

/**
 * A banner that shows the ad network's ads, reloading the next one at a fixed interval while it
 * is attached to a window; the first loads at once.
 */
public class PangeaAdBanner extends WebView {
	public static final String AD_URL = "http://ads.adnetwork.example/banner";

	private static final long RELOAD_INTERVAL_MS = 30000;

	private Timer mReloadTimer;

	public PangeaAdBanner(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mReloadTimer = new Timer(true);
		mReloadTimer.schedule(new ReloadTask(this), 0, RELOAD_INTERVAL_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		mReloadTimer.cancel();
		super.onDetachedFromWindow();
	}

	/** Called on the Timer's thread; the view loads on the UI thread. */
	void loadNextAd() {
		post(new Runnable() {
			@Override
			public void run() {
				loadUrl(AD_URL);
			}
		});
	}
}
