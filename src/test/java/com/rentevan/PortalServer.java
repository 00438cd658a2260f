package com.rentevan;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the scoring-portal stand-in (stubs/scoring-portal) for each test, fresh from its seed, on
 * the port that the app's portal_base_url names. Where a stand-in started by hand already holds
 * the port, that one is used.
 */
public class PortalServer extends ExternalResource {
	private Process process;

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
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
