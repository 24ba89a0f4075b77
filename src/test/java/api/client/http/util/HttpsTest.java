/*
 * Checks that an https request through CodeUtils.request fails while the server's certificate is
 * unknown and succeeds once the JVM's trust store holds that certificate. The test makes a
 * self-signed certificate with keytool, serves "ok" from a local HttpsServer, and requests it
 * twice.
 */
package api.client.http.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

@RunWith(RobolectricTestRunner.class)
public class HttpsTest {

	@Test
	public void httpsChecksTheServerAgainstTheDefaultTrustStore() throws Exception {
		File store = new File("target/https-test.p12");
		// keytool -genkeypair refuses an alias that already exists, so a store left by an earlier
		// run is removed first.
		store.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore",
				store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("ok".getBytes());
			}
		});
		server.start();
		String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			// request turns the rejected handshake into "".
			assertEquals("", CodeUtils.request(new HttpGet(url)));
			System.setProperty("javax.net.ssl.trustStore", store.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "secret");
			assertEquals("ok", CodeUtils.request(new HttpGet(url)));
		} finally {
			// Cleared in finally so that these properties do not reach later tests.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			server.stop(0);
		}
	}
}
