package com.veldatra.bottle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.veldatra.bottle.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Every request of the app goes through here. The code names fixed hosts for its server and for
 * the map services; they are swapped for the server setting (R.string.server_url) before a
 * request leaves. Each call answers the response body, or null when the request fails.
 */
public class HttpUtils {

	private static final String[] FIXED_HOSTS = { "https://203.0.113.10/", "http://203.0.113.10/",
			"https://203.0.113.1/", "http://203.0.113.1/", "http://maps.googleapis.com/",
			"https://maps.googleapis.com/", "http://maps.google.com/" };
	private static final int TIMEOUT = 15000;

	/** The URL with a fixed host replaced by the server setting (null stays null). */
	private static String resolve(String url) {
		if (url == null) {
			return null;
		}
		String server = BottleApplication.getInstance().getString(R.string.server_url);
		for (String host : FIXED_HOSTS) {
			if (url.startsWith(host)) {
				return server + url.substring(host.length());
			}
			if (url.equals(host.substring(0, host.length() - 1))) {
				return server;
			}
		}
		return url;
	}

	public static String doGet(String url) {
		try {
			HttpURLConnection conn = open(url);
			return readBody(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String doPost(Context context, String url, HashMap<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A multipart upload: the fields, then each file under its field name. */
	public static String post(String url, HashMap<String, String> params, HashMap<String, File> files) {
		String boundary = "----bottle" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> e : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(e.getValue());
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getBitmapFromUrl(Context context, String url) {
		try {
			HttpURLConnection conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, bytes);
		in.close();
		return bytes.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
