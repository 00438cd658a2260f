package com.rentevan;

import org.junit.rules.ExternalResource;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the scoring-portal stand-in (stubs/scoring-portal) for each test, fresh from its seed, on
 * the port that the app's portal_base_url names. Where a stand-in started by hand already holds
 * the port, that one is used.
 */
public class PortalServer extends ExternalResource {
	private Process process;
	private HttpServer broken;

	@Override
	protected void before() throws Throwable {
		process = new ProcessBuilder("node", "stubs/scoring-portal/server.js", "18085")
				.redirectErrorStream(true).start();
		String firstLine = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (firstLine == null || !firstLine.startsWith("scoring-portal listening")) {
			after();
		}
	}

	@Override
	protected void after() {
		if (broken != null) {
			broken.stop(0);
		}
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Stops or resumes the stand-in's process, so that its answers wait as on a slow network. */
	public void hold(boolean held) throws Exception {
		new ProcessBuilder("kill", held ? "-STOP" : "-CONT", String.valueOf(process.pid())).start().waitFor();
	}

	/** From now on the portal answers every request with this status and body, as a failing server would. */
	public void answerEverything(int status, String body) throws Exception {
		after();
		broken = HttpServer.create(new InetSocketAddress("localhost", 18085), 0);
		broken.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		broken.start();
	}

	/** What the portal answers to a GET of this path, to see what reached it. */
	public static JSONObject get(String path) throws Exception {
		try (InputStream in = new URL("http://localhost:18085/" + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The live score the portal hands out for the match, or "" while it has none. */
	public static String liveScore(String matchId) {
		try {
			JSONArray rows = get("live").getJSONArray("responses");
			for (int i = 0; i < rows.length(); i++) {
				if (rows.getJSONObject(i).getString("matchId").equals(matchId)) {
					return rows.getJSONObject(i).getString("liveScore");
				}
			}
			return "";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
