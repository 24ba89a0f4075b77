/*
 * Builds request signatures and runs GET requests for the screens. sign turns a parameter map into
 * an MD5 hex digest over the name=value pairs sorted by name. request sends one HttpGet on a
 * client built for that call alone and returns the body as a string. Any failure comes back as an
 * empty result.
 */
package api.client.http.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import app.net.ssl.TrustAllSocketFactory;
import app.resource.ServerConfig;

/**
 * Signs the parameters of a request to the token server and runs the request.
 */
public class CodeUtils {

	/**
	 * MD5, in lowercase hex, of the parameters sorted by name and written name=value joined with &.
	 */
	public static String sign(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		// TreeMap orders names by String.compareTo, so {b=2, a=1} is signed as "a=1&b=2" whatever
		// order the map itself has.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (text.length() > 0)
				text.append('&');
			text.append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			StringBuilder hex = new StringBuilder();
			// b & 0xff drops the sign, so each of the 16 digest bytes gives exactly two lowercase
			// digits and the result is 32 characters long.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the body of the response, or "" when the request fails.
	 */
	public static String request(HttpGet get) {
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, ServerConfig.CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, ServerConfig.READ_TIMEOUT);
			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemes.register(new Scheme("https", new TrustAllSocketFactory(), 443));
			// A new client is made for each call; ports 80 and 443 apply only when the URL names
			// no port.
			DefaultHttpClient client = new DefaultHttpClient(new SingleClientConnManager(params, schemes), params);
			try {
				HttpResponse response = client.execute(get);
				// The status code is not checked, so the body of any response that arrives is
				// returned.
				return EntityUtils.toString(response.getEntity(), ServerConfig.CHARSET_NAME);
			} finally {
				// Runs after the body has been read and also when execute throws, so the single
				// connection is released either way.
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			// Timeouts, connection failures and rejected TLS handshakes all come back as "", which
			// callers then fail to parse.
			return "";
		}
	}
}
