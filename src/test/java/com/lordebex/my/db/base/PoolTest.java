/*
 * Checks the PostgreSQL-backed pools: NoConnectionPool opens on every fetch and closes on release,
 * while TimerConnectionPool reuses released connections, caps active ones, closes idle ones on a
 * timer and reads its settings from a file.
 */
package com.lordebex.my.db.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordebex.my.config.ConfigException;
import com.lordebex.my.db.DBAException;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs the database of db/setup.sh.
 */
public class PoolTest {
	static final String DRIVER = "org.postgresql.Driver";
	static final String URL = "jdbc:postgresql://localhost/dbbase";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static TimerConnectionPool timerPool() {
		return new TimerConnectionPool(DRIVER, URL, "dbuser", "dbpassword");
	}

	@Test
	public void noPoolOpensOnFetchAndClosesOnRelease() throws Exception {
		NoConnectionPool pool = new NoConnectionPool(DRIVER, URL, "dbuser", "dbpassword");
		Connection c1 = pool.fetchConnection();
		Connection c2 = pool.fetchConnection();
		assertNotSame(c1, c2);
		pool.releaseConnection(c1);
		assertTrue(c1.isClosed());
		assertFalse(c2.isClosed());
		pool.releaseConnection(c2);
		try {
			// A driver class that can't be loaded yields the fixed message below, not the class
			// name.
			new NoConnectionPool("no.such.Driver", URL, "dbuser", "dbpassword").fetchConnection();
			fail();
		} catch (DBAException e) {
			assertEquals("DBDriver Error!", e.getMessage());
		}
	}

	@Test
	public void timerPoolReusesIgnoresForeignAndLimits() throws Exception {
		TimerConnectionPool pool = timerPool();
		pool.setMaxCount(2);
		Connection c = pool.fetchConnection();
		pool.releaseConnection(c);
		// A released connection goes back idle, and the next fetch returns that same object.
		assertSame(c, pool.fetchConnection());
		NoConnectionPool other = new NoConnectionPool(DRIVER, URL, "dbuser", "dbpassword");
		Connection foreign = other.fetchConnection();
		// A connection this pool never issued is ignored on release, so the next fetch opens a new
		// one.
		pool.releaseConnection(foreign);
		Connection c2 = pool.fetchConnection();
		assertNotSame(foreign, c2);
		try {
			// c and c2 are both active, so with maxCount 2 the third fetch fails.
			pool.fetchConnection();
			fail();
		} catch (DBAException e) {
			assertEquals("At MAX active connection count.Max:2", e.getMessage());
		}
		pool.close();
		// close shuts the connections it issued, even active ones, but leaves the foreign one
		// open.
		assertTrue(c.isClosed() && c2.isClosed());
		assertFalse(foreign.isClosed());
		other.releaseConnection(foreign);
	}

	@Test
	public void timerClosesIdleConnectionsAlsoAfterClose() throws Exception {
		TimerConnectionPool pool = timerPool();
		// Released at t=0, the connection is still under the 200 ms idle limit at about 100 ms and
		// stays open; by about 600 ms the 50 ms timer has closed it despite minIdle 1.
		pool.setInterval(50);
		pool.setMaxIdleMiSeconds(200);
		pool.setMinIdle(1);
		Connection c = pool.fetchConnection();
		pool.releaseConnection(c);
		Thread.sleep(100);
		assertFalse(c.isClosed());
		Thread.sleep(500);
		assertTrue(c.isClosed());
		c = pool.fetchConnection();
		pool.releaseConnection(c);
		// close shuts the idle connection, yet the pool still hands out connections afterwards,
		// and its timer keeps closing them once they sit idle.
		pool.close();
		assertTrue(c.isClosed());
		c = pool.fetchConnection();
		pool.releaseConnection(c);
		Thread.sleep(800);
		assertTrue(c.isClosed());
	}

	@Test
	public void settingsFromFile() throws Exception {
		File file = folder.newFile("db.properties");
		FileWriter writer = new FileWriter(file);
		// The file lacks password, so construction must fail with ConfigException; appending that
		// key makes the same file work.
		writer.write("drivers=" + DRIVER + "\nurl=" + URL + "\nuser=dbuser\n");
		writer.close();
		try {
			new TimerConnectionPool(file.getPath());
			fail();
		} catch (ConfigException e) {
		}
		writer = new FileWriter(file, true);
		writer.write("password=dbpassword\n");
		writer.close();
		TimerConnectionPool pool = new TimerConnectionPool(file.getPath());
		assertFalse(pool.fetchConnection().isClosed());
		pool.close();
		try {
			new TimerConnectionPool(new File(folder.getRoot(), "missing").getPath());
			fail();
		} catch (ConfigException e) {
		}
	}
}
