/*
 * Opens a fresh JDBC connection through DriverManager on every fetch and closes it on release, so
 * nothing is kept between calls. The settings come from the constructor or from a properties file,
 * and close has nothing to free.
 */
package com.lordebex.my.db.base;

import com.lordebex.my.config.ConfigException;
import com.lordebex.my.config.PropertiesConfig;
import com.lordebex.my.db.DBAException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class NoConnectionPool implements IDBConnectionPool {

	protected String DBDriver = null;
	protected String DBURL = null;
	protected String DBUser = null;
	protected String DBPassword = null;

	public NoConnectionPool(String dbdriver, String dburl, String dbuser,
			String dbpassword) {
		this.DBDriver = dbdriver;
		this.DBURL = dburl;
		this.DBUser = dbuser;
		this.DBPassword = dbpassword;
	}

	/**
	 * Protected, so only subclasses and this package can build a pool from a properties file.
	 */
	protected NoConnectionPool(String dbConfProptiesFilePath)
			throws ConfigException {
		PropertiesConfig pc = new PropertiesConfig(dbConfProptiesFilePath);
		DBDriver = pc.getValue("drivers");
		DBURL = pc.getValue("url");
		DBUser = pc.getValue("user");
		DBPassword = pc.getValue("password");
	}

	@Override
	public Connection fetchConnection() throws DBAException {
		try {
			// Loading the driver class by name lets older drivers register with DriverManager; a
			// missing class becomes a DBAException without the cause attached.
			Class.forName(DBDriver);
			return DriverManager.getConnection(DBURL, DBUser, DBPassword);
		} catch (ClassNotFoundException cnfex) {
			throw new DBAException("DBDriver Error!");
		} catch (SQLException ex) {
			throw new DBAException("Connection create error!", ex);
		}
	}

	@Override
	public void releaseConnection(Connection connection) throws DBAException {
		if (connection != null) {
			try {
				// Already-closed connections are skipped, and any SQLException while closing is
				// swallowed, so release never throws.
				if (!connection.isClosed())
					connection.close();
				connection = null;
			} catch (SQLException e) {
			}
		}
	}

	@Override
	public void close() throws DBAException {
	}

}
