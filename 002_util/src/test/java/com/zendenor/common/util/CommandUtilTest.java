/*
 * Runs real shell commands through CommandUtil with millisecond timeouts, checking exit codes,
 * captured output, the working directory and the fallback to stderr.
 */
package com.zendenor.common.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class CommandUtilTest {

	@Test(timeout = 30000)
	public void executeCommandLine() throws Exception {
		ProcessStatus status = CommandUtil.execute(5000, "echo hello");
		assertEquals(0, status.getExitCode());
		assertEquals("hello", status.getStdout().trim());

		// All 100000 lines of output must be read back; the 30-second test timeout catches a hang.
		assertEquals(100000, CommandUtil.execute(5000, "seq 100000").getStdout().split("\n").length);
		// sh waits on input, so the 500 ms timeout kills it. The exit code 143 is 128 plus
		// SIGTERM's 15.
		assertEquals(143, CommandUtil.execute(500, "sh").getExitCode());
	}

	@Test(timeout = 30000)
	public void executeArrayGivesStderrWhenStdoutBlank() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"));
		ProcessStatus status = CommandUtil.execute(5000, new String[] { "sh", "-c", "echo oops >&2; exit 3" }, null, dir);
		assertEquals(3, status.getExitCode());
		assertEquals("oops", status.getStdout().trim());

		status = CommandUtil.execute(5000, new String[] { "pwd" }, null, dir);
		assertEquals(dir.getCanonicalPath(), new File(status.getStdout().trim()).getCanonicalPath());

		// Large output written only to stderr still comes back whole in the stdout field.
		status = CommandUtil.execute(5000, new String[] { "sh", "-c", "seq 100000 >&2" }, null, dir);
		assertEquals(100000, status.getStdout().split("\n").length);
		assertEquals(143, CommandUtil.execute(500, new String[] { "sh", "-c", "read x" }, null, dir).getExitCode());
	}
}
