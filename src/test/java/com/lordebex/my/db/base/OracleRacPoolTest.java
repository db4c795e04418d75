/*
 * Exercises OracleRacPool without a server: construction rejects nulls, fetching surfaces the
 * driver's connect error, and release and close still work on a pool that never opened anything.
 */
package com.lordebex.my.db.base;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordebex.my.db.DBAException;

import java.sql.Connection;

import org.junit.Test;

/**
 * No Oracle server runs here: the driver is reached only up to a closed port on this machine.
 */
public class OracleRacPoolTest {
	private static final String URL = "jdbc:oracle:thin:@localhost:1:x";

	@Test
	public void nullSettingsAreRefused() throws Exception {
		// Each row leaves out exactly one of user, password and URL.
		String[][] cases = { { null, "p", URL }, { "u", null, URL }, { "u", "p", null } };
		for (String[] c : cases) {
			try {
				new OracleRacPool(c[0], c[1], c[2]);
				fail();
			} catch (OracleRacPoolException e) {
			}
		}
	}

	@Test
	public void fetchFailsWithDriverMessageReleaseClosesAndCloseReturns() throws Exception {
		OracleRacPool pool = new OracleRacPool("u", "p", URL, "racTest");
		try {
			pool.fetchConnection();
			fail();
		} catch (DBAException e) {
			// The driver's connection failure is rethrown as a DBAException that keeps the
			// driver's text.
			assertTrue(e.getMessage().contains("could not establish the connection"));
		}
		// Releasing null must not throw.
		pool.releaseConnection(null);
		Connection other = new NoConnectionPool(PoolTest.DRIVER, PoolTest.URL, "dbuser",
				"dbpassword").fetchConnection();
		// Unlike TimerConnectionPool, this pool closes a connection it did not hand out.
		pool.releaseConnection(other);
		assertTrue(other.isClosed());
		pool.close();
	}
}
