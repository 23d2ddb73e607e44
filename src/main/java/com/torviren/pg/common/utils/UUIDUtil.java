/*
 * Generates random UUID strings, either in the standard dashed form or as 32 hex characters with
 * the dashes removed, by replacing them or by splitting and rejoining the groups.
 */
package com.torviren.pg.common.utils;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class UUIDUtil {

    /**
     * 获取不重复的字符串
     */
    public static String getUUID() {

        // 36 characters: hex digits in 8-4-4-4-12 groups.
        return UUID.randomUUID().toString();
    }

    /**
     * 获取不重复的字符串，去除中间的"-"
     */
    public static String getUUIDString() {

        String uuid = UUID.randomUUID().toString();

        // 32 hex characters.
        return uuid.replace("-", "");
    }

    /**
     * 获取不重复的字符串，去除中间的"-"
     */
    public static String getUUIDExcludeLine() {

        String[] s = UUID.randomUUID().toString().split("-");

        // Joining the five groups with no separator yields the same 32-character form as
        // getUUIDString.
        return StringUtils.join(s);
    }
}
