/*
 * list accepts elements of any type, and total is a boxed Integer, so it may be null.
 */
package com.torviren.pg.common.data;

import java.io.Serializable;
import java.util.List;

// 一页数据及总行数
public class pageUtils implements Serializable {
    public List<?> list;
    public Integer total;

    public pageUtils(List<?> list, Integer total) {
        this.list = list;
        this.total = total;
    }
}
