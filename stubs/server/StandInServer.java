// Stand-in for the app's HTTP API server, which can't be had here and would outgrow the client: a small JDK
// HttpServer on 127.0.0.1 that answers the paths the app's jobs call, in the JSON shapes ParserManager reads
// (errors as {"type":"error","code":...}). Its store is a set of JSON collections, seeded from stubs/server/data/
// and changed by the posts (see Store). The app reaches it through the http.proxyHost/http.proxyPort properties
// that whoever starts it sets (see useAsProxy), so requests to the app's fixed addresses arrive here instead.
// Each area's paths are registered by a *Routes class beside this one.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	/** One request as a route sees it: the path's groups, the form fields and the query. */
	public static class Request {
		public String method;
		public String path;
		public Matcher match;
		public final Map<String, String> form = new LinkedHashMap<String, String>();
		public byte[] body;
		public String contentType;
		public String session;

		public String group(int i) {
			return match.group(i);
		}

		public String field(String name) {
			String value = form.get(name);
			return value == null ? "" : value;
		}
	}

	/** Answers one path: a JSON element (object or array), a plain string, or a file's bytes. */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	private static class Entry {
		final String method;
		final Pattern pattern;
		final Route route;

		Entry(String method, String regex, Route route) {
			this.method = method;
			this.pattern = Pattern.compile(regex);
			this.route = route;
		}
	}

	public final Store store;
	private final List<Entry> routes = new ArrayList<Entry>();
	private HttpServer http;

	public StandInServer(File seedDir, File workDir) throws IOException {
		store = new Store(seedDir, workDir);
		AccountRoutes.register(this);
		HomeRoutes.register(this);
		ConstitutionRoutes.register(this);
		DoctorRoutes.register(this);
		ClinicRoutes.register(this);
		OrderRoutes.register(this);
		HealthServiceRoutes.register(this);
		MemberRoutes.register(this);
		MeasureRoutes.register(this);
		MessageRoutes.register(this);
	}

	/** Registers a path: method GET or POST (or null for any), regex over the path without host or query. */
	public void route(String method, String regex, Route route) {
		routes.add(new Entry(method, regex, route));
	}

	public int start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> handle(exchange));
		http.start();
		return http.getAddress().getPort();
	}

	/** Points the JDK's HttpURLConnection (Volley, the image loader) at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	/** The error shape ParserManager.getErrorInfo reads. */
	public static String error(String code, String msg) {
		return "{\"type\":\"error\",\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
	}

	/** {"name": element}: the shape of ParserManager's list parsers. */
	static JsonObject wrap(String name, JsonElement element) {
		JsonObject answer = new JsonObject();
		answer.add(name, element);
		return answer;
	}

	/** {"name": [records]}. */
	static JsonObject wrap(String name, List<JsonObject> records) {
		return wrap(name, array(records));
	}

	/** The records as a JSON array, in order. */
	static JsonArray array(List<JsonObject> records) {
		JsonArray array = new JsonArray();
		for (JsonObject record : records) {
			array.add(record);
		}
		return array;
	}

	/** The records whose numeric field is below before (all when before is null or ""), newest (largest) first. */
	static List<JsonObject> page(List<JsonObject> records, final String field, String before) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject record : records) {
			if (before == null || before.isEmpty() || number(record, field) < Long.parseLong(before)) {
				found.add(record);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(number(b, field), number(a, field));
			}
		});
		return found;
	}

	/** A field as a string: "" when missing or null (the record itself must not be null). */
	static String text(JsonObject record, String field) {
		JsonElement value = record.get(field);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/** A field as a number: 0 when missing, null or not a whole number. */
	static long number(JsonObject record, String field) {
		try {
			return Long.parseLong(text(record, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** {"value": true|false} with a JSON boolean (DoctorRoutes answers the string form instead). */
	static JsonObject value(boolean value) {
		JsonObject answer = new JsonObject();
		answer.addProperty("value", value);
		return answer;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getRawPath();
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		request.session = exchange.getRequestHeaders().getFirst("x-etcm-sid");
		request.body = readAll(exchange.getRequestBody());
		parseForm(exchange.getRequestURI().getRawQuery(), request.form);
		if (request.contentType == null || request.contentType.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(request.body, StandardCharsets.UTF_8), request.form);
		}
		String path = URLDecoder.decode(request.path, "UTF-8");
		int status = 200;
		String answer = null;
		byte[] file = null;
		for (Entry entry : routes) {
			Matcher m = entry.pattern.matcher(path);
			if ((entry.method == null || entry.method.equals(request.method)) && m.matches()) {
				request.match = m;
				try {
					Object result = entry.route.answer(request);
					if (result instanceof byte[]) {
						file = (byte[]) result;
					}
					answer = result instanceof JsonElement ? result.toString() : String.valueOf(result);
				} catch (Exception e) {
					status = 500;
					answer = error("E0100000", String.valueOf(e));
				}
				break;
			}
		}
		if (answer == null) {
			status = 404;
			answer = error("E0100404", "no such path: " + path);
		}
		byte[] bytes = file != null ? file : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				file != null ? URLConnection.guessContentTypeFromName(path) : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String text, Map<String, String> form) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
