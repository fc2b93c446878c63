package com.zendenor.common.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CommandUtil {
	private static final Logger logger = Logger.getLogger(CommandUtil.class);

	public static ProcessStatus execute(long timeout,String[] cmdarray, String[] envp, File dir) throws Exception {
		ProcessStatus processStatus = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmdarray, envp, dir);
			Thread.currentThread().join(timeout);
			int code = process.waitFor();
			processStatus = new ProcessStatus();
			processStatus.setExitCode(code);

			String err = IOUtils.toString(process.getErrorStream());
			String std = IOUtils.toString(process.getInputStream());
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
	public static ProcessStatus execute(long timeout,String command) throws Exception {
		ProcessStatus processStatus = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			Thread.currentThread().join(timeout);
			int code = process.waitFor();
			processStatus = new ProcessStatus();
			processStatus.setExitCode(code);

			String err = IOUtils.toString(process.getErrorStream());
			String std = IOUtils.toString(process.getInputStream());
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
