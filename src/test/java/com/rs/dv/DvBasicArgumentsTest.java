/*
 * Tests that DvBasicArguments.process parses the common options, sets its flags and prints the
 * usage or the environment report, by running each call with System.out sent to a buffer and
 * searching the captured text. The same capture checks the sections of
 * PrintStreamEnvironmentReporter, and the last test runs CommandLineWrapper on the echo and cat
 * programs, once with arguments and once with standard input.
 */
package com.rs.dv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rs.dv.util.CommandLineWrapper;
import com.rs.dv.util.PrintStreamEnvironmentReporter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The environment report and the common options of a command-line tool.
 */
public class DvBasicArgumentsTest {

    /**
     * Runs the action with System.out captured and returns what it printed. The reporter is told
     * to print to the stream it is given, not to the one Jansi installs.
     */
    private static String captureOut(final Runnable action) throws Exception {
        // The property is set before System.out is swapped and is never cleared, so it stays set
        // for every later test in the same JVM.
        System.setProperty("com.rs.dv.util.PrintStreamEnvironmentReporter.direct", "true");
        final PrintStream saved = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on and the encoding is UTF-8, so everything printed is in the buffer and
        // decodes the same way when it is read back below.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            action.run();
        } finally {
            // Restoring in finally puts the real System.out back even when the action throws.
            System.setOut(saved);
        }
        // The report is coloured when Jansi is on the class path.
        return out.toString("UTF-8").replaceAll("\u001B\\[[;\\d]*m", "");
    }

    @Test
    public void testHelpPrintsUsage() throws Exception {
        // A one-element array, because the lambda cannot assign a local variable but can store
        // into an array.
        final DvBasicArguments[] parsed = new DvBasicArguments[1];
        // The upper-case "--HELP" still sets help, so the parser accepts this option in either
        // case.
        final String out = captureOut(() -> parsed[0] = DvBasicArguments.process(new String[] { "--HELP", "--version" }, DvBasicArgumentsTest.class, new DvBasicArguments()));
        assertTrue(parsed[0].getHelp());
        assertTrue(parsed[0].getVersion());
        // No option for sysinfo was given, so the flag keeps its default.
        assertFalse(parsed[0].getSysInfo());
        assertTrue(out, out.contains("Usage: " + DvBasicArgumentsTest.class.getName()) && out.contains("--sysinfo"));
    }

    @Test
    public void testSysInfoPrintsEnvironment() throws Exception {
        final String out = captureOut(() -> DvBasicArguments.process(new String[] { "-si" }, DvBasicArgumentsTest.class, new DvBasicArguments()));
        assertTrue(out, out.contains("java.version = " + System.getProperty("java.version")));
        // With only "-si", the environment is printed and the usage text is not.
        assertFalse(out, out.contains("Usage:"));
    }

    @Test
    public void testEnvironmentReport() throws Exception {
        final String out = captureOut(() -> PrintStreamEnvironmentReporter.main(new String[0]));
        for (final String part : new String[] { "  os.name = ", "  PATH = ", "Start charsets", "Start network interfaces (state=Up)", "Start security providers" }) {
            assertTrue(part + " in " + out, out.contains(part));
        }
    }

    @Test
    public void testCommandLineWrapperRunsProgram() throws Exception {
        assertEquals("hello world", new CommandLineWrapper("echo").runArguments("hello", "world").trim());
        assertEquals("piped", new CommandLineWrapper("cat").runStdIn("piped").trim());
    }
}
