/*
 * Runs the HBase-family dbUtil subclasses against one in-process mini cluster. start brings the
 * cluster up before all tests and stop shuts it down after. Each cluster test chooses its dialect
 * through the dbSchema given to ds, builds a connection with dbUtil.CreateFromMDatabase, and then
 * works through a shared helper: tableRowsAndQueries for plain and Aliyun HBase, phoenixRows for
 * Phoenix. The tests share one cluster, so each uses its own table names. whereFieldsFromSql is
 * the exception and needs no cluster at all.
 */
package com.torviren.pg.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.StartMiniClusterOption;
import org.apache.hadoop.hbase.client.AliHBaseUEClusterConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * HBase, Aliyun HBase and Phoenix on an in-process HBase mini cluster (local file system, Phoenix's
 * coprocessors loaded).
 */
class HBaseDialectsTest {

    /**
     * Every test shares this one cluster, which stays up from start to stop.
     */
    static HBaseTestingUtility cluster;

    /**
     * namespaceMapping sets Phoenix mapping for user tables and system tables together; start
     * passes false.
     */
    static HBaseTestingUtility startCluster(boolean namespaceMapping) throws Exception {
        HBaseTestingUtility util = new HBaseTestingUtility();
        Configuration conf = util.getConfiguration();
        // A port of -1 turns off the master and region server web UIs, so no fixed HTTP port has
        // to be free.
        conf.setInt("hbase.master.info.port", -1);
        conf.setInt("hbase.regionserver.info.port", -1);
        // Lets the write-ahead log run on the local file system, which lacks the stream
        // capabilities HBase otherwise insists on.
        conf.setBoolean("hbase.unsafe.stream.capability.enforce", false);
        // Phoenix secondary indexing needs this WAL codec on the region servers.
        conf.set("hbase.regionserver.wal.codec", "org.apache.hadoop.hbase.regionserver.wal.IndexedWALEditCodec");
        conf.setBoolean("phoenix.schema.isNamespaceMappingEnabled", namespaceMapping);
        conf.setBoolean("phoenix.schema.mapSystemTablesToNamespace", namespaceMapping);
        // ZooKeeper has to be running before the HBase cluster starts, because HBase registers in
        // it.
        util.startMiniZKCluster();
        util.startMiniHBaseCluster(StartMiniClusterOption.builder().numRegionServers(1).build());
        return util;
    }

    /**
     * Builds the configDatasource the factory reads. dbSchema carries the dialect name the tests
     * choose (hbase, aliyun, phoenix), and dbUrl carries the ZooKeeper address as host:port.
     */
    static configDatasource ds(HBaseTestingUtility util, String dbSchema, String database) {
        configDatasource ds = new configDatasource();
        ds.dbType = "10";
        ds.dbSchema = dbSchema;
        ds.database = database;
        // The port is read from the running ZooKeeper rather than fixed.
        ds.dbUrl = "localhost:" + util.getZkCluster().getClientPort();
        ds.dbAccount = "";
        ds.dbPwd = "";
        return ds;
    }

    @BeforeAll
    static void start() throws Exception {
        cluster = startCluster(false);
    }

    @AfterAll
    static void stop() throws Exception {
        cluster.shutdownMiniCluster();
    }

    /**
     * colF is the column family, and pk marks a field as part of the row key.
     */
    static dbfield fd(String colF, String name, String value, boolean pk) {
        dbfield fd = new dbfield(colF, name, value);
        fd.is_pk = pk;
        return fd;
    }

    /**
     * Sorting makes the assertions independent of row order. A null value under key would make
     * sorted throw.
     */
    static List<Object> sorted(List<Map> rows, String key) {
        return rows.stream().map(m -> m.get(key)).sorted().collect(Collectors.toList());
    }

    /** The calls that HBase and Aliyun HBase share, on one open connection. */
    static void tableRowsAndQueries(dbUtil_hbase db, String table) throws Exception {
        // createTable returns true only when it creates the table; the second call, on an existing
        // name, returns false.
        assertTrue(db.createTable(table, Arrays.asList("a", "b")));
        assertFalse(db.createTable(table, "a"));
        assertTrue(db.tableExists(table));
        assertTrue(db.getTableNames().contains(table));

        // the row key joins the key fields with ';'
        assertEquals(1, db.Insert(table, Arrays.asList(fd("a", "k1", "1", true), fd("a", "k2", "x", true),
                fd("a", "name", "one", false), fd("b", "city", "Rome", false))));
        // row_insert takes the row key directly; 2;y is the key that Insert would build from k1=2
        // and k2=y.
        assertEquals(1, db.row_insert(table, "2;y", Arrays.asList(fd("a", "name", "two", false), fd("b", "city", "Oslo", false))));
        assertEquals(1, db.row_insert(table, "3;z", Arrays.asList(fd("a", "name", "three", false), fd("b", "city", "Rome", false))));
        // Only a.k2 is requested, and only the row whose a.name is one matches; result keys take
        // the form family.qualifier.
        assertEquals(Collections.singletonList("x"),
                sorted(db.query(table, Arrays.asList(fd("a", "k2", "", false)), Arrays.asList(fd("a", "name", "one", false))), "a.k2"));
        // Update finds the row through its key fields, k1 and k2, just as Insert built it.
        assertEquals(1, db.Update(table, Arrays.asList(fd("a", "k1", "1", true), fd("a", "k2", "x", true),
                fd("a", "name", "uno", false)), 0));
        // row_update writes only the named column, so the a.name of row 2;y stays two.
        assertEquals(1, db.row_update(table, "2;y", Arrays.asList(fd("b", "city", "Bergen", false))));

        // Row 4;w has no city, so the Rome filter below must leave it out rather than match on a
        // missing column.
        assertEquals(1, db.row_insert(table, "4;w", Arrays.asList(fd("a", "name", "four", false))));
        List<Map> rome = db.query(table, Arrays.asList(fd("a", "name", "", false), fd("b", "city", "", false)),
                Arrays.asList(fd("b", "city", "Rome", false)));
        assertEquals(Arrays.asList("three", "uno"), sorted(rome, "a.name"));
        // When both columns are requested, each row map holds two entries. The next query asks for
        // name alone and gets one entry, even though it filters on city.
        assertEquals(2, rome.get(0).size());
        rome = db.query(table, Arrays.asList(fd("a", "name", "", false)), Arrays.asList(fd("b", "city", "Rome", false)));
        assertEquals(Arrays.asList("three", "uno"), sorted(rome, "a.name"));
        assertEquals(1, rome.get(0).size());
        // The SQL names bare columns, yet the results come back keyed by family, as a.name.
        assertEquals(Arrays.asList("three", "uno"), sorted(db.getList_MapKV("select name from " + table + " where city = 'Rome'"), "a.name"));
        assertEquals(Arrays.asList("uno"),
                sorted(db.getList_MapKV("select name from " + table + " where city = 'Rome' and name = 'uno'"), "a.name"));
        // Deleting 4;w leaves three rows, which the query with a null filter list confirms.
        assertEquals(1, db.row_delete(table, "4;w"));
        assertEquals(3, db.query(table, Arrays.asList(fd("a", "name", "", false)), null).size());

        // Fields list as family.qualifier in sorted order, with the key parts k1 and k2 included
        // as ordinary columns.
        dbtable tab = db.getDbTableInfo(table);
        assertEquals(Arrays.asList("a.k1", "a.k2", "a.name", "b.city"),
                tab.fields.stream().map(f -> f.colF + "." + f.name).collect(Collectors.toList()));
        assertEquals(dbfieldtype.string, tab.fields.get(0).type);

        List<Map> rows = db.getList_MapKV("select name, city from " + table);
        // Rome appears twice because rows 1;x and 3;z both hold it.
        assertEquals(Arrays.asList("Bergen", "Rome", "Rome"), sorted(rows, "b.city"));
        assertEquals(Arrays.asList("three", "two", "uno"), sorted(rows, "a.name"));
        // scan's output is not asserted; the call only has to finish without throwing.
        db.scan(table);

        // Delete finds the row through its key fields as Update does; afterwards only row 2;y is
        // left.
        assertEquals(1, db.Delete(table, Arrays.asList(fd("a", "k1", "1", true), fd("a", "k2", "x", true))));
        assertEquals(1, db.row_delete(table, "3;z"));
        assertEquals(Arrays.asList("two"), sorted(db.query(table, Arrays.asList(fd("a", "name", "", false)), null), "a.name"));
        // For each of the three write calls, an empty or null field list is rejected with an
        // exception.
        assertThrows(Exception.class, () -> db.Insert(table, Collections.emptyList()));
        assertThrows(Exception.class, () -> db.Update(table, null, 0));
        assertThrows(Exception.class, () -> db.Delete(table, Collections.emptyList()));

        db.dropTable(table);
        assertFalse(db.tableExists(table));
    }

    @Test
    void hbaseTablesRowsAndQueries() throws Exception {
        // With dbSchema set to hbase, the factory returns the plain dbUtil_hbase.
        dbUtil db = dbUtil.CreateFromMDatabase(ds(cluster, "hbase", ""));
        assertInstanceOf(dbUtil_hbase.class, db);
        tableRowsAndQueries((dbUtil_hbase) db, "HT");
        db.dispose();
    }

    @Test
    void aliyunRunsThroughItsConnectionClass() throws Exception {
        dbUtil db = dbUtil.CreateFromMDatabase(ds(cluster, "aliyun", ""));
        assertInstanceOf(dbUtil_hbase_aliyun.class, db);
        // conn_hbase is read directly to check that Aliyun's own cluster connection class sits
        // underneath.
        assertInstanceOf(AliHBaseUEClusterConnection.class, ((dbUtil_hbase) db).conn_hbase);
        tableRowsAndQueries((dbUtil_hbase) db, "AT");
        db.dispose();
    }

    @Test
    void whereFieldsFromSql() {
        // An unconnected dbUtil_hbase is enough here, because test_where_fdList is checked on SQL
        // text alone.
        dbUtil_hbase db = new dbUtil_hbase();
        // The table prefix m1 is dropped from the field name, and the quotes are stripped from the
        // value.
        List<dbfield> one = db.test_where_fdList("select * from t where m1.a = 'x'");
        assertEquals(1, one.size());
        assertEquals("a", one.get(0).name);
        assertEquals("x", one.get(0).value);
        List<dbfield> two = db.test_where_fdList("select * from t where a = 'x' and b = 2");
        assertEquals(Arrays.asList("a", "b"), two.stream().map(f -> f.name).collect(Collectors.toList()));
        // A number comes back as its text, 2.
        assertEquals("2", two.get(1).value);
        // Longer and chains keep source order too.
        assertEquals(Arrays.asList("a", "b", "c", "d"), db.test_where_fdList("select * from t where a = 'x' and b = 2 and c = 3 and d = 4")
                .stream().map(f -> f.name).collect(Collectors.toList()));
        assertTrue(db.test_where_fdList("select * from t").isEmpty());
        // Text that cannot be parsed gives an empty list rather than an exception.
        assertTrue(db.test_where_fdList("not sql at all").isEmpty());
    }

    /**
     * Checks the column metadata first. Writes made through db are then read back over a second
     * connection, so they must be committed and not only visible in db's own session.
     */
    static void phoenixRows(dbUtil db, String table) throws Exception {
        dbtable tab = db.getDbTableInfo(table);
        Map<String, dbfield> byName = tab.fields.stream().collect(Collectors.toMap(f -> f.name, f -> f));
        // Phoenix upper-cases unquoted identifiers, so the names are ID, NAME, AGE and PRICE.
        assertEquals(Arrays.asList("AGE", "ID", "NAME", "PRICE"), byName.keySet().stream().sorted().collect(Collectors.toList()));
        assertTrue(byName.get("ID").is_pk);
        assertFalse(byName.get("NAME").is_pk);
        assertFalse(byName.get("ID").is_nullable);
        assertEquals(dbfieldtype.string, byName.get("ID").type);
        assertTrue(byName.get("NAME").is_nullable);
        // NAME sits in Phoenix's default column family, which is named 0.
        assertEquals("0", byName.get("NAME").colF);
        assertEquals(dbfieldtype.Int, byName.get("AGE").type);
        assertEquals(dbfieldtype.decimal, byName.get("PRICE").type);

        dbfield id = fd("", "ID", "p1", true);
        // The apostrophe in O'Neil checks that the value reaches the table intact, as the
        // read-back below confirms.
        dbfield name = fd("", "NAME", "O'Neil", false);
        dbfield age = fd("", "AGE", "30", false);
        // AGE is marked Int so that it is written as a number; the read-back expects the Integer
        // 31.
        age.type = dbfieldtype.Int;
        assertEquals(1, db.Insert(table, Arrays.asList(id, name, age)));
        age.value = "31";
        // Update keys on ID, so only the AGE of row p1 changes.
        assertEquals(1, db.Update(table, Arrays.asList(id, age), 1));
        // A null value must be stored as SQL NULL, which is checked through the other connection
        // below.
        db.Insert(table, Arrays.asList(fd("", "ID", "p2", true), fd("", "NAME", null, false)));

        dbUtil other = dbUtil.CreateFromMDatabase(db.config_ds);
        Map row = other.getMapKV("select NAME, AGE from " + table + " where ID='p1'");
        assertEquals("O'Neil", row.get("NAME"));
        assertEquals(31, row.get("AGE"));
        assertNull(other.getMapKV("select NAME from " + table + " where ID='p2'").get("NAME"));
        assertEquals(1, db.Delete(table, Arrays.asList(id)));
        // Only p2 remains after p1 is deleted by its key.
        assertEquals(Arrays.asList("p2"), sorted(other.getList_MapKV("select ID from " + table), "ID"));
        other.dispose();
        assertThrows(Exception.class, () -> db.Insert(table, Collections.emptyList()));
    }

    @Test
    void phoenixWithoutSchema() throws Exception {
        dbUtil db = dbUtil.CreateFromMDatabase(ds(cluster, "phoenix", ""));
        assertInstanceOf(dbUtil_hbase_phoenix.class, db);
        // The constraint clause makes ID the primary key of PT.
        db.executeSql("create table PT (ID varchar not null, NAME varchar, AGE integer, PRICE decimal(10,2)"
                + " constraint PK primary key (ID))");
        List<String> names = db.getTableNames();
        assertTrue(names.contains("PT"));
        // getTableNames also lists Phoenix system tables under schema-qualified names such as
        // SYSTEM.CATALOG.
        assertTrue(names.contains("SYSTEM.CATALOG"));
        phoenixRows(db, "PT");
        db.executeSql("drop table PT");
        // PI has an integer key, so k is typed Int to match it when Delete builds its condition.
        db.executeSql("create table PI (K integer not null primary key, V varchar)");
        db.executeSql("upsert into PI values (2, 'b')");
        dbfield k = fd("", "K", "2", true);
        k.type = dbfieldtype.Int;
        assertEquals(1, db.Delete("PI", Arrays.asList(k)));
        assertTrue(db.getList_MapKV("select K from PI").isEmpty());
        db.dispose();
    }
}
