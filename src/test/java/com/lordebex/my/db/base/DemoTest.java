/*
 * Points the demo at the PostgreSQL test database through the db.url system property, runs one
 * dorun, and expects its pool to hold an open idle connection afterwards.
 */
package com.lordebex.my.db.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.sql.Connection;

import org.junit.Test;

public class DemoTest {

	@Test
	public void dorunLeavesItsConnectionIdle() throws Exception {
		System.setProperty("db.url", PoolTest.URL);
		test demo = new test();
		demo.dorun();
		Connection idle = demo.icp.getAvaliable();
		assertNotNull(idle);
		assertFalse(idle.isClosed());
		demo.icp.close();
	}
}
