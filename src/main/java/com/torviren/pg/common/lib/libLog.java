/*
 * Static SLF4J logging helpers: info for plain messages, error for messages and exceptions.
 */
package com.torviren.pg.common.lib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class libLog {
	public static final Logger logger = LoggerFactory.getLogger(libLog.class);

	/**
	 * 输出日志
	 * @param msg
	 */
	public static void logInfo(String msg) {
		logger.info(msg);
	}

	public static void log(String msg) {
		logger.error(msg);
	}

	public static void log(Exception e) {
		// Only the message reaches the log; the stack trace is printed to standard error.
		logger.error(e.getMessage());
		e.printStackTrace();
	}
}
