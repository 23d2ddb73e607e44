/*
 * Wraps one JDBC connection in an abstract base class that database-specific subclasses extend.
 * The static factories pick a subclass from a driver class name or a datasource type code, store
 * the connection parameters with SetParams and call open, so any instance they return already
 * holds a live connection in m_Conn. Queries go through getDatatable, which reopens a closed
 * connection; the list, map, count and value helpers build on it and turn rows into
 * column-to-value maps that keep column order. Insert, Update and Delete build parameterised
 * statements from dbfield lists and bind values through the to* converters. Transactions run on
 * the same connection between transStart and transSetAutoCommitTrue, and a free/working flag with
 * a timestamp lets callers track idle time.
 */
package com.torviren.pg.common.data;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance owns one connection, so callers that share an instance also share its m_Conn, its
 * transaction state and its free/working flag.
 */
public abstract class dbUtil {

    private static final Logger log = LoggerFactory.getLogger(dbUtil.class);
    /**
     * Null until open succeeds, and null again after dispose. Most query and statement methods use
     * it without a null check, so they throw NullPointerException if called before open.
     */
    protected Connection m_Conn = null;
    /**
     * Connection parameters that open reads. SetParams overwrites all four. CreateFromMDatabase
     * passes dbDriver back unchanged because the datasource gives no driver name.
     */
    protected String dbDriver = "";
    protected String dbUrl = "";
    protected String dbUser = "";
    protected String dbPwd = "";

    /**
     * getRowCount compares the planner estimate with this value using <=, so an estimate of
     * exactly 1000 still triggers the exact count.
     */
    protected int FastLimitCount = 1000;//快速查询法要求小于此行数的。必须精确获取一下当前表的行数

    /**
     * Only CreateFromMDatabase sets this, and it does so before open runs. Instances built by
     * Create or CreateFromConfig leave it null.
     */
    public configDatasource config_ds = null;

    public static enum enumConnState {
        free, working;
    }

    /**
     * Starts as free. Only setConnState and the free/working helpers change it, and no query
     * method here checks it.
     */
    private enumConnState m_ConnState = enumConnState.free;

    public enumConnState ConnState(){return m_ConnState;}

    public void setConnState(enumConnState connState){
        m_ConnState = connState;
    }


    /*** 设置参数 **/
    public void SetParams(String dbDriver, String dbUrl, String dbUser, String dbPwd) {
        this.dbDriver = dbDriver;
        this.dbUrl = dbUrl;
        this.dbUser = dbUser;
        this.dbPwd = dbPwd;
    }

    public Connection getConnection() {
        return m_Conn;
    }

    /**
     * Create dbUtil实例化
     **/
    public static dbUtil Create(String dbDriver, String dbUrl, String dbUser, String dbPwd) throws Exception {
        dbUtil db = null;

        if (dbDriver.indexOf("mysql") != -1)
            db = new dbUtil_mysql();
        else if (dbDriver.indexOf("postgresql") != -1)
            db = new dbUtil_postsql();
        else if (dbDriver.indexOf("sqlite") != -1)
            db = new dbUtil_sqlite();

        if (db != null) {
            db.SetParams(dbDriver, dbUrl, dbUser, dbPwd);
            db.open();
        }

        return db;
    }

    /**
     * Delegates to Create, so an unrecognised driver class name in cfg also returns null.
     */
    public static dbUtil CreateFromConfig(DbConfig cfg) throws Exception {
        dbUtil db = null;
        db = dbUtil.Create(cfg.GetDriverClassName(), cfg.GetUrl(), cfg.GetUsername(), cfg.GetPassword());
        return db;
    }

    public static dbUtil CreateFromMDatabase(configDatasource config_ds) throws Exception {
        dbUtil db = null;
        // The dbType code string picks the subclass. For code 10, dbSchema matched exactly against
        // aliyun or phoenix picks that variant, and any other value picks the plain dbUtil_hbase.
        // An unknown code returns null without opening.
        switch (config_ds.dbType) {
            case "1":
                db = new dbUtil_mysql();
                break;
            case "2":
                db = new dbUtil_postsql();
                break;
            case "3":
                db = new dbUtil_oracle();
                break;
            case "4":
                db = new dbUtil_sqlserver();
                break;
            case "5":
                db = new dbUtil_db2();
                break;
            case "10":
                if (config_ds.dbSchema.equals("aliyun")) {
                    db = new dbUtil_hbase_aliyun();
                } else if (config_ds.dbSchema.equals("phoenix")) {
                    db = new dbUtil_hbase_phoenix();
                } else {
                    db = new dbUtil_hbase();
                }
                break;
            case "11":
                db = new dbUtil_hive();
                break;
            case "12":
                db = new dbUtil_mongodb();
                break;
            case "13":
                db = new dbUtil_es();
                break;
        }

        if (db != null) {
            // Assigned before open so that config_ds is already in place while open runs.
            db.config_ds = config_ds;
            // db.dbDriver is whatever value the new instance already holds, because config_ds
            // supplies only the URL, account and password.
            db.SetParams(db.dbDriver, config_ds.dbUrl, config_ds.dbAccount, config_ds.dbPwd);
            db.open();
        }

        return db;
    }

    /**
     * Closing the old connection first keeps one instance from holding two. If loading the driver
     * class or connecting fails, m_Conn is left null.
     */
    public void open() throws Exception {
        if (m_Conn != null) {
            dispose();
        }
        Class.forName(dbDriver);
        m_Conn = DriverManager.getConnection(dbUrl, dbUser, dbPwd);
    }

    /**
     * Setting the field to null lets open and a repeated dispose see that no connection is held.
     * If close throws, the field keeps the old connection.
     */
    public void dispose() throws Exception {
        if (m_Conn != null) {
            m_Conn.close();
            m_Conn = null;
        }
    }

    public void free(){
        setConnState(enumConnState.free);
    }

    public void working(){
        setConnState(enumConnState.working);
    }

    //最近一次置为空闲的时间（毫秒）
    private long m_FreeTime = System.currentTimeMillis();

    /**
     * Unlike free, this also records the current time, so elapsedMillis measures idle time from
     * here. setWorking leaves that time unchanged.
     */
    public void setFree(){
        free();
        m_FreeTime = System.currentTimeMillis();
    }

    public void setWorking(){
        working();
    }

    //自最近一次置为空闲以来的毫秒数
    public long elapsedMillis(){
        // Before any setFree call, the count runs from when the instance was constructed.
        return System.currentTimeMillis() - m_FreeTime;
    }

    /**
     * The base version returns a new empty list, as layers, layer, tableinfo and getDbTableInfo
     * do. Only a subclass override can report real metadata.
     */
    public List<String> getTableNames() throws Exception {
        List<String> t = new ArrayList<String>();
        return t;
    }

    public List<Map> layers() throws Exception {
        List<Map> t = new ArrayList<Map>();
        return t;
    }

    public Map layer(String tablename) throws Exception {
        Map map = new LinkedHashMap();
        return map;
    }

    public List<Map> tableinfo(String tablename) throws Exception {
        List<Map> t = new ArrayList<Map>();
        return t;
    }


    /**
     * A closed connection is first replaced by a fresh one from open, using the stored parameters.
     * The caller owns the returned ResultSet and must close it; through closeOnCompletion that
     * also closes the statement. Errors are rethrown unchanged.
     */
    public ResultSet getDatatable(String sql) throws Exception {
        ResultSet rs = null;
        try {
            if (m_Conn.isClosed()) {
                dispose();
                open();
            }
            Statement statement = m_Conn.createStatement();
            // closing the result set closes its statement too
            statement.closeOnCompletion();
            rs = statement.executeQuery(sql);

            return rs;
        } catch (Exception ex) {
            throw ex;
        } finally {

        }
    }

    /**
     * pageIndex counts from 1. Example: pageIndex 3 and pageSize 20 give offset (3-1)*20 = 40, and
     * limit 20 OFFSET 40 is appended to sql. A null pageIndex or pageSize throws
     * NullPointerException on unboxing.
     */
    public ResultSet getDatatable(String sql, Integer pageIndex, Integer pageSize) throws Exception {
        int offset = 0;
        offset = (pageIndex - 1) * pageSize;

        String page_sql = sql + " limit  " + pageSize + "  OFFSET  " + offset + " ";

        return getDatatable(page_sql);
    }


    /**
     * 更新或者插入语句
     * **/
    public PreparedStatement executeSql_param(String update_insert_sql) throws Exception {
        PreparedStatement psql = m_Conn.prepareStatement(update_insert_sql);

        return psql;
    }

    /**
     * 更新或者插入语句
     * **/
    public int executeSql(String update_insert_sql) throws Exception {
        PreparedStatement psql = m_Conn.prepareStatement(update_insert_sql);

        try {
            return psql.executeUpdate();
        } finally {
            psql.close();
        }
    }

    /**
     * 更新或者插入多个语句
     * **/
    public int executeSql(List<String> sqlList) throws Exception {
        int rbc = -1;
        int i;
        PreparedStatement psql = null;

        try {

            int rArray[] = new int[sqlList.size()];
            for (i = 0; i < sqlList.size(); i++) {
                psql = m_Conn.prepareStatement(sqlList.get(i));

                rbc = psql.executeUpdate();
                rArray[i] = rbc;
                psql.close();
                if (rbc == -1) {
                    rbc = -1;
                    break;
                }
            }

        } catch (Exception ex) {

            throw ex;
        } finally {
            // Holds the last statement when the loop ends or throws. Closing a JDBC statement that
            // is already closed has no effect.
            if (psql != null) {
                psql.close();
            }
        }

        return rbc;
    }

    public List<Map> getList_MapKV(String sql) throws Exception {

        sql_ResultSet sql_rs = getList_MapKV_2(sql);

        return sql_rs.listMap;
    }

    /**
     * Column names are read from the metadata once into listColumnName, then each row becomes a
     * LinkedHashMap in column order. If two columns share a name, the row map keeps a single entry
     * for them. An empty result still fills listColumnName and gives an empty listMap.
     */
    public sql_ResultSet getList_MapKV_2(String sql) throws Exception {
        sql_ResultSet sql_rs = new sql_ResultSet();

        List<Map> t_lists = new ArrayList<Map>();
        List<String> t_colists = new ArrayList<String>();
        ResultSet rs_c = null;
        try {

            int i = 0;
            int colCount = 0;
            Map map = null;
            String colName = "";
            rs_c = getDatatable(sql);


            colCount = rs_c.getMetaData().getColumnCount();
            for (i = 1; i <= colCount; i++) {
                colName = rs_c.getMetaData().getColumnName(i);
                t_colists.add(colName);
            }

            while (rs_c.next()) {
                map = new LinkedHashMap(); //保持列的先后顺序
                for (i = 1; i <= colCount; i++) { // 注意数据库字段都是从1开始
                    colName = rs_c.getMetaData().getColumnName(i);
                    map.put(colName, rs_c.getObject(colName));
                }

                t_lists.add(map);
            }

            // Closed here and again in finally, which covers the exception path. Closing a
            // ResultSet that is already closed has no effect.
            closeResultSet(rs_c);


        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            closeResultSet(rs_c);
        }

        sql_rs.listMap = t_lists;
        sql_rs.listColumnName = t_colists;
        return sql_rs;
    }

    /**
     * Swallows any error from close, so cleanup does not replace the caller's own exception. A
     * null argument does nothing.
     */
    public void closeResultSet(ResultSet rs_c) {
        try {
            if (rs_c != null) {
                rs_c.close();
                rs_c = null;
            }


        } catch (Exception e) {


        }

    }

    /**
     * Runs the whole query only to read its metadata, so the column names come back even when no
     * row matches.
     */
    public List<String> getSQLColumnNameList(String sql) throws Exception {
        List<String> t_lists = new ArrayList<String>();
        ResultSet rs_c = null;

        try {

            int i = 0;
            int colCount = 0;
            Map map = null;
            String colName = "";

            rs_c = getDatatable(sql);

            colCount = rs_c.getMetaData().getColumnCount();
            for (i = 1; i <= colCount; i++) {
                colName = rs_c.getMetaData().getColumnName(i);
                t_lists.add(colName);
            }

            closeResultSet(rs_c);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            closeResultSet(rs_c);


        }

        return t_lists;
    }


    /**
     * Returns the first row's map, or null when the query returns no rows. All rows are still read
     * into memory first.
     */
    public Map getMapKV(String sql) throws Exception {
        Map map = null;

        try {

            List<Map> mapList = getList_MapKV(sql);

            if (mapList.size() > 0) {
                map = mapList.get(0);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
        }

        return map;
    }


    public List<Map> getList_MapKV_Page(String sql, Integer pageIndex, Integer pageSize) throws Exception {
        sql_ResultSet sql_rs = getList_MapKV_Page_2(sql, pageIndex, pageSize);
        return sql_rs.listMap;
    }

    /**
     * Uses the same row-to-map loop as getList_MapKV_2, over one page of results. listColumnName
     * is still filled for a page past the last row.
     */
    public sql_ResultSet getList_MapKV_Page_2(String sql, Integer pageIndex, Integer pageSize) throws Exception {
        sql_ResultSet sql_rs = new sql_ResultSet();
        List<Map> listMap = new ArrayList<Map>();
        List<String> listCol = new ArrayList<String>();

        ResultSet rs_c = null;
        try {
            int i = 0;
            int colCount = 0;
            String colName = "";

            rs_c = getDatatable(sql, pageIndex, pageSize);

            colCount = rs_c.getMetaData().getColumnCount();
            for (i = 1; i <= colCount; i++) {
                colName = rs_c.getMetaData().getColumnName(i);
                listCol.add(colName);
            }

            while (rs_c.next()) {
                Map map = new LinkedHashMap(); //保持列的先后顺序
                for (i = 1; i <= colCount; i++) { // 注意数据库字段都是从1开始
                    colName = rs_c.getMetaData().getColumnName(i);
                    map.put(colName, rs_c.getObject(colName));
                }
                listMap.add(map);

            }
            closeResultSet(rs_c);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            closeResultSet(rs_c);
        }

        sql_rs.listMap = listMap;
        sql_rs.listColumnName = listCol;
        return sql_rs;
    }

    /**
     * Wraps sql as a subquery aliased t and reads the rowCount column. Example: select id from a
     * becomes select count(*) as rowCount from (select id from a) as t.
     */
    public Integer getRowCountRight(String sql) throws Exception {
        Integer count = 0;

        String t_sql = "select count(*) as rowCount from (" + sql + ") as t";
        ResultSet rs_c = getDatatable(t_sql);
        while (rs_c.next()) {
            count = rs_c.getInt("rowCount");
        }
        closeResultSet(rs_c);

        return count;
    }

    //快速获取行数，无需正常获取
    public int getRowCountFast(String sql) throws Exception {
        // Runs EXPLAIN on sql and reads the planner estimate from the first QUERY PLAN row, which
        // is PostgreSQL's column name; output without that column gives 0. Example: a first line
        // Seq Scan on a (cost=0.00..35.50 rows=2550 width=4) yields the trimmed text between rows=
        // and width=, which is 2550.
        int total = 0;

        sql_ResultSet totalSet = getList_MapKV_2(" EXPLAIN " + sql);
        List<Map> maps = totalSet.listMap;

        List<String> valList = maps.stream().filter(map -> {
            if (map.get("QUERY PLAN") != null) {
                return true;
            }
            return false;
        }).map(map -> {
            return (String) map.get("QUERY PLAN");
        }).collect(Collectors.toList());

        if (valList.size() > 0) {
            String firstRow = valList.get(0);
            // The check needs rows= to appear after the start of the line. A line without it
            // leaves total at 0.
            if (firstRow.indexOf("rows=") > 0) {
                total = Integer.valueOf(firstRow.substring(firstRow.indexOf("rows=") + 5, firstRow.indexOf("width=")).trim());
            }
        }

        return total;
    }

    //只要快速获取的值 小于 FastLimitCount行数，就精确的再获取一遍行数。
    public Integer getRowCount(String sql) throws Exception {
        // Example: an estimate of 2550 is returned unchanged, while an estimate of 40 runs the
        // count(*) query and returns the exact value.
        int total = getRowCountFast(sql);
        if (total <= FastLimitCount) {
            total = getRowCountRight(sql);
        }

        return total;
    }

    //是否有数据行
    public boolean IsHaveRowData(String sql) throws Exception {
        boolean r = false;

        // an exact count: an estimate above FastLimitCount may be above 0 for no row
        int count = getRowCountRight(sql);
        if (count > 0) {
            r = true;
        }

        return r;
    }


    /**
     * A non-empty whereClause gets a where prefix, and group by returns each distinct value once,
     * read as a string. Example: t, c and x>1 give select c as c from t   where x>1 group by c.
     */
    public List<String> getUnique(String tableName, String fieldName, String whereClause) throws Exception {
        if (!whereClause.isEmpty()) {
            whereClause = " where " + whereClause;
        }
        String sql = "select " + fieldName + " as " + fieldName + " from " + tableName + "  " + whereClause + " group by " + fieldName;

        List<String> list = new ArrayList<String>();
        ResultSet rs_c = getDatatable(sql);
        while (rs_c.next()) {
            list.add(rs_c.getString(fieldName));
        }
        closeResultSet(rs_c);

        return list;
    }

    /**
     * A null value or a failed query gives 0. parseInt here is not inside a catch, so a value such
     * as 3.5 throws NumberFormatException.
     */
    public int getValueInt(String sql, String fdName) {
        Object obj = getValue(sql, fdName);
        if (obj != null) {
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * A null value or a failed query gives 0, while a non-numeric value throws
     * NumberFormatException.
     */
    public double getValueDouble(String sql, String fdName) {
        Object obj = getValue(sql, fdName);
        if (obj != null) {
            return Double.parseDouble(obj.toString());
        }
        return 0;
    }

    /**
     * Reads fdName from the first row only. Query errors are printed and swallowed, so null can
     * mean no row, a null field, a missing key or a failure.
     */
    public Object getValue(String sql, String fdName) {
        Object obj = null;


        try {
            List<Map> mapList = getList_MapKV(sql);
            if (mapList.size() > 0) {
                Map map = mapList.get(0);
                obj = map.get(fdName);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

        }
        return obj;
    }

    /**
     * Returns the first column of the first row as a string, found by its metadata name. Errors
     * are printed and give null.
     */
    public Object getValue(String sql) {
        Object obj = null;

        try {
            ResultSet rs_c = getDatatable(sql);
            if (rs_c.next())
                obj = rs_c.getString(rs_c.getMetaData().getColumnName(1));
            closeResultSet(rs_c);


        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
        }
        return obj;
    }


    /**
     * Only forwards to executeSqlList, so the statements in the list need not be deletes.
     */
    protected boolean deleteList(List<String> sqlList) throws Exception {
        return executeSqlList(sqlList);
    }

    /**
     * True when executeSql does not report -1, so an empty list gives false. Exceptions are
     * printed and rethrown, not turned into false.
     */
    protected boolean executeSqlList(List<String> sqlList) throws Exception {
        boolean rbc = false;

        try {
            if (executeSql(sqlList) != -1) {
                rbc = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            rbc = false;
            throw ex;
        } finally {
        }

        return rbc;
    }

    public dbtable getDbTableInfo(String tablename) throws Exception {
        dbtable tab = new dbtable();

        return tab;
    }

    public boolean toBoolean(Object v) {
        boolean defaultValue = false;

        if (v != null) {
            try {
                defaultValue = Boolean.parseBoolean(v.toString());
            } catch (Exception e) {

            }

            // For every non-null input, this switch sets the result: 1, Y, YES, T and TRUE, in any
            // letter case, give true, and anything else gives false. Null gives false.
            switch (v.toString().toUpperCase()) {
                case "1":
                case "Y":
                case "YES":
                case "T":
                case "TRUE":
                    defaultValue = true;
                    break;
                default:
                    defaultValue = false;
            }
        }

        return defaultValue;
    }

    /**
     * Null or unparsable input gives 0.0, and the parse failure is swallowed.
     */
    public Double toDouble(Object v) {
        Double defaultValue = 0d;

        try {

            if (v != null) {
                defaultValue = Double.parseDouble(v.toString());
            }

        } catch (Exception e) {

        } finally {

        }

        return defaultValue;
    }

    /**
     * Null or unparsable input gives 0. A decimal string such as 3.5 also gives 0, because
     * Integer.parseInt rejects it.
     */
    public Integer toInt(Object v) {
        Integer defaultValue = 0;

        try {

            if (v != null) {
                defaultValue = Integer.parseInt(v.toString());
            }

        } catch (Exception e) {

        } finally {

        }

        return defaultValue;
    }

    public Float toFloat(Object v) {
        float defaultValue = 0f;

        try {

            if (v != null) {
                defaultValue = Float.parseFloat(v.toString());
            }

        } catch (Exception e) {

        } finally {

        }

        return defaultValue;
    }


    /**
     * Parses the text with yyyy-MM-dd in the JVM default time zone. DateFormat.parse may ignore
     * text after the date, and null or unparsable input gives null.
     */
    public Date toDate(Object v) {
        Date t_date = null;
        try {
            if (v != null) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                java.util.Date mydate2 = df.parse(v.toString());
                t_date = new Date(mydate2.getTime());
            }
        } catch (Exception ex) {
            t_date = null;
        }

        return t_date;
    }

    /**
     * Uses the date-and-time pattern but returns a java.sql.Date, whose millisecond value still
     * holds the parsed time.
     */
    public Date toDateTime(Object v) {
        Date t_date = null;
        try {
            if (v != null) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                java.util.Date mydate2 = df.parse(v.toString());
                t_date = new Date(mydate2.getTime());
            }
        } catch (Exception ex) {
            t_date = null;
        }

        return t_date;
    }


    /**
     * Uses the same pattern as toDateTime, wrapped as a Timestamp. Insert and setValue call this
     * for datetime fields.
     */
    public Timestamp toTimestamp(Object v) {
        Timestamp t_Timestamp = null;
        try {
            if (v != null) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                java.util.Date mydate2 = df.parse(v.toString());
                t_Timestamp = new Timestamp(mydate2.getTime());
            }
        } catch (Exception ex) {
            t_Timestamp = null;
        }

        return t_Timestamp;
    }

    public Time toTime(Object v) {
        Time t_Time = null;
        try {
            if (v != null) {
                DateFormat df = new SimpleDateFormat("HH:mm:ss");
                java.util.Date mydate2 = df.parse(v.toString());
                t_Time = new Time(mydate2.getTime());
            }
        } catch (Exception ex) {
            t_Time = null;
        }

        return t_Time;
    }

    /**
     * fields:不能为空
     * **/
    public int Insert(String tableName, List<dbfield> fields) throws Exception {
        // Builds one placeholder per field in list order, so binding index i+1 matches field i. A
        // geometry field becomes st_multi(ST_GeomFromText(?,D)), where D is its defaultValue
        // written into the SQL text. Example: a as Int and g as geometry give insert into t (a,g)
        // values (?,st_multi(ST_GeomFromText(?,D))). Returns 1 on success; a null or empty list
        // throws.
        int rbc = 0;

        if (fields != null && fields.size() > 0) {
            String fdStr = "";
            String VStr = "";

            //拼接字段
            for (int i = 0; i < fields.size(); i++) {
                dbfield fd = fields.get(i);
                if (fdStr.length() <= 0) {
                    fdStr = fd.name;
                    if (fd.type == dbfieldtype.geometry) {
                        VStr = "st_multi(ST_GeomFromText(?," +  fd.defaultValue + "))";
                    } else {
                        VStr = "?";
                    }
                } else {
                    fdStr = fdStr + "," + fd.name;

                    if (fd.type == dbfieldtype.geometry) {
                        VStr = VStr + ",st_multi(ST_GeomFromText(?," + fd.defaultValue + "))";
                    } else {
                        VStr = VStr + ",?";
                    }
                }
            }


            String sql = "insert into " + tableName + " (" + fdStr + ") values (" + VStr + ")";

            PreparedStatement psql = null;
            try {

                psql = m_Conn.prepareStatement(sql);

                for (int i = 0; i < fields.size(); i++) {
                    dbfield fd = fields.get(i);

                    // Matches setValue except that geometry values are bound with setString.
                    if (fd.type == dbfieldtype.Int) {
                        psql.setInt((i + 1), toInt(fd.value));
                    } else if (fd.type == dbfieldtype.decimal) {
                        psql.setDouble((i + 1), toDouble(fd.value));
                    } else if (fd.type == dbfieldtype.date) {
                        psql.setDate((i + 1), toDate(fd.value));
                    } else if (fd.type == dbfieldtype.datetime) {
                        psql.setTimestamp((i + 1), toTimestamp(fd.value));
                    } else if (fd.type == dbfieldtype.time) {
                        psql.setTime((i + 1), toTime(fd.value));
                    }else if (fd.type == dbfieldtype.bool) {
                        psql.setBoolean((i + 1), toBoolean(fd.value));
                    } else if (fd.type == dbfieldtype.geometry) {
                        psql.setString((i + 1), fd.value);
                    } else  {
                        psql.setObject(i + 1, fd.value);
                    }
                }

                psql.execute();

                rbc = 1;

            } catch (Exception e) {
                e.printStackTrace();
                log.error(e.getMessage());
                throw e;
            } finally {
                if (psql != null) {
                    psql.close();
                }
            }
        } else {
            throw new Exception("参数空异常");
        }

        return rbc;
    }

    /**
     * fields:不能为空
     * whereStart: 此位置之前的字段为 set 字段，从此位置起的字段为 where 条件
     * **/
    public int Update(String tableName, List<dbfield> fields, int whereStart) throws Exception {
        // Fields before whereStart form the set list, and the rest become where conditions joined
        // with and. Example: name, age and id with whereStart 2 give update t set name=?,age=?
        // where id=?. Values are bound in list order, set fields first, which matches the
        // placeholder order.
        int rbc = 0;

        if (fields != null && fields.size() > 0) {
            String fdStr = "";
            String VStr = "";

            //set语句
            for (int i = 0; i < whereStart; i++) {
                dbfield fd = fields.get(i);
                // A geometry field gets the st_multi wrapper here, but setValue binds its value
                // with setObject.
                String fdVal = fd.type == dbfieldtype.geometry ? "st_multi(ST_GeomFromText(?," + fd.defaultValue + "))" : "?";
                if (fdStr.length() <= 0) {
                    fdStr = fd.name + "=" + fdVal;
                } else {
                    fdStr = fdStr + "," + fd.name + "=" + fdVal;
                }
            }

            //where 语句
            String whereStr = "";
            // A where clause is added only when at least one field comes before whereStart and at
            // least one after it. When whereStart equals fields.size(), there is no where clause
            // and the update applies to every row.
            if (whereStart > 0 && whereStart < fields.size()) {
                String t_Str = "";
                for (int j = whereStart; j < fields.size(); j++) {
                    dbfield fd = fields.get(j);
                    if (t_Str.length() <= 0) {
                        t_Str = fd.name + "=?";
                    } else {
                        t_Str = t_Str + " and " + fd.name + "=?";
                    }
                }

                whereStr = " where " + t_Str;
            }

            String sql = "update " + tableName + " set " + fdStr + " " + whereStr;

            PreparedStatement psql = null;
            try {
                psql = m_Conn.prepareStatement(sql);

                for (int i = 0; i < fields.size(); i++) {
                    dbfield fd = fields.get(i);

                    setValue(psql, i + 1, fd);
                }

                psql.executeUpdate();

                rbc = 1;

            } catch (Exception e) {
                e.printStackTrace();
                log.error(e.getMessage());
                throw e;
            } finally {
                if (psql != null) {
                    psql.close();
                }
            }
        } else {
            throw new Exception("参数空异常");
        }

        return rbc;
    }


    /**
     * Binds fd.value at index by its field type.
     */
    protected void setValue(PreparedStatement psql, int index, dbfield fd) throws Exception {
        // Geometry fields, and any type without its own branch, fall through to setObject with the
        // raw value.
        if (fd.type == dbfieldtype.Int) {
            psql.setInt(index, toInt(fd.value));
        } else if (fd.type == dbfieldtype.decimal) {
            psql.setDouble(index, toDouble(fd.value));
        } else if (fd.type == dbfieldtype.date) {
            psql.setDate(index, toDate(fd.value));
        } else if (fd.type == dbfieldtype.datetime) {
            psql.setTimestamp(index, toTimestamp(fd.value));
        } else if (fd.type == dbfieldtype.time) {
            psql.setTime(index, toTime(fd.value));
        } else if (fd.type == dbfieldtype.bool) {
            psql.setBoolean(index, toBoolean(fd.value));
        } else {
            psql.setObject(index, fd.value);
        }
    }

    /**
     * fields: 放的是 where条件参数
     * **/
    public int Delete(String tableName, List<dbfield> fields) throws Exception {
        // Each field adds a name=? condition joined with and, bound in list order through
        // setValue. An empty list builds a delete with no where clause, which removes every row of
        // the table. Returns 1 on success.
        int rbc = 0;
        //where 语句
        String whereStr = "";
        if (fields != null && fields.size() > 0) {
            String t_Str = "";
            for (int j = 0; j < fields.size(); j++) {
                dbfield fd = fields.get(j);
                if (t_Str.length() <= 0) {
                    t_Str = fd.name + "=?";
                } else {
                    t_Str = t_Str + " and " + fd.name + "=?";
                }
            }

            whereStr = " where " + t_Str;
        }

        String sql = "delete  from " + tableName + " " + whereStr;

        PreparedStatement psql = null;
        try {
            psql = m_Conn.prepareStatement(sql);

            for (int i = 0; i < fields.size(); i++) {
                dbfield fd = fields.get(i);

                setValue(psql, i + 1, fd);
            }

            psql.executeUpdate();

            rbc = 1;

        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            throw e;
        } finally {
            if (psql != null) {
                psql.close();
            }
        }

        return rbc;
    }

    /**
     * 启动事务
     */
    public void transStart() throws Exception {

        //1.先把自动提交关掉
        if (m_Conn != null) {
            // Statements stay uncommitted until transCommit or transRollback. The exception is
            // when getDatatable finds the connection closed and reopens it: the new connection is
            // back in auto-commit mode.
            m_Conn.setAutoCommit(false);
        }
    }

    /**
     * 提交事务
     */
    public void transCommit() throws Exception {
        //2. 提交事务
        if (m_Conn != null) {
            // Does nothing when no connection is held. Auto-commit must already be off from
            // transStart, because JDBC commit throws on an auto-commit connection.
            m_Conn.commit();
        }
    }

    /**
     * 事务回滚
     */
    public void transRollback() throws Exception {
        if (m_Conn != null) {
            // Discards every change since transStart or the last commit. Auto-commit stays off
            // until transSetAutoCommitTrue.
            m_Conn.rollback();
        }
    }

    public void transSetAutoCommitTrue() throws Exception {
        //4.最后恢复自动提交? 看业务需求
        if (m_Conn != null) {
            // Call this after transCommit or transRollback. Under JDBC, switching auto-commit back
            // on during a transaction commits the pending work.
            m_Conn.setAutoCommit(true);
        }

    }


    //查询例子
    public void test() throws Exception{
        // Reads job and ename from each row, then closes m_Conn without setting it to null. The
        // next getDatatable call sees the closed connection and reopens it.
        String sql = "select * from emp";
        ResultSet rs = getDatatable(sql);
        String job = null;
        String id = null;
        while(rs.next()){
           job = rs.getString("job");
            id = rs.getString("ename");

        }
        rs.close();
        m_Conn.close();
    }

    //事务例子
    public void test_trans() throws Exception{
        // Runs two updates on one row inside a single transaction. If either throws, rollback
        // undoes both, and finally restores auto-commit on every path. Example: hp 100 goes to 90,
        // then back to 100 on commit.
        try{
            Statement statement = m_Conn.createStatement();
            m_Conn.setAutoCommit(false);
            String sql1 = "update hero set hp=hp-10 where id=1";
            String sql2 = "update hero set hp=hp+10 where id=1";
            statement.execute(sql1);
            statement.execute(sql2);
            m_Conn.commit();
        }catch (Exception e){
            m_Conn.rollback();
            e.printStackTrace();
        }finally {

            m_Conn.setAutoCommit(true);
        }
    }


    public String getDate() throws Exception {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // Formats the current time at a fixed +08:00 offset, whatever the JVM default zone is.
        String dateTime = LocalDateTime.now(ZoneOffset.of("+8")).format(formatter);
        return dateTime;
    }

    public String getDateTime() throws Exception {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Uses the same fixed +08:00 offset as getDate, with a pattern that goes down to seconds.
        String dateTime = LocalDateTime.now(ZoneOffset.of("+8")).format(formatter);
        return dateTime;
    }

}
