package com.dorterix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the outside servers the app talks to, on loopback: the web server of the remote
 * audio files (/audio/NAME) and remote playlists (/playlists/NAME, where ${base} becomes this
 * server's address), and a SHOUTcast server with its stream (/stream) and its statistics page
 * (/7.html). It serves the files under stubs/data.
 */
public final class StandInServer {

	/** The port the screens' track arrays name. */
	public static final int PORT = 18089;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	private static HttpServer server;
	private static File data = new File("stubs/data");

	private StandInServer() {
	}

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			server.createContext("/", StandInServer::serve);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file;
		String type = "audio/mpeg";
		if (path.equals("/7.html")) {
			file = new File(data, "shoutcast/7.html");
			type = "text/html";
		} else if (path.equals("/stream")) {
			file = new File(data, "audio/stream.mp3");
		} else {
			file = new File(data, path.substring(1));
			if (path.startsWith("/playlists/")) {
				type = "audio/x-mpegurl";
			}
		}
		if (path.contains("..") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		if (path.startsWith("/playlists/")) {
			body = new String(body, StandardCharsets.UTF_8).replace("${base}", BASE).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
