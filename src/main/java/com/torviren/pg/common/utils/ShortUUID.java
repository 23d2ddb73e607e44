/*
 * Produces short random-looking ids from the milliseconds elapsed since a fixed start plus a
 * random number, each written in base 62 and joined by an underscore. randomUUID reverses the
 * elapsed time's decimal digits so the fastest-changing ones lead, fixes them to twelve digits,
 * and passes both numbers to baseConversion.
 */
package com.torviren.pg.common.utils;

import org.apache.commons.lang.math.RandomUtils;
import org.junit.Test;

/**
 * 随机短码
 *
 */
public class ShortUUID {

    private static final char[] digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private static final char SEPARATOR = '_';

    /**
     * 起始时间（毫秒）
     */
    private static final long ERA_TIME = 1573808400000L;

    /**
     * 时间循环位
     */
    private static final int TIME_LOOP_INDEX = 12;

    /**
     * 索引碰撞
     */
    private static final int COLLISION_INDEX = 99999999;

    /**
     * 是否乱序
     */
    private static final boolean MIX_UP = true;

    /**
     * 随机短码
     *
     * @return 由 0-9 a-z A-Z 组成的随机短码
     */
    public static String randomUUID() {
        long passTime = System.currentTimeMillis() - ERA_TIME;
        // 时间翻转
        long l = passTime;
        // Example: an elapsed 123456 reverses to "654321" and is padded to "654321000000"; with
        // more than twelve digits, the substring keeps only the first twelve reversed digits.
        StringBuilder stringBuilder = new StringBuilder(String.valueOf(passTime)).reverse();
        while (stringBuilder.length() < TIME_LOOP_INDEX) {
            stringBuilder.append('0');
        }
        // 取翻转后的前12位
        l = Long.parseLong(stringBuilder.substring(0, TIME_LOOP_INDEX));
        String result = baseConversion(l, digits.length);
        // 获取随机索引
        int i = RandomUtils.nextInt(COLLISION_INDEX);
        // 拼接处理
        result += SEPARATOR + baseConversion(i, digits.length);

        return result;
    }

    @Test
    public void test() {
        System.out.println(randomUUID());
    }


    /**
     * base转换
     *
     * @param i     转换数字
     * @param radix base
     */
    public static String baseConversion(long i, int radix) {
        // Any radix outside 2 to 62 falls back to base 10.
        if (radix < 2 || radix > digits.length) {
            radix = 10;
        }
        int charPos = digits.length * 2;
        int size = charPos + 1;
        char buf[] = new char[size];
        boolean negative = (i < 0L);
        // Digits are taken from the negated value because Long.MIN_VALUE has no positive
        // counterpart.
        if (!negative) {
            i = -i;
        }
        // Example: 125 in base 62 becomes -125; -125 % 62 is -1, giving '1', then i is -2, giving
        // '2', so the result is "21", since 2*62+1 is 125.
        while (i <= -radix) {
            buf[charPos--] = digits[(int) (-(i % radix))];
            i = i / radix;
        }
        buf[charPos] = digits[(int) (-i)];

        if (negative) {
            buf[--charPos] = '-';
        }

        return new String(buf, charPos, (size - charPos));
    }
}
