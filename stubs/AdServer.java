/*
 * Each request line goes into a synchronized list that getRequests copies under its lock, so tests
 * can scan a snapshot while the server thread keeps adding.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad network's servers (creatives, impression and beacon trackers, events), on
 * this machine only. It serves the files of a folder, answers 200 with an empty body to any
 * request that names no file there, and prints each request on one line: method, path and
 * query, and the body if there is one.
 * Run: java stubs/AdServer.java <port> <folder>
 */
public class AdServer {
	private final HttpServer mServer;
	private final Path mFolder;
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());

	public AdServer(int port, Path folder) throws IOException {
		mFolder = folder.toAbsolutePath().normalize();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ (body.isEmpty() ? "" : " " + body);
		mRequests.add(line);
		System.out.println(line);
		Path file = mFolder.resolve("." + exchange.getRequestURI().getPath()).normalize();
		byte[] data = file.startsWith(mFolder) && Files.isRegularFile(file)
				? Files.readAllBytes(file) : new byte[0];
		exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/**
	 * @return The base URL, e.g. http://127.0.0.1:8080
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/**
	 * @return Each request so far, one line each, as printed
	 */
	public List<String> getRequests() {
		synchronized (mRequests) {
			return new ArrayList<>(mRequests);
		}
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Ad server stand-in at " + server.getUrl() + " serving " + server.mFolder);
	}
}
