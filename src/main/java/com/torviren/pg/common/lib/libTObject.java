/*
 * Runs a query through JdbcTemplate and maps each row onto a new T, matching result column names
 * to bean properties.
 */
package com.torviren.pg.common.lib;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

public class libTObject<T extends libT<T>> {
	public List<T>  getDataTableT(JdbcTemplate jdbcTemplate, String sql,Class<T> classT) {
		List<T> lst= jdbcTemplate.query(sql, new BeanPropertyRowMapper(classT));
		return lst;
	} 
}
