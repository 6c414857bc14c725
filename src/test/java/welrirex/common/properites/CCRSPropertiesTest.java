/*
 * Checks that CCRSProperties reads the analysis flow settings file over its defaults and that
 * reload rereads the file.
 */
package welrirex.common.properites;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class CCRSPropertiesTest {
	@Test
	void analysisFlowFileOverridesDefaultsAndReloadPicksUpChanges() throws Exception {
		CCRSProperties props = CCRSProperties.singleton();
		props.reload();
		// Values come back as strings.
		assertEquals("2", props.getProperty("ccrs.af.max.transactions"));
		assertEquals("10", props.getProperty("ccrs.af.persistencdelay"));

		Path file = Paths.get(CCRSProperties.class.getResource("/ccrs_analysisflow.properties").toURI());
		byte[] original = Files.readAllBytes(file);
		try {
			// After reload both rewritten keys are seen, and the negative window comes back as
			// written.
			Files.write(file, "ccrs.af.max.transactions=7\nccrs.af.recent.window=-3\n".getBytes());
			props.reload();
			assertEquals("7", props.getProperty("ccrs.af.max.transactions"));
			assertEquals("-3", props.getProperty("ccrs.af.recent.window"));
		} finally {
			// Restoring and reloading in finally keeps the singleton's settings right for later
			// tests.
			Files.write(file, original);
			props.reload();
		}
	}
}
