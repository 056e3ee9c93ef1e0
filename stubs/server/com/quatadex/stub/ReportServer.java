package com.quatadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Stand-in for the SDK's report server, on 127.0.0.1 only. It stores each upload under its name
 * (folder/uploads/NAME) and answers its key and CRC32; it stores each feedback or messages request
 * (folder/feedback-N.json, folder/messages-N.json) and answers code 0 and status OK when the body
 * is JSON holding the fields the SDK sends, HTTP 400 with code 1 otherwise.
 * Alone: java stubs/server/com/quatadex/stub/ReportServer.java PORT FOLDER (port 0: a free one).
 */
public class ReportServer {

	private static final String[] FEEDBACK_FIELDS = {"appkey", "packetid", "messages", "device"};
	private static final String[] MESSAGES_FIELDS = {"packet_id", "messages"};

	private final HttpServer server;
	private final File folder;
	private int requests;

	private ReportServer(int port, File folder) throws IOException {
		this.folder = folder;
		new File(folder, "uploads").mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/upload/", exchange -> upload(exchange));
		server.createContext("/api/apm/feedback", exchange -> request(exchange, "feedback", FEEDBACK_FIELDS));
		server.createContext("/api/apm/messages", exchange -> request(exchange, "messages", MESSAGES_FIELDS));
		server.start();
	}

	public static ReportServer start(int port, File folder) throws IOException {
		return new ReportServer(port, folder);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void upload(HttpExchange exchange) throws IOException {
		String name = new File(exchange.getRequestURI().getPath()).getName();
		byte[] body = exchange.getRequestBody().readAllBytes();
		Files.write(new File(new File(folder, "uploads"), name).toPath(), body);
		CRC32 crc = new CRC32();
		crc.update(body);
		answer(exchange, 200, "{\"key\":\"" + name + "\",\"crc32\":" + crc.getValue() + "}");
	}

	private void request(HttpExchange exchange, String kind, String[] fields) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String error = null;
		try {
			Object json = new Json(body).document();
			for (String field : fields) {
				if (!(json instanceof Map) || !((Map<?, ?>) json).containsKey(field)) error = "missing " + field;
			}
			if (error == null && !(((Map<?, ?>) json).get("messages") instanceof List)) error = "messages is no array";
		} catch (RuntimeException e) {
			error = "malformed JSON: " + e.getMessage();
		}
		if (error != null) {
			answer(exchange, 400, "{\"code\":1,\"status\":\"INTERNAL_ERROR\",\"error\":\"" + error.replace("\"", "'") + "\"}");
			return;
		}
		synchronized (this) {
			Files.write(new File(folder, kind + "-" + (++requests) + ".json").toPath(), body.getBytes(StandardCharsets.UTF_8));
		}
		answer(exchange, 200, "{\"code\":0,\"status\":\"OK\"}");
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * A strict JSON reader: objects become Maps, arrays Lists; malformed text throws
	 * IllegalArgumentException.
	 */
	private static final class Json {
		private final String text;
		private int at;

		Json(String text) {
			this.text = text;
		}

		Object document() {
			Object value = value();
			if (skip() != text.length()) throw error("trailing text");
			return value;
		}

		private int skip() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
			return at;
		}

		private IllegalArgumentException error(String what) {
			return new IllegalArgumentException(what + " at " + at);
		}

		private Object value() {
			if (skip() >= text.length()) throw error("missing value");
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				at++;
				if (skip() < text.length() && text.charAt(at) == '}') { at++; return map; }
				do {
					skip();
					String key = string();
					if (skip() >= text.length() || text.charAt(at++) != ':') throw error("missing ':'");
					map.put(key, value());
				} while (next(',', '}'));
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				at++;
				if (skip() < text.length() && text.charAt(at) == ']') { at++; return list; }
				do {
					list.add(value());
				} while (next(',', ']'));
				return list;
			}
			if (c == '"') return string();
			for (String word : new String[] {"true", "false", "null"}) {
				if (text.startsWith(word, at)) { at += word.length(); return word; }
			}
			int start = at;
			while (at < text.length() && "+-.eE0123456789".indexOf(text.charAt(at)) >= 0) at++;
			try {
				return Double.parseDouble(text.substring(start, at));
			} catch (NumberFormatException e) {
				throw error("bad value");
			}
		}

		/** True after the separator, false after the closing character. */
		private boolean next(char separator, char close) {
			if (skip() >= text.length()) throw error("unclosed");
			char c = text.charAt(at++);
			if (c == separator) return true;
			if (c == close) return false;
			throw error("unexpected '" + c + "'");
		}

		private String string() {
			if (at >= text.length() || text.charAt(at) != '"') throw error("missing string");
			StringBuilder sb = new StringBuilder();
			for (at++; at < text.length(); at++) {
				char c = text.charAt(at);
				if (c == '"') { at++; return sb.toString(); }
				if (c == '\\') {
					char e = text.charAt(++at);
					if (e == 'u') { sb.append((char) Integer.parseInt(text.substring(at + 1, at + 5), 16)); at += 4; }
					else sb.append("bfnrt".indexOf(e) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(e)) : e);
				} else {
					sb.append(c);
				}
			}
			throw error("unclosed string");
		}
	}

	public static void main(String[] args) throws IOException {
		ReportServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Report server at " + server.url() + ", storing under " + args[1]);
	}
}
