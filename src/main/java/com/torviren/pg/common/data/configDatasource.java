/*
 * Serializable holder for one data source's connection settings, with a factory that maps a
 * pdbConfig onto it.
 */
package com.torviren.pg.common.data;

import java.io.Serializable;

public class configDatasource implements Serializable {

    private static final long serialVersionUID = 1L;
    //数据源编号 0
    public String id;
    //连接字符串
    public String dbUrl;
    //数据库名称
    public String database;
    //数据源名 1
    public String dsName;

    //数据库种类 2  1-     MySQL      2-     PostgreSQL       3-     Oracle    4- SQL   Server   5-       DB2  6-     ES

    public String dbType;

    //数据库地址 3
    public String dbIp;
    //端口 4
    public String dbPort;
    //用户名称 5
    public String dbAccount;
    //密码 6
    public String dbPwd;
    //数据库登录账号 7 ADMIN——权限用户
    public String selectAccount;
    //密码        8
    public String selectPwd;
    //用于手动输入的schema
    public String dbSchema;


    public static configDatasource fromPdfConfig(pdbConfig pdbCfg)
    {
        configDatasource cfg = new configDatasource();
        // Matching is exact and case-sensitive, so "MySQL" or any unlisted type leaves dbType
        // null, and a null type throws NullPointerException from the string switch.
        switch (pdbCfg.type)
        {
            case "mysql":
                cfg.dbType = "1";
                break;
            case "postgresql":
                cfg.dbType = "2";
                break;
            case "oracle":
                cfg.dbType = "3";
                break;
            case "sqlserver":
                cfg.dbType = "4";
                break;
        }
        // Only these six fields are copied, so id, dsName, dbSchema and the select account pair
        // stay null, and dbPort takes the instance value.
        cfg.dbAccount = pdbCfg.user;
        cfg.dbPwd = pdbCfg.password;
        cfg.database = pdbCfg.database;
        cfg.dbIp = pdbCfg.server;
        cfg.dbPort = pdbCfg.instance;
        cfg.dbUrl = pdbCfg.jdbc_url;
        return cfg;
    }
}
