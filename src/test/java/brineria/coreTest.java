/*
 * Checks core end to end: one test starts its HTTP server on a free port and drives posting and
 * per-user queries through call, the other checks Object's identity equality, default toString and
 * clone refusal.
 */
package brineria;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import org.junit.Test;

public class coreTest {

	private static String base;

	/**
	 * Fails unless the status matches, then returns the body; base must already be set.
	 */
	private static String call(final String method, final String path, final String body, final int status) throws Exception {
		final HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
				.method(method, HttpRequest.BodyPublishers.ofString(body)).build();
		final var response = HttpClient.newHttpClient().send(request, BodyHandlers.ofString());
		assertEquals(status, response.statusCode());
		return response.body();
	}

	@Test
	public void servesNotifications() throws Exception {
		final String port;
		// Port 0 gets a free port, released before core binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = "" + socket.getLocalPort();
		}
		base = "http://localhost:" + port;
		core.main(new String[] { port });
		assertEquals("{\"user\":\"ann\",\"message\":\"hi\",\"id\":1}",
				call("POST", "/notification", "{\"user\":\"ann\",\"message\":\"hi\"}", 201));
		call("POST", "/notification", "{\"user\":\"bob\"}", 201);
		// Expects id 3, since bob's post took id 2.
		call("POST", "/notification", "{\"user\":\"ann\",\"message\":\"yo\"}", 201);
		// Missing user gives 400, though bob's missing message was accepted.
		call("POST", "/notification", "{\"message\":\"x\"}", 400);
		assertEquals("[{\"user\":\"ann\",\"message\":\"hi\",\"id\":1},{\"user\":\"ann\",\"message\":\"yo\",\"id\":3}]",
				call("GET", "/messages?user=ann", "", 200));
		call("GET", "/messages", "", 400);
		call("DELETE", "/messages", "", 404);
	}

	@Test
	public void fallsBackToObject() {
		final core c = new core();
		assertEquals(c, c);
		assertNotEquals(c, new core());
		assertTrue(c.toString().startsWith("brineria.core@"));
		assertThrows(CloneNotSupportedException.class, c::clone);
	}
}
