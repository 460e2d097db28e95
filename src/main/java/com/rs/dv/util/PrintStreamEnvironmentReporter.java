/*
 * Writes environment reports to a PrintStream, one println per reported object, with full stack
 * traces for throwables. Reporting is always enabled. main lists only network interfaces that are
 * up, while reportEnv without a state lists all of them. The one-argument constructor flags the
 * stream as standard out or err by identity.
 */
package com.rs.dv.util;

import java.io.PrintStream;

public final class PrintStreamEnvironmentReporter extends EnvironmentReporter {

	public static void main(final String[] args) {
		reportEnv(System.out, Environment.NetworkInterfacesState.Up);
	}

	public static void reportEnv(final PrintStream ps) {
		reportEnv(ps, Environment.NetworkInterfacesState.All);
	}

	public static void reportEnv(final PrintStream ps, final Environment.NetworkInterfacesState showNetworkInterfacesState) {
		new PrintStreamEnvironmentReporter(ps).reportEnv(showNetworkInterfacesState);
	}

	public static void reportMinEnv(final PrintStream ps) {
		new PrintStreamEnvironmentReporter(ps).reportMinEnv();
	}

	private final PrintStream ps;

	public PrintStreamEnvironmentReporter(final PrintStream ps) {
		this(ps, ps == System.out, ps == System.err);
	}

	/**
	 * Boolean.getBoolean reads a system property and is true only for the text "true" in any case.
	 * Without it, a flagged stream is replaced by whatever System.out or System.err is at
	 * construction time, even if the caller holds an older one.
	 */
	public PrintStreamEnvironmentReporter(final PrintStream ps, final boolean systemOut, final boolean systemErr) {
		// Unless the "direct" property is set, standard streams are re-read from System
		if (Boolean.getBoolean("com.rs.dv.util.PrintStreamEnvironmentReporter.direct")) {
			this.ps = ps;
		} else {
			if (systemOut) {
				this.ps = System.out;
			} else if (systemErr) {
				this.ps = System.err;
			} else {
				this.ps = ps;
			}
		}
	}

	@Override
	protected boolean isEnabled() {
		return true;
	}

	@Override
	protected void report(final Object object) {
		ps.println(object);
	}

	@Override
	protected void report(final Throwable t) {
		t.printStackTrace(ps);
	}

}
