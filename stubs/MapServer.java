// A stand-in for the map server, for development and tests: it answers the requests of the
// map server client (remote.MapRemoteClient) from the files of a data folder, on loopback.
//
// Run: java stubs/MapServer.java <data folder> <port>
//
// Every request is a GET with a non-empty "key" query parameter (else 403):
//   /maps, /buildings, /styles          all descriptions of that kind; needs "shared" (else 400).
//                                       The stand-in holds only the key's own items, so both
//                                       values of shared list the same.
//   /maps/ID, /buildings/ID, /styles/ID one description
//   /buildings/ID/maps                  the descriptions of the maps whose buildingId is ID
//   /maps/ID/data, /styles/ID/data      the map document, the style sheet (XML)
//   /icons/NAME                         an icon (PNG)
// The folder holds KIND/ID.properties (descriptions), KIND/ID.xml (documents) and icons/NAME.
// Descriptions are sent as their files' "key=value" lines, one after the other, each followed by
// an empty line. What the folder lacks answers 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MapServer {

	public static void main(String[] args) throws IOException {
		Path data = Path.of(args[0]);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange, data);
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("Map server stand-in on " + server.getAddress() + ", data " + data);
	}

	private static void answer(HttpExchange exchange, Path data) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		if (query.getOrDefault("key", "").isEmpty()) {
			send(exchange, 403, "text/plain", "An API key is needed\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Names only: no "..", no hidden files.
		String[] p = path.matches("(/\\w[\\w.-]*)+") ? path.substring(1).split("/") : new String[0];
		Path dir = p.length > 0 ? data.resolve(p[0]) : data;
		String type = "text/plain; charset=utf-8";
		byte[] body = null;
		if (p.length == 1 && !p[0].equals("icons")) {
			if (!query.containsKey("shared")) {
				send(exchange, 400, "text/plain", "shared is needed\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			body = descriptions(dir, null, null);
		} else if (p.length == 2 && p[0].equals("icons")) {
			body = read(dir.resolve(p[1]));
			type = "image/png";
		} else if (p.length == 2) {
			body = read(dir.resolve(p[1] + ".properties"));
		} else if (p.length == 3 && p[2].equals("data")) {
			body = read(dir.resolve(p[1] + ".xml"));
			type = "application/xml";
		} else if (p.length == 3 && p[0].equals("buildings") && p[2].equals("maps")) {
			body = descriptions(data.resolve("maps"), "buildingId", p[1]);
		}
		if (body == null) {
			send(exchange, 404, "text/plain", ("Not found: " + path + "\n").getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, type, body);
		}
	}

	/**
	 * The description files of a folder, in the order of their ids, keeping those whose
	 * property key equals value (all when key is null); null when there is no such folder.
	 */
	private static byte[] descriptions(Path dir, String key, String value) throws IOException {
		if (!Files.isDirectory(dir)) {
			return null;
		}
		List<Path> files;
		try (Stream<Path> list = Files.list(dir)) {
			files = list.filter(f -> f.toString().endsWith(".properties"))
					.sorted(Comparator.comparing(f -> Integer.valueOf(f.getFileName().toString().replace(".properties", ""))))
					.collect(Collectors.toList());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Path f : files) {
			Properties props = new Properties();
			try (Reader in = Files.newBufferedReader(f)) {
				props.load(in);
			}
			if (key == null || value.equals(props.getProperty(key))) {
				byte[] lines = Files.readAllBytes(f);
				out.write(lines);
				out.write(lines.length > 0 && lines[lines.length - 1] != '\n' ? "\n\n".getBytes() : "\n".getBytes());
			}
		}
		return out.toByteArray();
	}

	private static byte[] read(Path file) throws IOException {
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> map = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
