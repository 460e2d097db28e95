package com.rs.dv;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.rs.dv.util.PrintStreamEnvironmentReporter;
import com.rs.jdbc.dv.DvLogger;

/**
 * This class defines basic arguments supported by any DV driver.<br>
 * One can use {@link #process(String[], Class, DvBasicArguments)} method to process DV command line arguments and
 * fully obey the semantics of basic arguments. One should simply create his own "args" bean (extending {@link DvBasicArguments})
 * and then call <code>process</code>.<br>
 * The following is an example for <code>DvFoo</code> that has its arguments
 * defined in <code>FooArgs</code>:<br>
 * <br>
 * <p>
 * <code>DvBasicArguments.process(args, DvFoo.class, new FooArgs())</code>
 * </p>
 */
public class DvBasicArguments extends DvLogger {

	/**
	 * Processes command-line arguments into the supplied {@link DvBasicArguments} object.
	 * <p>
	 * A {@link com.beust.jcommander.JCommander} instance is used to parse the
	 * supplied arguments into the object. If the <code>--help</code> option is
	 * specified, help is printed to {@code System.out}.
	 *
	 * @param args
	 *            the command-line arguments.
	 * @param clazz
	 *            the class in which they apply.
	 * @param dvArgs
	 *            the object in which to store the parsed arguments.
	 * @return {@code dvArgs}
	 */
	public static <T extends DvBasicArguments> T process(String[] args, Class<?> clazz, T dvArgs) {
		// JCommander binds the annotated setters of dvArgs, so options declared in a subclass bean
		// are parsed alongside the basic ones.
		final JCommander jCommander = new JCommander(dvArgs);
		jCommander.setProgramName(clazz.getName());

		// case insensitive, may still be overridden by each class
		jCommander.setCaseSensitiveOptions(false);

		// parse command-line arguments
		jCommander.parse(args);

		// Help and sysinfo are checked only after parsing. Both can print in one call, and neither
		// stops the program; the caller decides what to do with the returned bean.
		if (dvArgs.getHelp()) {
			// print usage if help argument given
			jCommander.usage();
		}

		if (dvArgs.getSysInfo()) {
			// print JVM information
			PrintStreamEnvironmentReporter.reportEnv(System.out);
		}

		return dvArgs;
	}

	private boolean help;
	/**
	 * JMX is on by default, so a caller gets monitoring unless a setter turns it off.
	 */
	private boolean jmx = true;
	private boolean sysInfo;
	private boolean version;

	/**
	 * Subclasses override this to append their own fields, and should call super first so toString
	 * keeps the basic fields.
	 */
	protected void appendFields(StringBuilder builder) {
		builder.append("help=").append(help);
		builder.append(", jmx=").append(jmx);
		builder.append(", sysInfo=").append(sysInfo);
		builder.append(", version=").append(version);
	}

	/**
	 * @return Help flag indicating whether to print usage.
	 */
	public boolean getHelp() {
		return help;
	}

	public boolean getJmx() {
		return jmx;
	}

	/**
	 * @return Print system info flag.
	 */
	public boolean getSysInfo() {
		return sysInfo;
	}

	/**
	 * @return version Version flag indicating whether to print version.
	 */
	public boolean getVersion() {
		return version;
	}

	/**
	 * help = true makes JCommander skip required-parameter validation when this option is given,
	 * so usage can print without other arguments.
	 */
	@Parameter(names = { "--help", "-?" }, help = true, description = "Prints this help.")
	public void setHelp(boolean value) {
		// Every setter traces entry and exit through DvLogger. Keep that pattern in new setters.
		final String method = traceEntry("setHelp(value=%s)", value);
		this.help = value;
		traceExit(method);
	}

	@Parameter(names = "--jmx", help = true, description = "Enables JMX monitoring.")
	public void setJmx(boolean value) {
		final String method = traceEntry("setJmx(value=%s)", value);
		this.jmx = value;
		traceExit(method);
	}

	@Parameter(names = { "--sysinfo", "-si" }, help = true, description = "Prints system information.")
	public void setSysInfo(boolean value) {
		final String method = traceEntry("setSysInfo(value=%s)", value);
		this.sysInfo = value;
		traceExit(method);
	}

	@Parameter(names = { "--version", "-v" }, help = true, description = "Prints the version and quits.")
	public void setVersion(boolean value) {
		final String method = traceEntry("setVersion(value=%s)", value);
		version = value;
		traceExit(method);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DvBasicArguments [");
		appendFields(builder);
		builder.append("]");
		return builder.toString();
	}
}
