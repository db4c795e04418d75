/*
 * Exercises TimerConnectionPool from a thread started through AlwaysLifeThread. Each dorun call
 * fetches a connection, prints it, releases it and sleeps for a random number of seconds. The test
 * method runs the same cycle in a loop on its own pool.
 */
package com.lordebex.my.db.base;

import com.lordebex.my.db.DBAException;

import common.rand.RandVals;
import common.thread.AlwaysLifeThread;

import java.sql.Connection;

public class test extends AlwaysLifeThread {

	/**
	 * One pool shared by every dorun call, so a released connection can be reused on a later call.
	 */
	TimerConnectionPool icp = new TimerConnectionPool(
			"oracle.jdbc.driver.OracleDriver",
			System.getProperty("db.url", "jdbc:oracle:thin:@(description=(address_list=(address=(host=203.0.113.18)(protocol=tcp)(port=15211))(address=(host=203.0.113.18)(protocol=tcp)(port=15212))(load_balance=yes)(failover=yes))(connect_data=(service_name=APPDB)))"),
			"dbuser", "dbpassword");

	public static void main(String[] args) {
		
		new test().start();

	}

	@Override
	protected void beforeExit() {
	}

	@Override
	protected void beforeRun() {
	}

	@Override
	protected void dorun() throws InterruptedException {
	
			// Every other exception is printed here, so dorun only ends early on an
			// InterruptedException.
			try {
				Connection connection = icp.fetchConnection();
				System.out.println(connection);
				// The sleep is in seconds: a value of 3 pauses 3000 ms.
				int sleep = RandVals.getRandInt();
				System.out.println("sleep seed " + sleep);
				if(!(icp==null))
				icp.releaseConnection(connection);
				Thread.sleep(1000 * sleep);
			} catch (InterruptedException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	

	public void test() {
		// A local pool separate from the field; the first pool error or interrupt closes it and
		// ends the loop.
		TimerConnectionPool icp = new TimerConnectionPool(
				"oracle.jdbc.driver.OracleDriver",
				System.getProperty("db.url", "jdbc:oracle:thin:@(description=(address_list=(address=(host=203.0.113.18)(protocol=tcp)(port=15211))(address=(host=203.0.113.18)(protocol=tcp)(port=15212))(load_balance=yes)(failover=yes))(connect_data=(service_name=APPDB)))"),
				"dbuser", "dbpassword");
		try {
			for (int ic = 0; ic < Integer.MAX_VALUE; ic++) {
				Connection connection = icp.fetchConnection();
				System.out.println(connection);
				int sleep = RandVals.getRandInt();
				System.out.println("sleep seed " + sleep);
				if(!(icp==null))
				icp.releaseConnection(connection);
				Thread.sleep(1000 * sleep);
			}
		} catch (DBAException e) {
			e.printStackTrace();
			try {
				icp.close();
			} catch (DBAException e1) {
				e1.printStackTrace();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			try {
				icp.close();
			} catch (DBAException e1) {
				e1.printStackTrace();
			}
		}

	}
	

}
