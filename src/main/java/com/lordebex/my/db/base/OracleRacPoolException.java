/*
 * Checked exception thrown by OracleRacPool's setters when user, password or URL is null.
 */
package com.lordebex.my.db.base;

public class OracleRacPoolException extends Exception {
	private static final long serialVersionUID = -5352555157241585941L;

	public OracleRacPoolException() {
		super();
	}

	public OracleRacPoolException(String message) {
		super(message);
	}
}
