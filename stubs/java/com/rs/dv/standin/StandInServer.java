// Stand-in for the remote database server: listens on a loopback port, logs the driver's users on
// and runs the SQL it receives on an in-memory H2 database in DB2 mode.
package com.rs.dv.standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the remote database server. It accepts driver connections on a loopback port, one
 * {@link Session} per connection, and checks logons against the users it is configured with. All
 * sessions share one in-memory H2 database in DB2 mode.
 * <p>
 * Command line: {@code --port 5001 --user USER:PASSWORD [--user ...] [--database NAME]}, and for TLS
 * {@code --keystore FILE --keystore-password PASSWORD}, for KERBEROS logons {@code --principal
 * SERVICE@REALM --keytab FILE}, for external tracing {@code --tracing on}. In a test:
 * {@code new StandInServer(0, "name", users).start()}, then {@link #getPort()} and {@link #stop()}.
 * </p>
 */
public final class StandInServer {

    /** Largest buffer the stand-in offers in its logon reply. */
    static final int MAXIMUM_BUFFER_SIZE = 1048576;

    private static final int DEFAULT_PORT = 1200;

    private static final String DEFAULT_DATABASE = "standin";

    /**
     * Starts a stand-in and keeps it running until the process ends.
     *
     * @param args {@code --port N}, {@code --user USER:PASSWORD} (repeatable), {@code --database NAME},
     *            {@code --keystore FILE}, {@code --keystore-password PASSWORD}, {@code --principal NAME},
     *            {@code --keytab FILE}, {@code --tracing on}
     * @throws IOException if the port cannot be opened
     * @throws InterruptedException if interrupted while serving
     * @throws GeneralSecurityException if the key store cannot be read
     */
    public static void main(final String[] args) throws IOException, InterruptedException, GeneralSecurityException {
        int port = DEFAULT_PORT;
        String database = DEFAULT_DATABASE;
        String keyStore = null;
        char[] keyStorePassword = null;
        String principal = null;
        String keytab = null;
        boolean tracing = false;
        final Map<String, String> users = new HashMap<>();
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("Expected pairs of option and value: " + String.join(" ", args));
        }
        for (int i = 0; i < args.length; i += 2) {
            final String value = args[i + 1];
            switch (args[i]) {
            case "--port":
                port = Integer.parseInt(value);
                break;
            case "--database":
                database = value;
                break;
            case "--user":
                final int colon = value.indexOf(':');
                if (colon < 1) {
                    throw new IllegalArgumentException("Expected --user USER:PASSWORD, got " + value);
                }
                users.put(value.substring(0, colon), value.substring(colon + 1));
                break;
            case "--keystore":
                keyStore = value;
                break;
            case "--keystore-password":
                keyStorePassword = value.toCharArray();
                break;
            case "--principal":
                principal = value;
                break;
            case "--keytab":
                keytab = value;
                break;
            case "--tracing":
                tracing = "on".equalsIgnoreCase(value);
                break;
            default:
                throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        final StandInServer server = new StandInServer(port, database, users);
        if (keyStore != null) {
            final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(keyStore), keyStorePassword), keyStorePassword);
            final SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            server.listenWith(tls.getServerSocketFactory());
        }
        if (principal != null) {
            server.acceptKerberos(principal, new File(keytab));
        }
        server.setExternalTracing(tracing);
        server.start();
        System.out.printf("Stand-in server listening on 127.0.0.1:%d with database %s%n", server.getPort(), database);
        server.acceptThread.join();
    }

    private final int requestedPort;

    private final String databaseUrl;

    private final String databaseName;

    /** Passwords by upper-cased user id. */
    private final Map<String, String> users = new ConcurrentHashMap<>();

    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

    private final ServerMessages messages = new ServerMessages();

    private ServerSocketFactory serverSocketFactory = ServerSocketFactory.getDefault();

    private ServerSocket serverSocket;

    private KerberosAcceptor kerberos;

    private Thread acceptThread;

    /**
     * @param port the loopback port to listen on, 0 for any free port
     * @param database the name of the shared in-memory H2 database
     * @param users passwords by user id
     */
    public StandInServer(final int port, final String database, final Map<String, String> users) {
        this.requestedPort = port;
        this.databaseName = database.toUpperCase(Locale.ROOT);
        this.databaseUrl = "jdbc:h2:mem:" + database + ";MODE=DB2;DB_CLOSE_DELAY=-1";
        for (final Map.Entry<String, String> user : users.entrySet()) {
            this.users.put(user.getKey().toUpperCase(Locale.ROOT), user.getValue());
        }
    }

    /**
     * Listens through the given factory, for example a TLS one, instead of plain sockets; call it
     * before {@link #start()}.
     *
     * @param factory the server socket factory
     * @return this server
     */
    public StandInServer listenWith(final ServerSocketFactory factory) {
        this.serverSocketFactory = factory;
        return this;
    }

    /**
     * Accepts KERBEROS logons as the given service principal.
     *
     * @param servicePrincipal the service principal the driver asks tickets for
     * @param keytab the keytab with its key
     * @return this server
     */
    public StandInServer acceptKerberos(final String servicePrincipal, final File keytab) {
        this.kerberos = new KerberosAcceptor(servicePrincipal, keytab);
        return this;
    }

    /**
     * Opens the port and starts accepting connections.
     *
     * @return this server
     * @throws IOException if the port cannot be opened
     */
    public synchronized StandInServer start() throws IOException {
        try {
            CatalogViews.create(databaseUrl);
        } catch (final java.sql.SQLException e) {
            throw new IOException(e);
        }
        serverSocket = serverSocketFactory.createServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(this::acceptConnections, "stand-in-accept-" + serverSocket.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        return this;
    }

    /**
     * @return the port the server listens on
     */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Stops accepting connections and ends every open session.
     *
     * @throws IOException if the port cannot be closed
     */
    public void stop() throws IOException {
        serverSocket.close();
        for (final Session session : sessions) {
            session.close();
        }
    }

    private void acceptConnections() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                final Session session = new Session(this, socket);
                sessions.add(session);
                final Thread thread = new Thread(session, "stand-in-session-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (final IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks a logon and applies a password change.
     *
     * @param user the user id
     * @param password the password; an 8-byte password is compared without regard to case, as the
     *            mainframe does, a longer passphrase exactly
     * @param newPassword the new password, or an empty string to keep the old one
     * @return null when the logon is accepted, otherwise the reason it is refused
     */
    synchronized String checkLogon(final String user, final String password, final String newPassword) {
        final String key = user.toUpperCase(Locale.ROOT);
        final String expected = users.get(key);
        final boolean matches = expected != null
                && (password.length() > 8 ? expected.equals(password) : expected.equalsIgnoreCase(password));
        if (!matches) {
            return "Logon refused for user " + user + ": the user id or password is not valid.";
        }
        if (!newPassword.isEmpty()) {
            users.put(key, newPassword);
        }
        return null;
    }

    /**
     * @param on whether the server asks drivers to forward their log events (external tracing)
     */
    public void setExternalTracing(final boolean on) {
        messages.setExternalTracing(on);
    }

    ServerMessages messages() {
        return messages;
    }

    /**
     * Checks a KERBEROS logon.
     *
     * @return null when the logon is accepted, otherwise the reason it is refused
     */
    String checkKerberos(final String user, final byte[] token) {
        return kerberos == null ? "Kerberos logons are not set up on the stand-in." : kerberos.check(user, token);
    }

    String getDatabaseUrl() {
        return databaseUrl;
    }

    String getDatabaseName() {
        return databaseName;
    }

    void ended(final Session session) {
        sessions.remove(session);
    }
}
