package com.torviren.pg.common.data;

// pdbConfig 的另一名称，供 dbUtil.CreateFromConfig 与 DbConnectionPoolClass 使用
public class DbConfig extends pdbConfig {

    // 同时生成 jdbc_url，故须先于 GetUrl 调用
    public String GetDriverClassName() {
        return getDriverClassName();
    }

    public String GetUrl() {
        return jdbc_url;
    }

    public String GetUsername() {
        return user;
    }

    public String GetPassword() {
        return password;
    }
}
