/*
 * Writes a diagnostic dump of the running JVM and host as a series of sections, each framed by a
 * Start line and an End line that carry the item count. Subclasses supply the output sink through
 * report(Object) and report(Throwable), and the on/off switch through isEnabled. Only reportEnv
 * checks that switch; the individual section methods report unconditionally. Data comes from the
 * JDK, from an Environment instance for the summary and the network interfaces, and from Wmic for
 * the Windows section. Keys and values of name/value lines pass through a StringDecorator chosen
 * when the reporter is constructed.
 */
package com.rs.dv.util;

import com.rs.dv.win.Wmic;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * Reports environment variables, system properties, charsets and other system-level information.
 *
 *
 */
public abstract class EnvironmentReporter {
    /**
     * One indent level; nested lines stack two or three of these.
     */
    private static final String INDENT = "  ";
    /**
     * Only probed for presence, so that the decorator can be chosen without this class linking to
     * that library.
     */
    private static final String JANSI_CLASS = "org.fusesource.jansi.AnsiConsole";

    enum Sections {
        Charsets,
        EnvironmentVariables,
        NetworkInterfaces,
        SecutityProtocols,
        SystemProperties,
        WindowsEnvironment
    }

    private final Environment environment = new Environment();

    /**
     * OS terminal colorer.
     */
    private final StringDecorator stringDecorator = loadStringDecorator();

    /**
     * End lines mirror start() but have no trailing colon: start gives Start charsets (3): and end
     * gives End charsets (3).
     */
    private String end(final String str) {
        return "End " + str;
    }

    private String end(final String category, final int len) {
        return end(category + " (" + len + ")");
    }

    /**
     * Is environment reporting enabled?
     *
     * @return true if enabled, false otherwise.
     */
    protected abstract boolean isEnabled();

    /**
     * For example, Jansi StringFilters, formats ANSI escape code within strings so they display on the console.
     */
    private StringDecorator loadStringDecorator() {
        try {
            // Loading the marker class first means JansiDecorator is instantiated by name only
            // when the library is on the class path. Any of the caught failures falls back to
            // NoopDecorator, which leaves output plain. This runs once per reporter instance, as a
            // field initializer.
            EnvironmentReporter.class.getClassLoader().loadClass(JANSI_CLASS);

            return (StringDecorator) Class.forName("com.rs.dv.util.JansiDecorator").newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return new NoopDecorator();
        }
    }

    /**
     * Reports a message.
     *
     * @param message message to report.
     */
    protected abstract void report(Object message);

    /**
     * Formats with String.format and passes the text to report(Object). A call with a String and a
     * String[] binds to the section overload instead, because overloads without varargs are
     * matched first.
     */
    protected void report(final String format, final Object... args) {
        report(String.format(format, args));
    }

    /**
     * Reports a section and array of data.
     *
     * @param section section heading
     * @param array data
     */
    protected void report(final String section, final String[] array) {
        // The Start and End counts are array.length, so they include blank entries that the loop
        // then skips.
        report(start(section, array.length));
        for (final String string : array) {
            // Skip blank output lines
            if (Strings.isNotBlank(string)) {
                report(INDENT + string);
            }
        }
        report(end(section, array.length));
    }

    /**
     * Report an exception.
     *
     * @param throwable -- Exception, or other Throwable that needs reporting to help in diagnosis and resolution.
     */
    protected abstract void report(Throwable throwable);

    /**
     * Reports alphabetically all of the available and aliased character sets.
     */
    void reportCharsets() {
        // Like IBM437, US-ASCII, UTF-16
        final SortedMap<String, Charset> availableCharsets = Charset.availableCharsets();
        // Charset.availableCharsets is sorted by canonical name, so charsets appear
        // alphabetically; each line shows the name as key and the display name plus alias set as
        // value.
        final int length = availableCharsets.size();
        final String section = "charsets";
        reportStart(section, length);
        for (final Map.Entry<String, Charset> entry : availableCharsets.entrySet()) {
            final Charset charset = entry.getValue();
            final Set<String> aliases = charset.aliases();
            reportMapEntry(INDENT, charset.name(), String.format("%s, aliases=%s", charset.displayName(), aliases));
        }
        reportEnd(section, length);
    }

    protected void reportEnd(final String section, final int length) {
        report(end(section, length));
    }

    /**
     * Reports all environment data in a formatted human readable way.
     *
     * @param usage Whether to report up, down or all network interfaces.
     */
    void reportEnv(final Environment.NetworkInterfacesState usage) {
        // When disabled nothing is written, not even the outer Start line.
        if (!isEnabled()) {
            return;
        }
        final String section = "full environment";
        // The count is the number of sub-sections called below: five always, plus the Windows one
        // on Windows. Keep it in step when adding a section.
        final int length = 5 + (SystemUtils.IS_OS_WINDOWS ? 1 : 0);
        reportStart(section, length);

        reportSystemProperties();

        reportEnvironmentVariables();

        reportCharsets();

        reportNetworkInterfaces(usage);

        reportSecurityProtocols();

        if (SystemUtils.IS_OS_WINDOWS) {
            reportWindowsEnvironment();
        }
        reportEnd(section, length);
    }

    /**
     * Reports the user environment variables.
     */
    void reportEnvironmentVariables() {
        // Copying into a TreeMap sorts variables by name, and both frame lines read their count
        // from this same snapshot.
        final Set<Map.Entry<String, String>> entrySet = new TreeMap<>(System.getenv()).entrySet();
        final String section = "environment variables";
        reportStart(section, entrySet.size());
        for (final Map.Entry<String, String> entry : entrySet) {
            reportMapEntry(INDENT, entry);
        }
        reportEnd(section, entrySet.size());
    }

    protected void reportMapEntry(final String indent, final Map.Entry<String, String> entry) {
        reportMapEntry(indent, entry.getKey(), entry.getValue());
    }

    protected void reportMapEntry(final String indent, final Object key, final String value) {
        // The decorator receives the raw key object and the value; the indent is not decorated.
        report("%s%s = %s", indent, stringDecorator.decorateKey(key), stringDecorator.decorateValue(value));
    }

    /**
     * Reports a minimum of environment data.
     */
    void reportMinEnv() {
        // Prints the four summary strings with no frame and without checking isEnabled.
        for (final String s : environment.getMinimum()) {
            report(s);
        }
    }

    /**
     * Reports this node's network interfaces in the given state, or reports the exception on I/O error.
     *
     * @param usage Whether to report up, down or all network interfaces.
     */
    void reportNetworkInterfaces(final Environment.NetworkInterfacesState usage) {
        final List<List<String>> interfaceList;
        try {
            // On failure the exception is reported and the section is skipped entirely, with no
            // Start or End line.
            interfaceList = environment.getNetworkInterfaces(usage);
        } catch (final SocketException e) {
            report(e);
            return;
        }
        final int length = interfaceList.size();
        final String section = String.format("network interfaces (state=%s)", usage);
        reportStart(section, length);
        final String pad = INDENT;
        final String pad2 = INDENT + INDENT;
        int ifCount = 0;
        for (final Iterator<List<String>> iterator = interfaceList.iterator(); iterator.hasNext();) {
            ifCount++;
            int count = 0;
            // The first string of each interface list is its name, shown with a running [n] index;
            // the remaining detail lines are indented one level deeper.
            for (final String string : iterator.next()) {
                count++;
                if (count == 1) {
                    report(INDENT + "[" + ifCount + "] " + string);
                } else {
                    report(INDENT + INDENT + string);
                }
            }
        }
        reportEnd(section, length);
    }

    /**
     * Reports installed providers/Security properties
     *
     */
    void reportSecurityProtocols() {
        final Provider[] providers = Security.getProviders();
        final int length = providers.length;
        final String section = "security providers";
        reportStart(section, length);
        // The finally block still writes the End line if a provider or cipher call throws an
        // unchecked exception.
        try {
            final String pad = INDENT;
            final String pad2 = INDENT + INDENT;
            final String pad3 = INDENT + INDENT + INDENT;
            int pCount = 0;
            for (final Provider provider : providers) {
                pCount++;
                report(pad + "[" + pCount + "] " + provider + ": " + provider.getInfo());

                final Set<Provider.Service> services = provider.getServices();
                final int servicesLength = services.size();
                final String nestedSection = "security providers services";
                // Each provider gets its own nested Start/End pair, indented one level and
                // counting that provider's services.
                report(pad + start(nestedSection, servicesLength));
                int sCount = 0;
                for (final Provider.Service service : services) {
                    sCount++;
                    // Service.toString spans several lines; collapsing whitespace runs to one
                    // space keeps each service on a single report line.
                    report(pad2 + "[" + sCount + "] " + service.toString().replaceAll("(\\s)+", " "));

                    final String algorithm = service.getAlgorithm();
                    // Limits are looked up by the algorithm name of every service type, not only
                    // ciphers, so an unknown name is expected and is reported as a line rather
                    // than thrown.
                    try {
                        report(pad3 + algorithm + " MaxAllowedKeyLength = " + Cipher.getMaxAllowedKeyLength(algorithm));
                    } catch (final NoSuchAlgorithmException e) {
                        report(pad3 + "Could not get the MaxAllowedKeyLength for algorithm " + algorithm);
                    }
                    try {
                        final AlgorithmParameterSpec defaultParameters = Cipher.getMaxAllowedParameterSpec(algorithm);
                        // A null spec produces no line.
                        if (defaultParameters != null) {
                            report(pad3 + algorithm + " MaxAllowedParameterSpec = " + defaultParameters);
                        }

                    } catch (final NoSuchAlgorithmException e) {
                        report(pad3 + "Could not get the MaxAllowedParameterSpec for algorithm " + algorithm);
                    }
                }
                report(pad + end(nestedSection, servicesLength));
            }
        } finally {
            reportEnd(section, length);
        }
    }

    protected void reportStart(final String section, final int length) {
        report(start(section, length));
    }

    /**
     * Reports the system properties.
     */
    void reportSystemProperties() {
        final Properties properties = System.getProperties();
        final int length = properties.size();
        final String section = "system properties";
        reportStart(section, length);
        final Set<Object> keySet = properties.keySet();
        final List<Object> list = new ArrayList<>(keySet);
        // Property keys are Objects, so they are sorted through ObjectToStringComparator before
        // reporting.
        Collections.sort(list, new ObjectToStringComparator());
        for (final Object key : list) {
            // Objects.toString with a null default keeps a missing value as null instead of the
            // text null.
            String str = Objects.toString(properties.get(key), null);
            // The raw separator would break the report line; CR LF, for instance, appears as 0x
            // followed by the hex of its two bytes.
            if ("line.separator".equals(key)) {
                // Show the line separator as hex bytes in the default charset.
                str = "0x" + HexDump.bytesToHex(str.getBytes(Charset.defaultCharset()), false);
            }
            reportMapEntry(INDENT, key, str);
        }
        reportEnd(section, length);
    }

    void reportWindowsEnvironment() {
        final String section = "Windows";
        // Must match the number of report calls in the try block, which is 14.
        final int sectionCount = 14;
        reportStart(section, sectionCount);
        final Wmic wmic = new Wmic();
        try {
            // These calls bind to report(String, String[]), so each Wmic result becomes its own
            // framed sub-section.
            report("Windows OS", wmic.getValues("os"));
            report("Windows baseboard", wmic.getValues("baseboard"));
            report("Windows BIOS", wmic.getValues("bios"));
            report("Windows CPU", wmic.getValues("cpu"));
            report("Windows computer system product", wmic.getValues("csproduct"));
            report("Windows boot", wmic.getValues("bootconfig"));
            report("Windows memory chips", wmic.getTable("memorychip"));
            report("Windows network interface controllers", wmic.getTable("nic"));
            report("Windows network interface controller configurations", wmic.getTable("nicconfig"));
            // The addresses are turned into strings so that they can reuse the String[] section
            // overload.
            final List<InetSocketAddress> list = wmic.findNicInetSocketAddressList();
            final String[] array = new String[list.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = list.get(i).toString();
            }
            report("Windows network interface controller IP addresses", array);
            report("Windows network protocols", wmic.getTable("netprotocol"));
            report("Windows environment", wmic.getTable("environment"));
            report("Windows volumes", wmic.getTable("volume"));
            report("Windows timezone", wmic.getValues("timezone"));
        } catch (IOException | InterruptedException e) {
            report(e);
        } finally {
            reportEnd(section, sectionCount);
        }
    }

    protected String start(final String category) {
        return "Start " + category;
    }

    /**
     * Appends the count and a colon, as in Start charsets (3):
     */
    protected String start(final String category, final int len) {
        return start(category + " (" + len + "):");
    }

}
