/*
 * Runs analytics through PangeaAnalytics against a local analytics server. next() takes the
 * server's next request and checks the host, the path, the app key and a device id that stays the
 * same across requests. It returns the query after the timestamp, so each test can compare only
 * the payload. The tests cover an empty app id, each kind of event and session, and push
 * registration and messages.
 */
package com.dalvitra.api.adserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.DalviTra.GuildOfGreyhoods.AppActivity;
import com.dalvitra.api.analytics.Analytics;

import adnetwork.AnalyticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Collections;

/** Analytics as an app uses it, against the analytics server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PangeaAnalyticsTest {
	private AnalyticsServer server;
	private Application app;
	/**
	 * Learned from the first request. Every later request must carry the same value.
	 */
	private String deviceId;

	@Before
	public void startServer() throws Exception {
		server = AnalyticsServer.startAsProxy();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The next request's query, checked for the app key and the one device id. */
	private String next() throws InterruptedException {
		URI request = server.nextRequest(5000);
		// Requests are built for this host, and this server is the one that receives them.
		assertEquals("analytics.adnetwork.example", request.getHost());
		assertEquals("/i", request.getPath());
		String query = request.getQuery();
		String[] fields = query.split("&");
		assertEquals("app_key=app1", fields[0]);
		if (deviceId == null) {
			deviceId = fields[1];
		}
		assertEquals(deviceId, fields[1]);
		// Returns what follows the timestamp field: it finds "timestamp=", then the next '&', and
		// keeps the rest. For example, app_key=app1&device_id=d&timestamp=17&begin_session=1 gives
		// begin_session=1.
		return query.substring(query.indexOf('&', query.indexOf("timestamp=")) + 1);
	}

	@Test
	public void emptyAppIdThrowsAndSendsNothing() throws InterruptedException {
		try {
			new PangeaAnalytics(app, "");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Nothing reaches the server within 300 ms after the rejected construction.
		assertNull(server.nextRequest(300));
	}

	@Test
	public void eventsAndSessionsReachServer() throws InterruptedException {
		PangeaAnalytics analytics = new PangeaAnalytics(app, "app1");
		// Construction itself sends a daily_login event first.
		assertEquals("events=[{\"key\":\"daily_login\",\"count\":1,\"sum\":0}]", next());
		analytics.recordEvent("lvl", 2, 3.5);
		assertEquals("events=[{\"key\":\"lvl\",\"count\":2,\"sum\":3.5}]", next());
		analytics.recordEvent("win", Collections.singletonMap("map", "m1"), 1);
		assertEquals("events=[{\"key\":\"win\",\"count\":1,\"sum\":0,\"segmentation\":{\"map\":\"m1\"}}]", next());
		analytics.recordIapEvent(app, Collections.singletonMap("sku", "gold"), 2, 0.99);
		assertEquals("events=[{\"key\":\"iap\",\"count\":2,\"sum\":0.99,\"segmentation\":{\"sku\":\"gold\"}}]", next());
		analytics.recordIapEvent(app, Collections.singletonMap("sku", "gem"));
		assertEquals("events=[{\"key\":\"iap\",\"count\":1,\"sum\":0,\"segmentation\":{\"sku\":\"gem\"}}]", next());
		analytics.PangeaAnalyticsStart();
		assertEquals("begin_session=1", next());
		analytics.PangeaAnalyticsStop();
		// Stop follows start within well under 500 ms, so the rounded duration is 0.
		assertEquals("end_session=1&session_duration=0", next());
	}

	@Test
	public void pushRegistrationAndMessages() throws InterruptedException {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		new PangeaAnalytics(activity, AppActivity.class, "app1", Analytics.MessagingMode.TEST);
		// Constructing with an activity starts the REGISTER service with the sender id.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
		// Discards the daily_login request this constructor sends, so the token request comes
		// next.
		next();

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r1"));
		// Idling delivers the broadcast to the receiver; the token request then goes out on the
		// sender thread.
		shadowOf(Looper.getMainLooper()).idle();
		// test_mode=1 because the messaging mode is TEST.
		assertEquals("token_session=1&android_token=r1&test_mode=1", next());

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New quest"));
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("New quest", shown.extras.getString(Notification.EXTRA_TEXT));
		// Tapping the notification opens the activity class given to the constructor.
		assertEquals(AppActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
