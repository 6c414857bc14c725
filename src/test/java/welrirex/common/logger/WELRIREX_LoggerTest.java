/*
 * Checks that WELRIREX_Logger writes both messages and exception stack traces into the log files
 * under user.home.
 */
package welrirex.common.logger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** The tests run with user.home at target/, so the log file is target/welrirex_N.log. */
class WELRIREX_LoggerTest {
	/**
	 * Joins every welrirex_*.log file there, so the check passes whichever numbered file got the
	 * lines.
	 */
	private static String homeLogs() throws Exception {
		StringBuilder text = new StringBuilder();
		try (DirectoryStream<Path> logs = Files.newDirectoryStream(Paths.get(System.getProperty("user.home")), "welrirex_*.log")) {
			for (Path log : logs) {
				text.append(new String(Files.readAllBytes(log)));
			}
		}
		return text.toString();
	}

	@Test
	void messagesAndExceptionStackTracesReachTheHomeLogFile() throws Exception {
		// nanoTime makes the marker unique, so lines from earlier runs cannot satisfy the check.
		String marker = "logger test " + System.nanoTime();
		LoggerInterface logger = WELRIREX_Logger.singleton();
		logger.info(marker);
		logger.exception(this, "method", new IllegalStateException(marker + " failure"));
		String log = homeLogs();
		assertTrue(log.contains("INFO: " + marker), log);
		// The stack trace follows the exception line, and its first frame is this test class.
		assertTrue(log.contains("java.lang.IllegalStateException: " + marker + " failure\n\tat welrirex.common.logger.WELRIREX_LoggerTest"), log);
	}
}
