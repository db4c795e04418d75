/*
 * Lazily prepares one SQL string on a supplied connection and walks its result sets. It neither
 * executes the statement nor closes the connection; both stay with the caller.
 */
package com.lordebex.my.db.base;

import com.lordebex.my.db.DBAException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLManager implements IStatementManager {
	protected Connection connection;
	protected String sql;
	protected PreparedStatement statement = null;
	/**
	 * True until the first getNextResult call, which returns the current result set instead of
	 * advancing.
	 */
	private boolean first = true;

	public SQLManager(Connection connection, String sql) {
		this.connection = connection;
		this.sql = sql;

	}

	public ResultSet getNextResult() throws SQLException {
		if (first) {
			first = false;
			// getStatement must have been called and the statement executed first. Later calls
			// advance with getMoreResults and return null once the next result is not a result
			// set.
			return statement.getResultSet();
		}
		if (statement.getMoreResults()) {
			return statement.getResultSet();
		}
		return null;
	}

	public PreparedStatement getStatement() throws SQLException {
		if (statement == null) {
			if (sql == null || sql.trim().equalsIgnoreCase("")) {
				throw new DBAException("SQL is null or empty!");
			}
			statement = connection.prepareStatement(sql);
		}
		return statement;
	}

	public void close() throws SQLException {

		if (statement != null) {
			statement.close();

		}

	}
}
