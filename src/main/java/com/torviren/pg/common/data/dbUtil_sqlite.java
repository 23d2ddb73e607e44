package com.torviren.pg.common.data;

import java.sql.ResultSet;
import java.util.List;

public class dbUtil_sqlite extends dbUtil {
    public dbUtil_sqlite() {
        dbDriver = "org.sqlite.JDBC";
    }

    @Override
    public List<String> getTableNames() throws Exception {
        String tableName = "sqlite_master";
        String fieldName = "name";
        String whereClause = "type='table'";
        // The type='table' condition leaves out the views, indexes and triggers that sqlite_master
        // also lists.
        List<String> names = getUnique(tableName, fieldName, whereClause);
        // sort(null) uses natural String order, which is case-sensitive.
        names.sort(null);
        return names;
    }


    @Override
    public dbtable getDbTableInfo(String tablename) throws Exception {
        dbtable tab = new dbtable();
        tab.name = tablename;
        tab.aliasName = tablename;
        ResultSet rs_c = null;
        try {
            String sql = getSQL_tableInfo(tablename);
            rs_c = getDatatable(sql);
            while (rs_c.next()) {
                dbfield fd = getDbfield(rs_c);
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

    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private String getSQL_tableInfo(String tablename) {
        String sql = "PRAGMA table_info('" + escapeSql(tablename) + "')";
        return sql;
    }

    private dbfield getDbfield(ResultSet rs_c) throws Exception {
        dbfield fd = new dbfield();

        String columnName = rs_c.getString("name");
        fd.name = columnName;
        // aliasName is read from the same name column, so it always equals the column name, and
        // the isEmpty branch assigns that same value again.
        fd.aliasName = rs_c.getString("name");
        if (fd.aliasName.isEmpty()) {
            fd.aliasName = columnName;
        }
        // dflt_value is the default expression as SQLite stored its text, or null when the column
        // has none.
        fd.defaultValue=rs_c.getString("dflt_value");
        String t_fdType = rs_c.getString("type");
        fd.type = toDbFieldType(t_fdType);
        String t_isnull = rs_c.getString("notnull");
        String isnullStr = "not null";
        fd.is_nullable = false;
        fd.required = true;
        // notnull 为 1 表示字段不可为空
        boolean bNotNull = toBoolean(t_isnull);
        // required and is_nullable are always set as an opposite pair, so callers can read either
        // one.
        if (!bNotNull) {
            isnullStr = "null";
            fd.required = false;
            fd.is_nullable = true;
        }
        // pk is 0 for non-key columns; otherwise it is the column's position in the primary key.
        fd.is_pk = rs_c.getInt("pk") > 0;

        return fd;
    }

    private dbfieldtype toDbFieldType(String sqlType) {
        dbfieldtype t = dbfieldtype.string;
        // The whole lowercased declared type is matched, so anything not listed, including types
        // with a size suffix, maps to string. A null type would throw.
        switch (sqlType.toLowerCase()) {
            case "binary":
            case "varbinary":
            case "image":
            case "blob":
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
            // For example, a declared INTEGER lowercases to integer and maps to Int, while INT(11)
            // falls to the default string.
            case "int":
            case "smallint":
            case "bigint":
            case "integer":
                t = dbfieldtype.Int;
                break;
            // Every date and time name, including plain date and time, is classed as datetime, so
            // this mapping never yields the separate date or time kinds.
            case "date":
            case "datetime":
            case "datetime2":
            case "datetimeoffset":
            case "smalldatetime":
            case "time":
            case "timestamp":
                t = dbfieldtype.datetime;
                break;
            case "bit":
            // tinyint is classed as bool here, so columns declared tinyint read as flags rather
            // than integers.
            case "tinyint":
            case "bool":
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
                t = dbfieldtype.string;
                break;
        }
        return t;
    }
}
