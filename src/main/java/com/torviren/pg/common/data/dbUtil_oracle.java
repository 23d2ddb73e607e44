/*
 * Adapts dbUtil to Oracle: it sets the driver, pages queries with OFFSET ... ROWS FETCH NEXT, and
 * reads table and column metadata from the dictionary views. getDbTableInfo first collects the
 * table's primary key column names. It then runs the column query from getSQL_tableInfo, converts
 * each row with getDbfield, and flags the fields whose names are in that key list. Names are
 * inlined as literals with their quotes doubled by toSqlLiteral. getDate and getDateTime both read
 * sysdate from dual.
 */
package com.torviren.pg.common.data;

import java.sql.Date;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class dbUtil_oracle extends dbUtil 
{
  public dbUtil_oracle() 
  {
	 dbDriver="oracle.jdbc.driver.OracleDriver";
  }
  
  @Override
  public ResultSet getDatatable(String sql,Integer pageIndex,Integer pageSize) throws Exception 
  {
     int offset=0;
     
      offset=(pageIndex-1)*pageSize;
      // Page 2 with size 50 gives OFFSET 50 ROWS FETCH NEXT 50 ROWS ONLY, appended after any ORDER
      // BY already in sql.
      String page_sql=sql+" OFFSET "+offset+" ROWS FETCH NEXT "+pageSize+" ROWS ONLY ";
      return getDatatable(page_sql);
  }	
  
	 public List<String> getTableNames() throws Exception 
	 {
		 String tableName = "sys.all_tables";
		 String fieldName = "TABLE_NAME";
		 // The configured database name is used as the owning schema, so only tables of that owner
		 // are listed.
		 String whereClause="owner='"+toSqlLiteral(config_ds.database)+"' ";
		 List<String> names =getUnique(tableName, fieldName, whereClause);
		 names.sort(null);
		 return names;
	 }
	 
	  public dbtable getDbTableInfo(String tablename) throws Exception
	  {
	    dbtable tab =new dbtable();
	    tab.name=tablename;
	    tab.aliasName=tablename;
	    
	    ResultSet rs_c=null;
	    try
	    {
	    	 //获取主键表
	 
	         String subTable="(select col.column_name,col.table_name from user_constraints con, user_cons_columns col where con.constraint_name=col.constraint_name  and con.constraint_type='P' and  col.table_name='"+toSqlLiteral(tablename)+"' )"; 
	         // The derived table joins constraints to their columns and keeps only primary key
	         // constraints (type P) on this table; user_constraints covers only the connected
	         // user's schema.
	         String where="table_name='"+toSqlLiteral(tablename)+"'";
	         List<String> pkFields=getUnique(subTable, "column_name", where);
	    	
	    	
	     String sql =getSQL_tableInfo(tablename);        
	     rs_c= getDatatable(sql);
	     // contains compares exact text, so a field is flagged only when its name matches a key
	     // column name in the same case.
	     while(rs_c.next())
	     {
	    	 dbfield fd=getDbfield(rs_c);
	    	 //如果是主键表字段
	    	 if(pkFields.contains(fd.name))
	    	 {
	    		 //主键字段
	    		fd.is_pk=true;
	    	 }
	    	 tab.fields.add(fd);
	     }
	    }
	    finally
	    {
	    	if(rs_c!=null)
	    	{
	         rs_c.close();
	         rs_c=null;
	    	}
	    }
	    
	    return tab;
	  }
	  
	  private  String getSQL_tableInfo(String tablename) 
	  {

		  String sql="";
		  
		  // The aliases give the columns the short names that getDbfield reads back.
		  sql+="SELECT TABLE_NAME as tbName,COLUMN_NAME as colName,DATA_TYPE as colType,  DATA_LENGTH as colLength,DATA_SCALE as colScale,NULLABLE  from sys.ALL_TAB_COLUMNS ";
		  sql+="  where TABLE_NAME='"+toSqlLiteral(tablename)+"' ";
		  return sql;
	  }

	  private static String toSqlLiteral(String value)
	  {
		  return String.valueOf(value).replace("'","''");
	  }

	  private dbfield getDbfield(ResultSet rs_c) throws Exception
	  {
	      dbfield fd =new dbfield();
		  String columnName =rs_c.getString("colName");
		  fd.name=columnName;
		  // No comment column is selected, so the alias is the column name itself.
		  fd.aliasName=rs_c.getString("colName");
		  if(fd.aliasName.isEmpty()) 
		  {
			  fd.aliasName=columnName;
		  }		  
		  fd.defaultValue ="";
		  
		  String t_fdType =rs_c.getString("colType");
		  
		  fd.type=toDbFieldType(t_fdType); 
		  
		  // getInt gives 0 when DATA_LENGTH or DATA_SCALE is null, so a column with no scale gets
		  // scale 0.
		  int  t_fdSize =rs_c.getInt("colLength");
		  int t_fdDecimal=0;
			  t_fdDecimal=rs_c.getInt("colScale");
		  fd.length=t_fdSize;
		  fd.scale=t_fdDecimal;
		  
		    //字段是否可以为空==============================================//
		    String t_isnull =rs_c.getString("NULLABLE");
		    // toBoolean converts the NULLABLE text, and a true result makes the field optional.
		    boolean is_nullable=toBoolean(t_isnull);
		    fd.is_nullable=false;
		    fd.required=true;
		    
		    if(is_nullable)
		    {
		    	fd.required=false;
		    	fd.is_nullable=true;
		    }
		    //字段是否可以为空==============================================//
  		  
		return fd;
	  }
	  
	  
	  
	  private dbfieldtype toDbFieldType(String sqlType) 
	  {
	      dbfieldtype t=dbfieldtype.string;
	      // Matching uses the lower-cased type name; number maps to decimal, and a type not
	      // listed, such as xmltype, stays string.
	      switch (sqlType.toLowerCase()) 
	      {
	         case "binary":
	         case "varbinary":	 
	         case "image":
	         case "blob":
	         case "longblob":
	         case "mediumblob":
	         case "tinyblob":
	         case "raw":
	         case "long raw":
	         case "Variant":
	         {
	        	 t=dbfieldtype.binary;
	        	 break;
	         } 
	         case "char":
	         case "nchar":
	         case "ntext":
	         case "text":	 
	         case "varchar":
	         case "nvarchar":
	         case "nvarchar2":
	         case "nclob":
		     case "clob":	 
	         {
	           	 t=dbfieldtype.string;
	        	 break;
	         }
	        	 
	         case "int":
	         case "smallint":	 
	         case "bigint":
	         {
	        	 t=dbfieldtype.Int;
	        	 break;
	         } 
	         case "date":
	         {
	        	 t=dbfieldtype.date;
	        	 break;
	         } 
	         case "time":
	         {
	    	        t=dbfieldtype.time;
		      	    break;
	         }
		     case "datetime":
	         case "datetime2":
	         case "datetimeoffset":
	         case "smalldatetime":
	         case "timestamp":
	         case "timestamp(4)":
	         {
	        	 t=dbfieldtype.datetime;
	        	 break;
	         }  
	         case "bit":
	         case "tinyint":
	         {
	        	 t=dbfieldtype.bool;
	        	 break;
	         }
	        	 
	        	 
	        case "decimal":
		    case "money":
	        case "numeric":
	        case "number":
	        case "real":
	        case "smallmoney":
	        case "float":
	        {
	        	t=dbfieldtype.decimal;
	       	    break;
	        }
	      }
	      return t;
	  }
	  
	  public String getDate() throws Exception 
	  {
		  String sql="select sysdate as cwgis_sys_date from dual"; 
		  // Oracle upper-cases an unquoted alias, so the value is read back as CWGIS_SYS_DATE.
		  Object obj=getValue(sql,"CWGIS_SYS_DATE");
		  Date d=toDate(obj);
		  return d.toString();
	  }
	  
	  public String getDateTime() throws Exception 
	  {
		
		  String sql="select sysdate as cwgis_sys_date from dual"; 
		  Object obj=getValue(sql,"CWGIS_SYS_DATE");
		  DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		  // Parsing and then formatting keeps only the yyyy-MM-dd HH:mm:ss part of the returned
		  // text.
		  java.util.Date mydate2= df.parse(obj.toString());
		  return df.format(mydate2);  
		  
	  }
}
