/*
 * Keeps released connections in an idle queue, each stamped with its release time, and reuses them
 * before opening new ones; a separate set records every connection the pool has opened. A fetch
 * drains the queue for a connection that is open and not past maxIdleMiSeconds, and opens a new
 * one only while the open tracked connections stay under maxCount. Release queues a tracked open
 * connection and starts a daemon timer that drops expired entries and trims the queue each
 * interval. The timer cancels itself once the queue is empty.
 */
package com.lordebex.my.db.base;

import com.lordebex.my.config.ConfigException;
import com.lordebex.my.db.DBAException;

import common.rand.RandVals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * timer包数据库连接池，有超时释放，MaxCount参数可控制并发连接数及避免数据库连接过多的风险
 * 数据库连接闲置有超时自动释放，闲置队列中保存实际数据库连接对象 connection 及放入释放连接时刻的时间戳
 */
public class TimerConnectionPool extends NoConnectionPool {

	private static Logger logger = Logger
			.getLogger(TimerConnectionPool.class);
	/**
	 * Shared by all pools; it counts ClearConnection tasks created and only appears in
	 * fetchConnection's log line.
	 */
	private static int id = 0;
	private class IdleConnection {
		private Connection connection;
		private Date releaseTime;

		public IdleConnection(Connection connection) {
			this.connection = connection;
			this.releaseTime = new Date();
		}

		public Connection getConnection() {
			return connection;
		}

		/**
		 * Expiry is checked lazily, and an expired entry is closed and dropped from childs here,
		 * so calling this has side effects. For example, with maxIdleMiSeconds 60000 and a release
		 * 61000 ms ago, 61000 > 60000 gives false.
		 */
		public boolean isValid() {
			if (connection == null)
				return false;
			try {
				if (connection.isClosed())
					return false;
			} catch (SQLException ex) {
				return false;
			}
			Date now = new Date();
			long passed = now.getTime() - releaseTime.getTime();
			logger.debug(connection + " Now " + now.getTime() + ",Idle "
					+ releaseTime.getTime() + ",passed " + passed + ",timeout "
					+ maxIdleMiSeconds);
			if (passed > maxIdleMiSeconds) {
				closeConnnection(connection, true);
				return false;
			}
			return true;
		}
	}

	public class ClearConnection extends TimerTask {

		public ClearConnection() {
			id++;
		}

		public void run() {
			clear();
		}

		/**
		 * Holds the activeConns lock so getAvaliable and releaseConnection cannot change the queue
		 * mid-scan.
		 */
		public void clear() {
			synchronized (activeConns) {
				Iterator<IdleConnection> iterator = activeConns.iterator();
				IdleConnection ic = null;
				boolean valid = false;
				while (iterator.hasNext()) {
					ic = iterator.next();
					valid = ic.isValid();
					if (!valid) {
						// 失效连接，移除队列
						logger.debug("remove "+ic);
						iterator.remove();
					} 
				}
				//超过最小闲置数时关闭最后一个仍在队列中的连接
				if(ic!=null&&valid&&activeConns.size()>minIdle){
					// At most one entry is trimmed per pass, so 8 valid idle connections with
					// minIdle 5 take three passes to reach 5. iterator.remove drops the last
					// element the loop returned.
					closeConnnection(ic.getConnection(), true);
					iterator.remove();
				}
				
				//检测当前释放后是否可以正常停止
				if (activeConns.size() == 0) {
						// The next releaseConnection that leaves an entry queued finds timer null
						// and schedules a new task.
						timer.cancel();
						timer = null;
				}
			}

		}

	}

	/**
	 * 检测释放连接间隔
	 */
	private long interval = 1000l * 10;
	/**
	 * 最大并发连接数
	 */
	private int maxCount = 10;
	/**
	 * 最大闲置时间
	 */
	private long maxIdleMiSeconds = 1000l * 60;
	/**
	 * 一旦开始，至少保持的连接数
	 */
	private int minIdle = 5;

	public int getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * A zero or negative maxCount turns off the limit in fetchConnection.
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public long getMaxIdleMiSeconds() {
		return maxIdleMiSeconds;
	}

	public void setMaxIdleMiSeconds(long maxIdleMiSeconds) {
		this.maxIdleMiSeconds = maxIdleMiSeconds;
	}

	/**
	 * Idle connections waiting for reuse, oldest first; also the lock for queue and timer changes.
	 */
	private ConcurrentLinkedQueue<IdleConnection> activeConns = new ConcurrentLinkedQueue<IdleConnection>();
	/**
	 * Every connection this pool opened and has not dropped, idle or lent out; the open ones count
	 * toward maxCount.
	 */
	private Set<Connection> childs = Collections
			.synchronizedSet(new HashSet<Connection>());
	private Timer timer = null;

	public TimerConnectionPool(String dbdriver, String dburl, String dbuser,
			String dbpassword) {
		super(dbdriver, dburl, dbuser, dbpassword);
	}

	public TimerConnectionPool(String dbConfProptiesFilePath)
			throws ConfigException {
		super(dbConfProptiesFilePath);
	}

	/**
	 * close passes false because it clears the set after iterating; removing inside that loop
	 * would break the iteration.
	 */
	private void closeConnnection(Connection conn, boolean remove) {
		if (conn != null) {
			try {
				if (remove) {
					childs.remove(conn);
				}
				if (!conn.isClosed())
					conn.close();
			} catch (SQLException e) {
			}
		}
	}

	private boolean isActive(Connection conn) {
		if (conn == null)
			return false;
		try {
			if (!conn.isClosed())
				return true;
			else {

				return false;
			}
		} catch (SQLException se) {

			return false;
		}
	}

	private Connection createNewConnection() throws DBAException {
		try {
			Class.forName(DBDriver);
			return DriverManager.getConnection(DBURL, DBUser, DBPassword);
		} catch (ClassNotFoundException cnfex) {
			throw new DBAException("DBDriver Error!" + cnfex.getMessage());
		} catch (SQLException ex) {
			throw new DBAException("Connection create error!" + ex.getMessage()
					+ "(" + DBDriver + DBURL + DBUser + ")", ex);
		}
	}

	/**
	 * Takes from the head and discards entries isValid rejects, closing expired ones along the
	 * way; returns null when none remain.
	 */
	public Connection getAvaliable() {
		synchronized (activeConns) {
			IdleConnection con;
			while (true) {
				if (activeConns.size() <= 0)
					return null;
				con = activeConns.remove();
				if (con.isValid())
					return con.getConnection();
			}

		}
	}

	/**
	 * Iterates under the set's own lock, as a synchronized set requires; closed members are not
	 * counted.
	 */
	private int getActiveCount() {
		int ret = 0;
		synchronized (childs) {
			Iterator<Connection> iterator = childs.iterator();
			while (iterator.hasNext()) {
				if (isActive(iterator.next()))
					ret++;
			}
			return ret;
		}
	}

	@Override
	public synchronized Connection fetchConnection() throws DBAException {
		Connection conn = this.getAvaliable();
		if (conn == null) {
			// For example, maxCount 10 with 10 open tracked connections and no reusable idle one
			// throws; a reused idle connection skips this check.
			if (maxCount > 0 && this.getActiveCount() >= maxCount)
				throw new DBAException("At MAX active connection count.Max:"
						+ this.maxCount);
			conn = createNewConnection();
			childs.add(conn);
		}
		logger.debug("fetch connection " + conn);
		logger.info(id + ":" +"idle:"+activeConns.size()+",allcon "+ this.childs.size()+",maxcon "
				+getMaxCount()+",clearTimeOut "+maxIdleMiSeconds);
		return conn;
	}

	@Override
	public void releaseConnection(Connection connection) throws DBAException {
		if (connection != null) {
			// Connections this pool did not open are neither queued nor closed, and closed tracked
			// ones are forgotten.
			if (childs.contains(connection)) {
				if (isActive(connection)) {
					synchronized (activeConns) {

						activeConns.add(new IdleConnection(connection));
					}
				} else {
					childs.remove(connection);
				}
			}
			logger.debug("release Connection" + connection);
		}

		synchronized (activeConns) {
			if (activeConns.size() > 0 && timer == null) {
				timer = new Timer(true);
				// A daemon timer does not keep the JVM alive; its first run comes one interval
				// after scheduling.
				timer.schedule(new ClearConnection(), interval, interval);
			}
		}
	}

	/**
	 * 立即关闭所有连接
	 */
	@Override
	public void close() throws DBAException {

		if (timer != null)
			timer.cancel();
		timer = null;
		synchronized (childs) {
			Iterator<Connection> iterator = childs.iterator();
			while (iterator.hasNext()) {
				closeConnnection(iterator.next(), false);
			}
		}
		childs.clear();
		activeConns.clear();
	}

	/**
	 * Repeatedly fetches, releases and sleeps a random number of seconds; on a pool error or an
	 * interrupt it closes the pool and starts over with a new one.
	 */
	public static void main(String[] args) {
		TimerConnectionPool icp =null;
		for(int i=0;i<Integer.MAX_VALUE;i++){
			icp = new TimerConnectionPool("oracle.jdbc.driver.OracleDriver",
					System.getProperty("db.url", "jdbc:oracle:thin:@(description=(address_list=(address=(host=203.0.113.18)(protocol=tcp)(port=15211))(address=(host=203.0.113.18)(protocol=tcp)(port=15212))(load_balance=yes)(failover=yes))(connect_data=(service_name=APPDB)))"),
					"dbuser", "dbpassword");

			try {
				for(int ic=0;ic<Integer.MAX_VALUE;ic++){
					Connection connection = icp.fetchConnection();
					System.out.println(connection);
					int sleep = RandVals.getRandInt();
					System.out.println("sleep seed " + sleep);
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

}
