/*
 * Builds a form-encoded body from the four values on the calling thread, then posts it on a new
 * thread for each call to the URL read from the string resource. The only field is the context,
 * which is read only on the calling thread. The worker reads just the two final strings. The
 * response code is logged only when SHOW_LOG is set, and an IOException is logged as a warning and
 * then dropped.
 */
package com.qualedex.framework;

import android.content.Context;
import android.util.Log;

import com.qualedex.game.BaseGameConstants;
import com.qualedex.stylus.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends the players' solutions to the solution server (its URL is the string resource
 * solutionServerUrl).
 */
public class Storage {

	private static final int TIMEOUT_MILLIS = 5000;

	private final Context context;

	public Storage(Context context) {
		this.context = context;
	}

	/**
	 * Posts a solution off the UI thread; a failure is only logged.
	 */
	public void transmitSolution(String app, String level, String solution, String score) {
		// Both strings are built before the thread starts, so the worker never touches the
		// context.
		final String url = context.getString(R.string.solutionServerUrl);
		final String body = "app=" + encode(app) + "&level=" + encode(level) + "&solution=" + encode(solution)
				+ "&score=" + encode(score);
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(url, body);
			}
		}, "Storage").start();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset that every Java platform must support, so this is not expected to
			// throw.
			throw new IllegalStateException(e);
		}
	}

	private static void post(String url, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Connecting and reading each wait at most five seconds, so a silent server cannot
			// hold the thread longer than that.
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The stream is closed before getResponseCode, which completes the request and reads
			// the status.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			int code = connection.getResponseCode();
			connection.disconnect();
			if (BaseGameConstants.SHOW_LOG)
				Log.i(BaseGameConstants.LOG_NAME, "Solution sent, server answered " + code);
		} catch (IOException e) {
			// Timeouts arrive here too; the solution is not retried.
			Log.w(BaseGameConstants.LOG_NAME, "Solution not sent: " + e);
		}
	}
}
