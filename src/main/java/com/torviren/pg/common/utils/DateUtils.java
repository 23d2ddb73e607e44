/*
 * Wraps SimpleDateFormat and builds a new one on each call, because that class is not thread-safe.
 */
package com.torviren.pg.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 按格式解析日期字符串
     */
    public static Date dateTime(String format, String text) {
        try {
            return new SimpleDateFormat(format).parse(text);
        } catch (ParseException e) {
            // A parse failure becomes an unchecked exception, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
