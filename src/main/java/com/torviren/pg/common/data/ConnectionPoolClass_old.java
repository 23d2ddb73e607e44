/*
 * Keeps every connection in one list guarded by a read-write lock, each connection marked free or
 * working through its own state. getFreeDbUtilFromConnPool returns null when the number of working
 * connections has reached the maximum, which is 100 unless set. Otherwise it hands out the first
 * free connection if any exists, or creates a new one from dbCfg and adds it to the list. Dispose
 * disposes and clears every listed connection, whether it is working or not.
 */
package com.torviren.pg.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConnectionPoolClass_old {

	//读写锁，保护连接列表
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private configDatasource dbCfg = null ;
	public ConnectionPoolClass_old(configDatasource pconfigClass)
	{	
		this.dbCfg = pconfigClass;
	}
	
    private int m_MaxConnNum=100;

    public int getMaxConnNum(){
        return m_MaxConnNum;
    }
    public void setMaxConnNum(int value){
    	m_MaxConnNum=value;
    }

    public int CurrentUsingConnCount(){
        int t=0;
        lock.readLock().lock();
        try{
        	for(dbUtil db:getDbConnList())
        	{
        		// The count is taken under the read lock, so it cannot run while setdbUtil or
        		// Dispose changes the list.
        		if(db.ConnState()== dbUtil.enumConnState.working) t++;
        	}
        }finally{
        	lock.readLock().unlock();
        }
        return t;
    }

    public int GetDbListCount()
    {
        return getDbConnList().size();
    }
    private List<dbUtil> m_DbConnList = new ArrayList<dbUtil>();
    protected List<dbUtil> getDbConnList(){
        return m_DbConnList;
    }

    protected void setdbUtil(dbUtil db) {
    	lock.writeLock().lock();
    	try{
    		this.getDbConnList().add(db);
    	}finally{
    		lock.writeLock().unlock();
    	}
    }

    public void Dispose() throws Exception{
    	lock.writeLock().lock();
    	try{
    		// Each entry is disposed and set to null before the list is cleared; an exception from
    		// dispose leaves the remaining entries in place, and the finally block still releases
    		// the lock.
    		for(int i=m_DbConnList.size()-1;i>=0;i--){
    			m_DbConnList.get(i).dispose();
    			m_DbConnList.set(i,null);
    		}
    		m_DbConnList.clear();
    	}finally{
    		lock.writeLock().unlock();
    	}
    }

    /*
     * 获取连接
     * */
	public dbUtil getFreeDbUtilFromConnPool() throws Exception {
		dbUtil dbWarp = null;
		if (getDbConnList().size() > 0) {
			// There are three cases: at the cap the result is null; fewer working than listed
			// means some connection is marked free; otherwise all are working, so a new one is
			// created and added.
			if (CurrentUsingConnCount() >= getMaxConnNum()) {
				/*
				 * 使用连接数大于等于最大连接数
				 * */
				dbWarp = null;
			} else if (CurrentUsingConnCount() < getDbConnList().size()) {
				/*
				 * 使用连接数小于当前连接数,直接从当前空闲连接中取出找出可用的
				 * */
				// The write lock lets only one caller claim a free connection at a time.
				lock.writeLock().lock();
				try {
					// If no free connection is found, because another caller claimed it after the
					// count was read, dbWarp stays null.
					for (dbUtil db : this.getDbConnList()) {
						if (db.ConnState() == dbUtil.enumConnState.free) {
							db.setConnState(dbUtil.enumConnState.working);
							dbWarp = db;
							break;
						}
					}
				} finally {
					lock.writeLock().unlock();
				}
			} else {
				// Without dbCfg nothing can be created, and null is returned.
				if (dbCfg != null) {
					/*
					 * 添加新的连接
					 * */
					dbWarp = dbUtil.CreateFromMDatabase(dbCfg);
					/*
					 * 新增的连接设为使用中
					 * */
					dbWarp.setConnState(dbUtil.enumConnState.working);
					/*
					 * 加入到连接池
					 * */
					setdbUtil(dbWarp);
				}
			}
		} else {
			/*
			 * 当前连接池没有连接，直接添加连接
			 * */
			if (dbCfg != null) {
				dbWarp = dbUtil.CreateFromMDatabase(dbCfg);
				/*
				 * 新增的连接设为使用中
				 */
				dbWarp.setConnState(dbUtil.enumConnState.working);
				/*
				 * 加入到连接池
				 * */
				setdbUtil(dbWarp);
			}
		}
		return dbWarp;
	}
}
