/*
 * Builds a response map holding the keys code, msg, data, sign and success, which the constructor
 * presets to the SUCCESS values. The static ok and error factories overwrite all five keys, and
 * put returns the map so calls chain. status and message read the result back.
 */
package com.torviren.pg.common.utils;

import java.util.HashMap;

/**
 * 返回数据
 *
 */
public class JsonResult extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;
    
    public JsonResult() {
    	put("code", Constants.SUCCESS.getCode());
    	put("msg", Constants.SUCCESS.getMsg());
    	put("data", "");
    	put("sign", "");
    	put("success", true);
    }
    
    public static JsonResult error() {
        return error(Constants.ERROR.getCode(), Constants.ERROR.getMsg());
    }
    
    public static JsonResult error(String msg) {
        return error(Constants.ERROR.getCode(), msg);
    }
    
    /**
     * All five keys are rewritten, so success flips to false and data goes back to "" over the
     * constructor's defaults.
     */
    public static JsonResult error(int code, String msg) {
        JsonResult r = new JsonResult();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", "");
        r.put("sign", "");
        r.put("success", false);
        return r;
    }

    public static JsonResult ok(String msg) {
        JsonResult r = new JsonResult();
        r.put("code", Constants.SUCCESS.getCode());
        r.put("msg", msg);
        r.put("data", "");
        r.put("sign", "");
        r.put("success", true);
        return r;
    }
    
    public static JsonResult ok(Object data) {
    	JsonResult r = new JsonResult();
        r.put("code", Constants.SUCCESS.getCode());
        r.put("msg", Constants.SUCCESS.getMsg());
        r.put("data", data);
        r.put("sign", "");
        r.put("success", true);
        return r;
    }
    
    public static JsonResult ok() {
        return new JsonResult();
    }

    /**
     * Returns this rather than the previous value that HashMap.put returns; the covariant return
     * type allows chained put calls.
     */
    @Override
    public JsonResult put(String key, Object value) {
        super.put(key, value);
        return this;
    }
    
    /**
     * Example: true gives the default code 1000 result; false gives code 1101 with ERROR's
     * message.
     */
    public static JsonResult isOK(boolean b) {
    	if(b) {
    		return ok();
    	} else {
    		return error();
    	}
    }
    
    public boolean status() {
    	// Throws NullPointerException if the success key has been removed from the map.
    	return this.get("success").toString() == "true";
    }
    
    public String message() {
    	// Any failure, such as a removed msg key, yields "" rather than an exception.
    	try {
    		return this.get("msg").toString();
    	}catch(Exception e) {
    		return "";
    	}
    }
}
