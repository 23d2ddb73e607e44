/*
 * Describes one column and carries a value, so the same object serves as table metadata and as the
 * field lists that the insert, update, delete and query calls take.
 */
package com.torviren.pg.common.data;

import java.io.Serializable;

// 字段描述：名称、类型、长度及值
public class dbfield implements Serializable {
    //列族（HBase）
    public String colF = "";
    public String name = "";
    public String aliasName = "";
    public String value = "";
    //默认值；geometry 字段时为 SRID
    public String defaultValue = "";
    public dbfieldtype type = dbfieldtype.string;
    public int length = 0;
    public int scale = 0;
    public boolean is_nullable = true;
    public boolean is_pk = false;
    public boolean required = false;

    public dbfield() {
    }

    /**
     * Type stays string and every flag keeps its default.
     */
    public dbfield(String colF, String name, String value) {
        this.colF = colF;
        this.name = name;
        this.value = value;
    }
}
