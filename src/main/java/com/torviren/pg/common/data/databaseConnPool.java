/*
 * Keeps one ConnectionPoolClass_old per data source id and hands out dbUtil instances from it,
 * creating the pool on the first request for that id.
 */
package com.torviren.pg.common.data;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class databaseConnPool {
    private static HashMap<String, ConnectionPoolClass_old> hash = new HashMap<String,ConnectionPoolClass_old>();
    private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public static dbUtil getFreeDbUtil(configDatasource mdb) throws Exception {
        dbUtil tmpDbWrap = null;

        // The write lock makes the lookup and the insert one step, so two threads asking for the
        // same new id build only one pool.
        lock.writeLock().lock();
        try {
            if (hash != null)
            {
                ConnectionPoolClass_old tPool = hash.get(mdb.id);
                if (tPool == null)
                {
                    tPool = new ConnectionPoolClass_old(mdb);
                    hash.put(mdb.id, tPool);
                }
                tmpDbWrap = tPool.getFreeDbUtilFromConnPool();
            }
        }finally {
            lock.writeLock().unlock();
        }
        return tmpDbWrap;
    }

    public static void removeDb(String connectid)
    {
        lock.writeLock().lock();
        try {
            if (hash != null)
            {
                // After removal, the next getFreeDbUtil call with this id builds a fresh pool.
                hash.remove(connectid);
            }
        }finally {
            lock.writeLock().unlock();
        }
    }
}
