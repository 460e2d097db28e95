package com.rs.dv.net;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;

/**
 * The Server Certificate Strategy specifies how to handle server certificates
 * when connecting via secure (SSL, TLS etc.) channels.
 */
public enum ServerCertificateStrategy {

	/** Validate Server Certificate (most secure strategy). */
	Validate {
		@Override
		public TrustManager newTrustManager() {
			return null;
		}

		@Override
		public boolean isSecure() {
			return true;
		}
	},

	/** Accept Server Certificate if the Certificate is self-signed. */
	AcceptSelfSigned {
		@Override
		public TrustManager newTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
			return new AcceptSelfSignedCertX509TrustManager(null);
		}

		@Override
		public boolean isSecure() {
			return false;
		}
	},

	/** Accept any Server Certificate (accepts all potential security risks). */
	Trust {
		@Override
		public TrustManager newTrustManager() {
			return new TrustAllX509TrustManager();
		}

		@Override
		public boolean isSecure() {
			return false;
		}
	};

	/**
	 * @return Trust Manager for Server Certificates
	 */
	public abstract TrustManager newTrustManager() throws  NoSuchAlgorithmException, KeyStoreException;

	/** @return false, if the strategy may accept server certificates. */
	public abstract boolean isSecure();
}
