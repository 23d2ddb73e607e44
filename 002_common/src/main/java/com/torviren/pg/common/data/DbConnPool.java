package com.torviren.pg.common.data;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/// <summary>
/// 数据库连接类;
/// 使用连接池方法
/// </summary>
public class DbConnPool
{
    /**
     * This is one pool shared by the process. It stays null until SetConnectionPoolClass is
     * called.
     */
    private static DbConnectionPoolClass m_DB = null;
    private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public static DbConnectionPoolClass GetConnectionPoolClass()
    {
        DbConnectionPoolClass t = null;
        lock.readLock().lock();
        try {
            t = m_DB;
        }finally {
            lock.readLock().unlock();
        }

        return t;
    }

    public static void SetConnectionPoolClass(DbConnectionPoolClass pConnectionPoolClass)
    {
        lock.writeLock().lock();
        try {
            m_DB = pConnectionPoolClass;
        }finally {
            lock.writeLock().unlock();
        }
    }


    /**
     * This returns null when no pool is set or the pool has none to give. The read lock keeps m_DB
     * from being replaced during the call.
     */
    public static dbUtil getFreeDbUtil() throws Exception {
        dbUtil tmpDbWrap = null;

        lock.readLock().lock();
        try {
            if (m_DB != null)
            {
                tmpDbWrap = m_DB.getFreeDbUtilFromConnPool();
            }
        }finally {
            lock.readLock().unlock();
        }
        return tmpDbWrap;
    }

}
