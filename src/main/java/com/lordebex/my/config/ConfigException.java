/*
 * Checked exception that PropertiesConfig throws, carrying a message and, when reading failed, the
 * IOException behind it.
 */
package com.lordebex.my.config;

/**
 * Thrown when a settings file can't be read or lacks a key.
 */
public class ConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
