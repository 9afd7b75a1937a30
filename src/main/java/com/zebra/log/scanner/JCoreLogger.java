/*
 * Writes one line per call to the java.util.logging logger com.zebra.jpos, with errors at WARNING
 * and all else at FINE, which default handlers don't print.
 */
package com.zebra.log.scanner;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs method entry ('+'), exit ('-') and errors ('*').
 */
public class JCoreLogger {
	private static final Logger LOGGER = Logger.getLogger("com.zebra.jpos");

	public static void Log(char type, String methodName, boolean flag, Object... args) {
		LOGGER.log(type == '*' ? Level.WARNING : Level.FINE, type + " " + methodName + " " + Arrays.toString(args));
	}
}
