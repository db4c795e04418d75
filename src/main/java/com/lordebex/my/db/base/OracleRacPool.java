/*
 * Wraps an OracleDataSource with its implicit connection cache switched on, so fetches come from a
 * named cache and releases hand connections back by closing them. Each public constructor
 * validates user, password and URL through the setters, then builds the data source once. The
 * cache name falls back to the user name when no pool name is given. close shuts the data source
 * and its cache.
 */
package com.lordebex.my.db.base;

import com.lordebex.my.db.DBAException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.pool.OracleDataSource;

public class OracleRacPool implements IDBConnectionPool {
	private String user;
	private String pwd;
	private OracleDataSource ods;
	private String url;
	private String poolName;

	/**
	 * A null pool name gives the user name as the cache name, so unnamed pools for the same user
	 * get the same cache name.
	 */
	public String getPoolName() {
		if (poolName == null)
			return this.getUser();
		else
			return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Setters reject null with OracleRacPoolException, which the constructors pass on before any
	 * data source exists.
	 */
	public void setUser(String user) throws OracleRacPoolException {
		if (user == null) {
			throw new OracleRacPoolException();
		}
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) throws OracleRacPoolException {
		if (pwd == null) {
			throw new OracleRacPoolException();
		}
		this.pwd = pwd;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) throws OracleRacPoolException {
		if (url == null) {
			throw new OracleRacPoolException();
		}
		this.url = url;
	}

	@SuppressWarnings("unused")
	private OracleRacPool() {
	}

	public OracleRacPool(String user, String pwd, String url)
			throws OracleRacPoolException, SQLException {
		this.setUser(user);
		this.setPwd(pwd);
		this.setUrl(url);
		this.CreateRacPool();
	}

	public OracleRacPool(String user, String pwd, String url, String poolName)
			throws SQLException, OracleRacPoolException {
		// The pool name is set first so that CreateRacPool, called last, sees it; passing null
		// here gives the same result as the three-argument constructor.
		this.setPoolName(poolName);
		this.setUser(user);
		this.setPwd(pwd);
		this.setUrl(url);
		this.CreateRacPool();
	}

	private void CreateRacPool() throws SQLException {
		ods = new OracleDataSource();
		ods.setUser(this.getUser());
		ods.setPassword(this.getPwd());
		ods.setURL(this.getUrl());
		ods.setConnectionCachingEnabled(true);
		ods.setConnectionCacheName(this.getPoolName());
		Properties prop = new Properties();
		// Cache limits: between 2 and 10 connections, with 5 created at start.
		prop.setProperty("MinLimit", "2");
		prop.setProperty("MaxLimit", "10");
		prop.setProperty("InitialLimit", "5");
		ods.setConnectionCacheProperties(prop);
		ods.setFastConnectionFailoverEnabled(true);
	}

	public static void main(String[] args) {
	}

	@Override
	public void close() throws DBAException {
		try {
			ods.close();
		} catch (SQLException e) {
			throw new DBAException(e.getMessage());
		}
	}

	@Override
	public Connection fetchConnection() throws DBAException {
		// Every public constructor sets ods, so a null result only comes from an instance built
		// through the private constructor.
		if (ods != null)
			try {
				return ods.getConnection();
			} catch (SQLException e) {
				throw new DBAException(e.getMessage());
			}
		else {
			return null;
		}
	}

	@Override
	public void releaseConnection(Connection connection) throws DBAException {
		if (connection != null)
			try {
				// With implicit caching on, closing returns the connection to the data source's
				// cache instead of ending the physical session.
				connection.close();
			} catch (SQLException e) {
				throw new DBAException(e.getMessage());
			}
	}
}
