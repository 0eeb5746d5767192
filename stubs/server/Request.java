package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): one parsed request and the helpers an endpoint
 * answers with. Parameters come from the query string and, for POST, from an
 * application/x-www-form-urlencoded or multipart/form-data body; multipart file parts are kept
 * as Uploads. The common parameters are clitype, language (0 English, 1 simplified Chinese,
 * 2 traditional Chinese), login_uid and login_token.
 */
public final class Request {

	/** A file part of a multipart body. */
	public static final class Upload {
		public final String field;
		public final String fileName;
		public final String contentType;
		public final byte[] bytes;

		public Upload(String field, String fileName, String contentType, byte[] bytes) {
			this.field = field;
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** Thrown by an endpoint to answer {"results":{"authok":0,"errmsg":message}}. */
	public static final class Failure extends RuntimeException {
		public Failure(String errmsg) {
			super(errmsg);
		}
	}

	private final State state;
	private final String method;
	private final String host;
	private final Map<String, String> params = new LinkedHashMap<>();
	private final Map<String, Upload> files = new LinkedHashMap<>();

	Request(HttpExchange exchange, State state) throws IOException {
		this.state = state;
		this.method = exchange.getRequestMethod();
		this.host = exchange.getRequestHeaders().getFirst("Host");
		parseForm(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && type != null) {
			String lower = type.toLowerCase();
			if (lower.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			} else if (lower.startsWith("multipart/form-data")) {
				parseMultipart(body, boundary(type));
			}
		}
	}

	// ---- what was asked

	public String method() {
		return method;
	}

	/** The parameter, or null when it was not sent. */
	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v == null ? def : v;
	}

	/** The parameter; a missing or empty one fails the request. */
	public String require(String name) {
		String v = params.get(name);
		if (v == null || v.trim().isEmpty()) {
			throw new Failure(text("missing_param") + name);
		}
		return v;
	}

	/** The parameter as an int, or def when it is missing or not a number. */
	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The parameter as a double, or def when it is missing or not a number. */
	public double doubleParam(String name, double def) {
		try {
			return Double.parseDouble(params.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	public Map<String, String> params() {
		return Collections.unmodifiableMap(params);
	}

	/** The uploaded file sent under this field name, or null. */
	public Upload file(String field) {
		return files.get(field);
	}

	public Map<String, Upload> files() {
		return Collections.unmodifiableMap(files);
	}

	/** The request language: 0 English, 1 simplified Chinese, 2 traditional Chinese. */
	public int language() {
		int lang = intParam("language", 0);
		return lang >= 0 && lang <= 2 ? lang : 0;
	}

	/** A server message (server/data/texts.json) in the request language. */
	public String text(String key) {
		return Data.text(key, language());
	}

	// ---- state and login

	public State state() {
		return state;
	}

	/**
	 * The user that login_uid and login_token name, when the token was issued to that user.
	 * Otherwise the request fails the way the app's domain classes expect an auth failure:
	 * {"results":{"authok":0,"errmsg":..}}.
	 */
	public State.User login() {
		State.User user = state.userForToken(intParam("login_uid", 0), param("login_token"));
		if (user == null) {
			throw new Failure(text("auth_failed"));
		}
		return user;
	}

	// ---- URLs on this server

	/** This server's address as the client reached it, e.g. http://127.0.0.1:8088/ */
	public String baseUrl() {
		return "http://" + (host != null ? host : "127.0.0.1:" + StubServer.DEFAULT_PORT) + "/";
	}

	/** An absolute URL for a path on this server. */
	public String url(String path) {
		return baseUrl() + (path.startsWith("/") ? path.substring(1) : path);
	}

	// ---- answers

	/** {"results":{"authok":authok,"errmsg":errmsg}}: the status block every answer carries. */
	public static JsonObject results(int authok, String errmsg) {
		JsonObject results = new JsonObject();
		results.addProperty("authok", authok);
		results.addProperty("errmsg", errmsg == null ? "" : errmsg);
		JsonObject answer = new JsonObject();
		answer.add("results", results);
		return answer;
	}

	/** A successful answer, to which the endpoint adds its fields. */
	public static JsonObject ok() {
		return results(1, "");
	}

	/** A write endpoint's answer: {"results":{"authok":1,"success":1,"errmsg":"","successmsg":..}}. */
	public static JsonObject done(String successmsg) {
		JsonObject answer = ok();
		answer.getAsJsonObject("results").addProperty("success", 1);
		answer.getAsJsonObject("results").addProperty("successmsg", successmsg);
		return answer;
	}

	/** A write endpoint's refusal: {"results":{"authok":1,"success":0,"errmsg":..,"successmsg":""}}. */
	public static JsonObject refused(String errmsg) {
		JsonObject answer = results(1, errmsg);
		answer.getAsJsonObject("results").addProperty("success", 0);
		answer.getAsJsonObject("results").addProperty("successmsg", "");
		return answer;
	}

	/** An action: a failure (the log-in check too) is answered with authok 0, success 0 and its errmsg. */
	public static StubServer.Endpoint action(StubServer.Endpoint endpoint) {
		return req -> {
			try {
				return endpoint.answer(req);
			} catch (Failure f) {
				JsonObject answer = results(0, f.getMessage());
				answer.getAsJsonObject("results").addProperty("success", 0);
				answer.getAsJsonObject("results").addProperty("successmsg", "");
				return answer;
			}
		};
	}

	/** The page of the list that the parameters page (from 1) and count (defaultCount if absent) ask for. */
	public <T> List<T> page(List<T> all, int defaultCount) {
		int count = Math.max(1, intParam("count", defaultCount));
		int from = (Math.max(1, intParam("page", 1)) - 1) * count;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + count));
	}

	/** A time as the screens show it. */
	public static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
	}

	// ---- parsing

	private void parseForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		throw new IllegalArgumentException("multipart body without boundary");
	}

	/** Splits a multipart body at its boundary; fields go to params, file parts to files. */
	private void parseMultipart(byte[] body, String boundary) {
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		if (pos < 0) {
			return;
		}
		pos += first.length;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			pos += 2; // the CRLF after the boundary line
			int headersEnd = indexOf(body, headerEnd, pos);
			if (headersEnd < 0) {
				return;
			}
			int end = indexOf(body, delimiter, headersEnd + headerEnd.length);
			if (end < 0) {
				return;
			}
			String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + headerEnd.length, end);
			String name = null, fileName = null, contentType = null;
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = headerParam(line, "name");
					fileName = headerParam(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					contentType = line.substring("content-type:".length()).trim();
				}
			}
			if (name != null) {
				if (fileName != null) {
					files.put(name, new Upload(name, fileName, contentType, content));
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = end + delimiter.length;
		}
	}

	/** The quoted value of name="..." in a header line, or null. */
	private static String headerParam(String line, String name) {
		for (String part : line.split(";")) {
			part = part.trim();
			if (part.startsWith(name + "=")) {
				String v = part.substring(name.length() + 1);
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
