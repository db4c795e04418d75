/*
 * Contract for wrapping one prepared statement: build it lazily, walk its result sets, then close
 * it.
 */
package com.lordebex.my.db.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface IStatementManager {
	PreparedStatement getStatement() throws SQLException;
	ResultSet getNextResult() throws SQLException;
	void close() throws SQLException;
}
