/*
 * Static helpers shared by the platform: logging, JSON parsing, MD5 hex digests, network and
 * package queries, and openUrl, the blocking HTTP client used by Beldelin's background tasks.
 * openUrl connects and reads synchronously, so it must not run on the Android main thread.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinUtil {

	public static void logd(String tag, String msg) {
		// String.valueOf turns a null message into the text null, so Log.d is never given null.
		Log.d(tag, String.valueOf(msg));
	}

	public static JSONObject parseJson(String json) throws JSONException {
		// A null body becomes a JSONException, so callers handle a single exception type for a
		// missing or invalid reply.
		if (json == null) {
			throw new JSONException("no JSON");
		}
		return new JSONObject(json);
	}

	/**
	 * Wraps pieces written as key":"value into one JSON object.
	 */
	public static String listToJson(List<String> list) {
		// Quotes go only around the whole joined text. ["a\":\"1","b\":\"2"] becomes
		// {"a":"1","b":"2"}, and an empty list becomes {}.
		return list.isEmpty() ? "{}" : "{\"" + TextUtils.join("\",\"", list) + "\"}";
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Each byte becomes two lowercase hex digits, so the result is always 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present on Android, so the checked exceptions are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static Bundle readMetaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// An app without meta-data gets an empty Bundle, so lookups return null or defaults
			// instead of failing.
			return metaData == null ? new Bundle() : metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public static String getMetadata(Context context, String key) {
		Object value = readMetaData(context).get(key);
		// A missing key gives an empty string; other values are turned into text with
		// String.valueOf.
		return value == null ? "" : String.valueOf(value);
	}

	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Sends params form-encoded (in the query for GET, in the body otherwise) and returns the
	 * reply's body. A non-empty cookie is sent as the Cookie header.
	 */
	public static String openUrl(String url, String method, Bundle params, String cookie) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				// Keys are sent in the Bundle's iteration order, and values pass through
				// String.valueOf.
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}
		}
		boolean get = "GET".equals(method);
		if (get && form.length() > 0) {
			// Only GET puts the form in the URL, adding & when a query is already present. Every
			// other method sends it as the body below.
			url += (url.contains("?") ? "&" : "?") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second connect and read timeouts; hitting either one throws, and callers turn that
		// into their failure code.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod(method);
		if (!TextUtils.isEmpty(cookie)) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (!get) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		// Any status other than 200 throws, so callers never see error bodies.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new java.io.IOException("HTTP " + conn.getResponseCode() + " from " + url);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the server declares.
		return body.toString("UTF-8");
	}
}
