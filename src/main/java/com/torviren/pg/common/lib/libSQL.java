/*
 * Reads PostgreSQL catalog metadata for one table in the current schema and turns each column into
 * a dbfield inside a dbtable. getDbTableInfo_postsql builds the query with
 * getSQL_tableInfo_postsql and runs it through libBase.getDataTable. It then maps each returned
 * row with getDbfield, keeping the query's column order. getDbfield picks the field type, length
 * and scale from the column's udt_name and builds a column-definition text along the way.
 */
package com.torviren.pg.common.lib;

import com.torviren.pg.common.data.dbfield;
import com.torviren.pg.common.data.dbfieldtype;
import com.torviren.pg.common.data.dbtable;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class libSQL {
	
	/**
	 * name and aliasName both start as the given table name. Any query or mapping exception
	 * propagates unchanged, so no partly filled table is returned.
	 */
	public static dbtable getDbTableInfo_postsql(JdbcTemplate jdbcTemplate, String tablename) throws Exception {
		dbtable tab = new dbtable();
		tab.name = tablename;
		tab.aliasName = tablename;
		try {
			final String sql = getSQL_tableInfo_postsql(tablename);
			final List<Map<String, Object>> mapList = libBase.getDataTable(jdbcTemplate, sql);
			for (int i = 0; i < mapList.size(); i++) {
				final Map<String, Object> map = mapList.get(i);
				final dbfield fd = getDbfield(map); // 生成该字段的表达式
				tab.fields.add(fd);
			}
		} catch (final Exception ex) {
			throw ex;
		} finally {
		}
		return tab;
	}
	
	/**
	 * Returns one row per column, ordered by ordinal_position. Each row carries its description
	 * from pg_description, and is_pk is 1 when the column is in the primary key index, else 0. The
	 * escaped name is embedded three times: in the description subquery, in the regclass cast that
	 * finds the primary key, and in the final filter on the current schema.
	 */
	private static String getSQL_tableInfo_postsql(String tablename) {
		// escape single quotes so the name cannot break out of the SQL string literals
		final String safeName = tablename == null ? null : tablename.replace("'", "''");
		final String sql= "SELECT "
				+ " col.table_schema "
				+ ", col.table_name "
				+ ", col.ordinal_position"
				+ ", col.column_name "
				+ ", col.data_type "
				+ ", col.character_maximum_length"
				+ ", col.numeric_precision"
				+ ", col.numeric_scale"
				+ ", col.is_nullable"
				+ ", col.column_default "
				+ ", des.description"
				+ ", CASE WHEN length(b.attname) > 0 THEN 1 ELSE 0 END AS is_pk"
				+ ", col.udt_name "
				+ " FROM "
				+ "    information_schema.columns col "
				+ "    LEFT JOIN "
				+ "    ( select a.attname,d.description from pg_class c, pg_attribute a, "
				+ "    pg_description d where  c.relname='"+safeName+"' and a.attnum>0 and a.attrelid = c.oid "
				+ "     and d.objoid=a.attrelid and d.objsubid=a.attnum "
				+ "   ) des ON col.column_name = des.attname "
				+ "   LEFT JOIN "
				+ "   (  "
				+ "         SELECT "
				+ "         pg_attribute.attname "
				+ "         FROM "
				+ "       pg_index, "
				+ "       pg_class, "
				+ "       pg_attribute "
				+ "       WHERE "
				+ "       pg_class.oid ='"+safeName+"':: regclass "
				+ "       AND pg_index.indisprimary AND pg_index.indrelid = pg_class.oid "
				+ "       AND pg_attribute.attrelid = pg_class.oid "
				+ "       AND pg_attribute.attnum = ANY (pg_index.indkey)) b ON col.column_name = b.attname"
				+ " WHERE "
				+ "   table_schema = (select current_schema) "
				+ "   AND table_name ='"+safeName+"' "
				+ " ORDER BY  ordinal_position";
		return sql;
	}
	
	/**
	 * Maps one metadata row to a dbfield. character_maximum_length gives the size; when it reads
	 * as 0, numeric_precision and numeric_scale are used instead.
	 */
	private static dbfield getDbfield(Map<String,Object> map) throws Exception {
		dbfield fd=new dbfield();
		 
		final String t_columnName = libBase.getParam("column_name", map);
		final String t_fdType = libBase.getParam("udt_name", map);
		int t_fdSize = libBase.getParamInt("character_maximum_length", map);
		int t_fdDecimal = 0;
		if (t_fdSize == 0) {
			t_fdSize = libBase.getParamInt("numeric_precision", map);
			t_fdDecimal = libBase.getParamInt("numeric_scale", map);
		}
		final String t_isnull = libBase.getParam("is_nullable", map);
		String isnullStr = "not null";
		fd.is_nullable=false;
		// Only the exact value YES marks the column nullable; any other value leaves it not null
		// and required.
		if (t_isnull.equals("YES")) {
			isnullStr = "null";
			fd.is_nullable=true;
		}
		final String columnName = t_columnName;
		final String columnDesc = libBase.getParam("description", map);
		final int is_pk=libBase.getParamInt("is_pk",map);
		fd.is_pk=false;
		if(is_pk==1) fd.is_pk=true;
		 
		String t = "";
		// The switch keys on udt_name, PostgreSQL's internal type name. For example, a numeric
		// column price with precision 10 and scale 2 yields type decimal, length 10, scale 2 and
		// text "price  numeric(10,2) not null".
		switch (t_fdType) {
		case "varchar":
		case "char":
			t = columnName + "  " + t_fdType + "(" + t_fdSize + ")  " + isnullStr;
			fd.type=dbfieldtype.string;
			fd.length=t_fdSize;
			break;
		case "text":
			t = columnName + "  " + t_fdType + "(" + t_fdSize + ")  " + isnullStr;
			fd.type=dbfieldtype.string;
			// text is recorded with length -1 rather than a size.
			fd.length=-1;
			break;	
		case "int2":
		case "int4":
		case "int8":
		case "serial2":
		case "serial4":
		case "serial8":
			t = columnName + "  " + t_fdType + " " + isnullStr;
			fd.type=dbfieldtype.Int;
			// Every integer and serial width, int8 included, is recorded with length 32.
			fd.length=32;
			break;
		case "numeric":
		case "decimal":
		case "money":
			t = columnName + "  " + t_fdType + "(" + t_fdSize + "," + t_fdDecimal + ") " + isnullStr;
			fd.type=dbfieldtype.decimal;
			fd.length=t_fdSize;
			fd.scale=t_fdDecimal;
			break;
		case "float4":
		case "float8":
		case "float":
		case "double":
			t = columnName + "  " + t_fdType + " " + isnullStr;
			fd.type=dbfieldtype.decimal;
			// All floating types get length 53 and keep whatever scale dbfield starts with.
			fd.length=53;
			break;
		case "bytea":
			t = columnName + "  " + t_fdType + " " + isnullStr;
			fd.type=dbfieldtype.binary;
			fd.length=65532;
			break;
		case "time":
		case "timetz":
			t = columnName + "  " + t_fdType + " " + isnullStr;
			fd.type=dbfieldtype.time;
			fd.length=8;
			break;
		case "date":
			t = columnName + "  " + t_fdType + " " + isnullStr;
			fd.type=dbfieldtype.date;
			fd.length=8;
			break;
		case "datetime":
		case "timestamp":
		case "timestamptz":
			t = columnName + "  " + t_fdType + " " + isnullStr;
			fd.type=dbfieldtype.datetime;
			fd.length=8;
			break;
		case "geometry":
		case "binary":
		case "blob":
			t = columnName + "  " + t_fdType + " " + isnullStr;
			fd.type=dbfieldtype.binary;
			fd.length=65532;
			break;
		case "bool":
		case "bit":
		case "boolean":
			t = columnName + "  " + t_fdType + " " + isnullStr;
			fd.type=dbfieldtype.bool;
			break;	
		// Any udt_name not listed above is treated as a 50-character string.
		default:
			t = columnName + "  varchar(50)  " + isnullStr;
			fd.type=dbfieldtype.string;
			fd.length=50;	
		}
		// Each switch branch assigns t, so this block sets the name. The alias prefers the
		// column's description and falls back to the column name when the description is null or
		// empty.
		if (!t.equals("")) {
			fd.name=columnName;
			if(columnDesc == null || columnDesc.isEmpty()) {
				fd.aliasName=columnName;
			}else {
				fd.aliasName=columnDesc;
			}
			fd.required=true;
			if(isnullStr.equals("null")) {
				fd.required=false;
			    fd.is_nullable=true;
			}
		}
		return fd;
		
	}
}
