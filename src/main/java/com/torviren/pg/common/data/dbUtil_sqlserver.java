/*
 * Implements the SQL Server side of the inherited data-access contract on the legacy sysobjects
 * and syscolumns catalog views: OFFSET/FETCH paging, user-table listing, column metadata and the
 * server clock. getDbTableInfo first collects primary-key column names with the inherited
 * getUnique. It then reads one row per column from getSQL_tableInfo, turns it into a dbfield
 * through getDbfield and toDbFieldType, and flags the key columns by name.
 */
package com.torviren.pg.common.data;

import java.sql.Date;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class dbUtil_sqlserver extends dbUtil {
    public dbUtil_sqlserver() {
        dbDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";   //数据库驱动类型
    }

    @Override
    public ResultSet getDatatable(String sql, Integer pageIndex, Integer pageSize) throws Exception {
        int offset = 0;
        // Uses the same 1-based paging as the PostgreSQL version, so page 2 of size 50 skips 50
        // rows. SQL Server accepts OFFSET ... FETCH only after an ORDER BY, so the caller's sql
        // must end with one.
        offset = (pageIndex - 1) * pageSize;
        String page_sql = sql + " OFFSET " + offset + " ROWS FETCH NEXT " + pageSize + " ROWS ONLY ";
        return getDatatable(page_sql);
    }

    @Override
    public List<String> getTableNames() throws Exception {
        // User tables (xtype 'u') are wrapped as a derived table so the inherited getUnique can
        // read its name column. sort(null) then orders them by String's natural compareTo.
        String tableName = "(select CONVERT(varchar(200), name) as name from sysobjects where xtype='u' and status>=0) as a";
        String fieldName = "name";
        String whereClause = "";
        List<String> names = getUnique(tableName, fieldName, whereClause);
        names.sort(null);
        return names;
    }

    // 转义单引号，防止 SQL 注入
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public dbtable getDbTableInfo(String tablename) throws Exception {
        dbtable tab = new dbtable();
        tab.name = tablename;
        tab.aliasName = tablename;
        ResultSet rs_c = null;
        try {
            //获取主键信息
            String safeName = escapeSql(tablename);
            // Finds the column ids of the table's primary-key index: sysindexkeys gives each
            // index's columns, and sys.indexes with is_primary_key=1 picks the key index.
            // Object_Id returns NULL for an unknown name, which then matches no columns.
            String where = "id=Object_Id('"+safeName+"') and colid in (select colid from sysindexkeys where id=Object_Id('"+safeName+"')"
                    + " and indid in (select index_id from sys.indexes where object_id=Object_Id('"+safeName+"') and is_primary_key=1))";
            List<String> pkFields = getUnique("SysColumns","name",where);

            String sql = getSQL_tableInfo(tablename);
            rs_c = getDatatable(sql);
            while (rs_c.next()) {
                dbfield fd = getDbfield(rs_c);
                // Key matching uses exact, case-sensitive string equality on column names.
                if(pkFields.contains(fd.name)){
                    fd.is_pk = true;
                }
                tab.fields.add(fd);
            }
        } finally {
            if (rs_c != null) {
                rs_c.close();
                rs_c = null;
            }
        }
        return tab;
    }

    /**
     * Builds one row per column from syscolumns. systypes gives the type name,
     * sys.extended_properties gives the description (aliasname) matched on table id and column id,
     * and sys.syscomments gives the default definition text (defaultvalue) through cdefault.
     */
    private String getSQL_tableInfo(String tablename) {
        String sql = "";
        sql=sql+"select e.*,f.text as defaultvalue from " +
                "(select c.*,CONVERT(varchar(200), d.value) as aliasname from " +
                    "(select a.id,a.colid,a.name, b.name as type, a.prec,   a.scale,a.isnullable,a.cdefault from syscolumns as a  " +
                    "left join systypes as b on a.xusertype=b.xusertype   " +
                    "where id=(select id from sysobjects where name='"+escapeSql(tablename)+"')  " +
                ") as c left join sys.extended_properties as d on id=major_id and colid=minor_id " +
                " ) as e left join sys.syscomments as f on cdefault=f.id";

        return sql;
    }



    private dbfield getDbfield(ResultSet rs_c) throws Exception {
        dbfield fd = new dbfield();

        String columnName = rs_c.getString("name");
        fd.name = columnName;
        fd.aliasName = rs_c.getString("aliasname");
        if (fd.aliasName==null || fd.aliasName.isEmpty()) {
            fd.aliasName = columnName;
        }
        fd.defaultValue = rs_c.getString("defaultvalue");
        String t_fdType = rs_c.getString("type");
        fd.type = toDbFieldType(t_fdType);
        int t_fdSize = rs_c.getInt("prec");
        int t_fdDecimal = rs_c.getInt("scale");
        // prec and scale are copied as length and scale for every type.
        fd.length = t_fdSize;
        fd.scale = t_fdDecimal;

        String t_isnull = rs_c.getString("isnullable");
        toBoolean(t_isnull);
        fd.is_nullable = false;
        fd.required = true;
        // isnullable is compared as the text "1"; any other value means not null and required.
        if (t_isnull.equals("1")) {
            fd.required = false;
            fd.is_nullable =true;
        }

        fd.is_pk = false;
        return fd;
    }

    private dbfieldtype toDbFieldType(String sqlType) {
        dbfieldtype t = dbfieldtype.string;
        // Type names are lowercased before matching, and unlisted ones such as uniqueidentifier or
        // xml stay string.
        switch (sqlType.toLowerCase()) {
            case "binary":
            case "varbinary":
            case "image":
            case "blob":
            case "timestamp": // a row version, not a date
                t = dbfieldtype.binary;
                break;
            case "char":
            case "nchar":
            case "ntext":
            case "text":
            case "varchar":
            case "nvarchar":
                t = dbfieldtype.string;
                break;
            case "int":
            case "tinyint":
            case "smallint":
            case "bigint":
                t = dbfieldtype.Int;
                break;
            case "date":
                t = dbfieldtype.date;
                break;
            case "time":
                t = dbfieldtype.time;
                break;
            case "datetime":
            case "datetime2":
            case "datetimeoffset":
            case "smalldatetime":
                t = dbfieldtype.datetime;
                break;
            case "bit":
                t = dbfieldtype.bool;
                break;
            case "decimal":
            case "money":
            case "numeric":
            case "real":
            case "smallmoney":
            case "float":
                t = dbfieldtype.decimal;
                break;
            default:
                break;
        }
        return t;
    }

    @Override
    public String getDate() throws Exception {
        String sql = "select GETDATE() as cwgis_sys_date";              //time stamp
        Object obj = getValue(sql, "cwgis_sys_date");
        Date d = toDate(obj);
        // GETDATE returns date and time, but java.sql.Date.toString prints only the yyyy-mm-dd
        // part.
        return d.toString();
    }

    @Override
    public String getDateTime() throws Exception {
        String sql = "select GETDATE() as cwgis_sys_date";              //time stamp
        Object obj = getValue(sql, "cwgis_sys_date");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Depends on the value's text starting with yyyy-MM-dd HH:mm:ss; parse ignores trailing
        // milliseconds, so the result is cut to whole seconds.
        java.util.Date mydate2 = df.parse(obj.toString());
        return df.format(mydate2);
    }
}
