/*
 * Stand-in for the OpenWeatherMap 2.5 API, which can't be reached here. It serves current weather,
 * daily forecasts and the cities near a point from a data file that can be edited (cities.csv),
 * read again on every request. The widget reaches it through the HTTP proxy setting
 * (http.proxyHost/http.proxyPort), so requests keep the library's own URLs.
 *
 * Start: java stubs/weatherserver/WeatherServer.java PORT stubs/weatherserver/cities.csv
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Weather server stand-in on 127.0.0.1:" + args[0]);
	}

	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/data/2.5/", ex -> answer(ex, data));
		server.start();
		return server;
	}

	/**
	 * No API key is checked here, while OpenWeatherMap refuses requests without a valid appid.
	 */
	private static void answer(HttpExchange ex, Path data) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		// Without units=imperial the temperatures come out in °C here. OpenWeatherMap's default is
		// kelvin, and only units=metric gives °C there.
		boolean imperial = "imperial".equals(q.get("units"));
		List<String[]> cities = new ArrayList<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				cities.add(line.split(","));
			}
		}
		String path = ex.getRequestURI().getPath();
		String body = null;
		if (path.endsWith("/find")) {
			double lat = Double.parseDouble(q.get("lat"));
			double lon = Double.parseDouble(q.get("lon"));
			cities.sort(Comparator.comparingDouble(c -> distance(c, lat, lon)));
			StringBuilder list = new StringBuilder();
			for (String[] c : cities.subList(0, Math.min(count(q), cities.size()))) {
				list.append(list.length() > 0 ? "," : "").append(String.format("{\"id\":%s,\"name\":\"%s\",\"sys\":{\"country\":\"%s\"}}", c[0], c[1], c[2]));
			}
			body = "{\"cod\":\"200\",\"list\":[" + list + "]}";
		} else {
			for (String[] c : cities) {
				if (c[0].equals(q.get("id"))) {
					body = path.endsWith("/forecast/daily") ? forecast(c, count(q), imperial) : current(c, imperial);
				}
			}
		}
		int status = body == null ? 404 : 200;
		if (body == null) {
			body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static int count(Map<String, String> q) {
		return q.containsKey("cnt") ? Integer.parseInt(q.get("cnt")) : 1;
	}

	private static double distance(String[] c, double lat, double lon) {
		double dLat = Double.parseDouble(c[3]) - lat;
		double dLon = (Double.parseDouble(c[4]) - lon) * Math.cos(Math.toRadians(lat));
		return dLat * dLat + dLon * dLon;
	}

	private static String temp(String celsius, boolean imperial) {
		double t = Double.parseDouble(celsius);
		return fmt(imperial ? t * 9 / 5 + 32 : t);
	}

	private static String fmt(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static String condition(String id, String main, String description) {
		return String.format("[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"\"}]", id, main, description);
	}

	private static String current(String[] c, boolean imperial) {
		String t = temp(c[8], imperial);
		double wind = Double.parseDouble(c[10]) * (imperial ? 2.23694 : 1);
		// Pressure, sunrise, sunset, wind direction and cloud cover are fixed values here, and
		// temp_min and temp_max repeat temp. OpenWeatherMap reports each of them separately.
		return String.format("{\"id\":%s,\"cod\":200,\"name\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},"
				+ "\"sys\":{\"country\":\"%s\",\"sunrise\":0,\"sunset\":0},\"weather\":%s,"
				+ "\"main\":{\"temp\":%s,\"humidity\":%s,\"pressure\":1013,\"temp_min\":%s,\"temp_max\":%s},"
				+ "\"wind\":{\"speed\":%s,\"deg\":0},\"clouds\":{\"all\":0}}",
				c[0], c[1], c[3], c[4], c[2], condition(c[5], c[6], c[7]), t, c[9], t, t, fmt(wind));
	}

	private static String forecast(String[] c, int days, boolean imperial) {
		String[] daily = c[11].trim().split("\\s+");
		long today = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
		int n = Math.min(days, daily.length);
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < n; i++) {
			String[] day = daily[i].split(":");
			String t = temp(day[1], imperial);
			list.append(i > 0 ? "," : "").append(String.format("{\"dt\":%d,\"temp\":{\"day\":%s,\"min\":%s,\"max\":%s,\"night\":%s,"
					+ "\"eve\":%s,\"morn\":%s},\"pressure\":1013,\"humidity\":%s,\"weather\":%s,\"speed\":0,\"deg\":0,\"clouds\":0}",
					today + i * 86400L, t, t, t, t, t, t, c[9], condition(day[0], "", "")));
		}
		return String.format("{\"cod\":\"200\",\"city\":{\"id\":%s,\"name\":\"%s\",\"coord\":{\"lat\":%s,\"lon\":%s},"
				+ "\"country\":\"%s\",\"population\":0},\"cnt\":%d,\"list\":[%s]}", c[0], c[1], c[3], c[4], c[2], n, list);
	}
}
