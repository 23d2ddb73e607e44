/*
 * Lists the field data types assigned to dbfield.type, each with a fixed integer code; the codes
 * are not contiguous, and undefine uses -1.
 */
package com.torviren.pg.common.data;

import java.io.Serializable;

// 字段数据类型，code 为类型编码
public enum dbfieldtype implements Serializable {
    Int(1),
    decimal(3),
    string(4),
    datetime(5),
    date(6),
    time(7),
    binary(8),
    bool(13),
    geometry(14),
    json(15),
    jsonb(16),
    undefine(-1);

    private int code = 4;

    dbfieldtype(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }

    /**
     * Searches linearly by code; an unmatched code such as 2 throws RuntimeException instead of
     * returning null.
     */
    public static dbfieldtype codeOf(int code) {
        for (dbfieldtype fdType : dbfieldtype.values()) {
            if (fdType.getValue() == code) {
                return fdType;
            }
        }
        throw new RuntimeException("没有找到对应的枚举");
    }
}
