/*
 * Unlike pageUtils, rows are column-to-value maps and total is a primitive long, so it can never
 * be null.
 */
package com.torviren.pg.common.lib;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

// 分页查询结果：当前页数据及总行数
public class pageData implements Serializable {
	public List<Map<String, Object>> rows;
	public long total;

	public pageData(List<Map<String, Object>> rows, long total) {
		this.rows = rows;
		this.total = total;
	}
}
