/*
 * Checks that dbUtil.CreateFromMDatabase picks the Oracle, SQL Server, DB2, Hive, MongoDB and
 * Elasticsearch subclasses from the datasource type code, and that each one runs SQL against an H2
 * in-memory database. The helpers build a datasource, insert seven rows and pull one key out of
 * the row maps. For Oracle and SQL Server, the tests also read column metadata through
 * getDbTableInfo and test paging and the date helpers. The DB2, Hive, MongoDB and Elasticsearch
 * types go through one shared loop that only checks creation, plain queries and paging.
 */
package com.torviren.pg.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Oracle and SQL Server run on H2 in their modes with the catalogue stand-ins of stubs/resources;
 * DB2, Hive, MongoDB and Elasticsearch through the driver stand-ins of stubs/java.
 */
class OtherDialectsTest {

    /**
     * Builds a datasource with account "sa", an empty password and the given type code; the type
     * code alone decides which dbUtil subclass comes back.
     */
    static configDatasource ds(String dbType, String url, String database) {
        configDatasource ds = new configDatasource();
        ds.dbType = dbType;
        ds.dbUrl = url;
        ds.dbAccount = "sa";
        ds.dbPwd = "";
        ds.database = database;
        return ds;
    }

    /**
     * Takes the value under key from each row, or null where the row lacks it, so the key must
     * match the column label's case as the driver returns it.
     */
    static List<Object> ids(List<Map> rows, String key) {
        return rows.stream().map(m -> m.get(key)).collect(Collectors.toList());
    }

    /**
     * Inserts ids 1 to 7 with names n1 to n7; every paging expectation below assumes exactly these
     * seven rows.
     */
    static void fill(dbUtil db, String table) throws Exception {
        for (int i = 1; i <= 7; i++) {
            db.executeSql("insert into " + table + "(id, name) values (" + i + ", 'n" + i + "')");
        }
    }

    /**
     * getDate must equal today's date in yyyy-MM-dd form, and getDateTime must be date and time to
     * the second, with no fraction.
     */
    static void assertDateAndTime(dbUtil db) throws Exception {
        assertEquals(LocalDate.now().toString(), db.getDate());
        assertTrue(db.getDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    void oracleCatalogueKeysPagingAndDates() throws Exception {
        // Type "3" must give dbUtil_oracle. DB_CLOSE_DELAY=-1 keeps the in-memory database alive
        // between connections, and INIT runs the catalogue script when the connection opens.
        dbUtil db = dbUtil.CreateFromMDatabase(ds("3", "jdbc:h2:mem:ora;MODE=Oracle;DB_CLOSE_DELAY=-1;"
                + "INIT=RUNSCRIPT FROM 'classpath:oracle-catalogue.sql'", "PUBLIC"));
        assertInstanceOf(dbUtil_oracle.class, db);
        db.executeSql("create table ORA_B (ID number(10) primary key, NAME varchar2(20) not null,"
                + " PRICE number(10,2), D date, NOTE clob)");
        db.executeSql("create table ORA_A (X int)");
        // Table names are expected in alphabetical order, even though ORA_B was created first.
        assertEquals(Arrays.asList("ORA_A", "ORA_B"), db.getTableNames());

        dbtable tab = db.getDbTableInfo("ORA_B");
        assertEquals(5, tab.fields.size());
        dbfield id = tab.getfield("ID");
        assertTrue(id.is_pk);
        assertFalse(id.is_nullable);
        // A number(10) key is reported as decimal, not Int.
        assertEquals(dbfieldtype.decimal, id.type);
        dbfield name = tab.getfield("NAME");
        assertFalse(name.is_pk);
        assertTrue(name.required);
        assertEquals(dbfieldtype.string, name.type);
        assertEquals(20, name.length);
        dbfield price = tab.getfield("PRICE");
        assertEquals(dbfieldtype.decimal, price.type);
        // PRICE was declared number(10,2), but the reported length is 22; only the scale of 2
        // follows the declaration.
        assertEquals(22, price.length);
        assertEquals(2, price.scale);
        assertTrue(price.is_nullable);
        assertFalse(price.required);
        assertEquals(dbfieldtype.date, tab.getfield("D").type);
        assertEquals(dbfieldtype.string, tab.getfield("NOTE").type);

        fill(db, "ORA_B");
        // Page 2 with size 3 skips rows 1 to 3 and gives 4, 5, 6. The Oracle number values come
        // back as Number objects, so they are cast and turned into ints before comparing.
        assertEquals(Arrays.asList(4, 5, 6), ids(db.getList_MapKV_Page("select ID from ORA_B order by ID", 2, 3), "ID")
                .stream().map(v -> ((Number) v).intValue()).collect(Collectors.toList()));
        assertDateAndTime(db);
        db.dispose();
    }

    @Test
    void sqlServerCatalogueKeysCommentsDefaultsPagingAndDates() throws Exception {
        // DATABASE_TO_UPPER=FALSE keeps lowercase names, so the table names and row keys below are
        // "ms_b" and "id" rather than uppercase.
        dbUtil db = dbUtil.CreateFromMDatabase(ds("4", "jdbc:h2:mem:mss;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;"
                + "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;"
                + "INIT=RUNSCRIPT FROM 'classpath:sqlserver-catalogue.sql'", "mss"));
        assertInstanceOf(dbUtil_sqlserver.class, db);
        db.executeSql("create table ms_b (code varchar(10), id int not null, name varchar(20) default 'x' not null unique,"
                + " price numeric(10,2), dt datetime, flag bit, primary key (id))");
        // The column comment set here is what later shows up as aliasName for name.
        db.executeSql("comment on column ms_b.name is 'Name'");
        db.executeSql("create table ms_a (x int, u uuid)");
        assertEquals(Arrays.asList("ms_a", "ms_b"), db.getTableNames());
        // The uuid column still counts as a field, so ms_a reports both of its columns.
        assertEquals(2, db.getDbTableInfo("ms_a").fields.size());

        dbtable tab = db.getDbTableInfo("ms_b");
        // Fields come back in declaration order, so the primary key id stays second rather than
        // moving to the front.
        assertEquals(Arrays.asList("code", "id", "name", "price", "dt", "flag"),
                tab.fields.stream().map(f -> f.name).collect(Collectors.toList()));
        assertFalse(tab.getfield("code").is_pk);
        dbfield id = tab.getfield("id");
        assertTrue(id.is_pk);
        assertEquals(dbfieldtype.Int, id.type);
        // An int column reports length 10.
        assertEquals(10, id.length);
        dbfield name = tab.getfield("name");
        assertFalse(name.is_pk);
        assertEquals("Name", name.aliasName);
        // The default is reported as the raw expression text, wrapped in parentheses: declared 'x'
        // comes back as "('x')".
        assertEquals("('x')", name.defaultValue);
        assertEquals(20, name.length);
        assertFalse(name.is_nullable);
        assertTrue(name.required);
        dbfield price = tab.getfield("price");
        // With no column comment, aliasName falls back to the column name.
        assertEquals("price", price.aliasName);
        assertEquals(dbfieldtype.decimal, price.type);
        assertEquals(10, price.length);
        assertEquals(2, price.scale);
        assertTrue(price.is_nullable);
        assertEquals(dbfieldtype.datetime, tab.getfield("dt").type);
        assertEquals(dbfieldtype.bool, tab.getfield("flag").type);

        fill(db, "ms_b");
        assertEquals(Arrays.asList(4, 5, 6), ids(db.getList_MapKV_Page("select id from ms_b order by id", 2, 3), "id"));
        // Page 3 with size 3 over seven rows starts after row 6, so it holds only row 7.
        assertEquals(Arrays.asList(7), ids(db.getList_MapKV_Page("select id from ms_b order by id", 3, 3), "id"));
        assertDateAndTime(db);
        db.dispose();
    }

    @Test
    void db2HiveMongoAndEsOpenThroughTheirDriversAndPage() throws Exception {
        // Each entry holds the type code, extra H2 URL settings and the dbUtil subclass that code
        // must produce.
        Object[][] kinds = { { "5", "MODE=DB2;", dbUtil_db2.class }, { "11", "", dbUtil_hive.class },
                { "12", "", dbUtil_mongodb.class }, { "13", "", dbUtil_es.class } };
        for (Object[] kind : kinds) {
            dbUtil db = dbUtil.CreateFromMDatabase(ds((String) kind[0], "jdbc:h2:mem:k" + kind[0] + ";" + kind[1], ""));
            assertInstanceOf((Class<?>) kind[2], db);
            db.executeSql("create table k_t (id int, name varchar(10))");
            fill(db, "k_t");
            assertEquals(7, db.getList_MapKV("select * from k_t").size());
            // Page 2 with size 6 skips rows 1 to 6, leaving [7]. The key is "ID" even though the
            // alias is lowercase, because H2 without DATABASE_TO_UPPER=FALSE uppercases unquoted
            // identifiers.
            assertEquals(Arrays.asList(7), ids(db.getList_MapKV_Page("select id as id from k_t order by id", 2, 6), "ID"));
            db.dispose();
        }
    }
}
