/*
 * ES variant of dbUtil that pages a query by appending LIMIT and OFFSET to the SQL.
 */
package com.torviren.pg.common.data;

import java.sql.ResultSet;

public class dbUtil_es extends dbUtil{
    public  dbUtil_es()
    {
        dbDriver = "com.es.jdbc.Driver";
    }

    @Override
    public ResultSet getDatatable(String sql,Integer pageIndex,Integer pageSize) throws Exception {
        int offset = 0;
        // A null pageIndex or pageSize throws NullPointerException on unboxing, and pageIndex 1
        // gives offset 0.
        offset = (pageIndex - 1) * pageSize;
        String page_sql = sql + " limit  " + pageSize + "  OFFSET  " + offset + " ";
        return getDatatable(page_sql);
    }
}
