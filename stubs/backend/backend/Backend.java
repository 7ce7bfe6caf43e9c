// Stand-in for the app's own backend server: plain HTTP on the JDK's HttpServer, JSON in and out, answers computed from an in-memory Store.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Serves both the config host and the AppUrl host on one port. Each endpoint is a path such as
 * "User/UserLogin"; the APIs of the areas register theirs in {@link #start()}.
 */
public class Backend {
	public static final String DIR = "stubs/backend/";
	public static final Properties settings = new Properties();
	public static Store store;
	static final Gson gson = new Gson();
	private static final Map<String, Endpoint> endpoints = new HashMap<>();
	private static HttpServer server;

	public interface Endpoint {
		JsonObject handle(Request request) throws Fail;
	}

	/** An answer with a state other than 100. */
	public static class Fail extends Exception {
		final int state;

		public Fail(int state, String errorInfo) {
			super(errorInfo);
			this.state = state;
		}
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		reset();
		UserApi.register();
		CommonApi.register();
		AccountApi.register();
		SimuApi.register();
		ProductApi.register();
		ServiceApi.register();
		MessageApi.register();
		CardApi.register();
		ActivityApi.register();
		NewsApi.register();
		ShopApi.register();
		server = HttpServer.create(new InetSocketAddress(Integer.parseInt(settings.getProperty("port"))), 0);
		server.createContext("/", Backend::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Reloads the settings and the seed data: a fresh server. */
	public static synchronized void reset() throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(DIR + "backend.properties"), StandardCharsets.UTF_8)) {
			settings.clear();
			settings.load(in);
		}
		store = new Store(DIR + "seed");
	}

	static void endpoint(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	public static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("state", 100);
		answer.addProperty("errorInfo", "");
		return answer;
	}

	/** ok() carrying a list under the given key. */
	public static JsonObject ok(String key, JsonElement list) {
		JsonObject answer = ok();
		answer.add(key, list);
		return answer;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("img/")) {
			body = Files.readAllBytes(Paths.get(DIR + "placeholder.png"));
			type = "image/png";
		} else if (path.startsWith("page/")) {
			// the web pages the data links to (news, products, activities, services)
			body = ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			body = gson.toJson(answer(path, exchange)).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JsonObject answer(String path, HttpExchange exchange) {
		Endpoint endpoint = endpoints.get(path);
		if (endpoint == null) {
			return fail(999, "no such endpoint: " + path);
		}
		try {
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
			synchronized (Backend.class) {
				return endpoint.handle(new Request(body));
			}
		} catch (Fail f) {
			return fail(f.state, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return fail(999, String.valueOf(e));
		}
	}

	private static JsonObject fail(int state, String errorInfo) {
		JsonObject answer = new JsonObject();
		answer.addProperty("state", state);
		answer.addProperty("errorInfo", errorInfo);
		return answer;
	}
}
