/*
 * Stand-in for the SDK's service, on a free loopback port. It answers
 * api/startup_request (POST and GET) from a JSON object of apps keyed by
 * package name, each with "priority", "settings" and "promotions", and 404 for
 * a package it does not know; api/statistics adds the counts up per package.
 * It prints each request it gets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class AdService {
	private final HttpServer server;
	private final JSONObject apps;
	/** Each request as "METHOD uri body". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/** Per package, "impressions/network" and "clicks/network" to their sums. */
	public final Map<String, Map<String, Long>> statistics = Collections.synchronizedMap(new TreeMap<>());

	public AdService(String appsJson) throws IOException {
		apps = (JSONObject) JSONValue.parse(appsJson);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/startup_request", this::startupRequest);
		server.createContext("/api/statistics", this::statistics);
		server.start();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private String receive(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
		System.out.println("stand-in service: " + request);
		requests.add(request);
		return body;
	}

	private void startupRequest(HttpExchange exchange) throws IOException {
		String body = receive(exchange);
		String packageName = null;
		if (exchange.getRequestMethod().equals("POST")) {
			packageName = (String) ((JSONObject) ((JSONObject) JSONValue.parse(body)).get("data")).get("package_name");
		} else {
			for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
				if (param.startsWith("package_name=")) {
					packageName = URLDecoder.decode(param.substring(13), StandardCharsets.UTF_8);
				}
			}
		}
		Map<?, ?> app = (Map<?, ?>) apps.get(packageName);
		if (app == null) {
			answer(exchange, 404, "unknown package");
			return;
		}
		JSONObject application = new JSONObject();
		application.put("priority", app.get("priority"));
		JSONObject answer = new JSONObject();
		answer.put("jsonver", 2);
		answer.put("application", application);
		answer.put("settings", app.get("settings"));
		answer.put("promotions", app.get("promotions"));
		answer(exchange, 200, answer.toJSONString());
	}

	private void statistics(HttpExchange exchange) throws IOException {
		JSONObject sent = (JSONObject) JSONValue.parse(receive(exchange));
		Map<String, Long> sums = statistics.computeIfAbsent((String) sent.get("package_name"), p -> new TreeMap<>());
		for (String kind : new String[] { "impressions", "clicks" }) {
			for (Object entry : ((Map<?, ?>) sent.get(kind)).entrySet()) {
				Map.Entry<?, ?> count = (Map.Entry<?, ?>) entry;
				sums.merge(kind + "/" + count.getKey(), (Long) count.getValue(), Long::sum);
			}
		}
		System.out.println("stand-in service: statistics " + statistics);
		answer(exchange, 200, "ok");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
