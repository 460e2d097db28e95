/*
 * Drives the driver's TLS, AES and Kerberos logons and its wire options against StandInServer
 * instances started once for the class. startServers generates certificates with keytool and
 * builds a trust store that holds only the trusted certificate. It then starts a KDC and five
 * servers, and seeds NET_ROWS and the NET_SLEEP alias through the plain one. Each test opens its
 * own connection, with URL options built by ssl, validate or inline strings and appended by
 * connect. Every server started is kept in SERVERS so stopServers can stop it, and stopServers
 * also clears the JVM-wide system properties the driver sets, so they do not outlive this class.
 */
package com.rs.jdbc.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rs.dv.standin.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Secure logon and transport and the wire options, through the driver against the
 * stand-in server: TLS with each server certificate strategy, the AES logon, each compression
 * form, small buffers, the socket channel, socket options, timeouts and compression statistics.
 */
public class DvSecureWireTest {

    /**
     * Credentials that every server started through start accepts; connect always logs on with
     * them.
     */
    private static final String USER = "WIREUSER";

    private static final String PASSWORD = "SECRET";

    /**
     * A second account whose password holds spaces and mixed case, used to check the AES logon
     * with a longer secret.
     */
    private static final String PHRASE_USER = "PHRASER";

    private static final String PASSPHRASE = "a Long passphrase";

    /**
     * Password for the generated key store, the written trust store and every key entry in them;
     * tls must use it to read keys back out.
     */
    private static final String STORE_PASSWORD = "changeit";

    /**
     * Number of rows that system_range(1, ROWS) inserts; assertRows expects exactly this many
     * back.
     */
    private static final int ROWS = 2500;

    /**
     * Class-wide folder for the key store, certificate request and reply, trust store and KDC work
     * directory; it is removed after the class.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    /**
     * Each test fails after 60 seconds, so a hung handshake or a reply that never arrives cannot
     * stall the run.
     */
    @Rule
    public final Timeout timeout = Timeout.seconds(60);

    /**
     * Every server started through start, so stopServers can stop them all, the kerberos one
     * included.
     */
    private static final List<StandInServer> SERVERS = new ArrayList<>();

    /**
     * Server without TLS; the setup statements that create the table and alias run through it, and
     * the row, compression and timeout tests query it.
     */
    private static StandInServer plain;

    /** TLS with a self-signed certificate for localhost that the trust store holds. */
    private static StandInServer trusted;

    /** TLS with a self-signed certificate that no trust store holds. */
    private static StandInServer selfSigned;

    /** TLS with a certificate signed by a CA that no trust store holds. */
    private static StandInServer caSigned;

    /**
     * Trust store file holding only the trusted alias's certificate, handed to the driver by
     * validate.
     */
    private static File trustStore;

    /**
     * Kerberos realm of the KDC and of both principals below.
     */
    private static final String REALM = "EXAMPLE.COM";

    /**
     * User principal created in the KDC with KERBEROS_PASSWORD; the driver logs in as it.
     */
    private static final String KERBEROS_USER = "kuser";

    private static final String KERBEROS_PASSWORD = "kpass";

    /**
     * Service principal whose key the kerberos server loads from the exported keytab; the driver
     * names it in KerberosServerPrincipal.
     */
    private static final String SERVICE = "dvserver/localhost@" + REALM;

    /**
     * KDC started by startKdc and stopped first in stopServers.
     */
    private static SimpleKdcServer kdc;

    /** A stand-in that accepts KERBEROS logons with the service key of the KDC. */
    private static StandInServer kerberos;

    /** The connect options for a KERBEROS logon: the JAAS entry, krb5.conf and the service. */
    private static String kerberosOptions;

    /**
     * Certificates and the trust store are built before any server starts, since each TLS server
     * is handed its key entry at start; the setup connection runs last because it needs the plain
     * server running.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // One PKCS12 store holds all four key pairs; the request and reply files carry the CA
        // signing of the signed entry.
        final File keyStore = new File(FOLDER.getRoot(), "server.p12");
        final File request = new File(FOLDER.getRoot(), "signed.csr");
        final File reply = new File(FOLDER.getRoot(), "signed.cer");
        keytool("-genkeypair", "-alias", "trusted", "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", keyStore);
        // Self-signed certificate naming only self.example; no trust store holds it.
        keytool("-genkeypair", "-alias", "self", "-dname", "CN=self.example", "-ext", "san=dns:self.example", keyStore);
        // The bc:c extension marks this certificate as a CA so it can sign the signed entry below.
        keytool("-genkeypair", "-alias", "ca", "-dname", "CN=Test CA", "-ext", "bc:c", keyStore);
        // Starts with a self-signed certificate; the next three steps replace it with one signed
        // by the ca key.
        keytool("-genkeypair", "-alias", "signed", "-dname", "CN=localhost", keyStore);
        keytool("-certreq", "-alias", "signed", "-file", request.getPath(), keyStore);
        // The ca key signs the request and adds a localhost DNS name to the issued certificate.
        keytool("-gencert", "-alias", "ca", "-infile", request.getPath(), "-outfile", reply.getPath(), "-ext", "san=dns:localhost", keyStore);
        // Importing the reply into the same alias gives it a chain up to the ca certificate, so
        // this entry is not self-signed and AcceptSelfSigned refuses it.
        keytool("-importcert", "-alias", "signed", "-file", reply.getPath(), keyStore);
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        // Empty in-memory store filled with only the trusted certificate, so the self and signed
        // certificates fail Validate.
        final KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("trusted", keys.getCertificate("trusted"));
        trustStore = new File(FOLDER.getRoot(), "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
        // startKdc also starts the kerberos server, which is appended to SERVERS like the others.
        startKdc();
        plain = start(null);
        trusted = start(tls(keys, "trusted"));
        selfSigned = start(tls(keys, "self"));
        caSigned = start(tls(keys, "signed"));
        // Setup runs through the plain server with no extra options.
        try (Connection connection = connect(plain, ""); Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table net_rows (id integer not null, name varchar(20), amount decimal(9, 2))");
            // Every seventh name is null and amount is x / 4.0, so row 14 gets a null name and
            // 3.50; assertRows checks the same rule.
            statement.executeUpdate("insert into net_rows select x, case when mod(x, 7) = 0 then null else 'row-' || x end, x / 4.0 from system_range(1, " + ROWS + ")");
            // Maps NET_SLEEP to the public static sleep method of this class by its class name, so
            // the timeout tests can make a statement answer late.
            statement.executeUpdate("create alias net_sleep for \"" + DvSecureWireTest.class.getName() + ".sleep\"");
        }
    }

    /**
     * Starts a KDC on a free loopback port with the user and the service, exports the service key
     * and writes the JAAS entry that the driver logs in with.
     */
    private static void startKdc() throws Exception {
        // Work directory where the KDC writes its krb5.conf, which kerberosOptions points the
        // driver at.
        final File work = FOLDER.newFolder("kdc");
        final int port;
        // Port 0 lets the system pick a free loopback port, which is released at the end of the
        // block so the KDC can bind it.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        kdc = new SimpleKdcServer();
        kdc.setWorkDir(work);
        kdc.setKdcRealm(REALM);
        kdc.setKdcHost("localhost");
        // Only TCP is enabled, on the port found above.
        kdc.setAllowUdp(false);
        kdc.setKdcTcpPort(port);
        // init has to come before start and before any principal is created.
        kdc.init();
        kdc.start();
        kdc.createPrincipal(KERBEROS_USER + "@" + REALM, KERBEROS_PASSWORD);
        // The service's password is not used by the tests; its key reaches the server through the
        // keytab exported next.
        kdc.createPrincipal(SERVICE, "unused");
        final File keytab = new File(work, "service.keytab");
        kdc.exportPrincipal(SERVICE, keytab);
        final File jaas = new File(work, "login.conf");
        // JAAS entry named com.rs.jdbc.dv using Krb5LoginModule, with no ticket cache read and
        // krb5.conf reloaded on each login.
        java.nio.file.Files.write(jaas.toPath(),
                "com.rs.jdbc.dv {\n com.sun.security.auth.module.Krb5LoginModule required useTicketCache=false refreshKrb5Config=true;\n};\n".getBytes());
        // Plain server that checks Kerberos tokens with the exported service key.
        kerberos = start(null).acceptKerberos(SERVICE, keytab);
        // Options joined onto the URL for KERBEROS logons; the refusal test also sends them to
        // plain, which has no service key.
        kerberosOptions = ";AuthenticationMechanism=KERBEROS;JaasLoginConfigFile=" + jaas + ";KerberosConfigFile=" + new File(work, "krb5.conf")
                + ";KerberosServerPrincipal=" + SERVICE;
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // The KDC stops first, then each server in SERVERS.
        kdc.stop();
        for (final StandInServer server : SERVERS) {
            server.stop();
        }
        // The driver sets these JVM-wide from the TrustStore and Kerberos properties.
        for (final String property : new String[] { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "java.security.auth.login.config",
                "java.security.krb5.conf" }) {
            System.clearProperty(property);
        }
    }

    /**
     * Called by the stand-in's H2 as NET_SLEEP: a statement that answers late.
     *
     * @param millis how long to wait
     * @return the argument
     * @throws InterruptedException if interrupted
     */
    public static int sleep(final int millis) throws InterruptedException {
        // Blocks the thread running the statement; the timeout tests call it with 3000 ms against
        // limits of 1 s.
        Thread.sleep(millis);
        return millis;
    }

    /**
     * Runs the JDK's own keytool from java.home; the last argument must be the key store file,
     * passed as -keystore rather than as a plain argument.
     */
    private static void keytool(final Object... args) throws IOException, InterruptedException {
        final List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-noprompt"));
        // Stops one short of the end, since the last argument is the store, added with its options
        // below.
        for (int i = 0; i < args.length - 1; i++) {
            command.add(args[i].toString());
        }
        // Key pairs get 2048-bit RSA keys valid for two days; other commands do not take these
        // options.
        if ("-genkeypair".equals(args[0])) {
            command.addAll(Arrays.asList("-keyalg", "RSA", "-keysize", "2048", "-validity", "2"));
        }
        command.addAll(Arrays.asList("-keystore", args[args.length - 1].toString(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD));
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read before waitFor so a full pipe cannot block the process, and becomes the
        // failure message if the exit code is not 0.
        final String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
    }

    /**
     * @return a TLS context that serves the one key entry of the given alias
     */
    private static SSLContext tls(final KeyStore keys, final String alias) throws Exception {
        // New store with only this alias, so the key manager can present no other certificate.
        final KeyStore one = KeyStore.getInstance("PKCS12");
        one.load(null, null);
        one.setKeyEntry(alias, keys.getKey(alias, STORE_PASSWORD.toCharArray()), STORE_PASSWORD.toCharArray(), keys.getCertificateChain(alias));
        final KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(one, STORE_PASSWORD.toCharArray());
        final SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the platform defaults.
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Each server accepts both accounts; with a TLS context it listens through that context's
     * server socket factory, otherwise over plain TCP, and port 0 lets it take a free port read
     * back with getPort.
     */
    private static StandInServer start(final SSLContext tls) throws IOException {
        final Map<String, String> users = new HashMap<>();
        users.put(USER, PASSWORD);
        users.put(PHRASE_USER, PASSPHRASE);
        final StandInServer server = new StandInServer(0, "dvsecurewiretest", users);
        if (tls != null) {
            server.listenWith(tls.getServerSocketFactory());
        }
        SERVERS.add(server.start());
        return server;
    }

    /**
     * Options follow the port directly, so each must begin with ';'; an empty string gives a plain
     * password logon.
     */
    private static Connection connect(final StandInServer server, final String options) throws SQLException {
        return DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + server.getPort() + options, USER, PASSWORD);
    }

    private static String ssl(final String strategy) {
        return ";EncryptionMethod=SSL;ServerCertificateStrategy=" + strategy;
    }

    /**
     * Validate against the file trust store; the driver also sets the TrustStore values JVM-wide,
     * which stopServers clears.
     */
    private static String validate() {
        return ssl("Validate") + ";TrustStore=" + trustStore + ";TrustStorePassword=" + STORE_PASSWORD;
    }

    private static int selectOne(final Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery("select 1 from sysibm.sysdummy1")) {
            assertTrue(resultSet.next());
            return resultSet.getInt(1);
        }
    }

    /**
     * Reads NET_ROWS and checks every row.
     */
    private static void assertRows(final Connection connection) throws SQLException {
        // Ordering by id lets the loop count ids from 1, so a missing, repeated or misplaced row
        // breaks the sequence.
        try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery("select id, name, amount from net_rows order by id")) {
            int id = 0;
            while (resultSet.next()) {
                id++;
                assertEquals(id, resultSet.getInt(1));
                assertEquals(id % 7 == 0 ? null : "row-" + id, resultSet.getString(2));
                // Expected amount is id / 4 at scale 2, e.g. id 3 gives 0.75 and id 6 gives 1.50;
                // the division is exact, so divide does not throw.
                assertEquals(new BigDecimal(id).divide(new BigDecimal(4)).setScale(2), resultSet.getBigDecimal(3));
            }
            // Also fails if the loop ended early or read extra rows.
            assertEquals(ROWS, id);
        }
    }

    /**
     * Used only on TLS connections, where the wire socket is cast to SSLSocket to read the
     * session.
     */
    private static SSLSocket wire(final Connection connection) throws SQLException {
        return (SSLSocket) connection.unwrap(DvSocketConnection.class).getWireConnection();
    }

    @Test
    public void testSslValidateWithTrustStore() throws Exception {
        // CertificateHostName matches the localhost name the trusted certificate carries.
        try (Connection connection = connect(trusted, validate() + ";CertificateHostName=localhost")) {
            assertEquals(1, selectOne(connection));
            // The peer must be the trusted certificate, not another alias from the shared store.
            assertEquals("CN=localhost", wire(connection).getSession().getPeerPrincipal().getName());
        }
    }

    @Test
    public void testSslAcceptSelfSignedAndTrust() throws Exception {
        try (Connection connection = connect(selfSigned, ssl("AcceptSelfSigned"))) {
            assertEquals(1, selectOne(connection));
        }
        // Trust accepts the CA-signed certificate that Validate and AcceptSelfSigned both refuse.
        try (Connection connection = connect(caSigned, ssl("Trust"))) {
            assertEquals(1, selectOne(connection));
        }
    }

    @Test
    public void testSslRefusals() {
        // Validate refuses a certificate that the trust store does not hold, AcceptSelfSigned one
        // that a CA signed, and a certificate host name that the certificate does not name.
        assertThrows(SQLException.class, () -> connect(selfSigned, validate()).close());
        assertThrows(SQLException.class, () -> connect(caSigned, ssl("AcceptSelfSigned")).close());
        final SQLException e = assertThrows(SQLException.class, () -> connect(trusted, validate() + ";CertificateHostName=other.example").close());
        assertTrue(e.getMessage(), e.getMessage().contains("Host name verification failed for 'other.example'"));
    }

    @Test
    public void testAesLogon() throws Exception {
        // AES logon with the default USER and PASSWORD.
        try (Connection connection = connect(plain, ";AuthenticationMechanism=AES")) {
            assertEquals(1, selectOne(connection));
        }
        // The passphrase account checks the AES logon with a longer password containing spaces.
        try (Connection connection = DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + plain.getPort() + ";AuthenticationMechanism=AES", PHRASE_USER, PASSPHRASE)) {
            assertEquals(1, selectOne(connection));
        }
    }

    @Test
    public void testAesLogonWrongPasswordRefused() {
        final SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + plain.getPort() + ";AuthenticationMechanism=AES", USER, "WRONG"));
        assertTrue(e.getMessage(), e.getMessage().contains("the user id or password is not valid"));
        // 08004 is the standard SQLSTATE for a server rejecting the connection.
        assertEquals("08004", e.getSQLState());
    }

    @Test
    public void testKerberosLogon() throws Exception {
        // The user's KDC password gets the ticket; the server checks the token with its keytab.
        try (Connection connection = DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + kerberos.getPort() + kerberosOptions, KERBEROS_USER, KERBEROS_PASSWORD)) {
            assertEquals(1, selectOne(connection));
        }
    }

    @Test
    public void testKerberosRefusals() {
        // The KDC refuses a wrong password; a server without the service key refuses the token.
        assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + kerberos.getPort() + kerberosOptions, KERBEROS_USER, "wrong").close());
        // Sent to plain, which was started without acceptKerberos.
        final SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + plain.getPort() + kerberosOptions, KERBEROS_USER, KERBEROS_PASSWORD).close());
        assertTrue(e.getMessage(), e.getMessage().contains("Kerberos logons are not set up"));
    }

    @Test
    public void testCompressionForms() throws Exception {
        // Each DvCompressionType is tried with a 40960-byte buffer limit and must return every row
        // intact.
        for (final DvCompressionType type : DvCompressionType.values()) {
            try (Connection connection = connect(plain, ";CompressionType=" + type + ";MaximumBufferSize=40960")) {
                assertRows(connection);
                // ZLIB replies are recorded under the connection's own type.
                assertEquals(type, connection.unwrap(DvConnection.class).serverCompressionType);
            }
        }
    }

    @Test
    public void testSocketChannel() throws Exception {
        for (final DvCompressionType type : DvCompressionType.values()) {
            // The same round over the socket channel connection type.
            try (Connection connection = connect(plain, ";ConnectionType=SOCKET_CHANNEL;CompressionType=" + type + ";MaximumBufferSize=40960")) {
                assertRows(connection);
            }
        }
        // The logon takes the credentials given to getConnection, not those of the data source.
        final DvDataSource dataSource = new DvDataSource();
        dataSource.setUrl("jdbc:rs:dv://127.0.0.1:" + plain.getPort() + ";ConnectionType=SOCKET_CHANNEL");
        // The data source has only a URL, so a successful logon shows the arguments given here
        // were used.
        try (Connection connection = dataSource.getConnection(USER, PASSWORD)) {
            assertEquals(1, selectOne(connection));
        }
    }

    @Test
    public void testSocketOptions() throws Exception {
        try (Connection connection = connect(plain, ";SocketKeepAlive=true;SocketTcpNoDelay=true;SocketReceiveBufferSize=65536;SocketSendBufferSize=65536")) {
            // unwrap exposes the underlying socket so the options can be read back from it.
            final Socket socket = connection.unwrap(DvSocketConnection.class).getWireConnection();
            assertTrue(socket.getKeepAlive());
            assertTrue(socket.getTcpNoDelay());
            assertEquals(1, selectOne(connection));
        }
    }

    @Test
    public void testCompressionStats() throws Exception {
        // Global totals are read first because other connections in the JVM add to them too, so
        // only a lower bound is checked below.
        final long allBefore = DvConnection.getAllCompressionStats().getSourceSize();
        try (Connection connection = connect(plain, ";CompressionType=CMBU")) {
            assertRows(connection);
            final DvConnection<?> dv = connection.unwrap(DvConnection.class);
            // Compression must shrink the requests this connection sent.
            assertTrue(dv.getCompressionStats().toString(), dv.getCompressionStats().getDestSize() < dv.getCompressionStats().getSourceSize());
            // Replies must have been decompressed as well.
            assertTrue(dv.getDecompressionStats().toString(), dv.getDecompressionStats().getSourceSize() > 0);
            assertTrue(DvConnection.getAllCompressionStats().getSourceSize() >= allBefore + dv.getCompressionStats().getSourceSize());
        }
    }

    /** Requests below the threshold go out uncompressed on both connection types. */
    @Test
    public void testCompressionThreshold() throws Exception {
        for (final String connectionType : new String[] { "SOCKET", "SOCKET_CHANNEL" }) {
            // With a 200-byte threshold, small requests go out as they are and the rows must still
            // come back intact.
            try (Connection connection = connect(plain, ";ConnectionType=" + connectionType + ";CompressionType=ZLIB_NO_WRAP;CompressionThresholdBytes=200")) {
                assertRows(connection);
            }
        }
    }

    /** Both connection types count the same reply alike: compressed bytes in, decompressed bytes out. */
    @Test
    public void testDecompressionStatsAlikeOnBothConnectionTypes() throws Exception {
        final List<String> figures = new ArrayList<>();
        for (final String connectionType : new String[] { "SOCKET", "SOCKET_CHANNEL" }) {
            try (Connection connection = connect(plain, ";ConnectionType=" + connectionType + ";CompressionType=ZLIB_NO_WRAP")) {
                // The same stats object is read before and after the query, and the differences
                // count only this query's replies.
                final DvAbstractCompressionStats stats = connection.unwrap(DvConnection.class).getDecompressionStats();
                final long source = stats.getSourceSize();
                final long dest = stats.getDestSize();
                assertRows(connection);
                // Compressed bytes in must be fewer than decompressed bytes out for this query.
                assertTrue(stats.toString(), stats.getSourceSize() - source < stats.getDestSize() - dest);
                figures.add((stats.getSourceSize() - source) + " -> " + (stats.getDestSize() - dest));
            }
        }
        // Both connection types must report identical figures, the same "source -> dest" string.
        assertEquals(figures.get(0), figures.get(1));
    }

    @Test
    public void testQueryAndNetworkTimeouts() throws Exception {
        // Each 1-second limit is below the 3000 ms sleep, so the statement must end with
        // SQLTimeoutException.
        for (final String option : new String[] { ";QueryTimeoutSeconds=1", ";NetworkTimeoutSeconds=1" }) {
            final Connection connection = connect(plain, option);
            assertThrows(SQLTimeoutException.class, () -> connection.createStatement().executeQuery("select net_sleep(3000) from sysibm.sysdummy1"));
            // The late reply is still on its way: abort, since close would wait for its own reply.
            connection.abort(command -> new Thread(command).start());
        }
    }

    @Test
    public void testLoginTimeout() throws Exception {
        // A server that accepts the connection and never answers the logon.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // A backlog of 1 lets the driver's connect complete without any accept call, so the
            // logon waits for a reply that never comes.
            final long start = System.nanoTime();
            assertThrows(SQLTimeoutException.class,
                    () -> DriverManager.getConnection("jdbc:rs:dv://127.0.0.1:" + silent.getLocalPort() + ";LoginTimeoutSeconds=1", USER, PASSWORD));
            // The attempt must give up well inside 10 s, far under the 60 s test timeout, showing
            // the 1 s login limit applied.
            assertTrue((System.nanoTime() - start) / 1_000_000 < 10_000);
        }
    }
}
