package com.rs.dv.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that trusts what the default trust manager of a key store trusts and, in
 * addition, a chain made of a single self-signed certificate: its issuer is its subject and its
 * signature verifies with its own public key.
 */
public class AcceptSelfSignedCertX509TrustManager implements X509TrustManager {

	private final X509TrustManager delegate;

	/**
	 * @param keyStore
	 *            the trusted certificates, or null for the default trust store of the JVM
	 * @throws NoSuchAlgorithmException
	 *             if the default trust manager algorithm is not available
	 * @throws KeyStoreException
	 *             if the key store cannot be read, or no X509TrustManager is made from it
	 */
	public AcceptSelfSignedCertX509TrustManager(final KeyStore keyStore)
			throws NoSuchAlgorithmException, KeyStoreException {
		final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		for (final TrustManager trustManager : factory.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				this.delegate = (X509TrustManager) trustManager;
				return;
			}
		}
		throw new KeyStoreException("No X509TrustManager from " + factory.getAlgorithm() + " trust manager factory");
	}

	/**
	 * @return true if the chain is one self-signed certificate.
	 */
	private static boolean isSelfSigned(final X509Certificate[] chain) {
		if (chain == null || chain.length != 1 || chain[0] == null) {
			return false;
		}
		final X509Certificate cert = chain[0];
		if (!cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
			return false;
		}
		try {
			cert.verify(cert.getPublicKey());
			return true;
		} catch (final GeneralSecurityException e) {
			return false;
		}
	}

	/**
	 * @throws CertificateException
	 *             if the default trust manager rejects the chain and it is not one self-signed
	 *             certificate
	 */
	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		try {
			delegate.checkClientTrusted(chain, authType);
		} catch (final CertificateException e) {
			if (!isSelfSigned(chain)) {
				throw e;
			}
		}
	}

	/**
	 * @throws CertificateException
	 *             if the default trust manager rejects the chain and it is not one self-signed
	 *             certificate
	 */
	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		try {
			delegate.checkServerTrusted(chain, authType);
		} catch (final CertificateException e) {
			if (!isSelfSigned(chain)) {
				throw e;
			}
		}
	}

	/** @return the issuers trusted by the default trust manager. */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
