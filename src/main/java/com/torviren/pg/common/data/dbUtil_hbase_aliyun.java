/*
 * Reuses the HBase adapter unchanged; its own conn_hbase field hides the inherited one.
 */
package com.torviren.pg.common.data;

import org.apache.hadoop.hbase.client.Connection;

/**
 * 拉取和推送数据库
 */ 
public class dbUtil_hbase_aliyun extends dbUtil_hbase {  
	protected Connection conn_hbase = null;   
	
	public dbUtil_hbase_aliyun(){
		dbDriver = "";
	}  
}
