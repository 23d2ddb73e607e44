/*
 * Static access point to its own DbConnectionPoolClass, held separately from DbConnPool's.
 * SetConnectionPoolClass installs the pool, and each static method forwards to it, returning null
 * or 0, or doing nothing, while none is set. Only the getter and setter take the read-write lock;
 * the forwarding methods read the field directly.
 */
package com.torviren.pg.common.data;

import com.torviren.pg.common.lib.libLog;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DbConnPool_yw {

	private static DbConnectionPoolClass m_dbPool = null ;
	
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public static DbConnectionPoolClass GetConnectionPoolClass() {
		DbConnectionPoolClass t = null;
		lock.readLock().lock();
		try{
			t = m_dbPool;
		}finally{
			lock.readLock().unlock();
		}
		return t;
	}

	public static void SetConnectionPoolClass(DbConnectionPoolClass pConnectionPoolClass) {
		lock.writeLock().lock();
		try{
			m_dbPool = pConnectionPoolClass;
		}finally{
			lock.writeLock().unlock();
		}
	}

	public static dbUtil getFreeDbUtil() throws Exception{
		dbUtil tmpDbWrap = null;
		if (m_dbPool != null) {
			tmpDbWrap = m_dbPool.getFreeDbUtilFromConnPool();
		}
		return tmpDbWrap;

	}
	
	public static void free(dbUtil db){
		if(m_dbPool != null && db != null){
			m_dbPool.free(db);
		}
	}
	
	/**
	 * Any exception from the pool's check is logged and swallowed, so callers see no failure.
	 */
	public static void check(){
		try {
			if(m_dbPool != null){
				m_dbPool.check();
			}
		} catch (Exception e) {
			libLog.log(e);
		}
	}
	
	/**
	 * Returns 0 when no pool is installed, the same as an empty pool.
	 */
	public static int currentTotalCount(){
		if(m_dbPool != null){
			return m_dbPool.currentTotalCount();
		}
		return 0;
	}
	
	public static int currentUsedCount(){
		if(m_dbPool != null){
			return m_dbPool.currentUsedCount();
		}
		return 0;
	}
	
	public static int currentIdleCount(){
		if(m_dbPool != null){
			return m_dbPool.currentIdleCount();
		}
		return 0;
	}	
}
