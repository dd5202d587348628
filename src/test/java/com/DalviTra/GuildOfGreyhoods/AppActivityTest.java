/*
 * Starts AppActivity and checks that it registered itself with StaticInstance. It also opens the
 * testshit activity and checks the log it writes.
 */
package com.DalviTra.GuildOfGreyhoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dalvitra.api.adserve.testshit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: the README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startCreatesAppActivity() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// onCreate must have stored this very instance as the main activity.
		assertSame(activity, StaticInstance.GetMainActivity());
		System.out.println("AppActivity is up: " + activity);
	}

	@Test
	public void testshitOpens() {
		Robolectric.buildActivity(testshit.class).setup();
		// Opening testshit is expected to write exactly one log line under this tag.
		assertEquals(1, ShadowLog.getLogsForTag("srgsgsgesrgesgesgesgresrgsegsregserg").size());
	}
}
