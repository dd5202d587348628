/*
 * Timer task whose every run asks the banner it holds to load its next ad.
 */
package com.dalvitra.api.adserve.banner;

import java.util.TimerTask;

class ReloadTask extends TimerTask {

	private final PangeaAdBanner mWebView;

	public ReloadTask(PangeaAdBanner webView) {
		mWebView = webView;
	}

	@Override
	public void run() {
		mWebView.loadNextAd();
	}

}
