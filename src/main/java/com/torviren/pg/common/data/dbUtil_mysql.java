/*
 * Adapts dbUtil to MySQL: it sets the driver, pages queries with limit and OFFSET, and reads table
 * and column metadata from information_schema. getDbTableInfo runs the column query from
 * getSQL_tableInfo, and getDbfield turns each row into a dbfield, mapping data_type through
 * toDbFieldType. Schema and table names are inlined as quoted literals escaped by toSqlLiteral.
 * getDate and getDateTime both ask the server for now() and format the result.
 */
package com.torviren.pg.common.data;

import java.sql.Date;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class dbUtil_mysql extends dbUtil 
{
  public dbUtil_mysql()
  {
	 dbDriver="com.mysql.cj.jdbc.Driver";
  }
  
  @Override
  public ResultSet getDatatable(String sql,Integer pageIndex,Integer pageSize) throws Exception 
  {
      // pageIndex counts from 1, so page 3 with size 20 gives offset (3-1)*20 = 40.
      int offset=(pageIndex-1)*pageSize;
      String page_sql=sql+" limit  "+pageSize+"  OFFSET  "+offset+" ";
      return getDatatable(page_sql);
       
  }	
  
  
	 public List<String> getTableNames() throws Exception 
	 {
		 String tableName = "information_schema.tables";
		 String fieldName = "table_name";
		 // Only rows of type 'base table' in the configured schema are kept, which leaves views
		 // out.
		 String whereClause="table_schema='"+toSqlLiteral(config_ds.database)+"' and table_type='base table'";
		 List<String> names =getUnique(tableName, fieldName, whereClause);
		 names.sort(null);
		 return names;
	 }
	 
	  public dbtable getDbTableInfo(String tablename) throws Exception
	  {
	    // Rows arrive in ordinal_position order, so the fields keep the table's column order; the
	    // result set is closed in finally.
	    dbtable tab =new dbtable();
	    tab.name=tablename;
	    tab.aliasName=tablename;
	    
	    ResultSet rs_c=null;
	    try
	    {
	     String sql =getSQL_tableInfo(tablename);        
	     rs_c= getDatatable(sql);
	     while(rs_c.next())
	     {
	    	 dbfield fd=getDbfield(rs_c);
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
		  
		  //mysql
		  sql+="select * from information_schema.columns ";
	      //mysql 查询某个表所有字段信息    
		  sql+="  where table_schema='"+toSqlLiteral(config_ds.database)+"' and table_name='"+toSqlLiteral(tablename)+"' order by ordinal_position";
	
		  return sql;
	  }

	  private static String toSqlLiteral(String value)
	  {
		  // Backslashes are doubled as well as quotes, because a MySQL string literal treats a
		  // backslash as an escape by default: it's becomes it''s and a\b becomes a\\b.
		  return String.valueOf(value).replace("\\","\\\\").replace("'","''");
	  }

	  private dbfield getDbfield(ResultSet rs_c) throws Exception
	  {
	      dbfield fd =new dbfield();
		  String columnName =rs_c.getString("column_name");
		  fd.name=columnName;
		  fd.aliasName=rs_c.getString("column_comment");
		  // A missing or empty column comment falls back to the column name as the alias.
		  if(fd.aliasName==null || fd.aliasName.isEmpty()) 
		  {
			  fd.aliasName=columnName;
		  }		  
		  fd.defaultValue =rs_c.getString("column_default");
		  
		  String t_fdType =rs_c.getString("data_type");
		  
		  fd.type=toDbFieldType(t_fdType); 
		  
		  // getInt returns 0 for SQL NULL, so non-character columns take their size and scale from
		  // numeric_precision and numeric_scale; decimal(10,2) gives length 10 and scale 2.
		  int  t_fdSize =rs_c.getInt("character_maximum_length");
		  int t_fdDecimal=0;
		  if(t_fdSize==0)
		  {
			  t_fdSize =rs_c.getInt("numeric_precision");
			  t_fdDecimal=rs_c.getInt("numeric_scale");
		  } 
		  fd.length=t_fdSize;
		  fd.scale=t_fdDecimal;
		  
		    //字段是否可以为空==============================================//
		    String t_isnull =rs_c.getString("is_nullable");
		    String isnullStr="not null";
		    fd.is_nullable=false;
		    fd.required=true;
		    
		    // is_nullable holds YES or NO, and only YES makes the field optional.
		    if(t_isnull.equals("YES"))
		    {
		    	isnullStr="null";
		    	fd.required=false;
		    	fd.is_nullable=true;
		    }
		    //字段是否可以为空==============================================//
		    
		    String column_key =rs_c.getString("column_key");
		    
		    fd.is_pk=false;
		    // column_key is PRI for primary key columns, and lower-casing first lets any case
		    // match.
		    if(column_key.toLowerCase().equals("pri"))
		    {
		    	fd.is_pk=true;
		    }
  		  
		return fd;
	  }
	  
	  private dbfieldtype toDbFieldType(String sqlType) 
	  {
	      dbfieldtype t=dbfieldtype.string;
	      // Matching uses the lower-cased type name; tinyint maps to bool, and a type not listed,
	      // such as json, stays string.
	      switch (sqlType.toLowerCase()) 
	      {
	         case "binary":
	         case "varbinary":	 
	         case "image":
	         case "blob":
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
	         case "datetime":
	         case "datetime2":
	         case "datetimeoffset":
	         case "smalldatetime":
	         {
	        	 t=dbfieldtype.datetime;
	        	 break;
	         }  
	         case "time":
		     case "timestamp":
		     {
			     t=dbfieldtype.time;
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
		  String sql="select now() as cwgis_sys_date";
		  Object obj=getValue(sql,"cwgis_sys_date");
		  Date d=toDate(obj);
		  return d.toString();
		  
		  
	  }
	  
	  public String getDateTime() throws Exception 
	  {
		
		  String sql="select now() as cwgis_sys_date"; 
		  Object obj=getValue(sql,"cwgis_sys_date");
		  DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		  // DateFormat.parse reads the leading yyyy-MM-dd HH:mm:ss text and ignores anything after
		  // it, such as fractional seconds, so the output has exactly that pattern.
		  java.util.Date mydate2= df.parse(obj.toString());
		  return df.format(mydate2);  
		  
	  }
}
