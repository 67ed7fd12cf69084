/*
 * Two helpers for parameter data. One pulls named values out of a URL query string. The other
 * fetches JSON over HTTP GET and reads named fields from it. Both return String arrays aligned
 * with the requested names. connectAA reports failures in slot 0 as numeric text and uses
 * convertStreamToString to read the response body.
 */
package com.ixvinix.pt.iap;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPParam {
	/**
	 * Replaced by a new array on each getAndroidPara call and returned as is.
	 */
	private String[] saveData;

	public String[] getAndroidPara(String current_url, String[] parameters) {
		Hashtable getAspxPara = new Hashtable();
		saveData = new String[parameters.length];
		String str = current_url;
		// Keeps the text after the first ?; with no ?, indexOf gives -1 and the whole string is
		// parsed.
		str = str.substring(str.indexOf("?") + 1, str.length());
		// Example: x=1&y=2 gives key x with value 1 and leaves y=2. It then gives key y with value
		// 2 and stops on the remaining 2, which has no =. A repeated key keeps its last value.
		while (str.indexOf("=") != -1) {
			String key = str.substring(0, str.indexOf("="));
			String value = str.substring(str.indexOf("=") + 1, str.length());
			if (value.indexOf("&") != -1) {
				str = value.substring(value.indexOf("&") + 1, value.length());
				value = value.substring(0, value.indexOf("&"));
			} else {
				str = value;
			}
			getAspxPara.put(key, value);
		}
		for (int i = 0; i < saveData.length; i++) {
			// Names absent from the query leave null in their slot.
			if (getAspxPara.containsKey(parameters[i])) {
				saveData[i] = "" + getAspxPara.get(parameters[i]);
			}
		}
		return saveData;
	}

	public String[] connectAA(String[] dataName, String url) {
		String[] data = new String[dataName.length];
		String temp;
		JSONArray jsonArray;
		int nodes = 0;
		int TIMEOUT = 10000;
		try {
			BasicHttpParams connectParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(connectParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(connectParams, TIMEOUT);
			// 取得HttpClient 
			HttpClient httpClient = new DefaultHttpClient(connectParams);
			// 取得HttpGet 
			HttpGet httpRequest = new HttpGet(url);
			// 取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// 若連結遇到問題，以下這段設定錯誤代碼。
			temp = httpResponse.getStatusLine().toString();
			// Status is matched by substring in the status line text. The listed 4xx codes give
			// 22, the listed 5xx codes give 9, and any other non-200 line gives 1; only slot 0 is
			// set.
			if (temp.indexOf("200") != -1) {
			} else if (temp.indexOf("400") != -1 ||
					temp.indexOf("403") != -1 || temp.indexOf("404") != -1 ||
					temp.indexOf("405") != -1 || temp.indexOf("406") != -1 ||
					temp.indexOf("408") != -1 || temp.indexOf("409") != -1 ||
					temp.indexOf("410") != -1) {
				data[0] = "22";
				return data;
			} else if (temp.indexOf("500") != -1 || temp.indexOf("501") != -1 ||
					temp.indexOf("505") != -1) {
				data[0] = "9";
				return data;
			} else {
				data[0] = "1";
				return data;
			}

			// 取得HttpEntity 
			HttpEntity httpEntity = httpResponse.getEntity();
			// A response with no entity returns an all-null array.
			if (httpEntity != null) {
				// 取得InputStream 
				InputStream is = httpEntity.getContent();
				// 將InputStream轉換成String 
				temp = convertStreamToString(is);
				Log.i("1.result", "IDS=" + temp);
				// 將JSON內容,部份轉換成JSONArray 

				for (int i = 0; i < 2; i++) {
					JSONObject oj = new JSONObject(temp);
					jsonArray = oj.toJSONArray(oj.names());
					temp = jsonArray.getString(nodes);
				}

				Log.i("2.result", "IDS=" + temp);
				jsonArray = new JSONArray(temp);
				// Each element rewrites every slot, so the result holds the last element's fields;
				// a missing field becomes -1.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					for (int index = 0; index < dataName.length; index++) {
						try {
							data[index] = jsonObject.getString(dataName[index]);
						} catch (Exception e) {
							data[index] = "-1";
						}
					}
				}
				is.close();
			} // end if 
		} catch (ClientProtocolException e) {
			// Exceptions report a code in slot 0 (2 protocol, 3 IO, 4 JSON, 5 other) and leave any
			// slots filled so far.
			data[0] = "2";//協定問題
			return data;
		} catch (IOException e) {
			data[0] = "3";//IO 例外
			return data;
		} catch (JSONException e) {
			data[0] = "4";
			return data;
		} catch (Exception e) {
			data[0] = "5";
			return data;
		}
		return data;
	}

	/* Convert InputStream into String. */
	private String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		// Appends a newline after every line, including the last. An IOException is rethrown after
		// the stream is closed; other exceptions return the text read so far.
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
