/*
 * Plain holder for a finished command: its exit code and the captured output text, both set
 * through setters.
 */
package com.zendenor.common.util;

/**
 * 命令执行结果：退出码与输出(标准输出为空时为错误输出)
 */
public class ProcessStatus {
	private int exitCode;
	private String stdout;

	public int getExitCode() {
		return exitCode;
	}

	public void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}

	public String getStdout() {
		return stdout;
	}

	public void setStdout(String stdout) {
		this.stdout = stdout;
	}
}
