package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the content servers (api.daily.example, res.daily.example, audio-cdn.example,
 * notice-server.example). It serves files from a folder by host and path: a request that names a
 * host (an absolute URI, as proxies get) reads root/host/path, any other request reads root/path.
 * A POST is stored under root/received/: each form field and each multipart part in a file named
 * after its field. It answers "success". A JSON file it does not have is answered with an empty
 * list, as the service answers for a card it has no data for.
 */
public class ContentServer {

	private final HttpServer server;
	private final File root;

	public ContentServer(File root) throws IOException {
		this.root = root;
		// Unlike the named hosts, it listens on the loopback address at a port the system picks,
		// so clients reach it only through getPort or url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL of a host's folder, for the application's server setters. */
	public String url(String host) {
		return "http://127.0.0.1:" + getPort() + "/" + host + "/";
	}

	public File received(String field) {
		return new File(root, "received/" + field);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = URLDecoder.decode(uri.getRawPath(), "UTF-8");
		if (uri.getHost() != null)
			path = "/" + uri.getHost() + path;
		if ("POST".equals(exchange.getRequestMethod())) {
			store(exchange);
			reply(exchange, 200, "success".getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(root, path);
		if (path.contains(".."))
			reply(exchange, 404, new byte[0]);
		else if (file.isFile())
			reply(exchange, 200, Files.readAllBytes(file.toPath()));
		else if (path.endsWith(".json"))
			reply(exchange, 200, "[]".getBytes(StandardCharsets.UTF_8));
		else
			reply(exchange, 404, new byte[0]);
	}

	private void store(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		File folder = new File(root, "received");
		folder.mkdirs();
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
				int headerEnd = part.indexOf("\r\n\r\n");
				int nameStart = part.indexOf("name=\"");
				if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd)
					continue;
				String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
				String content = part.substring(headerEnd + 4, part.length() - 2);
				Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				if (nameValue.length == 2)
					Files.write(new File(folder, URLDecoder.decode(nameValue[0], "UTF-8")).toPath(),
							URLDecoder.decode(nameValue[1], "UTF-8").getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
