/*
 * Runs target/dv-jdbc.jar in child processes and checks what they print: the driver banner and
 * property help, the --info dump, the version class, and the PasswordHasher tool. run starts a
 * process with stderr merged into stdout, closes its stdin, reads all of its output, and fails
 * unless the exit status is 0. The jar must be built before these tests run, and project.version
 * must be set as a system property for the banner checks.
 */
package com.rs.jdbc.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs the built jar the way its users do (driver information, version, password hasher).
 */
public class DvDriverJarIT {

    /**
     * A relative path, resolved against the working directory.
     */
    private static final String JAR = new File("target/dv-jdbc.jar").getAbsolutePath();

    private static String run(final String... command) throws IOException, InterruptedException {
        final List<String> list = new ArrayList<>(Arrays.asList(command));
        final Process process = new ProcessBuilder(list).redirectErrorStream(true).start();
        // With stdin closed, a child that reads input sees end of input instead of waiting.
        process.getOutputStream().close();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            final byte[] buffer = new byte[8192];
            // Output is drained before waitFor, so a child that prints a lot doesn't block on a
            // full pipe.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        }
        // The output is used as the failure message, so a non-zero exit shows what the child
        // printed.
        assertEquals(out.toString("UTF-8"), 0, process.waitFor());
        return out.toString("UTF-8");
    }

    /** PasswordHasher writes to the console, so it runs under a pseudo-terminal. */
    private static String runOnConsole(final String commandLine) throws IOException, InterruptedException {
        // script -qec runs the command under a pseudo-terminal, quietly and with the command's
        // exit status, logging to /dev/null. Its output has CR LF line ends, so CR is removed.
        return run("script", "-qec", commandLine, "/dev/null").replace("\r", "");
    }

    @Test
    public void testDriverInfo() throws Exception {
        final String out = run("java", "-jar", JAR);
        assertTrue(out, out.startsWith("DV JDBC Driver " + System.getProperty("project.version")));
        assertTrue(out, out.contains("Driver class: com.rs.jdbc.dv.DvDriver"));
        assertTrue(out, out.contains("Connect string URL format: jdbc:rs:dv://host:port;Key=Value;Key=Value;..."));
        // Each property is printed as its name, then the indented description, then a Required
        // line.
        assertTrue(out, out.contains("  Host\n    Host name or IP address.\n    Required: true"));
        assertTrue(out, out.contains("Use --info to get an environment dump."));
        final String info = run("java", "-jar", JAR, "--info");
        // --info prints the environment instead of the hint line.
        assertTrue(info, info.contains("java.class.path") && !info.contains("Use --info"));
    }

    @Test
    public void testVersion() throws Exception {
        final String out = run("java", "-cp", JAR, DvVersion.class.getName());
        assertTrue(out, out.startsWith("DV JDBC Driver " + System.getProperty("project.version") + " "));
    }

    @Test
    public void testPasswordHasher() throws Exception {
        final String command = "java -cp " + JAR + " com.rs.dv.util.PasswordHasher ";
        final String hashed = runOnConsole(command + "secret").trim();
        assertTrue(hashed, hashed.startsWith("hashed:"));
        // The text after the hashed: prefix, passed back as an argument, must be recognised as
        // already hashed.
        final String value = hashed.substring("hashed:".length());
        assertEquals(value + " is already hashed.", runOnConsole(command + value).trim());
        // '' makes the shell pass one empty argument.
        assertEquals("No password provided.", runOnConsole(command + "''").trim());
        // With no argument the tool prompts, and printf feeds the password through the
        // pseudo-terminal. The result must contain the same hash as the argument form, so hashing
        // must give the same output for the same input.
        final String prompted = run("bash", "-c", "printf 'secret\\n' | script -qec '" + command + "' /dev/null").replace("\r", "");
        assertTrue(prompted, prompted.contains("Please provide a password: ") && prompted.contains(hashed));
    }
}
