package com.rs.dv.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;

/**
 * Command Line Wrapper is the base class for other command line programs.
 */
public class CommandLineWrapper {

	/** Line Separator. */
	private static final String LINE_SEP = "\n";

	private final String program;
	private boolean synchronous;


	public CommandLineWrapper(final String program) {
		this.program = program;
	}

	/** @return the given output without carriage returns */
	public String cleanOutput(final String string) {
		final String eol = SystemUtils.LINE_SEPARATOR;
		if (eol.indexOf('\r') >= 0) {
			return string.replace("\r", "");
		}
		return string;
	}

	/**
	 * Flushes the given output stream and closes it.
	 * 
	 * @throws IOException
	 *             if an error occurs when flushing or closing the stream
	 */
	public void done(final OutputStream procOutputStream) throws IOException {
		procOutputStream.flush();
		procOutputStream.close();
	}

	/**
	 * Executes the given arguments and passes the given optional input reader
	 * to the resulting process.
	 * 
	 * @param reader
	 *            (optional) - input
	 * @param arguments
	 *            to execute on command line.
	 * @return process with given arguments
	 * @throws IOException
	 *             if an error occurs while executing the command with the given
	 *             arguments
	 */
	public Process execProcess(final Reader reader, final String... arguments) throws IOException {
		final Process proc = Runtime.getRuntime().exec(arguments);
		final OutputStream procOutputStream = new BufferedOutputStream(proc.getOutputStream());
		try {
			if (reader != null) {
				IOUtils.copy(reader, procOutputStream, Charset.defaultCharset());
			}
		} finally {
			done(procOutputStream);
		}
		return proc;
	}

	/**
	 * Executes the given arguments.
	 * 
	 * @param arguments
	 *            to execute on command line.
	 * @return process with given arguments
	 * @throws IOException
	 *             if an error occurs while executing the command with the given
	 *             arguments
	 */
	public Process execProcess(final String... arguments) throws IOException {
		return execProcess((Reader) null, arguments);
	}

	/**
	 * Passes the given string input to the process.
	 * 
	 * @param input
	 *            as String object
	 * @param arguments
	 *            to execute on command line.
	 * @return process with given arguments
	 * @throws IOException
	 *             if an error occurs while executing the command with the given
	 *             arguments
	 */
	public Process execStdInProcess(final String input, final String... arguments) throws IOException {
		return execProcess(new StringReader(input), arguments);
	}

	/**
	 * @return name of program
	 */
	public String getProgram() {
		return program;
	}


	/**
	 * @return string array with program as first element
	 */
	public String[] getProgramArray() {
		return new String[] { getProgram() };
	}

	/**
	 * @return true IFF synchronous
	 */
	public boolean isSynchronous() {
		return synchronous;
	}

	/**
	 * @return string returned when run
	 * @throws IOException
	 *             if an error is encountered when reading the output of the
	 *             process
	 * @throws InterruptedException
	 *             if waiting for the process is interrupted
	 */
	public String run() throws IOException, InterruptedException {
		final Process process = execProcess(getProgram());
		final String string = readOutput(process);
		if (isSynchronous()) {
			process.waitFor();
		}
		return string;
	}

	/**
	 * @param out
	 *            to write result to
	 * @return result
	 * @throws IOException
	 *             if errors occur while writing
	 * @throws InterruptedException 
	 */
	public String run(final PrintStream out) throws IOException, InterruptedException {
		final String output = cleanOutput(run());
		if (out != null) {
			out.println(output);
		}
		return output;
	}

	/**
	 * @param out
	 *            to write result to (optional)
	 * @param arguments
	 * @return output without carriage returns.
	 * @throws IOException
	 *             if errors occur while writing
	 * @throws InterruptedException 
	 */
	public String run(final PrintStream out, final String... arguments) throws IOException, InterruptedException {
		final String[] execArgs = ArrayUtils.addAll(getProgramArray(), arguments);
		final Process process = execProcess(execArgs);
		final String output = cleanOutput(readOutput(process));
		if (out != null) {
			out.println(output);
		}
		if (isSynchronous()) {
			process.waitFor();
		}
		return output;
	}

	/**
	 * Runs the given program.
	 * 
	 * @param arguments
	 *            for processing
	 * @return resulting output from processing the given input
	 * @throws IOException
	 *             if an error occurs while reading the resulting output
	 * @throws InterruptedException 
	 */
	public String runArguments(final String... arguments) throws IOException, InterruptedException {
		return run(null, arguments);
	}

	/**
	 * @param arguments
	 * @return String array with result as separate lines.
	 * @throws IOException
	 *             if an I/O error occurs
	 * @throws InterruptedException 
	 */
	public String[] runArgumentsAsLines(final String... arguments) throws IOException, InterruptedException {
		return runArguments(arguments).split(LINE_SEP);
	}


	public String runStdIn(final String input) throws IOException, InterruptedException {
		final Process process = execStdInProcess(input, getProgram());
		final String string = readOutput(process);
		if (isSynchronous()) {
			process.waitFor();
		}
		return string;
	}


	public String runStdIn(final String input, final String expectedOutputRegEx)
			throws IOException, InterruptedException {
		final String output = runStdIn(input);
		if (output.matches(expectedOutputRegEx)) {
			return output;
		} else {
			throw new IOException("Regular expression " + expectedOutputRegEx + " not matched in output: " + output
					+ " for input: " + input);
		}
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

	/**
	 * Reads the process's output and closes it. Stderr is read and closed on a daemon thread,
	 * so a child that fills it cannot block the read of the output.
	 */
	private static String readOutput(final Process process) throws IOException {
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try (InputStream errors = process.getErrorStream()) {
					IOUtils.toString(errors, Charset.defaultCharset());
				} catch (final Exception e) {
					// stderr output is not used
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		try (InputStream output = process.getInputStream()) {
			return IOUtils.toString(output, Charset.defaultCharset());
		}
	}

	public BufferedReader toBufferedReader(final Process proc) {
		return new BufferedReader(new InputStreamReader(proc.getInputStream(), Charset.defaultCharset()));
	}

}
