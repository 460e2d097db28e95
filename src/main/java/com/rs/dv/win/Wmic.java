package com.rs.dv.win;

import com.rs.dv.util.CommandLineWrapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the Windows Management Instrumentation command line (wmic) to query WMI aliases such as
 * os, bios, cpu, nic or nicconfig.
 */
public class Wmic extends CommandLineWrapper {

	/** The property of the nicconfig alias holding a network interface controller's addresses. */
	private static final String IP_ADDRESS = "IPAddress";

	public Wmic() {
		super("wmic");
		setSynchronous(true);
	}

	/**
	 * Finds the IP addresses of the network interface controllers, from the IPAddress values of
	 * the nicconfig alias, for example IPAddress={"192.168.1.10","fe80::1c2b:3a4d:5e6f:7a8b"}.
	 *
	 * @return the addresses, with port 0.
	 * @throws IOException
	 *             if wmic cannot be run or its output read
	 * @throws InterruptedException
	 *             if waiting for wmic is interrupted
	 */
	public List<InetSocketAddress> findNicInetSocketAddressList() throws IOException, InterruptedException {
		final List<InetSocketAddress> list = new ArrayList<>();
		for (final String line : getLines("nicconfig", "get", IP_ADDRESS, "/value")) {
			if (!line.startsWith(IP_ADDRESS + "=")) {
				continue;
			}
			// {"a","b"}, or nothing for a controller without an address
			final String value = line.substring(IP_ADDRESS.length() + 1).replace("{", "").replace("}", "");
			for (final String item : value.split(",")) {
				final String address = item.replace("\"", "").trim();
				if (!address.isEmpty()) {
					// an IP literal: no name service look-up
					list.add(new InetSocketAddress(InetAddress.getByName(address), 0));
				}
			}
		}
		return list;
	}

	/**
	 * Runs wmic with the given arguments.
	 *
	 * @return the output lines that are not blank, without trailing whitespace.
	 */
	private List<String> getLines(final String... arguments) throws IOException, InterruptedException {
		final List<String> lines = new ArrayList<>();
		for (final String line : runArgumentsAsLines(arguments)) {
			int end = line.length();
			while (end > 0 && Character.isWhitespace(line.charAt(end - 1))) {
				end--;
			}
			if (end > 0) {
				lines.add(line.substring(0, end));
			}
		}
		return lines;
	}

	/**
	 * Lists the instances of a WMI alias as a table: {@code wmic <alias> list brief}.
	 *
	 * @param alias
	 *            a WMI alias such as nic or volume
	 * @return the output lines that are not blank: a header line, then one line per instance.
	 * @throws IOException
	 *             if wmic cannot be run or its output read
	 * @throws InterruptedException
	 *             if waiting for wmic is interrupted
	 */
	public String[] getTable(final String alias) throws IOException, InterruptedException {
		final List<String> lines = getLines(alias, "list", "brief");
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * Gets all property values of a WMI alias: {@code wmic <alias> get /value}.
	 *
	 * @param alias
	 *            a WMI alias such as os or bios
	 * @return the output lines that are not blank, each of the form name=value.
	 * @throws IOException
	 *             if wmic cannot be run or its output read
	 * @throws InterruptedException
	 *             if waiting for wmic is interrupted
	 */
	public String[] getValues(final String alias) throws IOException, InterruptedException {
		final List<String> lines = getLines(alias, "get", "/value");
		return lines.toArray(new String[lines.size()]);
	}
}
