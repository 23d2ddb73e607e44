/*
 * Runs the connection pools against a local PostgreSQL, inside a Spring context so that
 * ConfigClass can change pool settings while the tests run. The tests cover the static DbConnPool
 * and DbConnPool_yw fronts, DbConnectionPoolClass, ConnectionPoolClass, the per-datasource
 * databaseConnPool and ConnectionPoolClass_old. They test the size cap, waiting for a freed
 * connection, and check() closing timed-out connections or replacing broken ones. They also check
 * that a slot is given back when its replacement cannot be opened.
 */
package com.torviren.pg.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torviren.pg.ConfigClass;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class PoolsTest {

	static final String PG = "type=postgresql;server=localhost;instance=5432;database=pgdb;user=pguser;password=pgpass";

	@Autowired
	ConfigClass configClass;

	/**
	 * The pools read the cap and the idle timeout from the shared ConfigClass, so each test's
	 * changes are reset here to 10 connections and 600000 ms.
	 */
	@AfterEach
	void restoreSettings() {
		configClass.setDbpool_maxConnNums("10");
		configClass.setDbpool_idleTimeout("600000");
	}

	static DbConfig pgConfig() {
		DbConfig cfg = new DbConfig();
		cfg.initConnParams(PG);
		return cfg;
	}

	static configDatasource pgDatasource(String id) {
		pdbConfig cfg = new pdbConfig(PG);
		cfg.getDriverClassName(); // builds jdbc_url
		configDatasource ds = configDatasource.fromPdfConfig(cfg);
		ds.id = id;
		return ds;
	}

	@Test
	void startPoolHandsOutAndTakesBackConnections() throws Exception {
		int idle = DbConnPool.currentIdleCount();
		dbUtil db = DbConnPool.getFreeDbUtil();
		assertEquals(1, db.getValueInt("select 1 as one", "one"));
		assertEquals(dbUtil.enumConnState.working, db.ConnState());
		// Every connection must be either used or idle, so the total is their sum.
		assertEquals(DbConnPool.currentTotalCount(), DbConnPool.currentUsedCount() + DbConnPool.currentIdleCount());
		DbConnPool.free(db);
		assertEquals(dbUtil.enumConnState.free, db.ConnState());
		// Freeing puts the connection back among the idle ones, so there is at least one idle.
		assertTrue(DbConnPool.currentIdleCount() >= Math.max(idle, 1));
	}

	@Test
	void poolCreatesUpToMaxThenWaitsAndGivesNull() throws Exception {
		configClass.setDbpool_maxConnNums("3");
		DbConnectionPoolClass pool = new DbConnectionPoolClass(pgConfig());
		DbConnPool_yw.SetConnectionPoolClass(pool);
		try {
			assertEquals(2, DbConnPool_yw.currentIdleCount()); // dbpool.minimumIdle
			dbUtil a = DbConnPool_yw.getFreeDbUtil();
			dbUtil b = DbConnPool_yw.getFreeDbUtil();
			dbUtil c = DbConnPool_yw.getFreeDbUtil(); // a new one, under the cap
			assertNotNull(c);
			assertEquals(3, DbConnPool_yw.currentUsedCount());
			assertEquals(0, DbConnPool_yw.currentIdleCount());

			long start = System.currentTimeMillis();
			// At the cap of 3, a fourth request waits at least 9 seconds and then returns null
			// instead of opening another connection.
			assertNull(DbConnPool_yw.getFreeDbUtil());
			assertTrue(System.currentTimeMillis() - start >= 9000);

			// b is freed on another thread after about one second, so the next call waits for it
			// and gets that same object.
			freeLater(pool::free, b);
			assertSame(b, DbConnPool_yw.getFreeDbUtil()); // waited for: busy like one taken at once
			assertEquals(dbUtil.enumConnState.working, b.ConnState());
			assertEquals(3, DbConnPool_yw.currentUsedCount());
			DbConnPool_yw.free(a);
			DbConnPool_yw.free(b);
			DbConnPool_yw.free(c);
			// Connections freed after the cap was reached stay open as idle, so all three are
			// idle.
			assertEquals(3, DbConnPool_yw.currentIdleCount());
		} finally {
			pool.Dispose();
		}
	}

	/**
	 * Frees db on a new thread after one second, or never frees it if the sleep is interrupted.
	 */
	static void freeLater(java.util.function.Consumer<dbUtil> free, dbUtil db) {
		new Thread(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			free.accept(db);
		}).start();
	}

	@Test
	void queuePoolCountsFilledAndClosedConnectionsAgainstTheCap() throws Exception {
		configClass.setDbpool_maxConnNums("3");
		configDatasource ds = pgDatasource("pg-queue");
		ConnectionPoolClass pool = new ConnectionPoolClass(ds);
		try {
			pool.fillPool();
			dbUtil a = pool.getFreeDbUtilFromConnPool();
			dbUtil b = pool.getFreeDbUtilFromConnPool();
			dbUtil c = pool.getFreeDbUtilFromConnPool();
			freeLater(pool::free, b);
			assertSame(b, pool.getFreeDbUtilFromConnPool());
			assertEquals(dbUtil.enumConnState.working, b.ConnState());
			assertEquals(3, pool.currentUsedCount());
			pool.free(a);
			pool.free(b);
			pool.free(c);
			assertEquals(3, pool.currentTotalCount());

			// An idle timeout of 0 plus a 5 ms pause makes every idle connection count as timed
			// out at the next check.
			configClass.setDbpool_idleTimeout("0");
			Thread.sleep(5);
			pool.check();
			assertEquals(0, pool.currentTotalCount());
			dbUtil d = pool.getFreeDbUtilFromConnPool();
			// check() closed all three, and they no longer count toward the cap of 3, so a new
			// connection can still be opened.
			assertNotNull(d); // the closed ones gave their places back

			// an invalid one whose replacement cannot be made gives its place back too
			configClass.setDbpool_idleTimeout("600000");
			d.getConnection().close();
			pool.free(d);
			// With the wrong password in the shared datasource, check() cannot open a replacement
			// for the closed connection. The password is restored right after, so the later
			// connections succeed.
			ds.dbPwd = "wrong";
			pool.check();
			ds.dbPwd = "pgpass";
			assertEquals(0, pool.currentTotalCount());
			a = pool.getFreeDbUtilFromConnPool();
			b = pool.getFreeDbUtilFromConnPool();
			// All three slots are open again, so the failed replacement did not keep holding a
			// place.
			c = pool.getFreeDbUtilFromConnPool();
			assertNotNull(c);
			pool.free(a);
			pool.free(b);
			pool.free(c);
		} finally {
			pool.Dispose();
		}
	}

	@Test
	void checkReplacesInvalidAndClosesTimedOutThenFillPoolRefills() throws Exception {
		configClass.setDbpool_maxConnNums("2");
		DbConfig cfg = pgConfig();
		DbConnectionPoolClass pool = new DbConnectionPoolClass(cfg);
		try {
			dbUtil broken = pool.getFreeDbUtilFromConnPool();
			broken.getConnection().close();
			pool.free(broken);
			pool.check();
			// check() swapped the closed connection for a working one, so there are still two
			// idle.
			assertEquals(2, pool.currentIdleCount());
			dbUtil a = pool.getFreeDbUtilFromConnPool();
			dbUtil b = pool.getFreeDbUtilFromConnPool();
			assertNotSame(broken, a);
			assertNotSame(broken, b);
			assertTrue(a.getConnection().isValid(2) && b.getConnection().isValid(2));
			pool.free(a);
			pool.free(b);

			configClass.setDbpool_idleTimeout("0");
			Thread.sleep(5);
			pool.check();
			assertEquals(0, pool.currentTotalCount());
			// A timed-out connection is either dropped or closed.
			assertTrue(a.getConnection() == null || a.getConnection().isClosed());

			pool.fillPool();
			assertEquals(2, pool.currentIdleCount());

			// an invalid one whose replacement cannot be made gives its place back
			configClass.setDbpool_idleTimeout("600000");
			a = pool.getFreeDbUtilFromConnPool();
			a.getConnection().close();
			pool.free(a);
			cfg.password = "wrong";
			pool.check();
			cfg.password = "pgpass";
			// Only the broken connection is dropped; the other one stays, so the total is 1 and a
			// second connection can still be opened below the cap of 2.
			assertEquals(1, pool.currentTotalCount());
			a = pool.getFreeDbUtilFromConnPool();
			b = pool.getFreeDbUtilFromConnPool();
			assertNotNull(b);
			pool.free(a);
			pool.free(b);
		} finally {
			pool.Dispose();
		}
	}

	@Test
	void databaseConnPoolKeepsOnePoolPerDatasource() throws Exception {
		configDatasource ds = pgDatasource("pg-map");
		dbUtil db = databaseConnPool.getFreeDbUtil(ds);
		assertInstanceOf(dbUtil_postsql.class, db);
		assertEquals(2, db.getValueInt("select 2 as two", "two"));
		db.setFree();
		// A freed dbUtil stays in the pool for its datasource id, so the same object comes back.
		assertSame(db, databaseConnPool.getFreeDbUtil(ds));
		db.setFree();
		dbUtil second = databaseConnPool.getFreeDbUtil(pgDatasource("pg-map-second"));
		assertNotSame(db, second);
		// Removing the pool for this id makes the next request build a new dbUtil.
		databaseConnPool.removeDb(ds.id);
		dbUtil other = databaseConnPool.getFreeDbUtil(ds);
		assertNotSame(db, other);
		db.dispose();
		second.dispose();
		other.dispose();
	}

	@Test
	void oldPoolReusesFreeConnectionsAndStopsAtTheCap() throws Exception {
		ConnectionPoolClass_old pool = new ConnectionPoolClass_old(pgDatasource("pg-list"));
		pool.setMaxConnNum(2);
		dbUtil a = pool.getFreeDbUtilFromConnPool();
		dbUtil b = pool.getFreeDbUtilFromConnPool();
		assertNotSame(a, b);
		// The old pool returns null at once when its cap is reached.
		assertNull(pool.getFreeDbUtilFromConnPool());
		assertEquals(2, pool.CurrentUsingConnCount());
		a.free();
		assertSame(a, pool.getFreeDbUtilFromConnPool());
		assertEquals(2, pool.GetDbListCount());
		pool.Dispose();
		assertEquals(0, pool.GetDbListCount());
		// Dispose empties the list and clears each dbUtil's connection.
		assertNull(a.getConnection());
		assertNull(b.getConnection());
	}
}
