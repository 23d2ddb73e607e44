package com.torviren.pg.common.lib;

import com.torviren.pg.common.data.dbfield;
import com.torviren.pg.common.data.dbfieldtype;
import com.torviren.pg.common.utils.DateUtils;
import com.torviren.pg.common.utils.JsonResult;
import com.torviren.pg.common.utils.UUIDUtil;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class libBase {

	public static final Logger logger = LoggerFactory.getLogger(libBase.class);

	//快速模式限制行数（在此行数以下进行准确的查询，否则使用快速模式）
	public static int FastLimitCount = 1000;
	
	/**
	 * Shared by every caller in the JVM; used as an exclusive lock around code generation.
	 */
	protected static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * The last number getMax_1_dm handed out for each table, field and prefix, guarded by lock.
	 */
	private static Map<String, Integer> lastDmXh = new HashMap<String, Integer>();
	
	/**
	 * 处理返回结果
	 * 
	 * @param data
	 * @return
	 */
	public static JsonResult JsonResultOKData(Object data) {
		JsonResult r = JsonResult.isOK(true);
		r.put("data", data);
		r.put("msg", "操作成功");
		return r;
	}
	
	/**
	 * 返回错误结果
	 * 
	 * @param data
	 * @return
	 */
	public static JsonResult JsonResultErrorData(Object data) {
		JsonResult r = JsonResult.isOK(false);
		r.put("data", data);
		return r;
	}
	
	
	
	/**
	 * Same as update(jdbcTemplate, sql); returns the affected row count.
	 */
	public static int save(JdbcTemplate jdbcTemplate, String sql) {

		return jdbcTemplate.update(sql);
	}

	public static int update(JdbcTemplate jdbcTemplate, String sql) {

		return jdbcTemplate.update(sql);
	}

	public static int update(JdbcTemplate jdbcTemplate, String sql, Object[] args) {
		return jdbcTemplate.update(sql, args);
	}

	public static int[] updateBatch(JdbcTemplate jdbcTemplate, String sql, List<Object[]> rowList) {
		// Returns one affected-row count for each entry in rowList.
		return jdbcTemplate.batchUpdate(sql, rowList);
	}

	/**
	 * 插入数据表
	 * 
	 * @param jdbcTemplate
	 * @param tableName
	 * @param fields
	 * @return
	 */
	public static int insert(JdbcTemplate jdbcTemplate,String tableName, List<dbfield> fields) {
		// Column names, placeholders and objList are built in the same field order, so the i-th
		// "?" binds the i-th value.
		StringBuilder sb_fds = new StringBuilder();
		StringBuilder sb_values = new StringBuilder();
		List<Object> objList = new ArrayList<Object>();
		dbfield fd = null;
		for (int i = 0; i < fields.size(); i++) {
			fd = fields.get(i);
			//拼接字符
			if (sb_fds.length() > 0) {
				sb_fds.append("," + fd.name);
				if (fd.type == dbfieldtype.geometry) {
					// For geometry the value is bound as well-known text, and defaultValue is
					// spliced in as the SRID argument; st_multi turns the result into a
					// multi-geometry.
					sb_values.append(",st_multi(ST_GeomFromText(?," + fd.defaultValue + "))");
				} else if(fd.type == dbfieldtype.json){
					// The bound value is plain text, and the cast lets PostgreSQL accept it for a
					// json column.
					sb_values.append(",?::json");
				} else if(fd.type == dbfieldtype.jsonb){
					sb_values.append(",?::jsonb");
				}  else {
					sb_values.append(",?");
				}
			} else {
				sb_fds.append(fd.name);
				if (fd.type == dbfieldtype.geometry) {
					sb_values.append("st_multi(ST_GeomFromText(?," + fd.defaultValue + "))");
				} else if(fd.type == dbfieldtype.json){
					sb_values.append("?::json");
				} else if(fd.type == dbfieldtype.jsonb){
					sb_values.append("?::jsonb");
				} else {
					sb_values.append("?");
				}
			}
			//构造对象数组
			if (fd.type == dbfieldtype.Int) {
				// These conversions never throw: unparseable numbers become 0, booleans become
				// false, and dates and times become null.
				objList.add(libBase.toInt(fd.value));
			} else if (fd.type == dbfieldtype.decimal) {
				objList.add(libBase.toDouble(fd.value));
			} else if (fd.type == dbfieldtype.date) {
				objList.add(libBase.toDate(fd.value));
			} else if (fd.type == dbfieldtype.datetime) {
				objList.add(libBase.toTimestamp(fd.value));
			} else if (fd.type == dbfieldtype.time) {
				objList.add(libBase.toTime(fd.value));
			} else if (fd.type == dbfieldtype.bool) {
				objList.add(libBase.toBoolean(fd.value));
			} else if (fd.type == dbfieldtype.geometry) {
				objList.add(fd.value);
			} else if (fd.type == dbfieldtype.json) {
				objList.add(fd.value);
			} else if (fd.type == dbfieldtype.jsonb) {
				objList.add(fd.value);
			} else {
				objList.add(fd.value);
			}
		}

		String sql = "insert into " + tableName + "(" + sb_fds.toString() + ") values(" + sb_values.toString() + ")";
		return libBase.update(jdbcTemplate, sql, objList.toArray());
	}

	/**
	 * 修改语句
	 * @param jdbcTemplate
	 * @param tableName
	 * @param fields
	 * @param whereStart 从哪个下标算起来是where条件
	 * @return
	 * @throws Exception 
	 */
	public static int update(JdbcTemplate jdbcTemplate, String tableName, List<dbfield> fields, int whereStart) throws Exception {
		// Fields before whereStart become SET columns, and fields from whereStart on become WHERE
		// equality tests joined with "and". Values are bound for all fields in list order,
		// matching the placeholders.
		dbfield fd = null;
		if (fields != null && fields.size() > 0) {
			String fdStr = "";
			String VStr = "";
			String fdVal = "?";
			for (int i = 0; i < whereStart; i++) {
				fd = fields.get(i);
				if (fd.type == dbfieldtype.geometry) {
					fdVal = "st_multi(ST_GeomFromText(?," + fd.defaultValue + "))";
				} else if(fd.type == dbfieldtype.json){
					fdVal = "?::json";
				} else if(fd.type == dbfieldtype.jsonb){
					fdVal = "?::jsonb";
				} else {
					fdVal = "?";
				}
				if (fdStr.length() <= 0) {
					fdStr = fd.name + "=" + fdVal;
				} else {
					fdStr = fdStr + "," + fd.name + "=" + fdVal;
				}
			}
			// where子语句
			String whereStr = "";
			// When whereStart equals fields.size(), no where clause is added and every row in the
			// table is updated.
			if (whereStart > 0 && whereStart < fields.size()) {
				String t_Str = "";
				// WHERE fields always use a plain "?", so geometry and json fields get no cast or
				// ST_GeomFromText here, though their values are still converted by type.
				for (int j = whereStart; j < fields.size(); j++) {
					fd = fields.get(j);
					if (t_Str.length() <= 0) {
						t_Str = fd.name + "=?";
					} else {
						t_Str = t_Str + " and " + fd.name + "=?";
					}
				}
				whereStr = " where " + t_Str;
			}

			String sql = "update " + tableName + " set " + fdStr + " " + whereStr;
			List<Object> objList = new ArrayList<Object>();
			for (int i = 0; i < fields.size(); i++) {
				fd = fields.get(i);
				if (fd.type == dbfieldtype.Int) {
					objList.add(libBase.toInt(fd.value));
				} else if (fd.type == dbfieldtype.decimal) {
					objList.add(libBase.toDouble(fd.value));
				} else if (fd.type == dbfieldtype.date) {
					objList.add(libBase.toDate(fd.value));
				} else if (fd.type == dbfieldtype.datetime) {
					objList.add(libBase.toTimestamp(fd.value));
				} else if (fd.type == dbfieldtype.time) {
					objList.add(libBase.toTime(fd.value));
				} else if (fd.type == dbfieldtype.bool) {
					objList.add(libBase.toBoolean(fd.value));
				} else if (fd.type == dbfieldtype.geometry) {
					objList.add(fd.value);
				} else if (fd.type == dbfieldtype.json) {
					objList.add(fd.value);
				} else if (fd.type == dbfieldtype.jsonb) {
					objList.add(fd.value);
				} else {
					objList.add(fd.value);
				}
			}
			return libBase.update(jdbcTemplate, sql, objList.toArray());
		} else {
			throw new Exception("参数空异常");
		}
	}

	
	
	/**
	 * 获取sql语句的查询结果
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 */
	public static List<Map<String, Object>> getDataTable(JdbcTemplate jdbcTemplate, String sql) {
		return jdbcTemplate.queryForList(sql);
	}

	public static libTObject libT() {
		return new libTObject();
	}

	public static pageData getDataTablePage(JdbcTemplate jdbcTemplate, String sql, Integer pageIndex, Integer pageSize) throws Exception {
		// total is counted on the unpaged query, so a large total may be an estimate; the page
		// itself is fetched by a separate query.
		long total = getRowCount(jdbcTemplate, sql);
		String pageSQL = getPageSQL(sql, pageIndex, pageSize);
		List<Map<String, Object>> mapList = getDataTable(jdbcTemplate, pageSQL);
		return new pageData(mapList, total);
	}

	/**
	 * 判断是否存在数据
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 * @throws Exception 
	 */
	public static boolean IsHaveRowData(JdbcTemplate jdbcTemplate, String sql) throws Exception {
		boolean r = false;
		// An exact count: the planner estimate that getRowCount keeps above FastLimitCount may be
		// above 0 for a query that matches no row.
		long count = getRowCountRight(jdbcTemplate, sql);
		if (count > 0) {
			r = true;
		}
		return r;
	}

	/**
	 * 获取String单个结果
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 */
	public static String queryForString(JdbcTemplate jdbcTemplate, String sql) {
		// queryForObject throws unless the query yields exactly one row; only a null column value
		// reaches the fallback.
		String obj = jdbcTemplate.queryForObject(sql, String.class);
		if (obj != null) {
			return obj;
		}
		return "";
	}

	/**
	 * 获取Long单个结果
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 */
	public static Long queryForLong(JdbcTemplate jdbcTemplate, String sql) {
		Long obj = jdbcTemplate.queryForObject(sql, Long.class);
		if (obj != null) {
			return obj;
		}
		return 0L;
	}

	/**
	 * 获取Int单个结果
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 */
	public static Integer queryForInt(JdbcTemplate jdbcTemplate, String sql) {
		Integer obj = jdbcTemplate.queryForObject(sql, Integer.class);
		if (obj != null) {
			return obj;
		}
		return 0;
	}

	/**
	 * 获取Double单个结果
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 */
	public static Double queryForDouble(JdbcTemplate jdbcTemplate, String sql) {
		Double obj = jdbcTemplate.queryForObject(sql, Double.class);
		if (obj != null) {
			return obj;
		}
		return 0d;
	}

	/**
	 * 获取Date单个结果
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 */
	public static Date queryForDate(JdbcTemplate jdbcTemplate, String sql) {
		Date obj = jdbcTemplate.queryForObject(sql, Date.class);
		if (obj != null) {
			return obj;
		}
		return null;
	}

	/**
	 * 获取Timestamp单个结果
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 */
	public static Timestamp queryForTimestamp(JdbcTemplate jdbcTemplate, String sql) {
		Timestamp obj = jdbcTemplate.queryForObject(sql, Timestamp.class);
		if (obj != null) {
			return obj;
		}
		return null;
	}

	/**
	 * 获取Boolean单个结果
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 */
	public static Boolean queryForBoolean(JdbcTemplate jdbcTemplate, String sql) {
		Boolean obj = jdbcTemplate.queryForObject(sql, Boolean.class);
		if (obj != null) {
			return obj;
		}
		return null;
	}

	/**
	 * 获取字符List
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 */
	public static List<String> queryForList(JdbcTemplate jdbcTemplate, String sql) {
		return jdbcTemplate.queryForList(sql, String.class);
	}

	/**
	 * 获取id为主键的表下一个自动编号
	 * 
	 * @param jdbcTemplate
	 * @param table
	 * @param id id字段
	 * @return 返回下一个自动编号
	 * @throws Exception 
	 */
	public static int getMax_1(JdbcTemplate jdbcTemplate, String table, String id) throws Exception {
		// max() over an empty table gives null, which queryForInt turns into 0, so the first
		// number is 1. Unlike getMax_1_dm, no lock is taken.
		Integer v = 1;
		String sql = "select max(" + id + ")+1 as max_1 from " + table;
		v = queryForInt(jdbcTemplate, sql);
		if (v == null || v == 0) {
			v = 1;
		}

		return v;
	}

	/**
	 * 获取id为主键的表下一个自动编号
	 * 
	 * @param jdbcTemplate
	 * @param table  表名
	 * @param id id字段
	 * @param whereStr 条件
	 * @return 返回下一个自动编号
	 * @throws Exception 
	 */
	public static int getMax_1(JdbcTemplate jdbcTemplate, String table, String id, String whereStr) throws Exception {
		Integer v = 1;
		String sql = "select max(" + id + ")+1 as max_1 from " + table + " " + whereStr;
		v = queryForInt(jdbcTemplate, sql);
		if (v == null || v == 0) {
			v = 1;
		}

		return v;
	}
	
	/**
	 * 获取前缀DM下一个序号
	 * 
	 * @param jdbcTemplate
	 * @param tablename 表名
	 * @param dmfdmc 代码字段名称
	 * @param preDM 代码前缀
	 * @return 最大序号
	 * @throws Exception
	 */
	public static Integer getMax_1_dm(JdbcTemplate jdbcTemplate, String tablename, String dmfdmc, String preDM) throws Exception {
		// Returns 1 when no code starts with preDM; otherwise it returns the largest code minus
		// the prefix, plus one. With preDM "AB" and largest code "AB0012" the result is 13. A
		// number handed out before is not handed out again, even while its row is not inserted.
		Integer xh = 1;
		
		try {
			// The static write lock serializes callers within this JVM only; other processes
			// working on the same table are not held back.
			lock.writeLock().lock();
			
	        String sql = "select count(" + dmfdmc + ") row_count  from ";        
	        sql = sql + " (select " + dmfdmc + " from " + tablename + " where " + dmfdmc + " like ? order by " + dmfdmc + " desc) as t";
			// preDM is bound with a trailing "%", so any % or _ inside preDM also acts as a LIKE
			// wildcard.
			Integer rowCount = jdbcTemplate.queryForObject(sql, Integer.class, preDM + "%");
			
	        if(rowCount != null && rowCount > 0){
	            sql = "select  " + dmfdmc + "  from  ";        
	            // Longer codes come first, so "AB10" sorts above "AB9"; codes of one length are
	            // ordered as text.
	            sql = sql + " ( select  " + dmfdmc + " from " + tablename + " where " + dmfdmc + " like ? order by length(" + dmfdmc + ") desc, " + dmfdmc + " desc)  as t  limit 1 ";        
	            String dm_max = jdbcTemplate.queryForObject(sql, String.class, preDM + "%");//取最大的代码
	            if (dm_max == null) {
	            	dm_max = "";
	            }
	            // replace removes every occurrence of preDM, not just the leading one, and the
	            // rest must parse as an integer or NumberFormatException is thrown.
	            String t_max_xh = dm_max.replace(preDM, "");
	            Integer max_xh = Integer.parseInt(t_max_xh);
	            max_xh = max_xh + 1;
	            xh = max_xh;
	        }
	        String key = tablename + "." + dmfdmc + "." + preDM;
	        Integer last = lastDmXh.get(key);
	        if (last != null && last >= xh) {
	            xh = last + 1;
	        }
	        lastDmXh.put(key, xh);
			
		}finally {
			lock.writeLock().unlock();
		}

		return xh;
	}
	
	/**
	 * 获得分页语句格式
	 * 
	 * @param sql
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static String getPageSQL(String sql, Integer pageIndex, Integer pageSize) {
		// pageIndex is 1-based: page 3 with size 20 gives limit 20 offset 40.
		int offset = (pageIndex - 1) * pageSize;
		return sql + " limit  " + pageSize + "  OFFSET  " + offset + " ";
	}

	/**
	 * 获取最准确的sql行数统计
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 * @throws Exception 
	 */
	public static Long getRowCountRight(JdbcTemplate jdbcTemplate, String sql) throws Exception {
		// sql is wrapped as a subquery, so it must be nestable, for example without a trailing
		// semicolon.
		String t_sql = "select count(*) as cwgis_rowcount from (" + sql + ") as t";
		return queryForLong(jdbcTemplate, t_sql);
	}

	/**
	 * 快速获取sql行数统计
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 * @throws Exception 
	 */
	public static long getRowCountFast(JdbcTemplate jdbcTemplate, String sql) throws Exception {
		long total = 0l;
		List<String> valList = queryForList(jdbcTemplate, " EXPLAIN " + sql);
		if (valList.size() > 0) {
			// 如："Gather  (cost=1000.00..10887.86 rows=114 width=32)"
			String firstRow = valList.get(0);
			// Only the first EXPLAIN line is read, since it holds the estimate for the whole
			// query; without "rows=" the result stays 0.
			if (firstRow.indexOf("rows=") > 0) {

				// Takes the planner's row estimate between "rows=" and "width="; for "Gather
				// (cost=1000.00..10887.86 rows=114 width=32)" this gives 114. It is an estimate,
				// not a count.
				total = Long.valueOf(firstRow.substring(firstRow.indexOf("rows=") + 5, firstRow.indexOf("width=")).trim());
			}
		}

		return total;
	}

	/**
	 * 获取行数统计
	 * 
	 * @param jdbcTemplate
	 * @param sql
	 * @return
	 * @throws Exception 
	 */
	public static long getRowCount(JdbcTemplate jdbcTemplate, String sql) throws Exception {
		// Estimates at or below FastLimitCount are replaced by an exact count(*), and higher
		// estimates are returned as is. With the default 1000, an estimate of 114 triggers the
		// exact count, while 50000 is returned unchecked.
		long total = getRowCountFast(jdbcTemplate, sql);
		if (total <= FastLimitCount) {
			total = getRowCountRight(jdbcTemplate, sql);
		}
		return total;
	}

	// 函数**************************************************************************************//
	/**
	 * 单类型转换函数-Boolean
	 * 
	 * @param v
	 * @return
	 */
	public static boolean toBoolean(Object v) {
		boolean defaultValue = false;

		if (v != null) {
			try {
				defaultValue = Boolean.parseBoolean(v.toString());
			} catch (Exception e) {

			} finally {
				// The parseBoolean result is always overwritten here; only 1, Y, T, YES and TRUE,
				// in any case, give true.
				switch (v.toString().toUpperCase()) {
				case "1":
				case "Y":
				case "T":
				case "YES":
				case "TRUE":
					defaultValue = true;
					break;
				default:
					defaultValue = false;
				}
			}
		}

		return defaultValue;
	}

	/**
	 * 单类型转换函数-Double
	 * 
	 * @param v
	 * @return
	 */
	public static Double toDouble(Object v) {
		Double defaultValue = 0d;

		if (v != null) {
			try {
				defaultValue = Double.parseDouble(v.toString());
			} catch (Exception e) {

			} finally {

			}
		}

		return defaultValue;
	}

	/**
	 * 单类型转换函数-Int
	 * 
	 * @param v
	 * @return
	 */
	public static Integer toInt(Object v) {
		Integer defaultValue = 0;

		if (v != null) {
			try {
				defaultValue = Integer.parseInt(v.toString());
			} catch (Exception e) {

			} finally {

			}
		}

		return defaultValue;
	}

	/**
	 * 单类型转换函数-Long
	 * 
	 * @param v
	 * @return
	 */
	public static Long toLong(Object v) {
		Long defaultValue = 0L;

		if (v != null) {
			try {
				defaultValue = Long.parseLong(v.toString());
			} catch (Exception e) {

			} finally {

			}
		}

		return defaultValue;
	}

	/**
	 * 单类型转换函数-Float
	 * 
	 * @param v
	 * @return
	 */
	public static Float toFloat(Object v) {
		float defaultValue = 0;

		if (v != null) {
			try {
				defaultValue = Float.parseFloat(v.toString());
			} catch (Exception e) {

			} finally {

			}
		}

		return defaultValue;
	}

	/**
	 * 单类型转换函数-Date
	 * 
	 * @param v
	 * @return
	 */
	public static Date toDate(Object v) {
		Date t_date = null;
		try {
			if (v != null) {
				// A new SimpleDateFormat is made on each call because instances are not
				// thread-safe. parse reads only a leading match, so text after the date is
				// ignored; failures yield null.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				java.util.Date mydate2 = df.parse(v.toString());

				t_date = new Date(mydate2.getTime());
			}
		} catch (Exception e) {
			t_date = null;
		}

		return t_date;
	}

	/**
	 * 单类型转换函数-Date
	 * 
	 * @param v
	 * @return
	 */
	public static Date toDateTime(Object v) {
		// Parses both date and time but returns java.sql.Date, so binding the result as a SQL date
		// drops the time of day.
		Date t_date = null;
		try {
			if (v != null) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date mydate2 = df.parse(v.toString());

				t_date = new Date(mydate2.getTime());
			}
		} catch (Exception e) {
			t_date = null;
		}

		return t_date;
	}

	/**
	 * 单类型转换函数-Timestamp
	 * 
	 * @param v
	 * @return
	 */
	public static Timestamp toTimestamp(Object v) {
		Timestamp t_Timestamp = null;
		try {

			if (v != null) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date mydate2 = df.parse(v.toString());
				t_Timestamp = new Timestamp(mydate2.getTime());
			}

		} catch (Exception e) {
			t_Timestamp = null;
		}

		return t_Timestamp;
	}

	/**
	 * 单类型转换函数-Time
	 * 
	 * @param v
	 * @return
	 */
	public static Time toTime(Object v) {
		Time t_Time = null;
		try {
			
			if (v != null) {
				// Only the time is parsed; the date part defaults to the epoch in the default time
				// zone.
				DateFormat df = new SimpleDateFormat("HH:mm:ss");
				java.util.Date mydate2 = df.parse(v.toString());
				t_Time = new Time(mydate2.getTime());
			}

		} catch (Exception e) {
			t_Time = null;
		}

		return t_Time;
	}

	
	/**
	 * 获取一个新的guid
	 * 
	 * @return
	 */
	public static String getNewGuid() {
		return UUIDUtil.getUUIDExcludeLine();
	}

	/**
	 * 函数功能： 获取Map中的请求参数
	 * 
	 * @param key
	 * @param params
	 * @return
	 */
	public static String getParam(String key, Map params) {
		Object tObj = params.get(key);
		if (tObj != null) {
			return tObj.toString();
		}
		return "";
	}

	/**
	 * 获取boolean的指定参数
	 * 
	 * @param key
	 * @param params
	 * @return
	 */
	public static boolean getParamBool(String key, Map params) {
		String tStr = getParam(key, params);
		// A missing or null entry gives false; parseBoolean is true only for "true", in any case.
		if (tStr == "") {
			tStr = "false";
		}
		return Boolean.parseBoolean(tStr);
	}

	/**
	 * 获取int的指定参数
	 * 
	 * @param key
	 * @param params
	 * @return
	 */
	public static int getParamInt(String key, Map params) {
		String tStr = getParam(key, params);
		if (tStr.isEmpty()) {
			tStr = "0";
		}
		// Unlike toInt, a non-numeric value throws NumberFormatException; only a missing or null
		// entry becomes 0.
		return Integer.parseInt(tStr);
	}

	/**
	 * 获取Long的指定参数
	 * 
	 * @param key
	 * @param params
	 * @return
	 */
	public static Long getParamLong(String key, Map params) {
		String tStr = getParam(key, params);
		if (tStr.isEmpty()) {
			tStr = "0";
		}
		return Long.parseLong(tStr);
	}

	/**
	 * 获取指定参数
	 * 
	 * @param key
	 * @param params
	 * @return
	 */
	public static double getParamDouble(String key, Map params) {
		String tStr = getParam(key, params);
		if (tStr.isEmpty()) {
			tStr = "0";
		}
		return Double.parseDouble(tStr);
	}

	/**
	 * 获取指定参数
	 * 
	 * @param key
	 * @param params
	 * @return
	 */
	public static java.util.Date getParamDate(String key, Map params) {
		String tStr = getParam(key, params);
		if (tStr == "") {
			// A missing or null entry yields today's date rather than null.
			return getNowDate();
		}
		return DateUtils.dateTime("yyyy-MM-dd", tStr);
	}

	/**
	 * 获取指定参数
	 * 
	 * @param key
	 * @param params
	 * @return
	 */
	public static java.util.Date getParamDatetime(String key, Map params) {
		String tStr = getParam(key, params);
		if (tStr == "") {
			return getNowDate();
		}
		return DateUtils.dateTime("yyyy-MM-dd HH:mm:ss", tStr);
	}

	/**
	 * 获取指定参数
	 * 
	 * @param key
	 * @param params
	 * @return
	 */
	public static java.util.Date getParamDatetimeNull(String key, Map params) {
		String tStr = getParam(key, params);
		if (tStr == "") {
			// Same as getParamDatetime, except that a missing entry yields null.
			return null;
		}
		return DateUtils.dateTime("yyyy-MM-dd HH:mm:ss", tStr);
	}

	/**
	 * 获取当前系统日期
	 * 
	 * @return
	 */
	public static Date getNowDate() {
		long now = System.currentTimeMillis();
		Date pub_date = new java.sql.Date(now);
		return pub_date;
	}

	/**
	 * 获取当前日期time格式化
	 * 
	 * @return
	 */
	public static String getNowDateFormat(String format) {

		// An empty format falls back to yyyy-MM-dd.
		if (format.equals("")) {
			format = "yyyy-MM-dd";
		}
		long now = System.currentTimeMillis();
		Date pub_date = new java.sql.Date(now);

		SimpleDateFormat dateFormat = new SimpleDateFormat(format);

		return dateFormat.format(pub_date);
	}
	
	/**
	 * 获取当前系统的时间戳
	 * 
	 * @return
	 */
	public static Timestamp getNowTimeStamp() {
		String currentDateTime = DateUtils.getCurrentTime();  
    	// Timestamp.valueOf accepts only yyyy-mm-dd hh:mm:ss[.f...] and throws
    	// IllegalArgumentException for any other text.
    	return Timestamp.valueOf(currentDateTime);  
	}
	
	/**
	 * 获取BigDecimal的0值
	 * 
	 * @return
	 */
	public static BigDecimal getBigDecimalZero() {
		return new BigDecimal("0");
	}
	
	/**
	 * 由double值获取BigDecimal
	 * 
	 * @return
	 */
	public static BigDecimal getBigDecimalValueDouble(double value) {
		// The double is taken by its decimal text, so 0.1 becomes 0.1.
		return BigDecimal.valueOf(value);
	}
	
	/**
	 * 比较BigDecimal值大小
	 * @param value
	 * @param compareValue
	 * @return 返回-1表示小于,0是等于,1是大于.
	 */
	public static int compareValueBigDecimal(BigDecimal value, double compareValue) {
		// The double is taken by its decimal text, so a BigDecimal of "0.1" compared with 0.1
		// returns 0.
		return value.compareTo(BigDecimal.valueOf(compareValue));
	}

}
