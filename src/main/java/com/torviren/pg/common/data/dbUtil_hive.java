/*
 * A Hive variant of dbUtil that sets its driver and pages queries by appending limit and OFFSET,
 * so page 3 of size 20 skips 40 rows.
 */
package com.torviren.pg.common.data;

import java.sql.ResultSet;

public class dbUtil_hive extends dbUtil 
{
  public dbUtil_hive()
  {
  	 dbDriver="com.hive.jdbc.Driver";
  }
  
  @Override
  public ResultSet getDatatable(String sql,Integer pageIndex,Integer pageSize) throws Exception 
  {
     int offset=0;
     
      offset=(pageIndex-1)*pageSize;
      String page_sql=sql+" limit  "+pageSize+"  OFFSET  "+offset+" ";
      return getDatatable(page_sql);
  }	
  
}
