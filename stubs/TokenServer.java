/*
 * Stand-in for the token server at ServerConfig.SERVER_BASE_URL, which can't be had here: issues
 * tokens, "sends" SMS codes by printing them, checks them, and serves the version check and the apk.
 * Start: java stubs/TokenServer.java PORT [VERSION [APK [CLOCK_OFFSET_SECONDS]]]
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TokenServer {

	public final HttpServer http;
	/** The last code sent, under "phoneNo/sn". */
	public final Map<String, String> codes = new ConcurrentHashMap<>();
	public volatile String version;
	public volatile File apk;
	public volatile long clockOffsetSeconds;
	/** The last token issued: its sn and seed. */
	public volatile String sn, seed;
	private final SecureRandom random = new SecureRandom();
	private int serial;

	public TokenServer(int port, String version, File apk, long clockOffsetSeconds) throws IOException {
		this.version = version;
		this.apk = apk;
		this.clockOffsetSeconds = clockOffsetSeconds;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public long serverTime() {
		return System.currentTimeMillis() + clockOffsetSeconds * 1000;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String sign = q.remove("sign");
		boolean signed = sign != null && sign.equals(sign(q));
		String path = exchange.getRequestURI().getPath();
		switch (path) {
		case "/TimeSaferSecurity/token/":
			if (q.get("imei") == null || q.get("imei").isEmpty() || !signed) {
				reply(exchange, 200, "<token><errorCode>1001</errorCode><msg>非法请求</msg></token>");
				break;
			}
			String newSn, newSeed;
			synchronized (this) {
				newSn = String.format("TS%08d", ++serial);
				newSeed = String.format("%016x%016x", random.nextLong(), random.nextLong());
				sn = newSn;
				seed = newSeed;
			}
			long now = System.currentTimeMillis();
			reply(exchange, 200, "<token><errorCode>0000</errorCode><msg>ok</msg><sn>" + newSn + "</sn><seed>" + newSeed
					+ "</seed><initTime>" + now + "</initTime><expiredTime>" + (now + 365L * 24 * 3600 * 1000)
					+ "</expiredTime><serverTime>" + serverTime() + "</serverTime></token>");
			break;
		case "/TimeSaferSecurity/token/sms/code":
			if (!signed || q.get("phoneNo") == null || q.get("phoneNo").isEmpty()) {
				reply(exchange, 200, "{\"status\":\"1002\",\"message\":\"手机号为空或签名错误\"}");
				break;
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(q.get("phoneNo") + "/" + q.get("sn"), code);
			System.out.println("SMS to " + q.get("phoneNo") + " for " + q.get("sn") + ": " + code);
			reply(exchange, 200, "{\"status\":\"0000\",\"countdown\":\"60\"}");
			break;
		case "/TimeSaferSecurity/token/sms/check":
			if (signed && q.get("code") != null && q.get("code").equals(codes.get(q.get("phoneNo") + "/" + q.get("sn"))))
				reply(exchange, 200, "{\"status\":\"0000\"}");
			else
				reply(exchange, 200, "{\"status\":\"1003\",\"message\":\"验证码错误\"}");
			break;
		case "/android.json":
			reply(exchange, 200, "{\"num\":" + version + ",\"url\":\"" + url() + "/app.apk\",\"mark\":\"版本 " + version
					+ " 已发布\"}");
			break;
		case "/app.apk":
			File file = apk;
			if (file != null && file.isFile()) {
				byte[] bytes = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
				break;
			}
		default:
			reply(exchange, 404, "not found");
		}
	}

	/** MD5, in lowercase hex, of the parameters sorted by name and written name=value joined with &. */
	static String sign(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet())
			text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		TokenServer server = new TokenServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "100",
				args.length > 2 ? new File(args[2]) : null, args.length > 3 ? Long.parseLong(args[3]) : 0);
		System.out.println("token server stand-in on " + server.url());
	}
}
