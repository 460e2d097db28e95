// Stand-in for the remote database server: accepts the Kerberos GSS token of a KERBEROS logon with
// the service key from a keytab.
package com.rs.dv.standin;

import java.io.File;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Locale;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KeyTab;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

/**
 * Stand-in for the remote database server: the service side of a KERBEROS logon. The driver sends
 * the first token of a Kerberos GSS context in the KT segment of its logon chain; the stand-in
 * accepts it as the service principal, with the key from its keytab, and checks that the client
 * principal is the user of the LG segment.
 */
final class KerberosAcceptor {

    private static final String KERBEROS_MECHANISM = "1.2.840.113554.1.2.2";

    private final Subject service = new Subject();

    /**
     * @param principal the service principal, for example {@code dvserver/localhost@EXAMPLE.COM}
     * @param keytab the keytab that holds its key
     */
    KerberosAcceptor(final String principal, final File keytab) {
        final KerberosPrincipal kerberosPrincipal = new KerberosPrincipal(principal);
        service.getPrincipals().add(kerberosPrincipal);
        service.getPrivateCredentials().add(KeyTab.getInstance(kerberosPrincipal, keytab));
    }

    /**
     * @param user the user id of the LG segment
     * @param token the GSS token of the KT segment
     * @return null when the token is valid and names the user, otherwise the reason it is refused
     */
    String check(final String user, final byte[] token) {
        final String client;
        try {
            client = Subject.doAs(service, (PrivilegedExceptionAction<String>) () -> accept(token));
        } catch (final PrivilegedActionException e) {
            return "Kerberos logon refused for user " + user + ": " + e.getException().getMessage();
        }
        final String name = client.substring(0, client.indexOf('@') < 0 ? client.length() : client.indexOf('@'));
        return name.toUpperCase(Locale.ROOT).equals(user.toUpperCase(Locale.ROOT)) ? null
                : "Kerberos logon refused: the ticket is for " + client + ", not for user " + user + ".";
    }

    private static String accept(final byte[] token) throws GSSException {
        final GSSManager manager = GSSManager.getInstance();
        final GSSCredential credential = manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME, new Oid(KERBEROS_MECHANISM),
                GSSCredential.ACCEPT_ONLY);
        final GSSContext context = manager.createContext(credential);
        try {
            context.acceptSecContext(token, 0, token.length);
            return context.getSrcName().toString();
        } finally {
            context.dispose();
        }
    }
}
