/*
 * Checks the JsonResult factories' status, code and message entries, ShortUUID's base conversion
 * and id shape, and UUIDUtil's output formats. It also checks that the two Constants enums agree
 * and that GeoServerLayer builds its box string from the four bounds.
 */
package com.torviren.pg.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torviren.pg.common.dto.GeoServerLayer;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void jsonResults() {
        JsonResult ok = JsonResult.ok();
        assertTrue(ok.status());
        // Success carries code 1000, and error carries 1101 unless a code is passed in.
        assertEquals(1000, ok.get("code"));
        assertEquals("done", JsonResult.ok("done").message());
        // The cast to Object selects the data overload instead of the message overload.
        assertEquals(5, JsonResult.ok((Object) 5).get("data"));
        JsonResult err = JsonResult.error("bad");
        assertFalse(err.status());
        assertEquals(1101, err.get("code"));
        assertEquals("bad", err.message());
        assertEquals(7, JsonResult.error(7, "x").get("code"));
        assertEquals(Constants.ERROR.getMsg(), JsonResult.isOK(false).message());
        // A null msg entry reads back as an empty string from message().
        assertEquals("", new JsonResult().put("msg", null).message());
    }

    @Test
    void shortAndPlainUuids() {
        // 62 in base 62 is "10", and -35 gives "-z", so 35 maps to z and the sign is prefixed;
        // base 99 falls back to decimal "255", and 255 in base 16 is "ff".
        assertEquals("10", ShortUUID.baseConversion(62, 62));
        assertEquals("-z", ShortUUID.baseConversion(-35, 62));
        assertEquals("255", ShortUUID.baseConversion(255, 99));
        assertEquals("ff", ShortUUID.baseConversion(255, 16));
        String id = ShortUUID.randomUUID();
        // Two alphanumeric parts joined by an underscore, different on each call.
        assertTrue(id.matches("[0-9a-zA-Z]+_[0-9a-zA-Z]+"));
        assertNotEquals(id, ShortUUID.randomUUID());
        // getUUID keeps the dashes (36 characters); the other two give 32 lowercase hex digits.
        assertEquals(36, UUIDUtil.getUUID().length());
        assertTrue(UUIDUtil.getUUIDString().matches("[0-9a-f]{32}"));
        assertTrue(UUIDUtil.getUUIDExcludeLine().matches("[0-9a-f]{32}"));
    }

    @Test
    void constantsAndLayerBox() {
        assertEquals(1000, Constants.SUCCESS.getCode());
        // Both Constants enums must have the same success code and the same number of constants.
        assertEquals(com.torviren.pg.common.object.Constants.SUCCESS.getCode(), Constants.SUCCESS.getCode());
        assertEquals(Constants.values().length, com.torviren.pg.common.object.Constants.values().length);
        GeoServerLayer layer = new GeoServerLayer();
        layer.MinX = 1;
        layer.MinY = 2;
        layer.MaxX = 3.5;
        layer.MaxY = 4;
        // initBox writes [MinX,MinY,MaxX,MaxY] as doubles, so 1 becomes 1.0.
        layer.initBox();
        assertEquals("[1.0,2.0,3.5,4.0]", layer.box);
    }
}
