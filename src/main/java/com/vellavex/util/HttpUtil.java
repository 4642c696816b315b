/*
 * Keeps one process-wide session cookie in a static field that every get shares. get sends the
 * cookie, stores any new Set-Cookie before it checks the status, throws HttpResponseException for
 * status 400 or higher, and reads the body as UTF-8. The body is then returned as text or parsed
 * with Gson.
 */
package com.vellavex.util;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 会话 cookie（"PHPSESSID=..."）的保存，以及带该 cookie 的 GET 请求。
 */
public class HttpUtil {

	/** Set-Cookie 值中第一个 ';' 之前的部分；尚无会话时为 null。 */
	private static String cookie;

	/** 当前会话 cookie，作为请求头 cookie 发送。 */
	public static String getCookieValue() {
		return cookie;
	}

	/** 保存应答的 Set-Cookie 值（去掉 path 等属性）。 */
	public static void saveCookie(String setCookie) {
		if (setCookie == null) {
			return;
		}
		// For "PHPSESSID=abc; path=/" this keeps "PHPSESSID=abc".
		int end = setCookie.indexOf(';');
		String value = (end >= 0 ? setCookie.substring(0, end) : setCookie).trim();
		// A blank value is ignored, so an empty header never erases the current session.
		if (value.length() > 0) {
			cookie = value;
		}
	}

	/**
	 * GET url，带会话 cookie。cls 为 String.class 时返回应答原文，否则用 Gson 解析。
	 */
	public static <T> T get(String url, Class<T> cls) throws IOException, HttpResponseException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (cookie != null) {
				conn.setRequestProperty("cookie", cookie);
			}
			int code = conn.getResponseCode();
			// The cookie is saved before the status check, so a session set by an error answer is
			// still kept.
			saveCookie(conn.getHeaderField("Set-Cookie"));
			if (code >= 400) {
				throw new HttpResponseException(code + " " + conn.getResponseMessage());
			}
			String body = read(conn.getInputStream());
			// The class is compared by identity. Only exactly String.class skips Gson, so the raw
			// body is returned unparsed.
			if (cls == String.class) {
				return cls.cast(body);
			}
			return new Gson().fromJson(body, cls);
		} finally {
			// disconnect runs even when the status check or parsing throws.
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even if reading fails partway through.
			in.close();
		}
	}
}
