package com.torviren.pg.common.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/// <summary>
/// 利用连接池 获取连接的类
/// </summary>
public class DbConnectionPoolClass
{
    /**
     * The read lock guards scans of the connection list, and the write lock guards adding and
     * disposing entries.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    //数据库连接配置字符串类
    private DbConfig dbCfg = null;

    public DbConnectionPoolClass(DbConfig dbCfg)
    {
        this.dbCfg = dbCfg;
    }

    /**
     * This limits connections in working state, not list size. Free connections are reused before
     * new ones are made.
     */
    private int m_MaxConnNum = 100;

    public int getMaxConnNum() {
        return m_MaxConnNum;
    }

    public void setMaxConnNum(int value) {
        m_MaxConnNum = value;
    }

    /// <summary>
    /// 获取当前正在使用的连接数目
    /// </summary>
    /// <returns></returns>
    public int CurrentUsingConnCount()
    {
        // Only working entries are counted. Free entries are left out.
        int t = 0;
        lock.readLock().lock();
        try
        {
            for (dbUtil db : getDbConnList())
            {
                if (db.ConnState() == dbUtil.enumConnState.working)
                {
                    t++;
                }
            }
        }
        finally
        {
            lock.readLock().unlock();
        }
        return t;
    }

    /// <summary>
    /// 获取当前连接池内的连接数目
    /// </summary>
    /// <returns></returns>
    public int GetDbListCount()
    {
        // This is read without the lock and counts every entry, free or working.
        return getDbConnList().size();
    }

    private List<dbUtil> m_DbConnList = new ArrayList<dbUtil>();

    protected List<dbUtil> getDbConnList()
    {
        return m_DbConnList;
    }

    protected void setdbUtil(dbUtil db)
    {
        lock.writeLock().lock();
        try
        {
            getDbConnList().add(db);
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }


    public void Dispose() throws Exception {
        lock.writeLock().lock();
        try
        {
            // Entries are disposed last to first, then the list is cleared. An exception from
            // dispose stops the loop before clear.
            for (int i = m_DbConnList.size() - 1; i >= 0; i--)
            {
                m_DbConnList.get(i).dispose();
                m_DbConnList.set(i,null);
            }
            m_DbConnList.clear();
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    /// <summary>
    /// 获取空闲的连接
    /// </summary>
    /// <returns></returns>
    public dbUtil getFreeDbUtilFromConnPool() throws Exception {
        // Example with max 100: 5 listed and 4 working hands out the free one. 5 listed and 5
        // working creates a sixth. 100 working gives null.
        dbUtil dbWarp = null;
        if (getDbConnList().size() > 0)
        {
            if (CurrentUsingConnCount() >= getMaxConnNum())  //正在使用的大于连接池的最大连接数目 返回null
            {
                dbWarp = null;
            }
            else
            {
                if (CurrentUsingConnCount() < getDbConnList().size()) //获取空闲的已经存在的连接
                {
                    lock.readLock().lock();
                    try
                    {
                        for (dbUtil db : getDbConnList())
                        {
                            if (db.ConnState() == dbUtil.enumConnState.free)
                            {
                                db.setConnState(dbUtil.enumConnState.working);
                                dbWarp = db;
                                break;
                            }
                        }
                    }
                    finally
                    {
                        lock.readLock().unlock();
                    }
                }
                else if (dbCfg != null) //当前连接数目没有达到连接池定义的最大的链接数目 新建一个
                {
                    // The entry is set to working before it is listed, so it counts as in use
                    // right away.
                    dbWarp = dbUtil.CreateFromConfig(dbCfg);
                    dbWarp.setConnState(dbUtil.enumConnState.working);
                    setdbUtil(dbWarp);
                }
            }
        }
        else if (dbCfg != null)
        {
            // The first request on an empty list always creates a connection, unless dbCfg is
            // null.
            dbWarp = dbUtil.CreateFromConfig(dbCfg);
            dbWarp.setConnState(dbUtil.enumConnState.working);
            setdbUtil(dbWarp);
        }
        return dbWarp;
    }
}
