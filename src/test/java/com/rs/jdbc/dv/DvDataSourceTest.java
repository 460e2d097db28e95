/*
 * Checks the driver's property list and how DvDataSource parses, re-emits and hides connection
 * settings. A URL given to setUrl fills in the host, port, user and numeric settings. getUrl turns
 * them back into a URL that a second data source reads to the same result, and toString must leave
 * the passwords out. Further tests cover an INI file whose named section overrides the URL, a JNDI
 * Reference turned back into a data source through NamingManager, and an upper-case prefix read by
 * DvDataSourceFactory.
 */
package com.rs.jdbc.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverPropertyInfo;
import java.sql.SQLDataException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Reference;
import javax.naming.spi.NamingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The connection properties and configuring a data source.
 */
public class DvDataSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testGetPropertyInfo() throws Exception {
        final Map<String, DriverPropertyInfo> map = new HashMap<>();
        // Entries are keyed by name. The Host entry's value is expected to be localhost even
        // though this URL names host h.
        for (final DriverPropertyInfo info : new DvDriver().getPropertyInfo("jdbc:rs:dv://h:1", new Properties())) {
            map.put(info.name, info);
        }
        final DriverPropertyInfo host = map.get("Host");
        assertTrue(host.required);
        assertEquals("localhost", host.value);
        assertEquals("Host name or IP address.", host.description);
        assertEquals(Arrays.asList("true", "false"), Arrays.asList(map.get("XaEnabled").choices));
        // XaEnabled also answers to the short alias XAEN, which the URL in the next test uses.
        assertEquals("[XAEN]", Arrays.toString(((DvDriverPropertyInfo) map.get("XaEnabled")).aliases));
        assertTrue(map.containsKey("password") && map.containsKey("CompressionType"));
    }

    @Test
    public void testUrlRoundTripHidesSecrets() throws Exception {
        final DvDataSource ds = new DvDataSource();
        // UID and PWD are short keys. UID reads back as the user and XAEN as XaEnabled, while PWD
        // must never show in toString.
        ds.setUrl("jdbc:rs:dv://dbhost:1234;UID=me;PWD=secret;XAEN=true;MaximumRows=7");
        assertEquals("dbhost", ds.getHost());
        assertEquals(1234, ds.getPort());
        assertEquals("me", ds.getUser());
        assertEquals(7, ds.getMaximumRows());
        final DvDataSource copy = new DvDataSource();
        // The copy's URL must equal the source's, so getUrl must give a stable form that setUrl
        // reads back unchanged.
        copy.setUrl(ds.getUrl());
        assertEquals(ds.getUrl(), copy.getUrl());
        assertTrue(copy.getXaEnabled());
        assertFalse(ds.toString(), ds.toString().contains("secret"));
    }

    @Test
    public void testNegativeValueRefused() throws Exception {
        try {
            // setUrl refuses -1 with an unchecked exception that sits two cause levels above the
            // SQLDataException, yet its message still carries that text.
            new DvDataSource().setUrl("jdbc:rs:dv:Host=h;MaximumRows=-1");
            fail();
        } catch (final UnsupportedOperationException e) {
            assertTrue(e.getCause().getCause() instanceof SQLDataException);
            assertTrue(e.getMessage(), e.getMessage().contains("Negative value for maximum rows: -1"));
        }
    }

    @Test
    public void testIniFileSection() throws Exception {
        final File ini = folder.newFile("dv.ini");
        // The [other] section holds a wrong host, so reading it would fail the test. Lines
        // starting with ; or # are comments, and the spaces around = in the prod section must be
        // dropped.
        Files.write(ini.toPath(), "; comment\n[other]\nHost=wrong\n[prod]\nHost = inihost\n# comment\nPort=4321\n".getBytes(StandardCharsets.UTF_8));
        final DvDataSource ds = new DvDataSource();
        // DSN picks the [prod] section, and its Host replaces the Host=urlhost given earlier in
        // the same URL.
        ds.setUrl("jdbc:rs:dv:Host=urlhost;INI=" + ini.getPath() + ";DSN=prod");
        assertEquals("inihost", ds.getHost());
        assertEquals(4321, ds.getPort());
        try {
            // A DSN naming no section fails with a checked SQLDataException directly, unlike the
            // wrapped exception of the negative value test.
            new DvDataSource().setUrl("jdbc:rs:dv:INI=" + ini.getPath() + ";DSN=missing");
            fail();
        } catch (final SQLDataException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Section [missing] not found"));
        }
    }

    @Test
    public void testJndiReferenceRoundTrip() throws Exception {
        final DvDataSource ds = new DvDataSource();
        ds.setUrl("jdbc:rs:dv://refhost:99;UID=u;MaximumBufferSize=65536;KeyPassword=kpw;TrustStorePassword=tspw");
        // The Reference is turned back into an object with no name, context or environment, so
        // everything must travel inside the Reference.
        final Reference reference = ds.getReference();
        final Object object = NamingManager.getObjectInstance(reference, null, null, null);
        assertNotNull(object);
        assertEquals(ds.getUrl(), ((DvDataSource) object).getUrl());
        // KeyPassword survives the Reference even though toString must hide it and the trust store
        // password.
        assertEquals("kpw", ((DvDataSource) object).getKeyPasswordString());
        assertFalse(ds.toString(), ds.toString().contains("kpw") || ds.toString().contains("tspw"));
    }

    @Test
    public void testUpperCaseShadowPrefix() throws Exception {
        // An all upper-case prefix, so the prefix must be matched without regard to case.
        final DvDataSource ds = DvDataSourceFactory.create("JDBC:DATADIRECT:SHADOW://somehost:4567;UID=u", new Properties());
        assertEquals("somehost", ds.getHost());
        assertEquals(4567, ds.getPort());
    }
}
