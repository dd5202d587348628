/*
 * Checks under Robolectric that a PangeaAdBanner shown in an AppActivity loads AD_URL by itself,
 * and that running a ReloadTask on it loads AD_URL again.
 */
package com.dalvitra.api.adserve.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.DalviTra.GuildOfGreyhoods.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PangeaAdBannerTest {

	private static String awaitLoad(PangeaAdBanner banner) throws InterruptedException {
		ShadowWebView web = shadowOf(banner);
		// Polls at most 500 times, 10 ms apart (about 5 s), idling the main looper so posted work
		// runs; on timeout the last URL comes back and the assertion shows it.
		for (int i = 0; i < 500 && !PangeaAdBanner.AD_URL.equals(web.getLastLoadedUrl()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return web.getLastLoadedUrl();
	}

	@Test
	public void bannerReloadsItsAd() throws InterruptedException {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		PangeaAdBanner banner = new PangeaAdBanner(activity);
		activity.setContentView(banner);
		assertEquals(PangeaAdBanner.AD_URL, awaitLoad(banner));

		// Blanking the banner first means the second wait can pass only if the reload loads AD_URL
		// again.
		banner.loadUrl("about:blank");
		new ReloadTask(banner).run();
		assertEquals(PangeaAdBanner.AD_URL, awaitLoad(banner));
	}
}
