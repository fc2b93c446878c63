/*
 * Runs an external process with a time limit and collects its exit code and output into a
 * ProcessStatus. Each execute overload starts the process and hands stderr and stdout to two
 * background reader threads through read. It then waits up to the timeout, destroys the process if
 * it is still running, waits for the final exit code and joins both readers. The readers are
 * started before any waiting because a process whose output pipe is never drained can block and
 * never exit. Stdout is reported unless it is blank, in which case stderr takes its place.
 */
package com.zendenor.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CommandUtil {
	private static final Logger logger = Logger.getLogger(CommandUtil.class);

	/**
	 * Passes cmdarray, the environment envp and the working directory dir straight to
	 * Runtime.exec, and reads timeout as milliseconds. Any failure is logged and rethrown, and
	 * finally destroys the process whether or not it ended.
	 */
	public static ProcessStatus execute(long timeout,String[] cmdarray, String[] envp, File dir) throws Exception {
		ProcessStatus processStatus = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmdarray, envp, dir);
			FutureTask<String> errTask = read(process.getErrorStream());
			FutureTask<String> stdTask = read(process.getInputStream());
			// The timed waitFor returns false when the process is still running after timeout ms.
			// destroy then asks it to end, so the unbounded waitFor below can return.
			if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				process.destroy();
			}
			int code = process.waitFor();
			processStatus = new ProcessStatus();
			processStatus.setExitCode(code);

			// Each get blocks until its reader reaches end of stream, which happens once the
			// process has ended and its pipes are closed.
			String err = errTask.get();
			String std = stdTask.get();
			// For example, a command that writes nothing to stdout and an error line to stderr
			// yields that error line as stdout. isBlank also treats whitespace-only output as
			// blank.
			processStatus.setStdout(StringUtils.isBlank(std) ? err : std);
		} catch (Exception e) {
			logger.error("",e);
			throw e;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return processStatus;
	}
	/**
	 * Follows the same flow as the array overload. Runtime.exec splits the single command string
	 * on whitespace, and the process inherits the current environment and directory.
	 */
	public static ProcessStatus execute(long timeout,String command) throws Exception {
		ProcessStatus processStatus = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			FutureTask<String> errTask = read(process.getErrorStream());
			FutureTask<String> stdTask = read(process.getInputStream());
			if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				process.destroy();
			}
			int code = process.waitFor();
			processStatus = new ProcessStatus();
			processStatus.setExitCode(code);

			String err = errTask.get();
			String std = stdTask.get();
			processStatus.setStdout(StringUtils.isBlank(std) ? err : std);
		} catch (Exception e) {
			logger.error("",e);
			throw e;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return processStatus;
	}
	
	/**
	 * Wraps a full read of the stream into a String in a FutureTask and runs it on a new, unpooled
	 * thread. IOUtils.toString uses the platform default charset and returns only at end of
	 * stream.
	 */
	private static FutureTask<String> read(final InputStream in) {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				return IOUtils.toString(in);
			}
		});
		new Thread(task).start();
		return task;
	}

	/**
	 * Splits a fixed command string on single spaces and starts it without waiting for it or
	 * reading its output. Only a failure to start is printed.
	 */
	public static void main(String[] args) {
		String cmdStr = "halt";
		String[] cmdarray = cmdStr.split(" ");
		try {
			Runtime.getRuntime().exec(cmdarray, null,null);
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
}
