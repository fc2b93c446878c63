package com.zendenor.common.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class CommandUtilTest {

	@Test
	public void executeCommandLine() throws Exception {
		ProcessStatus status = CommandUtil.execute(10, "echo hello");
		assertEquals(0, status.getExitCode());
		assertEquals("hello", status.getStdout().trim());
	}

	@Test
	public void executeArrayGivesStderrWhenStdoutBlank() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"));
		ProcessStatus status = CommandUtil.execute(10, new String[] { "sh", "-c", "echo oops >&2; exit 3" }, null, dir);
		assertEquals(3, status.getExitCode());
		assertEquals("oops", status.getStdout().trim());

		status = CommandUtil.execute(10, new String[] { "pwd" }, null, dir);
		assertEquals(dir.getCanonicalPath(), new File(status.getStdout().trim()).getCanonicalPath());
	}
}
