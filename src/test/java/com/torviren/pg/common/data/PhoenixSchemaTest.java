/*
 * Runs the Phoenix dialect against a schema-qualified table on a separate HBase mini cluster,
 * reusing the datasource and row checks from HBaseDialectsTest.
 */
package com.torviren.pg.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.Properties;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.junit.jupiter.api.Test;

/**
 * Phoenix with a schema: the client turns on Phoenix namespace mapping, so this runs on a cluster of its own
 * that has it on too.
 */
class PhoenixSchemaTest {

    @Test
    void phoenixWithSchema() throws Exception {
        HBaseTestingUtility cluster = HBaseDialectsTest.startCluster(true);
        try {
            configDatasource ds = HBaseDialectsTest.ds(cluster, "phoenix", "S1");
            Properties props = new Properties();
            props.setProperty("phoenix.schema.isNamespaceMappingEnabled", "true");
            props.setProperty("phoenix.schema.mapSystemTablesToNamespace", "true");
            // The schema is created over a plain Phoenix JDBC connection that carries both
            // namespace properties, before dbUtil opens its own connection.
            try (Connection conn = DriverManager.getConnection("jdbc:phoenix:" + ds.dbUrl, props)) {
                conn.createStatement().execute("create schema S1");
            }
            dbUtil db = dbUtil.CreateFromMDatabase(ds);
            db.executeSql("create table S1.ST (ID varchar not null, NAME varchar, AGE integer, PRICE decimal(10,2)"
                    + " constraint ST_PK primary key (ID))");
            // getTableNames must return the name qualified with its schema.
            assertEquals(Collections.singletonList("S1.ST"), db.getTableNames());
            HBaseDialectsTest.phoenixRows(db, "S1.ST");
            db.dispose();
        } finally {
            // The cluster shuts down in finally, so a failed assertion still stops it.
            cluster.shutdownMiniCluster();
        }
    }
}
