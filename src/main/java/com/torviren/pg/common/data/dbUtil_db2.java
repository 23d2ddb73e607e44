/*
 * DB2 variant of dbUtil that pages a query by appending LIMIT and OFFSET to it.
 */
package com.torviren.pg.common.data;

import java.sql.ResultSet;

public class dbUtil_db2 extends dbUtil {
    public  dbUtil_db2()
    {
        dbDriver = "com.db2.jdbc.Driver";
    }

    @Override
    public ResultSet getDatatable(String sql,Integer pageIndex,Integer pageSize) throws Exception {
        int offset = 0;
        // Pages start at 1: pageIndex 3 with pageSize 20 gives offset 40 and appends limit 20
        // OFFSET 40.
        offset = (pageIndex - 1) * pageSize;
        String page_sql = sql + " limit  " + pageSize + "  OFFSET  " + offset + " ";
        return getDatatable(page_sql);
    }
}
