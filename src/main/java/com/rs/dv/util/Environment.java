package com.rs.dv.util;

import com.rs.dv.win.Wmic;
import com.rs.jdbc.dv.DvLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/**
 * Provides java.lang.System-based methods.
 *
 */
public final class Environment {

    private static final DvLogger logger = DvLogger.createFormatterLogger(Environment.class);

    public enum NetworkInterfacesState {
        All, Up, Down
    }

    private void add(final NetworkInterface ni, final List<List<String>> list, final NetworkInterfacesState usage) throws SocketException {
        final List<String> niInfoList = new ArrayList<>();
        String name = ni.getName();
        final String displayName = ni.getDisplayName();
        if (displayName != null) {
            name = name + " (" + displayName + ")";
        }
        niInfoList.add(name);
        final byte[] data = ni.getHardwareAddress();
        niInfoList.add("Index: " + ni.getIndex());
        niInfoList.add("Hardware address: " + (data == null || data.length == 0 ? "N/A" : HexDump.bytesToHex(data, LetterCase.LOWER, '-')));
        niInfoList.add("Interfaces addresses: " + Arrays.toString(ni.getInterfaceAddresses().toArray()));
        addAll("Bound InetAddresse", ni.getInetAddresses(), niInfoList);
        niInfoList.add("MTU: " + ni.getMTU());
        niInfoList.add("Loopback: " + ni.isLoopback());
        niInfoList.add("Point-to-point: " + ni.isPointToPoint());
        niInfoList.add("Up: " + ni.isUp());
        niInfoList.add("Virtual: " + ni.isVirtual());
        niInfoList.add("Multicast: " + ni.supportsMulticast());
        addAll("Sub-interface", ni.getSubInterfaces(), niInfoList);
        list.add(niInfoList);
        niInfoList.add("Parent: " + ni.getParent());
    }

    private void addAll(final String label, final Enumeration<?> enumeration, final List<String> niInfoList) {
        int count = 0;
        while (enumeration.hasMoreElements()) {
            count++;
            final Object elt = enumeration.nextElement();
            niInfoList.add(String.format("%s[%,d]: %s", label, count, elt));
        }
    }

    public List<InetSocketAddress> findNicInetSocketAddress() throws IOException, InterruptedException {
        if (SystemUtils.IS_OS_WINDOWS) {
            return new Wmic().findNicInetSocketAddressList();
        }
        throw logger.throwingUnsupportedOperationException("Getting NIC IP addresses only works on Windows for now.");
    }

    public String getArchitecture() {
        return System.getProperty("sun.cpu.isalist", "");
    }

    public String getArchitectureDataModel() {
        return System.getProperty("sun.arch.data.model", "");
    }

    public String getCompiler() {
        return System.getProperty("sun.management.compiler", "");
    }

    public String getEndianess() {
        return System.getProperty("sun.cpu.endian", "");
    }

    /**
     * Gets a formatted display of hardware-related properties.
     *
     * @return a string such as: Processors=8, architecture=amd64-64, isalist.
     */
    public String getHardware() {
        // @formatter:off
        return "Processors=" + Runtime.getRuntime().availableProcessors() +
                ", architecture=" + SystemUtils.OS_ARCH +
               getProperty("-", "sun.arch.data.model") +
               getProperty(" ", "sun.cpu.isalist");
        // @formatter:on
    }

    /**
     * Gets a formatted display of JRE-related properties.
     *
     * @return a string such as: Java(TM) SE Runtime Environment (build &lt;version&gt;) from &lt;vendor&gt;.
     */
    public String getJre() {
        // @formatter:off
        return SystemUtils.JAVA_RUNTIME_NAME + " (build " + SystemUtils.JAVA_RUNTIME_VERSION +
               ") from " + SystemUtils.JAVA_VENDOR;
       // @formatter:on
    }

    /**
     * Gets a formatted display of JVM-related properties.
     *
     * @return a string such as: Java HotSpot(TM) 64-Bit Server VM (build &lt;version&gt;, mixed mode).
     */
    public String getJvm() {
        // @formatter:off
        return SystemUtils.JAVA_VM_NAME + " (build " + SystemUtils.JAVA_VM_VERSION +
               ", " + SystemUtils.JAVA_VM_INFO + ")";
        // @formatter:on
    }

    /**
     * Gets a minimum of information useful in remote debugging.
     *
     * @return List of strings
     */
    public List<String> getMinimum() {
        final List<String> result = new ArrayList<>(4);
        result.add(getJre());
        result.add(getJvm());
        result.add(getOs());
        result.add(getHardware());
        return result;
    }

    /**
     * Gets a list of details for all of this node's network interfaces.
     *
     * @return this node's network interfaces.
     * @throws SocketException if an I/O error occurs.
     */
    public List<List<String>> getNetworkInterfaces() throws SocketException {
        return getNetworkInterfaces(NetworkInterfacesState.All);
    }

    List<List<String>> getNetworkInterfaces(final NetworkInterfacesState usage) throws SocketException {
        final List<List<String>> result = new ArrayList<>();
        for (final Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces(); enumeration.hasMoreElements();) {
            final NetworkInterface nextElement = enumeration.nextElement();
            final boolean isUp = nextElement.isUp();
            if (usage == NetworkInterfacesState.All || isUp && usage == NetworkInterfacesState.Up
                    || !isUp && usage == NetworkInterfacesState.Down) {
                add(nextElement, result, usage);
            }
        }
        return result;
    }

    /**
     * Gets a formatted display of OS-related properties.
     *
     * @return a string such as: Windows 10 10.0, file.encoding=Cp1252, user.language=en.
     */
    public String getOs() {
        // @formatter:off
        return SystemUtils.OS_NAME  + " " + SystemUtils.OS_VERSION +
               getProperty(" ", "sun.os.patch.level") +
               ", file.encoding=" + SystemUtils.FILE_ENCODING +
               ", user.language=" + SystemUtils.USER_LANGUAGE;
        // @formatter:on
    }

    private String getProperty(final String prefix, final String name) {
        final String value = System.getProperty(name);
        if (Strings.isEmpty(value)) {
            return "";
        }
        return prefix + value;
    }

    /**
     * Determines whether ShadowStudio classes are visible to this class' class loader.
     *
     * @return true if running inside ShadowStudio, false otherwise.
     */
    public boolean insideStudio() {
        final ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader == null) {
            return false;
        }
        if (classLoader.getResource("com/shadowstudio/internal/Dictionary.class") == null
                || classLoader.getResource("com/shadowstudio/internal/treenodes/DMFTreeObject.class") == null) {
            return false;
        }
        return true;
    }
}
