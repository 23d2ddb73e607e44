package com.torviren.pg.common.data;

public class gsConfig extends pdbConfig{
    public String geoserverUrl="";
    public String geoserverUser="admin";
    public String geoserverPassword="geoserver";
    public String geoserverVersion="2.13.2";

    public gsConfig(){
    }

    public gsConfig(String conn){
        super(conn);
        // server serves as host and instance as port, both read after super(conn) has run.
        geoserverUrl="http://" + server + ":" + instance + "/geoserver/";
        geoserverUser=user;
        geoserverPassword=password;
    }

    public gsConfig(configDatasource cfg_ds){
        // cfg_ds is not passed to pdbConfig, so inherited fields keep their no-argument values.
        geoserverUrl="http://" + cfg_ds.dbIp + ":" + cfg_ds.dbPort + "/geoserver/";
        geoserverUser=cfg_ds.dbAccount;
        geoserverPassword=cfg_ds.dbPwd;
    }


}
