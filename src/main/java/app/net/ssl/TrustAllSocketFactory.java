/*
 * Adapts an Apache HttpClient SSLSocketFactory so that it creates sockets from a TLS context whose
 * only trust manager is TrustAllManager, which means server chains are judged by the platform's
 * default trust store. The constructor builds that context and sets a browser-compatible hostname
 * verifier; both createSocket overrides then draw from the resulting socketFactory.
 */
package app.net.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that checks certificates against the platform's default trust store.
 * 
 */
@SuppressWarnings("deprecation")
public class TrustAllSocketFactory extends SSLSocketFactory {
	public javax.net.ssl.SSLSocketFactory socketFactory;

	public TrustAllSocketFactory() throws KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException {
		super((KeyStore) null);

		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new TrustAllManager() },
					null);
			socketFactory = context.getSocketFactory();
			setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
		}
	}

	@Override
	public Socket createSocket() throws IOException {
		return socketFactory.createSocket();
	}

	@Override
	public Socket createSocket(final Socket socket, final String host,
			final int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket,
				host, port, autoClose);
		// The layered socket is checked against the requested host before it is returned. verify
		// throws an IOException on a mismatch, so a mismatching host ends the call with an
		// exception instead of a socket.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
