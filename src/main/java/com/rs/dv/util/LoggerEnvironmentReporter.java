/*
 * Sends environment reports to a Log4j formatter logger at a level the caller picks. The static
 * helpers build a one-off reporter and run either the full report, covering all network
 * interfaces, or the minimal one. isEnabled tells whether that level is on for this logger.
 * Throwables are logged at the same level with their message and stack trace.
 */
package com.rs.dv.util;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LoggerEnvironmentReporter extends EnvironmentReporter {

	public static void reportFullEnv(final Level minEnvLevel) {
		new LoggerEnvironmentReporter(minEnvLevel).reportEnv(Environment.NetworkInterfacesState.All);
	}

	public static void reportMinEnv(final Level minEnvLevel) {
		new LoggerEnvironmentReporter(minEnvLevel).reportMinEnv();
	}

	private final Logger logger;
	private final Level level;

	public LoggerEnvironmentReporter(final Level minEnvLevel) {
		this.logger = LogManager.getFormatterLogger(LoggerEnvironmentReporter.class);
		this.level = minEnvLevel;
	}

	@Override
	protected boolean isEnabled() {
		return this.logger.isEnabled(level);
	}

	@Override
	protected void report(final Object object) {
		logger.log(level, object);
	}

	@Override
	protected void report(final Throwable t) {
		logger.log(level, t.getMessage(), t);
	}
}
