/*
 * Sends HTTP requests to the running server and checks which ones the interceptor and login module
 * let through. It reads the server's messages.log to see what each login recorded. The user name
 * is sent both as adSamAccountName and as HTTP_ADSAMACCOUNTNAME.
 */
package welrirex.common.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** Against the Liberty server that the build starts, with the interceptor and the login module installed. */
class SingleSignOnIT {
	private static final URI PAGE = URI.create("http://localhost:19080/fci/");
	/**
	 * HTTP/1.1 is forced, so plain-text requests go out without an HTTP/2 upgrade attempt.
	 */
	private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	@Test
	void requestWithTheUserHeadersIsServedToThatUser() throws Exception {
		HttpResponse<String> response = client.send(HttpRequest.newBuilder(PAGE).timeout(Duration.ofSeconds(30)).header("adSamAccountName", "ccrsuser")
				.header("HTTP_ADSAMACCOUNTNAME", "ccrsuser").build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode(), response.body());
		// The page answers with the name of the user it was served as.
		assertEquals("FCI user: ccrsuser", response.body().trim());

		// The log is read after the request, so it holds the registry lookups that the login made;
		// the expected text includes the log's double spaces.
		String log = new String(Files.readAllBytes(Paths.get(System.getProperty("liberty.server.dir"), "logs", "messages.log")));
		assertTrue(log.contains("registry unique id ccrsuser"), log);
		assertTrue(log.contains("registry realm  CCRSRealm"), log);
		assertTrue(log.contains("registry group size  1"), log);
		assertTrue(log.contains("IAMPrincipal added to subject ccrsuser"), log);
	}

	@Test
	void userHeaderDoesNotReplaceAWrongPassword() throws Exception {
		String basic = "Basic " + Base64.getEncoder().encodeToString("ccrsuser:wrong".getBytes());
		HttpResponse<String> response = client.send(HttpRequest.newBuilder(PAGE).timeout(Duration.ofSeconds(30)).header("Authorization", basic)
				.header("HTTP_ADSAMACCOUNTNAME", "ccrsuser").build(), HttpResponse.BodyHandlers.ofString());
		// A failed password still gives 401, even with a valid user header.
		assertEquals(401, response.statusCode());
	}

	@Test
	void failedModuleLoginAddsNoPrincipal() throws Exception {
		String basic = "Basic " + Base64.getEncoder().encodeToString("ccrsuser:ccrs-stand-in".getBytes());
		// A basic login for the known user succeeds, while the header for an unknown user is
		// refused with 401.
		assertEquals(200, client.send(HttpRequest.newBuilder(PAGE).timeout(Duration.ofSeconds(30)).header("Authorization", basic).build(),
				HttpResponse.BodyHandlers.ofString()).statusCode());
		assertEquals(401, client.send(HttpRequest.newBuilder(PAGE).timeout(Duration.ofSeconds(30)).header("adSamAccountName", "nobody")
				.header("HTTP_ADSAMACCOUNTNAME", "nobody").build(), HttpResponse.BodyHandlers.ofString()).statusCode());

		String log = new String(Files.readAllBytes(Paths.get(System.getProperty("liberty.server.dir"), "logs", "messages.log")));
		// No principal is added for the user that was not found.
		assertFalse(log.contains("IAMPrincipal added to subject null"), log);
		// indexOf gives -1 if the lookup failure is missing, which makes substring throw;
		// otherwise the first login result after it must be false.
		String afterLookup = log.substring(log.indexOf("nobody does not exist"));
		assertTrue(afterLookup.substring(afterLookup.indexOf("login success: ")).startsWith("login success: false"), log);
	}

	@Test
	void requestWithoutTheUserHeaderIsRefused() throws Exception {
		HttpResponse<String> response = client.send(HttpRequest.newBuilder(PAGE).timeout(Duration.ofSeconds(30)).build(), HttpResponse.BodyHandlers.ofString());
		// With neither a header nor credentials, the request is refused.
		assertEquals(401, response.statusCode());
	}
}
