package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's own server (the hosts that util.HttpUtils swaps for the server setting).
 * A small working replacement: it keeps its state in memory (State), reads its fixed data from
 * server/data/ on the class path (Data), and computes every answer from that state and the
 * request, in the JSON shape that the app's domain classes parse.
 *
 * Requests come to /openapi/NAME.json. Each area of endpoints is one class with a static
 * register(StubServer) method that binds its names with on(..); an endpoint gets the parsed
 * Request (parameters, uploaded files, language, the login check, the state) and returns the
 * object to send as JSON.
 *
 * Run: java server.StubServer [port] (default 8088), or StubServer.start(port) / stop() in-process.
 */
public final class StubServer {

	/** One endpoint: answers a request with an object that is sent as JSON. */
	public interface Endpoint {
		Object answer(Request req) throws Exception;
	}

	public static final int DEFAULT_PORT = 8088;

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService executor;
	private final State state = new State();
	private final Map<String, Endpoint> endpoints = new HashMap<>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);

		// The areas of endpoints; each binds its names in register(..).
		ConfigApi.register(this);
		HomeApi.register(this);
		MessageApi.register(this);
		TaskApi.register(this);
		AccountApi.register(this);
		SettingsApi.register(this);
		PhotoApi.register(this);
		ComposerApi.register(this);
		FriendApi.register(this);
		BottleApi.register(this);
		BottleDetailApi.register(this);
		ExchangeApi.register(this);

		http.createContext("/openapi/", this::openapi);
		http.createContext("/files/", this::file);
		http.createContext("/static/", this::page);
		http.createContext("/maps/api/geocode/json", HomeApi::geocode);
		http.createContext("/maps/api/staticmap", BottleDetailApi::staticMap);
		// Place for what is not under /openapi/ (each a context of its own, added by later work):
		// - Google's geocoding, places and static-map requests, which HttpUtils sends here with
		//   their paths kept (maps/api/geocode/json, maps/api/place/search/json,
		//   maps/api/staticmap), answered from a city table in server/data/.
	}

	/** Starts a server with fresh state on the given port; it runs until stop(). */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The port it listens on (useful when started on port 0). */
	public int port() {
		return http.getAddress().getPort();
	}

	/** The in-memory state; requests are handled while holding its lock, so readers lock it too. */
	public State state() {
		return state;
	}

	/** Binds the endpoint /openapi/NAME.json. */
	public void on(String name, Endpoint endpoint) {
		if (endpoints.put(name, endpoint) != null) {
			throw new IllegalStateException("endpoint bound twice: " + name);
		}
	}

	/** Binds a path outside /openapi/, e.g. "maps/api/place/search/json" (HttpUtils keeps Google's paths);
	 * the endpoint answers as on(..)'s do. */
	public void onPath(String path, Endpoint endpoint) {
		http.createContext("/" + path, exchange -> {
			try {
				Request req = new Request(exchange, state);
				Object answer;
				synchronized (state) {
					answer = endpoint.answer(req);
				}
				send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("stub server listening on http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}

	private void openapi(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring("/openapi/".length());
			if (name.endsWith(".json")) {
				name = name.substring(0, name.length() - ".json".length());
			}
			Endpoint endpoint = endpoints.get(name);
			if (endpoint == null) {
				System.err.println("stub server: no endpoint " + path);
				send(exchange, 404, "text/plain; charset=UTF-8", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request req = new Request(exchange, state);
			Object answer;
			synchronized (state) {
				try {
					answer = endpoint.answer(req);
				} catch (Request.Failure f) {
					answer = Request.results(0, f.getMessage());
				}
			}
			send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** Serves an uploaded file back (State.store gave its path). */
	private void file(HttpExchange exchange) throws IOException {
		try {
			String name = exchange.getRequestURI().getPath().substring("/files/".length());
			State.Upload upload;
			synchronized (state) {
				upload = state.files.get(name);
			}
			if (upload == null) {
				send(exchange, 404, "text/plain; charset=UTF-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, upload.contentType == null ? "application/octet-stream" : upload.contentType, upload.bytes);
			}
		} finally {
			exchange.close();
		}
	}

	/** Serves a fixed page of the server (server/data/static/), such as the terms that language_config names. */
	private void page(HttpExchange exchange) throws IOException {
		try {
			String name = exchange.getRequestURI().getPath().substring("/static/".length());
			byte[] body = null;
			if (!name.contains("..")) {
				try (java.io.InputStream in = StubServer.class.getResourceAsStream("/server/data/static/" + name)) {
					body = in == null ? null : in.readAllBytes();
				}
			}
			if (body == null) {
				send(exchange, 404, "text/plain; charset=UTF-8", ("no page " + name).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream", body);
			}
		} finally {
			exchange.close();
		}
	}

	/** Writes a whole answer. */
	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
