/*
 * Reads and writes Apache Phoenix tables over JDBC, using the connection fields and helpers it
 * inherits from dbUtil. open() must run first, because every other method goes through m_Conn.
 * Table lists and column metadata come from SYSTEM.CATALOG, and getDbfield turns each catalog row
 * into a dbfield. Insert and Update both send an UPSERT built from inline literals, while Delete
 * binds its values through a prepared statement.
 */
package com.torviren.pg.common.data;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

public class dbUtil_hbase_phoenix extends dbUtil 
{
  public dbUtil_hbase_phoenix() 
  {
	 dbDriver = "org.apache.phoenix.jdbc.PhoenixDriver";
  } 

  @Override
  public void open() throws Exception 
  {
  	if (m_Conn != null) 
  	{
       dispose();//先释放，保证不在占用连接资源
  	}
	// Loads the Phoenix driver class so that DriverManager can resolve the jdbc:phoenix: URL built
	// from dbUrl.
	java.lang.Class.forName(dbDriver);
	
	// When a database name is set, namespace mapping is turned on for user and system tables and
	// that name becomes the connection's schema; otherwise the connection opens with no properties
	// and no schema.
	if (config_ds.database != null && !config_ds.database.trim().equals("")) 
	{
		Properties props = new Properties();
	    props.setProperty("phoenix.schema.isNamespaceMappingEnabled", Boolean.toString(true));
	    props.setProperty("phoenix.schema.mapSystemTablesToNamespace", Boolean.toString(true));
	    
		m_Conn = DriverManager.getConnection("jdbc:phoenix:" + dbUrl,props);
		m_Conn.setSchema(config_ds.database);
	} 
	else 
	{
		m_Conn = DriverManager.getConnection("jdbc:phoenix:" + dbUrl);
	}
	// Phoenix 连接默认不自动提交，upsert/delete 须提交才会写入
	m_Conn.setAutoCommit(true);
	
  }

  
  public List<String> getTableNames() throws Exception 
  {
	  // This derived table shows each catalog row that has a TABLE_TYPE as SCHEMA.TABLE, so
	  // getUnique can read the names from a single column.
	  String tableName = "(select TABLE_SCHEM||'.'||TABLE_NAME AS TABLENAME,TABLE_SCHEM from SYSTEM.CATALOG where TABLE_TYPE is not null) as t";
	  String fieldName = "TABLENAME";
	  String whereClause="TABLE_SCHEM='"+toSqlLiteral(config_ds.database)+"'";
	  // With no database name the filter is dropped, and tables from every schema are listed.
	  if(config_ds.database==null || config_ds.database.trim().equals(""))
	  {
		  whereClause="";
	  }
	  List<String> names =getUnique(tableName, fieldName, whereClause);
	  String n="";
	  for(int i=0;i<names.size();i++) 
	  {
		  n=names.get(i);
		  // A name whose schema part is empty starts with a dot, so '.ORDERS' is trimmed to
		  // 'ORDERS'.
		  if(n.indexOf(".")==0) 
		  {
			  names.set(i, n.substring(1));
		  }
	  }
	  // A null comparator sorts the names in natural String order.
	  names.sort(null);
	  return names;
  }
 

    public dbtable getDbTableInfo(String tablename) throws Exception
    {
      // Each catalog row for the table becomes one dbfield, in the order the rows come back; the
      // finally block closes the result set even if reading a row throws.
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
  	  String table_name=tablename;
  	  String table_schem="";
  	  // A qualified name is split at its dots: 'S.T' gives schema S and table T, and 'A.B.C' gives
  	  // schema A and table B; an unqualified name matches that table in any schema.
  	  if(tablename.indexOf(".")>=0)
  	  {
  		  String[] tableArray=tablename.split("\\.");
  		  if(tableArray!=null && tableArray.length>=2)
  		  {
  			  table_schem=tableArray[0];
  			  table_name=tableArray[1];
  		  }
  		  
  	  }
  	  
      String sql="select * from SYSTEM.CATALOG ";
        // Only catalog rows that carry a COLUMN_NAME are read, so each returned row describes one
        // column.
        sql+=" where COLUMN_NAME is not null  and  TABLE_NAME='"+toSqlLiteral(table_name)+"'";
        if(!table_schem.trim().equals("")) 
        {
        	sql+=" and TABLE_SCHEM='"+toSqlLiteral(table_schem)+"'";
        }
       
	  return sql;
    }

    /**
     * Doubles single quotes so the value stays inside its quoted literal; String.valueOf turns a
     * null value into the text null.
     */
    private static String toSqlLiteral(String value)
    {
      return String.valueOf(value).replace("'","''");
    }
    
	
	private dbfield getDbfield(ResultSet rs_c) throws Exception 
	{
		
		dbfield fd=new dbfield();
	    
	
	    //字段基本名称===========================================================//
	    String t_columnName =rs_c.getString("COLUMN_NAME");
	    //字段列族
	    String t_colF =rs_c.getString("COLUMN_FAMILY");

	    //字段类型及长度==============================================//
	    String t_fdType =rs_c.getString("DATA_TYPE");
	    // The size is fixed here rather than read from the row, so the string and decimal branches
	    // all report a length of 65532.
	    int  t_fdSize =65532; 	    
	    int  t_fdDecimal=0;
	    if(t_fdSize==0) 
	    {
	    	t_fdSize=0;
	    	t_fdDecimal=0;
	    }
	    //字段类型及长度END================================//
	    
	    //字段是否可以为空==============================================//
	    String t_isnull =rs_c.getString("NULLABLE");
	    String isnullStr="not null";
	    
	    fd.is_nullable=false;
	    // Only the exact text '1' marks the column nullable; null or any other value leaves it not
	    // null.
	    if(t_isnull!=null )
	    {
	    	if(t_isnull.equals("1"))
	    	{
	    		isnullStr="null";
	    		fd.is_nullable=true;
	    	}
	    }
	    //字段是否可以为空==============================================//
		
		
        
		String columnName =t_columnName;
		String columnDesc =t_columnName;
		
		//是否主键：只有主键列带 KEY_SEQ
		fd.is_pk=rs_c.getString("KEY_SEQ")!=null;
		
		String t="";
		// DATA_TYPE is matched as text against both type names and numeric codes; any type not
		// listed falls to default and becomes a string of length 65532.
		switch (t_fdType) 
		{
		    case "varchar":
		    case "char":
		    case "12":
		    case "1":
		    	   t=columnName+"  "+t_fdType+"("+t_fdSize+")  "+isnullStr;
			       fd.type=dbfieldtype.string;
			       fd.length=t_fdSize;
			       break;
			case "text":
			       t=columnName+"  "+t_fdType+"("+t_fdSize+")  "+isnullStr;
				   fd.type=dbfieldtype.string;
				   fd.length=-1;
				   break;  	  
		    case "int2":
		    case "int4":	 
		    case "int8":
		    case "serial2":
		    case "serial4":	 
		    case "serial8":
		    case "4":	 
		    case "-5":
		    case "-6":			   
		    	    t=columnName+"  "+t_fdType+" "+isnullStr;
		    	    fd.type=dbfieldtype.Int; 
		            fd.length=32;
			        break;
		    case "numeric":
		    case "decimal":
		    case "money":		    
		    case "3":
		    	    t=columnName+"  "+t_fdType+"("+t_fdSize+","+t_fdDecimal+") "+isnullStr;
			        fd.type=dbfieldtype.decimal;
			        fd.length=t_fdSize;
			        fd.scale=t_fdDecimal;
			        break;
		    case "float4":
		    case "float8":
		    case "float":
		    case "double":
		    case "8":
		    case "6":
		    	    t=columnName+"  "+t_fdType+" "+isnullStr;
			        fd.type=dbfieldtype.decimal;
			        fd.length=53;
			        break;
			    	    	  
		    case "date":            
		    case "time":
		    case "datetime":
		    case "timestamp":
		    case "timestamptz":
		    case "timetz":
		    case "91":
		    case "92":
		    case "93":
		    	    t=columnName+"  "+t_fdType+" "+isnullStr;	
			        fd.type=dbfieldtype.datetime;
			        fd.length=(1+7);
			        break;
		    case "geometry":
		    case "binary":
		    case "blob":
		    case "bytea":
		    case "-3":
		    	    t=columnName+"  "+t_fdType+" "+isnullStr;	
			        fd.type=dbfieldtype.binary;
			        fd.length=65532;
			        break;	  
		    case "bool":
		    case "bit":
		    case "boolean":
		    case "16":
		    	    t=columnName+"  "+t_fdType+" "+isnullStr;	
			        fd.type=dbfieldtype.bool;
			        break;
		    default: 
		    	    t=columnName+"  varchar(65532)  "+isnullStr;	
			        fd.type=dbfieldtype.string;
			        fd.length=65532;      
		    		break;
		}

	    // Every branch above sets t, so this block always fills in the name, column family, alias
	    // and required flag.
	    if(!t.equals("")) 
	    {
	        fd.name	= columnName;
	        fd.colF=t_colF;	
	        
	        // columnDesc holds the column name itself, so the alias ends up as the column name.
	        if(columnDesc==null || columnDesc.isEmpty())
	        {
	        	fd.aliasName=columnName;
	        }
	        else
	        {
	        	fd.aliasName=columnDesc;
	        }	  
	        
	        fd.required=true;
  	        if(isnullStr.equals("null"))
  	        {
  	        	fd.required=false;//字段可以为空
  	        	fd.is_nullable=true;
  	        } 
	    }
		
		return fd;
		
	}
	
	
	 //插入数据库表中－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
    public int Insert(String tableName, List<dbfield> fields) throws Exception 
    {
  	  int rbc=0;
  	  // A null or empty field list is rejected before any SQL is built.
  	  if(fields==null || fields.size()<=0) 
  	  {
  		  throw new Exception("参数空异常");
  	  }
  	   
  	  String fdStr="";
  	  String VStr="";
  	  // Names and value literals are appended in the same order, so the nth value lines up with
  	  // the nth column.
  	  for(int i=0;i<fields.size();i++) 
  	  {
  		 dbfield fd=fields.get(i);
  		 if(fdStr.length()<=0)
  		 {
  			 fdStr=fd.name; 
  			 VStr=getValues(fd);
  		 }
  		 else
  		 {
  			fdStr=fdStr+","+fd.name; 	
  			VStr=VStr+","+getValues(fd);  
  		 }
  	  }
  	  
  	  // UPSERT adds the row, or overwrites the listed columns of the row that has the same primary
  	  // key.
  	  String sql="upsert into " + tableName + " ("+fdStr+") values ("+VStr+")";
  	  rbc=this.executeSql(sql);
  	  return rbc;
    }
    
    
    
    //值转为SQL字面量，字符串中的单引号转义；引号字段的空值为 null
    private String getValues(dbfield fd) 
    {
    	String t="";
        if (fd.value==null && fd.type!=dbfieldtype.Int && fd.type!=dbfieldtype.decimal) 
        {
			t="null";
		}
		else if (fd.type==dbfieldtype.string) 
        {
			t="'"+String.valueOf(fd.value).replace("'","''")+"'";
		}
		else if (fd.type==dbfieldtype.datetime) 
		{
			t="'"+String.valueOf(fd.value).replace("'","''")+"'";
		}
		else if (fd.type==dbfieldtype.Int) 
		{
			t=toInt(fd.value).toString();
		}
		else if (fd.type==dbfieldtype.decimal) 
		{
			t=toDouble(fd.value).toString();
		}
		else 
		{
			t="'"+String.valueOf(fd.value).replace("'","''")+"'";
		}
    	
	  return t;
    }
    
    
	@Override
	public int Update(String tableName, List<dbfield> fields,int whereStart)
			throws Exception {
		// An update is the same UPSERT of the given fields, matched to an existing row by the
		// primary key columns among them.
		return this.Insert(tableName, fields);
	}

	@Override
	public int Delete(String tableName, List<dbfield> fields) throws Exception 
	{

	  int rbc=0;
	  String whereStr="";
	  // Each field adds a name=? condition joined with and, so fields ID and NAME give ' where
	  // ID=? and NAME=?'.
	  if(fields!=null && fields.size()>0) 
	  {
		  String t_Str="";
		  for(int j=0;j<fields.size();j++) 
		  {
			  dbfield fd=fields.get(j);
			  if(t_Str.length()<=0)
			  {
				  t_Str=fd.name+"=?";
			  }
			  else 
			  {
				  t_Str=t_Str+" and "+fd.name+"=?";
			  }
		  }
		  whereStr=" where "+t_Str;
	  }
	  String sql="delete  from " + tableName + " "+whereStr;
	  PreparedStatement psql=null;
	  try
	  {
		psql=m_Conn.prepareStatement(sql);
		
		// Values are bound in list order starting at index 1, which matches the order of the
		// placeholders built above.
		for(int i=0;i<fields.size();i++) 
	    {
		 dbfield fd=fields.get(i);
		 setValue(psql, i + 1, fd);
	    } 
		psql.executeUpdate(); 
		// The result is 1 once the statement runs, whatever the number of rows deleted.
		rbc=1;
	  }
	  catch(Exception e )
	  {
	     // The stack trace is printed and the same exception is rethrown, so callers still see the
	     // failure; finally closes the statement either way.
	     e.printStackTrace();
	     throw e;
	  }
	  finally
	  {
		 if(psql!=null){psql.close();}
	  }
 
	  return rbc;

	}

 

}
