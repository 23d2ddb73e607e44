/*
 * Keeps database connections in two blocking queues, one idle and one busy, plus an atomic count
 * of connections the pool has created. getFreeDbUtilFromConnPool prefers an idle connection, then
 * creates one through newDbUtil while under maxConnNums, and otherwise waits up to ten seconds for
 * free or check to offer one back. check replaces or drops idle connections that fail validation
 * or have sat too long, and fillPool tops the idle queue up. Limits are read from the ConfigClass
 * bean on each of these calls.
 */
package com.torviren.pg.common.data;

import com.torviren.pg.AppContextHelper;
import com.torviren.pg.ConfigClass;
import com.torviren.pg.common.lib.libLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConnectionPoolClass {

	//数据库连接池：用阻塞队列LinkedBlockingQueue维护忙/闲两个列表

	@Autowired
	private ConfigClass configClass;
	
	/**
	 * This is the source for new connections and is set only by the one-argument constructor;
	 * while it is null, newDbUtil and check create nothing.
	 */
	private configDatasource dbCfg = null;
	/**
	 * newDbUtil raises this count and check lowers it when it disposes a connection; newDbUtil
	 * compares it against maxConnNums.
	 */
	private AtomicInteger activeSize = new AtomicInteger(0); //已创建的连接数
	private LinkedBlockingQueue<dbUtil> busyPool = new LinkedBlockingQueue<dbUtil>();
	private LinkedBlockingQueue<dbUtil> idlePool = new LinkedBlockingQueue<dbUtil>();
	
	/**
	 * init sets this static field to the instance Spring builds.
	 */
	public static ConnectionPoolClass poolClass;//单例创建类
	public ConnectionPoolClass(){}
	public ConnectionPoolClass(configDatasource pconfigClass)
	{	
		this.dbCfg = pconfigClass;
	} 

	@PostConstruct
	public void init() {
		//将当前对象单例
		poolClass = this;
		// The injected ConfigClass is kept, and a context lookup fills it in when injection left
		// it null.
		poolClass.configClass = configClass;
		if(poolClass.configClass == null){
			poolClass.configClass = AppContextHelper.getBean(ConfigClass.class);
		}
	}

	/**
	 * The two sizes are read separately, so under concurrent use the total is only a snapshot.
	 */
	public int currentTotalCount() {
		return busyPool.size() + idlePool.size();
	} 

	public int currentUsedCount() {
		return busyPool.size();
	}
	
	public int currentIdleCount() {
		return idlePool.size();
	}
	
	/*
	 * 回收连接
	 * */
	public void free(dbUtil db){
		if(db!=null){
			db.setFree();
			busyPool.remove(db);
			// This offer wakes a caller that is blocked in the ten-second poll of
			// getFreeDbUtilFromConnPool, if one is waiting.
			idlePool.offer(db);
		}
	}
	
	 /*
	  * 销毁空闲池中的所有连接
	  * */
	public void Dispose() throws Exception {
		// The loop counts down from the current size, so it polls at most that many times;
		// connections in the busy queue are not touched.
		for (int i = idlePool.size() - 1; i >= 0; i--) {
			dbUtil db = idlePool.poll();
			if (db != null) {
				idlePool.remove(db);
				db.dispose();
				db = null;
			}
		}
	}
	public void check(){
		// The bean is fetched again on each run, so a changed idleTimeout takes effect on the next
		// check.
		configClass = AppContextHelper.getBean(ConfigClass.class);
		long idleTimeout = configClass.idleTimeout();
		dbUtil db ;
		boolean valid =  false;
		// The loop is bounded by the starting size, so connections offered back at the tail during
		// it are not examined twice.
		for(int i = idlePool.size() - 1; i >= 0; i--){
			try{
				db =idlePool.poll();
				if (db != null) {
						// JDBC isValid takes seconds: one call waits at most 2 seconds.
						valid = db.getConnection().isValid(2);
						// A connection that fails validation is disposed and, when dbCfg exists,
						// replaced by a fresh free one, which keeps activeSize level.
						if(!valid)
						{
							idlePool.remove(db);
							db.dispose();
							activeSize.decrementAndGet();
							db=null;
							if (dbCfg != null) {
								db = dbUtil.CreateFromMDatabase(dbCfg);
								activeSize.incrementAndGet();
								db.setFree();
							}
						}
						// With idleTimeout 60000, a connection whose elapsed time is 60001 is
						// disposed and not offered back, so the idle queue shrinks until fillPool
						// runs.
						if(db.elapsedMillis() > idleTimeout){
							idlePool.remove(db);
							db.dispose();
							activeSize.decrementAndGet();
							db=null;
						}
				   if (db != null) {
				    idlePool.offer(db);
				   }
				 }
			}catch(Exception e){
				libLog.log(e);
			}
			
		}
	}
	/*
	 * 补充空闲连接至minimumIdle，总数不超过maxConnNums
	 * */
	
	public void fillPool() {
		
		try {
			configClass = AppContextHelper.getBean(ConfigClass.class);
			// For example, with max 10, 3 busy and 2 idle, num1 is 5; with minimumIdle 4, num2 is
			// 2, so 2 connections are added. A zero or negative minimum adds none.
			int num1 = configClass.maxConnNums() - busyPool.size() - idlePool.size();
			//补足到最小空闲连接数
			int num2 = configClass.minimumIdle() - idlePool.size();
			final int minConnsAdd = Math.min(num1 , num2);
			System.out.println("fillPool="+minConnsAdd);
			int maxSize = configClass.maxConnNums();
			dbUtil db = null; 
			for (int i = 0; i < minConnsAdd; i++) {
				// newDbUtil may return null once activeSize reaches maxSize, so fewer connections
				// than minConnsAdd can be added.
				db = newDbUtil(maxSize);
				if (db != null) {
					db.setFree();
					idlePool.offer(db);
 				}
			}
		} catch (Exception e) {
			libLog.log(e);
		}
		
	}
	
	/*
	 * 1.有空闲连接则直接取用
	 * 2.未达到maxConnNums，则用CreateFromMDatabase新建连接
	 * 3.否则排队等待空闲连接
	 * */
	public dbUtil getFreeDbUtilFromConnPool() throws Exception {
		configClass = AppContextHelper.getBean(ConfigClass.class);
		dbUtil dbWarp = null;
		// poll does not block and returns null straight away when the idle queue is empty.
		dbWarp = idlePool.poll();
		if (dbWarp != null) {
			dbWarp.setWorking();
			idlePool.remove(dbWarp);
			busyPool.offer(dbWarp);
			return dbWarp;
       	}
		int maxSize = configClass.maxConnNums();
		// Under the cap a new connection is made; at the cap newDbUtil returns null and control
		// falls through to waiting.
		dbWarp = newDbUtil(maxSize);
		if (dbWarp != null) {
			dbWarp.setWorking();
			/*
			 * 加入到繁忙列表
			 * */
			busyPool.offer(dbWarp);
			return dbWarp;
		}
		//排队等待
		try {
			//等待timeout
			System.out.println("排队等待连接");
			// The call blocks for up to ten seconds until free, check or fillPool offers a
			// connection to the idle queue.
			dbWarp = idlePool.poll(10000, TimeUnit.MILLISECONDS);
			if(dbWarp == null){
				System.out.println("等待超时");
				throw new RuntimeException("等待连接超时");
			}else{
				System.out.println("等待到了一个连接");
				dbWarp.setWorking();
				busyPool.offer(dbWarp);
			}
		} catch (Exception e) {
			libLog.log(e);
		}
		return dbWarp;
	}

	/**
	 * Takes a place under maxSize atomically and makes a connection for it; null when there is no
	 * dbCfg or no place left. With 9 of 10 used, of two racing threads only one gets the tenth
	 * place. The place is given back if the connection cannot be made.
	 */
	private dbUtil newDbUtil(int maxSize) throws Exception {
		if (dbCfg == null || activeSize.getAndUpdate(n -> n < maxSize ? n + 1 : n) >= maxSize) {
			return null;
		}
		try {
			return dbUtil.CreateFromMDatabase(dbCfg);
		} catch (Exception e) {
			activeSize.decrementAndGet();
			throw e;
		}
	}
}
