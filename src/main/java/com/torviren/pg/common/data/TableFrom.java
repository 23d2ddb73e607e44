/*
 * Contract that lets a row type fill itself from another instance or from the current ResultSet
 * row.
 */
package com.torviren.pg.common.data;

import java.sql.ResultSet;

public interface TableFrom<T> {
    public void from(T one);
    public void fromResultSet(ResultSet rs) throws Exception;
}
