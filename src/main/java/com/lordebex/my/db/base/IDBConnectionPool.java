/*
 * Contract for pools that hand out JDBC connections, take them back, and shut down.
 */
package com.lordebex.my.db.base;

import com.lordebex.my.db.DBAException;

import java.sql.Connection;

public interface IDBConnectionPool {
	Connection fetchConnection() throws DBAException;
	void releaseConnection(Connection connection) throws DBAException;
	void close() throws DBAException;
}
