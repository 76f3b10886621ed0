// Stand-in for the publisher's web server (alert feed, market2.php, betatest.php), reached through http.proxyHost/http.proxyPort.
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PublisherServer {
	/** The pending alert: index{$$}message{$$}label0{$$}link0{$$}label1{$$}link1{$$}label2{$$}link2. */
	private static final String ALERT = "7{$$}A new book is out. Take a look?{$$}Later{$$}{$$}No{$$}{$$}Yes{$$}newbook";
	/** The "a=..&b=.." part of each vote post received. */
	public static final List<String> votes = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// requests come through the proxy setting with absolute URIs; contexts match their paths
			server.createContext("/android/alerts.php", ex -> {
				String query = ex.getRequestURI().getRawQuery();
				if (query.contains("&a=")) {
					votes.add(query.substring(query.indexOf("&a=") + 1));
				}
				answer(ex, signed(ALERT));
			});
			server.createContext("/android/market2.php", ex -> {
				String query = ex.getRequestURI().getRawQuery();
				answer(ex, signed("uri:market://details?id=" + query.substring(2, query.indexOf("&as="))));
			});
			server.createContext("/android/betatest.php", ex -> answer(ex, "----"));
			server.start();
		}
		return server.getAddress().getPort();
	}

	private static String signed(String payload) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(("bla" + payload).getBytes(StandardCharsets.UTF_8))) {
				hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			}
			return payload + "{$$$}" + hex;
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
