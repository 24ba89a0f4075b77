/*
 * Wraps the platform's default X509 trust manager and forwards every client and server chain check
 * to it. The default manager is looked up once per instance, when the field initializer runs; if
 * none is found, each check throws CertificateException and the accepted-issuers list is empty.
 */
package app.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

	private final X509TrustManager defaultManager = loadDefaultManager();

	/**
	 * Initializing the factory with a null KeyStore makes it use the platform's default trust
	 * store. The first X509TrustManager it returns is used; a security exception or no match gives
	 * null.
	 */
	private static X509TrustManager loadDefaultManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
		}
		return null;
	}

	private X509TrustManager requireDefaultManager()
			throws CertificateException {
		if (defaultManager == null) {
			throw new CertificateException("No default X509TrustManager");
		}
		return defaultManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		requireDefaultManager().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] chain,
			final String authType) throws CertificateException {
		requireDefaultManager().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		if (defaultManager == null) {
			return new X509Certificate[0];
		}
		return defaultManager.getAcceptedIssuers();
	}

}
