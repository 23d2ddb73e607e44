/*
 * Connects the generic dbUtil operations to an HBase cluster. open builds a client configuration
 * from dbUrl, dbUser and dbPwd and stores one Connection in conn_hbase, which every other method
 * reads, so open must run before them and dispose after them. Reads go from getList_MapKV through
 * SqlParser, getDbTableInfo (columns found by scanning data), test_where_fdList (equality
 * conditions) and query (a filtered Scan), giving one map per row. Insert, Update and Delete join
 * the primary-key values into a row key and pass it to row_insert, row_update or row_delete, which
 * return 1 when the client call completes and 0 when it throws.
 */
package com.torviren.pg.common.data;

import com.torviren.pg.common.utils.sql.SqlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.ZooKeeperConnectionException;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.AliHBaseUEClusterConnection;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.filter.BinaryComparator;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * 拉取和推送数据库
 */
public class dbUtil_hbase extends dbUtil {  
	/**
	 * Shared by all methods; stays null until open succeeds, so calling any other method first
	 * throws NullPointerException.
	 */
	protected Connection conn_hbase = null;   
	
	public dbUtil_hbase(){
		// No driver class is set; the connection comes from ConnectionFactory in open.
		dbDriver = "";
	} 
	
	@Override
	public void open() throws Exception{     
    	// HBaseConfiguration.create starts from the HBase defaults plus any hbase-site.xml on the
    	// classpath, and the settings below override them.
    	Configuration config = HBaseConfiguration.create();  
    	//zookeeper    
    	String zkAddress = dbUrl;
    	// dbUrl is used as the ZooKeeper quorum, so it must hold the quorum host list, not a JDBC
    	// URL.
    	config.set("hbase.zookeeper.quorum", zkAddress);  
    	
		config.set("hbase.client.username", dbUser); 
    	config.set("hbase.client.password", dbPwd);
		// Only the schema value "aliyun" switches the client to the AliHBaseUEClusterConnection
		// implementation; a null config_ds or dbSchema throws here before any connection is made.
		if(config_ds.dbSchema.equals("aliyun")){ 
    	   config.set("hbase.client.connection.impl", AliHBaseUEClusterConnection.class.getName());  
		}

    	conn_hbase = ConnectionFactory.createConnection(config);     
	} 
	
	@Override
	public void dispose() throws Exception{ 
		// Close errors are printed, not rethrown, and conn_hbase keeps its reference after
		// closing.
		if(conn_hbase != null) {
			try {
				conn_hbase.close();
			} catch (Exception ex) {   
				ex.printStackTrace();
			} 
		}
	}
	   
	/**
	 * 列举表名
	 *
	 * @throws Exception
	 */
	@Override
	public List<String> getTableNames() throws Exception{
		List<String> t = new ArrayList<String>();	 
		// The Admin is closed before the loop; the descriptors it returned are already in memory.
		Admin admin = conn_hbase.getAdmin();  
		HTableDescriptor[] tables = admin.listTables();
		admin.close();
		if(tables != null && tables.length>0){
			String tabName = "";
			for(HTableDescriptor t_table : tables){
				tabName = t_table.getTableName().toString();
				t.add(tabName);
			}
		}
		return t;
	} 
	
	/**
	 * 获取表结构
	 * 扫描所有列   
	 */
	@Override
	public dbtable getDbTableInfo(String tablename) throws Exception{
		dbtable tab = new dbtable();
		tab.name = tablename;
		tab.aliasName = tablename;
		
		Table table = conn_hbase.getTable(TableName.valueOf(tablename));  
	
		//获得含有多少列簇
		List<String> listColF = new ArrayList<String>();
		// Family names are kept in descriptor order so the fields can be grouped by family at the
		// end.
		HTableDescriptor hTableDescriptor = table.getTableDescriptor();
		for (HColumnDescriptor fdescriptor : hTableDescriptor.getColumnFamilies()) {
	        listColF.add(fdescriptor.getNameAsString());
	    }
	
		//扫描所有列
		LinkedHashMap <String,List<dbfield>> tableMap = new LinkedHashMap <String,List<dbfield>>();
		String colF = "";
		String colName = "";
		// An unrestricted scan reads every row of the table, because HBase keeps no column list;
		// the cost grows with the table's size.
		Scan scan = new Scan();  
	    ResultScanner scanResult = table.getScanner(scan);
	    for (Result result : scanResult) {
	        List<Cell> listCells = result.listCells();
	        for (Cell cell : listCells) {
	            colF = Bytes.toString(CellUtil.cloneFamily(cell));
	            colName = Bytes.toString(CellUtil.cloneQualifier(cell));
	            
	            dbfield fd = new dbfield();
	            fd.colF = colF;
	            fd.name = colName;
	            fd.aliasName = colName;
	            fd.type  = dbfieldtype.string;
	            // HBase cells carry no type, so every column is reported as a string of length
	            // 65532.
	            fd.length = 0xFFFC;
	            
	            // The first cell of a family starts its list; later cells are added only if their
	            // qualifier is new.
	            if(!tableMap.containsKey(colF)){
	            	List<dbfield> fdList = new ArrayList<dbfield>();
	            	fdList.add(fd);
	            	tableMap.put(colF, fdList);
	            }else{
	            	//检查fdList中是否已经存在fd
	            	List<dbfield> fdList = tableMap.get(colF);
	            	boolean isExitFd = false;
	            	// Duplicates are checked by qualifier within one family, so the same qualifier
	            	// in two families gives two fields.
	            	for(dbfield t_fd : fdList){
	            		if(t_fd.name.equals(colName)){ 
	            			isExitFd = true;
	            			break;
	            		}
	            	}
	            	if(!isExitFd){
	            		fdList.add(fd);
	            	}
	            	tableMap.put(colF, fdList);
	            }           
	        }
	    }
	    scanResult.close();
	    table.close();
	    
	    //必须有序加入
		for(int i=0; i<listColF.size(); i++){
			List<dbfield> fdList = tableMap.get(listColF.get(i));
			//没有数据的列簇扫描不到列
			if(fdList == null){
				continue;
			}
			for(dbfield t_fd : fdList){
				tab.fields.add(t_fd);
			}
		}    
		return tab;
	}
	    
    /**
     * -------------------------------------------------------
     * 0、删除表
     * @param tableName 表名
     */
    public boolean dropTable(String tableName){
    	/*
	    1、创建Table主要用了Admin的createTable(HTableDescriptor tableDescriptor)这一方法。
		HTableDescriptor是表的模式描述。在新建时指定tablename，
		在实例化后使用addFamily方法添加列族。
		2、删除表首先使用Admin的disableTable方法在hbase中disable这个表，然后使用deleteTable删除。
    	 */
        try (Admin admin = conn_hbase.getAdmin()) { 
            // HBase requires a table to be disabled before deleteTable; a missing table makes
            // disableTable throw an IOException, so the result is false.
            admin.disableTable(TableName.valueOf(tableName));
            admin.deleteTable(TableName.valueOf(tableName)); 
            return true;
        } catch (ZooKeeperConnectionException ex) {   
        	ex.printStackTrace();  
        	return false;
        } catch (IOException ex) {
        	ex.printStackTrace();  
        	return false;
        }
    }
    
    
    /**
     * -------------------------------------------------------
     * 0、检测表是否存在  
     * @param tableName 表名
     */
    public boolean tableExists(String tableName){
    	// False is returned both when the table is absent and when the check fails.
    	boolean res = false;
    	try (Admin admin = conn_hbase.getAdmin()) { 
            res = admin.tableExists(TableName.valueOf(tableName));
        } catch (ZooKeeperConnectionException ex) {
        	ex.printStackTrace();
        } catch (IOException ex) {
        	ex.printStackTrace();
        }    
        return res;    
    }
    
   
    //-------------------------------------------------------
    //1、创建HBase表
    //tableName 表名 columnFamily 列族名
    public boolean createTable(String tableName, String columnFamily) {
    	// Wraps the single family in a list for the overload below.
    	List<String> tList = new ArrayList<String>();
    	tList.add(columnFamily);
        return createTable(tableName,tList); 
    }
    
    //创建表及其列簇
    public boolean createTable(String tableName, List<String> columnFamilyList){
    	try (Admin admin = conn_hbase.getAdmin()) { 
    		//判断表是否存在
            if (admin.tableExists(TableName.valueOf(tableName))) {
                return false;
            } else {
                System.out.print("Creating table. ");
                HTableDescriptor tableDescriptor = new HTableDescriptor(TableName.valueOf(tableName));  
                for (String columnFamilyName : columnFamilyList) {
                    // Each name becomes a family with default settings.
                    tableDescriptor.addFamily(new HColumnDescriptor(columnFamilyName));
                }
                admin.createTable(tableDescriptor);
                return true;
            }
        } catch (ZooKeeperConnectionException ex) {
        	ex.printStackTrace();
            return false;
        } catch (IOException ex) {
        	ex.printStackTrace();
            return false;
        }
    } 
    
    
    /**
     * -------------------------------------------------------
     * 2、新增记录 
     * @param tableName 表名
     * @param rowKey 行的主键
     * @param fdList 记录列表
     */
    public int row_insert(String tableName, String rowKey, List<dbfield> fdList){ 
    	int rbc = 0;
        try (Table table = conn_hbase.getTable(TableName.valueOf(tableName))) {
            // fdList values are written as UTF-8 bytes; each fd.colF must name a family of the
            // table, and an empty rowKey is rejected by the Put constructor.
            Put put = new Put(Bytes.toBytes(rowKey));
            for (dbfield fd : fdList) {
                put.addColumn(Bytes.toBytes(fd.colF),
                		Bytes.toBytes(fd.name),  
                		Bytes.toBytes(fd.value));
            }
            table.put(put);
            // 1 means the single row was written.
            rbc = 1;
        } catch (IOException e) { 
			e.printStackTrace();
		}
        return rbc;
    }  
    
    /**
     * 3 、行更新，行覆盖
     * @param tableName 表名
     * @param rowKey 行的主键
     * @param fdList 记录列表
     */
    public int row_update(String tableName, String rowKey, List<dbfield> fdList){ 
    	int rbc = 0;
        try (Table table = conn_hbase.getTable(TableName.valueOf(tableName))) {
            // Same write as row_insert: a Put replaces the cells it names and leaves the row's
            // other columns untouched.
            Put put = new Put(Bytes.toBytes(rowKey));
            for (dbfield fd : fdList) {
                put.addColumn(Bytes.toBytes(fd.colF),Bytes.toBytes(fd.name),Bytes.toBytes(fd.value));
            }
            table.put(put);
            rbc = 1;
        } catch (Exception e) { 
			e.printStackTrace();
		}
        return rbc;
    }
      
    /**
     * -------------------------------------------------------
     * 4、删除行 
     * @param tablename 表名
     * @param rowkey 行的主键
     */
    public int row_delete(String tablename, String rowkey) {  
        int rbc = 0;
        try (Table table = conn_hbase.getTable(TableName.valueOf(tablename))) {
            List list = new ArrayList();
            // A Delete with only a row key removes every cell of the row in all families.
            Delete d1 = new Delete(Bytes.toBytes(rowkey));
            list.add(d1); 
            table.delete(list);
            rbc = 1;
        } catch (IOException e) { 
			e.printStackTrace();
		}  
        return rbc;
    } 
    
    /**
     * -------------------------------------------------------
     * 5、表扫描 
     * 查询表中所有行  
     * @param tableName 表名
     */
    public void scan(String tableName) throws IOException{  
        Table table = conn_hbase.getTable(TableName.valueOf(tableName));
        Scan scan = new Scan();  
        ResultScanner resultScanner = table.getScanner(scan);
        try {
            for (Result result : resultScanner) {
                List<Cell> listCells = result.listCells();
                for (Cell cell : listCells) { 
                }
            }
        } finally {
            // The scanner is closed before its table, also when iteration throws.
            resultScanner.close();
            table.close();
        }
    }    
     
    //-------------------------------------------------------
    /** 
     * 获取查询结果
     * @param tableName 表名
     * @throws IOException
     */
    public List<Map> query(String tableName, List<dbfield> select_fdList, List<dbfield> where_fdList) throws IOException{
    	// Each result row becomes one map keyed "family.qualifier" with string values.
    	List<Map> mapList = new ArrayList<Map>();
        Table table = conn_hbase.getTable(TableName.valueOf(tableName));
        Scan scan = new Scan();    
        
        //select选择出指定的列
        List<String> selectNames = new ArrayList<String>();
        for(int i=0; i<select_fdList.size(); i++){
        	dbfield fd = select_fdList.get(i);
            // addColumn limits the scan to these cells; with an empty select list the scan returns
            // every column.
            scan.addColumn(Bytes.toBytes(fd.colF), Bytes.toBytes(fd.name));  
            selectNames.add(fd.colF + "." + fd.name);
        }
        
        //where条件过滤，无条件时不过滤
        FilterList filterList = new FilterList(FilterList.Operator.MUST_PASS_ALL);
        for(int i=0; where_fdList != null && i<where_fdList.size(); i++){
        	dbfield fd = where_fdList.get(i); 
            // Cells are compared as raw UTF-8 bytes. Rows that lack the column are dropped, and
            // the column is scanned so the filter sees it even when it is not selected.
            SingleColumnValueFilter f = new SingleColumnValueFilter(
            	Bytes.toBytes(fd.colF),
            	Bytes.toBytes(fd.name),
                CompareFilter.CompareOp.EQUAL,   
                new BinaryComparator(Bytes.toBytes(fd.value)));   
            f.setFilterIfMissing(true);
            filterList.addFilter(f);
            // With no selected columns the scan already returns everything, and adding one here
            // would narrow it to only that column.
            if(!selectNames.isEmpty()){
                scan.addColumn(Bytes.toBytes(fd.colF), Bytes.toBytes(fd.name));
            }
        }
        // An empty list is not set, so a scan without conditions has no filter.
        if(filterList.getFilters().size()>0){
        	scan.setFilter(filterList);
        } 
        
        ResultScanner resultScanner = null;
        try { 
            resultScanner = table.getScanner(scan); 
            
            String colName = "";
            String val = "";
            // 每一行结果是一个Result
            for (Result result : resultScanner) {
                List<Cell> listCells = result.listCells();
                Map map = new HashMap();
                for (Cell cell : listCells) { 
                	colName = Bytes.toString(CellUtil.cloneFamily(cell)) + "." + Bytes.toString(CellUtil.cloneQualifier(cell));
                    val = Bytes.toString(CellUtil.cloneValue(cell));
                    // Columns scanned only for a condition are dropped here; for example select
                    // cf.a where cf.b = 'x' scans cf.a and cf.b but the map holds only cf.a.
                    if(selectNames.isEmpty() || selectNames.contains(colName)){
                        map.put(colName, val);
                    }
                }
                mapList.add(map);
            } 
        } finally {
            if (resultScanner != null) {
                resultScanner.close();
            }
            table.close();
        } 
        
        return mapList;
    }
    
    
    /**
     * Collects the WHERE equality conditions as fields with an empty family; OR and other
     * operators add nothing.
     */
    public List<dbfield> test_where_fdList(String sql){
    	List<dbfield> fdList = new ArrayList<dbfield>();
    	
    	try {
			// A statement that is not a plain SELECT makes these casts throw ClassCastException,
			// which this catch does not take.
			Select select = (Select) CCJSqlParserUtil.parse(sql);
			SelectBody selectBody = select.getSelectBody();
			PlainSelect plainSelect = (PlainSelect) selectBody; 
			Expression where = plainSelect.getWhere(); 
			
			if(where != null && where.toString() != null && !where.equals("")){
				ExpressionDeParser expressionDeParser = new ExpressionDeParser(); 
			    plainSelect.getWhere().accept(expressionDeParser); 
			    
			    //单个条件，形如 m1.field_a = 'value'
				EqualsTo equalsTo = where instanceof EqualsTo ? (EqualsTo)where : null;
				if(equalsTo != null){ 
					// The left side must be a column; getColumnName drops the table alias, giving
					// field_a.
					String fdName = ((Column)equalsTo.getLeftExpression()).getColumnName();
					String value = whereValue(equalsTo.getRightExpression());
					fdList.add(new dbfield("",fdName,value));
				}
			    
			    //条件一： m1.field_a = 'value'
			    //条件二： m1.field_b = 'value'
				AndExpression andExp = where instanceof AndExpression ? (AndExpression)where : null;
				if(andExp != null){
					// a AND b AND c parses as (a AND b) AND c: each AND of the chain is read from the
					// innermost out, its left side only where that is not another AND.
					List<AndExpression> andList = new ArrayList<AndExpression>();
					for(Expression e = andExp; e instanceof AndExpression; e = ((AndExpression)e).getLeftExpression()){
						andList.add(0, (AndExpression)e);
					}
					// Example: a=1 AND b=2 AND c=3 gives the chain (a AND b), ((a AND b) AND c);
					// the first yields a and b, the second only c from its right side.
					for(AndExpression leftExp : andList){ 
						equalsTo = leftExp.getLeftExpression() instanceof EqualsTo ? (EqualsTo)leftExp.getLeftExpression() : null;
						if(equalsTo != null){
							// A quoted literal gives its text without the quotes: 'abc' becomes
							// "abc". The family is left empty.
							String fdName = ((Column)equalsTo.getLeftExpression()).getColumnName();
							String value = whereValue(equalsTo.getRightExpression());
							fdList.add(new dbfield("",fdName,value));
						}
						
						// The right side is read in every AND; a nested OR or parenthesised group
						// there is not an EqualsTo and is skipped.
						equalsTo = leftExp.getRightExpression() instanceof EqualsTo ? (EqualsTo)leftExp.getRightExpression() : null;
						if(equalsTo != null){
							String fdName = ((Column)equalsTo.getLeftExpression()).getColumnName();
							String value = whereValue(equalsTo.getRightExpression());
							fdList.add(new dbfield("",fdName,value));
						}
					}
				}
			}
		} catch (JSQLParserException e) { 
			// On a parse error the list is returned empty, so query then applies no condition.
			e.printStackTrace();
		}
    	
    	
    	return fdList;
    }
     
    
    /**
     * Non-string literals use their SQL text, so 42 becomes "42" and is compared as text bytes.
     */
    private static String whereValue(Expression value){
    	return value instanceof StringValue ? ((StringValue)value).getValue() : value.toString();
    }

    @Override
    public List<Map> getList_MapKV(String sql){ 
    	List<Map> mapList = new ArrayList<Map>();
    	
    	try {
			// Only a query over exactly one table is run; otherwise the empty list is returned.
			List<String> list_select = SqlParser.test_select_items(sql); 
			List<String> list_table = SqlParser.test_select_table(sql); 
			if (list_table != null && list_table.size()==1){ 
				// The whole table is scanned on each call to learn its columns.
				dbtable db_table = this.getDbTableInfo(list_table.get(0));
				if(db_table != null){
					//select部分子句
					List<dbfield> select_fdList = new ArrayList<dbfield>();
					for(String s_fd : list_select){
						for(dbfield fd : db_table.fields){
							// Names match case-insensitively and the first field wins, so a
							// qualifier in two families takes the earlier family; a name matching
							// no column, such as *, adds nothing, and when nothing matches query
							// returns all columns.
							if(s_fd.equalsIgnoreCase(fd.name)){
								select_fdList.add(fd);
								break;
							}
						}
					}
					
					//where子句
					List<dbfield> where_fdList = test_where_fdList(sql);
					// Where names are matched like the select names, to take their family.
					for(dbfield w_fd : where_fdList){
						for(dbfield fd : db_table.fields){
							// A where name with no match keeps the empty family from
							// test_where_fdList.
							if(w_fd.name.equalsIgnoreCase(fd.name)){
								w_fd.colF = fd.colF;
								w_fd.name = fd.name;
								break;
							}
						}
					}

		            mapList = this.query(db_table.name,select_fdList,where_fdList); 
				}
			} 
    	} catch (Exception e) { 
			e.printStackTrace();
		}
    	
    	return mapList;
    }
	
	/**
	 * 写入数据。
	 * 
	 * @throws Exception
	 */
	@Override
	public int Insert(String tableName, List<dbfield> fields) throws Exception {
		// Fields with is_pk set are joined in list order with ";", so id "7" and region "north"
		// give row key "7;north"; with no such field the key is empty.
		int rbc = 0;
		//检查fields
		if(fields==null || fields.size()<=0){
			// A null or empty list is rejected before anything is written.
			throw new Exception("参数空异常");
		}else{
			String rowKey = "";
			//判断并设置主键--这一步必须要做 ---如果有多个字段，要拼接---初步考虑用;
			for(int i=0; i<fields.size(); i++){
				dbfield fd = fields.get(i);
				if(fd.is_pk){
					if(rowKey.length()<=0){ 
						rowKey = fd.value;
					}else{
						rowKey = rowKey + ";" + fd.value;
					}
				} 
			}
			
			//按行键写入数据
			rbc = this.row_insert(tableName, rowKey, fields);
		}
		return rbc;
	}

	/**
	 * 更新数据记录
	 * 
	 * @throws Exception
	 */
	@Override
	public int Update(String tableName, List<dbfield> fields, int whereStart) throws Exception {
		// Builds the row key the same way as Insert.
		int rbc = 0;
		//检查fields
		if(fields==null || fields.size()<=0){
			throw new Exception("参数空异常");
		}else{
			String rowKey = "";
			//判断并设置主键--这一步必须要做 ---如果有多个字段，要拼接---初步考虑用;
			for(int i=0; i<fields.size(); i++){
				dbfield fd = fields.get(i);
				if(fd.is_pk){
					if(rowKey.length()<=0){ 
						rowKey = fd.value;
					}else{
						rowKey = rowKey + ";" + fd.value;
					}
				} 
			}
			//按行键覆盖数据
			rbc = this.row_update(tableName, rowKey, fields);
		}
		return rbc;
	}

	/**
	 * 删除数据记录
	 * 
	 * @throws Exception
	 */
	@Override
	public int Delete(String tableName, List<dbfield> fields) throws Exception {
		// Builds the row key the same way as Insert; the values of other fields are not used.
		int rbc = 0;
		//检查fields
		if(fields==null || fields.size()<=0){
			throw new Exception("参数空异常");
		}else{
			String rowKey = "";
			//判断并设置主键--这一步必须要做 ---如果有多个字段，要拼接---初步考虑用;
			for(int i=0; i<fields.size(); i++){
				dbfield fd = fields.get(i);
				if(fd.is_pk){
					if(rowKey.length()<=0){ 
						rowKey = fd.value;
					}else{
						rowKey = rowKey + ";" + fd.value;
					}
				} 
			}
			//按行键删除数据
			rbc = this.row_delete(tableName, rowKey);
		}
		return rbc;
	}  
}
