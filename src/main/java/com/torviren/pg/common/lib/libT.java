/*
 * Contract for running a SQL query and mapping its rows to typed objects.
 */
package com.torviren.pg.common.lib;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public interface libT<T> {
	public List<T>  getDataTableT(JdbcTemplate jdbcTemplate, String sql,Class<T> classT) ;
}
