/*
 * Parses the bundled JSON settings into one static instance per load: the params object, the
 * server base URL that Beldelin.getPayInterfaceUrl prefixes, and the update URL paired with the
 * product id from meta-data. Until load runs, getConf returns null and getParam returns an empty
 * string.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Bundle;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The platform's settings, read from assets/beldelin_conf.json: params, the server's base URL and
 * the update check URL.
 */
public class BeldelinConf {
	private static BeldelinConf conf;
	private final JSONObject params;
	private final String serverUrl;
	private final UpdateConf updateConf;

	private BeldelinConf(JSONObject json, Bundle metaData) {
		// A file without a params object gets an empty one, so getParam never has to check for
		// null.
		params = json.optJSONObject("params") != null ? json.optJSONObject("params") : new JSONObject();
		// optString gives an empty string when server is absent.
		serverUrl = json.optString("server");
		JSONObject update = json.optJSONObject("update");
		updateConf = new UpdateConf(update == null ? "" : update.optString("url"),
				String.valueOf(metaData.get("Beldelin.productId")));
	}

	static void load(Context context, Bundle metaData) throws Exception {
		InputStream in = context.getAssets().open("beldelin_conf.json");
		try {
			// The \A delimiter makes the whole stream a single token. Each load replaces any
			// earlier instance.
			conf = new BeldelinConf(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()), metaData);
		} finally {
			in.close();
		}
	}

	public static BeldelinConf getConf() {
		return conf;
	}

	public static String getParam(String name) {
		// A name missing from params comes back as String.valueOf(null), the text null, not as an
		// empty string.
		return conf == null ? "" : String.valueOf(conf.params.opt(name));
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public UpdateConf getUpdateConf() {
		return updateConf;
	}

	public static class UpdateConf {
		private final String url;
		private final String productId;

		UpdateConf(String url, String productId) {
			this.url = url;
			this.productId = productId;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Appends the named values (location, lang, pid) to the URL as query parameters.
		 */
		public String getUrlWithParams(String names) throws Exception {
			// Joins with & when the URL already has a query.
			StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
			for (String name : names.split(",")) {
				// Names other than location, lang and pid are sent with an empty value.
				String value = "location".equals(name) ? Locale.getDefault().getCountry()
						: "lang".equals(name) ? Locale.getDefault().getLanguage()
						: "pid".equals(name) ? productId : "";
				sb.append(name).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
			}
			// Drops the trailing &. For url u and names lang,pid on an English device with product
			// id 7, this returns u?lang=en&pid=7.
			return sb.substring(0, sb.length() - 1);
		}
	}
}
