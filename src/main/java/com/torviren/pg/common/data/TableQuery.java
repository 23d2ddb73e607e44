/*
 * Holds paging input for a query, and defaults to the first page of ten rows when a caller sets
 * nothing.
 */
package com.torviren.pg.common.data;

// 分页查询参数：页码（从1开始）与每页行数
public class TableQuery {
    private Integer page = 1;
    private Integer limit = 10;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
