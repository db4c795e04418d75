/*
 * Because it is a SQLException, it passes through the same throws clauses as driver errors, so
 * callers can catch both together.
 */
package com.lordebex.my.db;

import java.sql.SQLException;

/**
 * The pools and statement managers report their own errors with this exception.
 */
public class DBAException extends SQLException {
	private static final long serialVersionUID = 1L;

	public DBAException(String message) {
		super(message);
	}

	public DBAException(String message, Throwable cause) {
		super(message, cause);
	}
}
