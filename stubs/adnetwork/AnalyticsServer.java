/*
 * Stand-in for the ad network's analytics server (http://analytics.adnetwork.example), which
 * can't be had here: a small HTTP server on loopback that prints each request it receives and
 * answers 200. startAsProxy points the JVM's http.proxyHost/http.proxyPort at it, so the URL in
 * the code stays as written.
 */
package adnetwork;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class AnalyticsServer {
	private final HttpServer mServer;
	private final BlockingQueue<URI> mRequests = new LinkedBlockingQueue<URI>();

	private AnalyticsServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			System.out.println("analytics server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
			mRequests.add(exchange.getRequestURI());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		mServer.start();
	}

	public static AnalyticsServer startAsProxy() throws IOException {
		AnalyticsServer server = new AnalyticsServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.mServer.getAddress().getPort()));
		return server;
	}

	/** The next request received, or null when none comes within the time. */
	public URI nextRequest(long timeoutMillis) throws InterruptedException {
		return mRequests.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		mServer.stop(0);
	}
}
