/*
 * Implements the PostgreSQL side of the inherited data-access contract: paging, table listing,
 * PostGIS layer lookup, column metadata and server clock reads. Each one builds SQL text and runs
 * it through the inherited single-argument getDatatable. Layer queries come from getSQL_layers and
 * column queries from getSQL_tableInfo. getDbTableInfo turns each column row into a dbfield via
 * getDbfield, while tableinfo returns the same rows as raw maps. Every reader closes its ResultSet
 * in a finally block, and table names are quote-doubled by escapeSql before being spliced into
 * SQL.
 */
package com.torviren.pg.common.data;

import java.sql.Date;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class dbUtil_postsql extends dbUtil {
    public dbUtil_postsql() {
        // Sets the inherited dbDriver field to the PostgreSQL JDBC driver class; the SQL Server
        // subclass sets its own value the same way.
        dbDriver = "org.postgresql.Driver";
    }

    @Override
    public ResultSet getDatatable(String sql, Integer pageIndex, Integer pageSize) throws Exception {
        int offset = 0;
        // pageIndex is 1-based: pageIndex 3 with pageSize 20 gives offset 40, so the query ends in
        // "limit 20 OFFSET 40". Both arguments are unboxed, so null throws NullPointerException,
        // and pageIndex 0 gives a negative offset, which PostgreSQL rejects.
        offset = (pageIndex - 1) * pageSize;
        // The clauses are appended as plain text, so the caller's sql must not already carry its
        // own LIMIT or OFFSET.
        String page_sql = sql + " limit  " + pageSize + "  OFFSET  " + offset + " ";

        return getDatatable(page_sql);
    }

    @Override
    public List<String> getTableNames() throws Exception {
        List<String> tList = new ArrayList<String>();
        ResultSet rs_c = null;
        try {
            // Only tables in the session's current schema (the first existing schema on
            // search_path) are listed, in whatever order the catalog returns them.
            String sql = "select tablename from pg_tables where schemaname in (select current_schema)";
            rs_c = getDatatable(sql);
            while (rs_c.next()) {
                tList.add(rs_c.getString("tablename"));
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            // The close runs on both the normal path and the rethrow path.
            if (rs_c != null) {
                rs_c.close();
                rs_c = null;
            }
        }
        return tList;
    }

    /**
     * Non-system tables from pg_tables are left-joined to the PostGIS geometry_columns view, and
     * to pg_class for the table comment, which becomes aliasname. The WHERE on f_geometry_column =
     * 'geom' keeps only tables whose geometry column is named geom, so that join acts as an inner
     * one. noWhere is appended raw after that condition, so it must be empty or start with " and
     * ".
     */
    private String getSQL_layers(String noWhere) {
        String sql = "SELECT e.*,CAST ( obj_description ( f.oid, 'pg_class' ) AS VARCHAR ) AS aliasname FROM " +
                " (SELECT schemaname, tablename, tableowner, f_geometry_column, coord_dimension,srid,TYPE FROM" +
                "   (SELECT * FROM pg_tables WHERE schemaname NOT LIKE" +
                "'pg_%' AND schemaname <> 'information_schema' ) T" +
                "     LEFT JOIN" +
                "     geometry_columns G" +
                "    on T.tablename = G.f_table_name ) e" +
                "   LEFT JOIN pg_class f ON e.tablename = f.relname" +
                "    WHERE  f_geometry_column = 'geom' "+noWhere+" order by tablename asc";
        return sql;
    }

    @Override
    public List<Map> layers() throws Exception {
        List<Map> tList = new ArrayList<Map>();
        ResultSet rs_c = null;
        try {
            // An empty filter lists every geom layer, sorted by table name.
            String sql = getSQL_layers("");
            rs_c = getDatatable(sql);
            while (rs_c.next()) {
                Map map = new HashMap();
                map.put("schemaname", rs_c.getString("schemaname"));
                map.put("tablename", rs_c.getString("tablename"));
                map.put("tableowner", rs_c.getString("tableowner"));
                map.put("f_geometry_column", rs_c.getString("f_geometry_column"));
                map.put("coord_dimension", rs_c.getString("coord_dimension"));
                // getInt returns 0 when srid is SQL NULL.
                map.put("srid", rs_c.getInt("srid"));
                map.put("type", rs_c.getString("type"));
                map.put("aliasname", rs_c.getString("aliasname"));
                tList.add(map);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs_c != null) {
                rs_c.close();
                rs_c = null;
            }
        }
        return tList;
    }

    @Override
    public Map layer(String tablename) throws Exception {
        // LinkedHashMap keeps keys in insertion order; when no layer matches, the empty map is
        // returned rather than null.
        Map map = new LinkedHashMap();
        ResultSet rs_c = null;
        try {
            // The name is quote-doubled before splicing, so a'b becomes a''b inside the literal.
            String sql = getSQL_layers(" and tablename='"+escapeSql(tablename)+"' ");
            rs_c = getDatatable(sql);
            // Only the first matching row is used.
            if (rs_c.next()) {
                map.put("schemaname", rs_c.getString("schemaname"));
                map.put("tablename", rs_c.getString("tablename"));
                map.put("tableowner", rs_c.getString("tableowner"));
                map.put("f_geometry_column", rs_c.getString("f_geometry_column"));
                map.put("coord_dimension", rs_c.getString("coord_dimension"));
                map.put("srid", rs_c.getInt("srid"));
                map.put("type", rs_c.getString("type"));
                map.put("aliasname", rs_c.getString("aliasname"));
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs_c != null) {
                rs_c.close();
                rs_c = null;
            }
        }
        return map;
    }

    @Override
    public dbtable getDbTableInfo(String tablename) throws Exception {
        // The alias starts as the table's own name, because no table comment is read here. Fields
        // come one per column in ordinal order, and pkfields and uniquefields are left empty.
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
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs_c != null) {
                rs_c.close();
                rs_c = null;
            }
        }
        return tab;
    }

    @Override
    public List<Map> tableinfo(String tablename) throws Exception {
        // Returns the getSQL_tableInfo rows as ordered maps. Columns read with getInt become 0
        // where the catalog has NULL, e.g. character_maximum_length for an int4 column. is_pk
        // comes back as the text "1" or "0".
        List<Map> tList = new ArrayList<Map>();
        ResultSet rs_c = null;
        try {
            String sql = getSQL_tableInfo(tablename);
            rs_c = getDatatable(sql);
            while (rs_c.next()) {
                Map map = new LinkedHashMap();
                map.put("table_schema", rs_c.getString("table_schema"));
                map.put("table_name", rs_c.getString("table_name"));
                map.put("ordinal_position", rs_c.getInt("ordinal_position"));
                map.put("column_name", rs_c.getString("column_name"));
                map.put("data_type", rs_c.getString("data_type"));
                map.put("character_maximum_length", rs_c.getInt("character_maximum_length"));
                map.put("numeric_precision", rs_c.getInt("numeric_precision"));
                map.put("numeric_scale", rs_c.getInt("numeric_scale"));
                map.put("is_nullable", rs_c.getString("is_nullable"));
                map.put("is_pk", rs_c.getString("is_pk"));
                map.put("column_default", rs_c.getString("column_default"));
                map.put("description", rs_c.getString("description"));
                map.put("udt_name", rs_c.getString("udt_name"));
                tList.add(map);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs_c != null) {
                rs_c.close();
                rs_c = null;
            }
        }
        return tList;
    }

    // 转义单引号，防止 SQL 注入
    private static String escapeSql(String value) {
        // null passes through unchanged; only single quotes are doubled, and nothing else is
        // altered.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Selects from information_schema.columns for the current schema, ordered by ordinal_position.
     * Two left joins add data per column name. des brings column comments from pg_description, and
     * b lists primary-key columns through pg_index.indisprimary. For a non-key column b.attname is
     * NULL, length(NULL) is NULL and the CASE yields 0, so is_pk is 1 only for key columns.
     */
    private String getSQL_tableInfo(String tablename) {
        String safeName = escapeSql(tablename);
        // The ::regclass cast resolves the name through search_path and raises an error if no such
        // relation exists, so an unknown table name makes the whole query fail instead of
        // returning no rows.
        String sql = "SELECT " +
                " col.table_schema " +
                ", col.table_name " +
                ", col.ordinal_position" +
                ", col.column_name " +
                ", col.data_type " +
                ", col.character_maximum_length" +
                ", col.numeric_precision" +
                ", col.numeric_scale" +
                ", col.is_nullable" +
                ", col.column_default " +
                ", des.description" +
                ", CASE WHEN length(b.attname) > 0 THEN 1 ELSE 0 END AS is_pk" +
                ", col.udt_name " +
                " FROM " +
                "   information_schema.columns col " +

                "   LEFT JOIN " +    //描述
                "   ( select a.attname,d.description from pg_class c, pg_attribute a, " +
                "    pg_description d where  c.relname='" + safeName + "' and a.attnum>0 and a.attrelid = c.oid " +
                "     and d.objoid=a.attrelid and d.objsubid=a.attnum " +
                "   ) des ON col.column_name = des.attname " +

                "   LEFT JOIN " +    //是否主键
                "   ( " +
                "         SELECT " +
                "         pg_attribute.attname " +
                "         FROM " +
                "       pg_index, " +
                "       pg_class, " +
                "       pg_attribute " +
                "       WHERE " +
                "       pg_class.oid ='" + safeName + "':: regclass " +
                "       AND pg_index.indisprimary AND pg_index.indrelid = pg_class.oid " +
                "       AND pg_attribute.attrelid = pg_class.oid " +
                "       AND pg_attribute.attnum = ANY (pg_index.indkey)) b ON col.column_name = b.attname" +

                " WHERE " +
                "   table_schema = (select current_schema) " +
                "   AND table_name ='" + safeName + "' " +
                " ORDER BY  ordinal_position";

        return sql;
    }

    /**
     * Maps one getSQL_tableInfo row to a dbfield, choosing type and length by udt_name, the
     * internal type name such as int4 or varchar.
     */
    private dbfield getDbfield(ResultSet rs_c) throws Exception{
        dbfield fd = new dbfield();
        String t_columnName = rs_c.getString("column_name");
        String t_fdType = rs_c.getString("udt_name");
        int t_fdSize = rs_c.getInt("character_maximum_length");
        int t_fdDecimal = 0;
        // getInt reads NULL as 0, so a column with no character length falls back to numeric
        // precision and scale. For numeric(10,2) the character length is NULL, which gives size 10
        // and decimal 2.
        if (t_fdSize == 0) {
            t_fdSize = rs_c.getInt("numeric_precision");
            t_fdDecimal = rs_c.getInt("numeric_scale");
        }
        String t_isnull = rs_c.getString("is_nullable");
        String isnullStr = "not null";
        fd.is_nullable = false;
        // information_schema reports nullability as YES or NO; any value other than YES is treated
        // as not null.
        if (t_isnull.equals("YES")) {
            isnullStr = "null";
            fd.is_nullable = true;
        }
        String columnName = t_columnName;
        String columnDesc = rs_c.getString("description");
        int is_pk = rs_c.getInt("is_pk");
        fd.is_pk = false;
        if (is_pk == 1) {
            fd.is_pk = true;
        }
        // t holds a DDL-like column text such as "price  numeric(10,2) null"; below it is only
        // tested for emptiness.
        String t = "";
        switch (t_fdType) {
            case "varchar":
            case "char":
                t = columnName + "  " + t_fdType + "(" + t_fdSize + ")  " + isnullStr;
                fd.type = dbfieldtype.string;
                fd.length = t_fdSize;
                break;
            case "text":
                t = columnName + "  " + t_fdType + "(" + t_fdSize + ")  " + isnullStr;
                fd.type = dbfieldtype.string;
                // text has no length limit, which is marked as -1.
                fd.length = -1;
                break;
            case "int2":
            case "int4":
            case "int8":
            case "serial2":
            case "serial4":
            case "serial8":
                t = columnName + "  " + t_fdType + " " + isnullStr;
                fd.type = dbfieldtype.Int;
                // Every integer width, int8 included, reports length 32.
                fd.length = 32;
                break;
            case "numeric":
            case "decimal":
            case "money":
                t = columnName + "  " + t_fdType + "(" + t_fdSize + "," + t_fdDecimal + ") " + isnullStr + "";
                fd.type = dbfieldtype.decimal;
                fd.length = t_fdSize;
                fd.scale = t_fdDecimal;
                break;
            case "float4":
            case "float8":
            case "float":
            case "double":
                t = columnName + "  " + t_fdType + " " + isnullStr + "";
                fd.type = dbfieldtype.decimal;
                fd.length = 53;
                break;
            case "date":
                t = columnName + "  " + t_fdType + " " + isnullStr + "";
                fd.type = dbfieldtype.date;
                fd.length = 8;
                break;
            case "time":
            case "timetz":
                t = columnName + "  " + t_fdType + " " + isnullStr + "";
                fd.type = dbfieldtype.time;
                fd.length = 8;
                break;
            case "datetime":
            case "timestamp":
            case "timestamptz":
                t = columnName + "  " + t_fdType + " " + isnullStr + "";
                fd.type = dbfieldtype.datetime;
                fd.length = 8;
                break;
            // PostGIS geometry columns map to binary here, not to dbfieldtype.geometry.
            case "geometry":
            case "binary":
            case "blob":
            case "bytea":
                t = columnName + "  " + t_fdType + " " + isnullStr + "";
                fd.type = dbfieldtype.binary;
                fd.length = 65532;
                break;
            case "bool":
            case "bit":
            case "boolean":
                t = columnName + "  " + t_fdType + " " + isnullStr + "";
                fd.type = dbfieldtype.bool;
                break;
            default:
                // Any other udt_name, such as uuid or json, falls back to a 50-character string.
                t = columnName + "  varchar(50)  " + isnullStr;
                fd.type = dbfieldtype.string;
                fd.length = 50;
                break;
      }
        // Every branch above sets t to non-empty text, so this block always runs. The column
        // comment becomes aliasName when it is present.
        if (!t.equals("")) {
            fd.name=columnName;
            if(columnDesc!=null && !columnDesc.isEmpty()){
                fd.aliasName = columnDesc;
            }
            else {
                fd.aliasName = columnName;
            }
            fd.required = true;
            // required is the inverse of nullability.
            if(isnullStr.equals("null")){
                fd.required = false;
                fd.is_nullable = true;
            }
        }
        return fd;
    }

    @Override
    public String getDate() throws Exception {
        String sql = "select CURRENT_DATE as cwgis_sys_date";
        Object obj = getValue(sql, "cwgis_sys_date");
        Date d = toDate(obj);
        // toDate is inherited; java.sql.Date.toString gives the yyyy-mm-dd form.
        return d.toString();
    }

    @Override
    public String getDateTime() throws Exception {
        String sql = "select now() as cwgis_sys_date";              //time stamp
        Object obj = getValue(sql, "cwgis_sys_date");
        // now() carries fractional seconds and a zone offset. SimpleDateFormat.parse reads only a
        // leading yyyy-MM-dd HH:mm:ss and ignores the rest, so as long as the value's text starts
        // in that form, the result is cut to whole seconds.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date mydate2 = df.parse(obj.toString());
        return df.format(mydate2);
    }

}
