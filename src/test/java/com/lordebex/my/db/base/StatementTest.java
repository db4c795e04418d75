/*
 * Runs SQLManager and ProcedureManager against PostgreSQL, covering in, out and in-out procedure
 * parameters, multi-statement results, and the errors that getStatement reports.
 */
package com.lordebex.my.db.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordebex.my.db.DBAException;
import com.lordebex.my.db.DBParam;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StatementTest {
	/**
	 * JUnit builds a new instance per test, so each test gets its own pool, which release closes.
	 */
	private TimerConnectionPool pool = PoolTest.timerPool();
	private Connection connection;

	@Before
	public void fetch() throws Exception {
		connection = pool.fetchConnection();
	}

	@After
	public void release() throws Exception {
		pool.releaseConnection(connection);
		pool.close();
	}

	/**
	 * Runs one DDL or DML statement and closes only the statement; the connection stays open for
	 * the rest of the test.
	 */
	private void execute(String sql) throws Exception {
		SQLManager manager = new SQLManager(connection, sql);
		manager.getStatement().execute();
		manager.close();
	}

	@Test
	public void procedureWithInOutAndInOutParams() throws Exception {
		execute("CREATE OR REPLACE FUNCTION pm_calc(a integer, d text, INOUT b integer, OUT c text)"
				+ " AS $$ BEGIN b := a + b; c := coalesce(d, 'none') || a; END $$ LANGUAGE plpgsql");
		// Arguments bind in order: 2 for a, none (null text) for d, inout 3 for b, out for c; so b
		// = 2 + 3 = 5 and c = coalesce(null, 'none') || 2 = "none2".
		DBParam none = new DBParam(null, Types.VARCHAR, 0);
		DBParam inout = new DBParam(3, Types.INTEGER, 1);
		DBParam out = new DBParam(null, Types.VARCHAR, 1);
		ProcedureManager manager = new ProcedureManager(connection, "pm_calc",
				new Object[] { 2, none, inout, out });
		manager.getStatement().execute();
		manager.close();
		assertEquals(5, inout.getValue());
		assertEquals("none2", out.getValue());
		// none has direction 0, so close leaves its null untouched.
		assertNull(none.getValue());
	}

	@Test
	public void procedureWithoutParams() throws Exception {
		execute("CREATE TABLE IF NOT EXISTS pm_log(n integer)");
		execute("CREATE OR REPLACE FUNCTION pm_touch() RETURNS void"
				+ " AS $$ INSERT INTO pm_log VALUES (1) $$ LANGUAGE sql");
		execute("DELETE FROM pm_log");
		// A null parameter array calls the procedure with no arguments; the count of 1 shows it
		// ran once.
		ProcedureManager manager = new ProcedureManager(connection, "pm_touch", null);
		manager.getStatement().execute();
		manager.close();
		SQLManager count = new SQLManager(connection, "SELECT count(*) FROM pm_log");
		ResultSet rs = count.getStatement().executeQuery();
		rs.next();
		assertEquals(1, rs.getInt(1));
		count.close();
	}

	@Test
	public void nextResultWalksEachQuery() throws Exception {
		// Both queries run in one execute; getNextResult hands back their result sets in turn and
		// returns null once none remain.
		SQLManager manager = new SQLManager(connection, "SELECT 1; SELECT 2");
		PreparedStatement statement = manager.getStatement();
		statement.execute();
		for (int i = 1; i <= 2; i++) {
			ResultSet rs = manager.getNextResult();
			assertTrue(rs.next());
			assertEquals(i, rs.getInt(1));
		}
		assertNull(manager.getNextResult());
		manager.close();
		assertTrue(statement.isClosed());
		assertFalse(connection.isClosed());
	}

	@Test
	public void errors() throws Exception {
		// A blank string fails like null, and the checks fire in getStatement, not in the
		// constructors.
		assertError(new SQLManager(connection, " "), "SQL is null or empty!");
		assertError(new SQLManager(connection, null), "SQL is null or empty!");
		assertError(new ProcedureManager(connection, "", null), "ProcedureName is null or empty!");
		// A null element in the parameter array is refused, even after a valid one.
		assertError(new ProcedureManager(connection, "pm_calc", new Object[] { 1, null }),
				"null is invalid parameter value");
	}

	private void assertError(SQLManager manager, String message) throws Exception {
		try {
			manager.getStatement();
			fail();
		} catch (DBAException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
