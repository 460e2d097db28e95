package com.rs.dv.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

/**
 * Verifies a host name against the peer certificate of an SSL session.
 * <p>
 * An IP address literal must equal one of the certificate's subjectAltName IP addresses. A DNS
 * name must match one of its subjectAltName DNS names or, when it has none, the most specific
 * common name (CN) of its subject. Names compare without regard to case or a trailing dot; a
 * certificate name may hold a wildcard (*) in its left-most label only, which matches within a
 * single label: *.example.com matches www.example.com but neither example.com nor
 * a.b.example.com. A wildcard name needs at least three labels (*.com matches nothing).
 */
public class DefaultHostnameVerifier implements HostnameVerifier {

	/** subjectAltName type of a DNS name (RFC 5280 GeneralName dNSName). */
	private static final int SAN_DNS = 2;
	/** subjectAltName type of an IP address (RFC 5280 GeneralName iPAddress). */
	private static final int SAN_IP = 7;

	/**
	 * @return the common names of the subject, the most specific first.
	 */
	private static List<String> getCommonNames(final X509Certificate cert) throws SSLException {
		final String subject = cert.getSubjectX500Principal().getName(X500Principal.RFC2253);
		final List<Rdn> rdns;
		try {
			rdns = new LdapName(subject).getRdns();
		} catch (final InvalidNameException e) {
			throw new SSLException("Invalid certificate subject: " + subject, e);
		}
		// LdapName lists the RDNs from the right, that is from the least specific one.
		final List<String> commonNames = new ArrayList<>();
		for (int i = rdns.size() - 1; i >= 0; i--) {
			final Rdn rdn = rdns.get(i);
			if ("CN".equalsIgnoreCase(rdn.getType()) && rdn.getValue() != null) {
				commonNames.add(rdn.getValue().toString());
			}
		}
		return commonNames;
	}

	/**
	 * @return the subjectAltName values of the given type.
	 */
	private static List<String> getSubjectAltNames(final X509Certificate cert, final int type) throws SSLException {
		final Collection<List<?>> entries;
		try {
			entries = cert.getSubjectAlternativeNames();
		} catch (final CertificateParsingException e) {
			throw new SSLException("Invalid certificate subjectAltName extension", e);
		}
		if (entries == null) {
			return Collections.emptyList();
		}
		final List<String> names = new ArrayList<>();
		for (final List<?> entry : entries) {
			if (entry.size() >= 2 && entry.get(0) instanceof Integer && ((Integer) entry.get(0)) == type
					&& entry.get(1) instanceof String) {
				names.add((String) entry.get(1));
			}
		}
		return names;
	}

	private static boolean isIpAddress(final String host) {
		return InetAddressUtils.isIPv4Address(host) || InetAddressUtils.isIPv4MappedIPv64Address(host)
				|| InetAddressUtils.isIPv6Address(host);
	}

	/**
	 * Compares two IP address literals by their binary forms, so that 0:0:0:0:0:0:0:1 equals ::1.
	 */
	private static boolean matchIpAddress(final String host, final String certAddress) {
		if (!isIpAddress(certAddress)) {
			return false;
		}
		try {
			// Both are literals: no name service look-up.
			return InetAddress.getByName(host).equals(InetAddress.getByName(certAddress));
		} catch (final UnknownHostException e) {
			return false;
		}
	}

	/**
	 * Matches a normalized host name against a certificate name, which may hold a wildcard in its
	 * left-most label.
	 */
	private static boolean matchDnsName(final String host, final String certName) {
		final String pattern = normalize(certName);
		if (pattern.isEmpty()) {
			return false;
		}
		final int dot = pattern.indexOf('.');
		final int star = pattern.indexOf('*');
		if (star < 0) {
			return host.equals(pattern);
		}
		// The only wildcard must be in the left-most label, and at least two labels must follow.
		if (dot < 0 || star > dot || pattern.indexOf('*', star + 1) >= 0
				|| pattern.indexOf('.', dot + 1) < 0) {
			return false;
		}
		final int hostDot = host.indexOf('.');
		if (hostDot < 0 || !host.substring(hostDot).equals(pattern.substring(dot))) {
			return false;
		}
		final String hostLabel = host.substring(0, hostDot);
		final String prefix = pattern.substring(0, star);
		final String suffix = pattern.substring(star + 1, dot);
		return hostLabel.length() >= prefix.length() + suffix.length() && hostLabel.startsWith(prefix)
				&& hostLabel.endsWith(suffix);
	}

	/**
	 * @return the name in lower case without a trailing dot.
	 */
	private static String normalize(final String name) {
		String result = name.trim().toLowerCase(Locale.ROOT);
		if (result.endsWith(".")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Verifies the host name against the first peer certificate of the session.
	 *
	 * @return true if the certificate was issued for the host name.
	 */
	@Override
	public boolean verify(final String hostname, final SSLSession session) {
		if (hostname == null || session == null) {
			return false;
		}
		try {
			final Certificate[] certs = session.getPeerCertificates();
			if (certs == null || certs.length == 0 || !(certs[0] instanceof X509Certificate)) {
				return false;
			}
			return verify(hostname, (X509Certificate) certs[0]);
		} catch (final SSLException e) {
			return false;
		}
	}

	/**
	 * Verifies the host name against the certificate.
	 *
	 * @return true if the certificate was issued for the host name.
	 * @throws SSLException
	 *             if the certificate names cannot be parsed
	 */
	private boolean verify(final String hostname, final X509Certificate cert) throws SSLException {
		String host = hostname.trim();
		// an IPv6 literal may come in brackets, as in a URL
		if (host.startsWith("[") && host.endsWith("]")) {
			host = host.substring(1, host.length() - 1);
		}
		if (isIpAddress(host)) {
			for (final String address : getSubjectAltNames(cert, SAN_IP)) {
				if (matchIpAddress(host, address)) {
					return true;
				}
			}
			return false;
		}
		host = normalize(host);
		if (host.isEmpty()) {
			return false;
		}
		List<String> names = getSubjectAltNames(cert, SAN_DNS);
		if (names.isEmpty()) {
			final List<String> commonNames = getCommonNames(cert);
			names = commonNames.isEmpty() ? commonNames : commonNames.subList(0, 1);
		}
		for (final String name : names) {
			if (matchDnsName(host, name)) {
				return true;
			}
		}
		return false;
	}
}
