/*
 * Loads the whole properties file once in the constructor, then answers lookups from memory,
 * turning both read failures and absent keys into ConfigException.
 */
package com.lordebex.my.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from a properties file.
 */
public class PropertiesConfig {
	private Properties properties = new Properties();

	public PropertiesConfig(String path) throws ConfigException {
		try (InputStream in = new FileInputStream(path)) {
			properties.load(in);
		} catch (IOException e) {
			throw new ConfigException("Can't read " + path, e);
		}
	}

	public String getValue(String key) throws ConfigException {
		String value = properties.getProperty(key);
		// An empty value still counts as present; only a missing key fails.
		if (value == null) {
			throw new ConfigException("No key " + key);
		}
		return value;
	}
}
