package com.rs.dv.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * A trust manager that trusts every certificate chain, with all the security risks that
 * involves.
 */
public class TrustAllX509TrustManager implements X509TrustManager {

	/** Accepts any client chain. */
	@Override
	public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
		// trust all
	}

	/** Accepts any server chain. */
	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
		// trust all
	}

	/** @return an empty array. */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
