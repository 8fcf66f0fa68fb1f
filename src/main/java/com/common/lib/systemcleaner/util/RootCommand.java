/*
 * Helpers for killing processes by pid and running external commands. killProcess joins one "kill
 * -9" line per positive pid into a single script and hands it to command. killProcessJava instead
 * runs a separate kill process per pid through execute, which runs executeJava from the root
 * directory and returns the command's combined output.
 */
package com.common.lib.systemcleaner.util;

import java.io.File;
import java.io.InputStream;

public class RootCommand {
	
	public static boolean killProcess(int... pids) {
		// A null or empty pid list returns true without building a script.
		if (pids == null || pids.length == 0) {
			return true;
		}
		
		StringBuffer command = new StringBuffer();
		for (int pid : pids) {
			if (pid > 0) {
				command.append("kill -9 ").append(pid).append("\n");
			}
		}
		
		return command(command.toString());

	}
	
	public static String killProcessJava(int... pids) {
		if (pids == null || pids.length == 0) {
			return "";
		}
		
		StringBuffer info = new StringBuffer();
		for (int pid : pids) {
			String[] command = {"kill", "-9", "" + pid};
			info.append(execute(command));
		}
		return info.toString();
	}
	
	public static String execute(String command[]) {
		return executeJava(command , "/");
	}
	
	/**
	 * @param command 要执行的命令
	 * @param directory 父文件夹
	 */
	public static String executeJava(String command[], String directory) {
		String result = "";
		Process process = null;
		InputStream in = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(command);
			if (directory != null) {
				builder.directory(new File(directory));
			}
			// Merging stderr into stdout puts error text into the returned result, and only one
			// stream has to be read, so the child cannot block on an unread error pipe.
			builder.redirectErrorStream(true);
			process = builder.start();
			in = process.getInputStream();
			byte[] re = new byte[1024];
			int len;
			while ((len = in.read(re)) != -1) {
				result = result + new String(re, 0, len);
			}
			in.close();
			process.waitFor();
		} catch (Exception ex) {
			// On any failure the stack trace is printed and whatever output was read before it is
			// returned, which may be an empty string.
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			// On the exception path this ends a child that may still be running; after a normal
			// waitFor, the child has already exited.
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}
	
	public synchronized static boolean command(String command) {
		throw new UnsupportedOperationException();
	}

}
