/*
 * Checks the MySQL and SQLite dbUtil subclasses against real databases. It covers how each
 * subclass is chosen from a connection string or a JDBC driver, the table and column metadata each
 * reports, and how paging, row counts and single-value reads behave. The MySQL test expects a
 * server at localhost:3306 with the database and account given in MYSQL. The SQLite test uses a
 * file under target. Each test removes what it made in a finally block, so a failed assertion does
 * not leave tables or the file behind.
 */
package com.torviren.pg.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.torviren.pg.common.data.PostgresDbUtilTest.fd;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MysqlSqliteTest {

    /**
     * initConnParams reads this string into cfg, including the jdbc_url that dbUtil.Create reuses
     * below.
     */
    static final String MYSQL = "type=mysql;server=localhost;instance=3306;database=mydb;user=myuser;password=mypass";

    @Test
    void mysqlCatalogueAndPaging() throws Exception {
        DbConfig cfg = new DbConfig();
        cfg.initConnParams(MYSQL);
        // Three factories must agree on the subclass: CreateFromConfig, Create with an explicit
        // driver, and CreateFromMDatabase after the config is converted.
        dbUtil fromConfig = dbUtil.CreateFromConfig(cfg);
        assertInstanceOf(dbUtil_mysql.class, fromConfig);
        fromConfig.dispose();
        dbUtil plain = dbUtil.Create("com.mysql.cj.jdbc.Driver", cfg.jdbc_url, "myuser", "mypass");
        assertInstanceOf(dbUtil_mysql.class, plain);
        plain.dispose();

        dbUtil db = dbUtil.CreateFromMDatabase(configDatasource.fromPdfConfig(cfg));
        assertInstanceOf(dbUtil_mysql.class, db);
        try {
            // The drops run first so that tables left from a failed run do not break the creates.
            // The view is dropped before my_a, the table it selects from.
            db.executeSql("drop table if exists my_b");
            db.executeSql("drop view if exists my_v");
            db.executeSql("drop table if exists my_a");
            // my_b holds one column for each type mapping checked below: int, varchar with a
            // default and a comment, decimal, datetime, date, tinyint and text.
            db.executeSql("create table my_b (id int primary key, name varchar(20) not null default 'x' comment 'Name',"
                    + " price decimal(10,2), dt datetime, d date, flag tinyint, note text)");
            db.executeSql("create table my_a (id int)");
            // The view exists only to show that getTableNames leaves views out.
            db.executeSql("create view my_v as select id from my_a");

            List<String> names = db.getTableNames();
            // my_a must be followed directly by my_b, in name order; other tables in mydb may come
            // before or after them.
            assertEquals(Arrays.asList("my_a", "my_b"), names.subList(names.indexOf("my_a"), names.indexOf("my_a") + 2));
            assertFalse(names.contains("my_v"));

            dbtable tab = db.getDbTableInfo("my_b");
            assertEquals(7, tab.fields.size());
            dbfield id = tab.getfield("id");
            assertTrue(id.is_pk);
            assertEquals(dbfieldtype.Int, id.type);
            // For an int column the catalogue reports a numeric precision of 10, which becomes
            // length.
            assertEquals(10, id.length);
            dbfield name = tab.getfield("name");
            assertFalse(name.is_pk);
            assertFalse(name.is_nullable);
            // A not null column counts as required even though it has a default.
            assertTrue(name.required);
            assertEquals(20, name.length);
            // The column comment becomes aliasName; price has no comment and falls back to its own
            // name.
            assertEquals("Name", name.aliasName);
            assertTrue(name.defaultValue.contains("x"));
            dbfield price = tab.getfield("price");
            assertEquals(dbfieldtype.decimal, price.type);
            assertEquals(10, price.length);
            assertEquals(2, price.scale);
            assertTrue(price.is_nullable);
            assertEquals("price", price.aliasName);
            assertEquals(dbfieldtype.datetime, tab.getfield("dt").type);
            assertEquals(dbfieldtype.date, tab.getfield("d").type);
            // tinyint maps to bool, and text maps to string.
            assertEquals(dbfieldtype.bool, tab.getfield("flag").type);
            assertEquals(dbfieldtype.string, tab.getfield("note").type);

            // dt is given as text in yyyy-MM-dd HH:mm:ss form and typed datetime.
            for (int i = 1; i <= 7; i++) {
                db.Insert("my_b", Arrays.asList(fd("id", dbfieldtype.Int, "" + i), fd("name", dbfieldtype.string, "n" + i),
                        fd("dt", dbfieldtype.datetime, "2024-03-01 10:20:30")));
            }
            // Pages start at 1. With ids 1 to 7, page 2 of 3 rows skips ids 1 to 3 and returns 4,
            // 5 and 6.
            List<Map> page = db.getList_MapKV_Page("select id from my_b order by id", 2, 3);
            assertEquals(4, page.get(0).get("id"));
            assertEquals(3, page.size());
            // getRowCount counts the rows of any select, here all seven.
            assertEquals(7, db.getRowCount("select * from my_b"));

            // The JVM's date is compared with the database's, so the test assumes both agree on
            // the day.
            assertEquals(LocalDate.now().toString(), db.getDate());
            assertTrue(db.getDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        } finally {
            // Same order as the setup drops, with the view first.
            db.executeSql("drop view if exists my_v");
            db.executeSql("drop table if exists my_a");
            db.executeSql("drop table if exists my_b");
            db.dispose();
        }
    }

    @Test
    void sqliteCatalogueAndGenericCalls() throws Exception {
        // Deleting the file first gives every run a fresh database, and SQLite creates the file on
        // first connect.
        File file = new File("target/sqlite-test.db");
        file.delete();
        DbConfig cfg = new DbConfig();
        // For SQLite the connection string needs only the type and a database file path.
        cfg.initConnParams("type=sqlite;database=" + file.getAbsolutePath());
        dbUtil fromConfig = dbUtil.CreateFromConfig(cfg);
        assertInstanceOf(dbUtil_sqlite.class, fromConfig);
        fromConfig.dispose();

        // Create is given a relative jdbc:sqlite URL for the same file, and it too must yield
        // dbUtil_sqlite.
        dbUtil db = dbUtil.Create("org.sqlite.JDBC", "jdbc:sqlite:" + file.getPath(), "", "");
        assertInstanceOf(dbUtil_sqlite.class, db);
        try {
            // SQLite accepts any declared type name; the real, bool and blob columns check the
            // mappings to decimal, bool and binary below.
            db.executeSql("create table s_b (id integer primary key, name varchar(20) not null default 'x', price real,"
                    + " dt datetime, flag bool, data blob)");
            // Composite key: every key column, line_no included, must report is_pk.
            db.executeSql("create table s_a (id int, line_no int, primary key (id, line_no))");
            // Exactly these two names in name order, with no SQLite internal tables among them.
            assertEquals(Arrays.asList("s_a", "s_b"), db.getTableNames());
            assertTrue(db.getDbTableInfo("s_a").getfield("line_no").is_pk);

            dbtable tab = db.getDbTableInfo("s_b");
            assertEquals(6, tab.fields.size());
            assertTrue(tab.getfield("id").is_pk);
            assertEquals(dbfieldtype.Int, tab.getfield("id").type);
            dbfield name = tab.getfield("name");
            assertFalse(name.is_pk);
            assertFalse(name.is_nullable);
            assertTrue(name.required);
            // SQLite reports the default as written in the DDL, quotes included.
            assertEquals("'x'", name.defaultValue);
            assertEquals(dbfieldtype.string, name.type);
            assertEquals(dbfieldtype.decimal, tab.getfield("price").type);
            assertTrue(tab.getfield("price").is_nullable);
            assertEquals(dbfieldtype.datetime, tab.getfield("dt").type);
            assertEquals(dbfieldtype.bool, tab.getfield("flag").type);
            assertEquals(dbfieldtype.binary, tab.getfield("data").type);

            for (int i = 1; i <= 5; i++) {
                db.Insert("s_b", Arrays.asList(fd("id", dbfieldtype.Int, "" + i), fd("name", dbfieldtype.string, "n" + i),
                        fd("price", dbfieldtype.decimal, "1.5"), fd("flag", dbfieldtype.bool, "Y")));
            }
            assertEquals(5, db.getList_MapKV("select * from s_b").size());
            // With ids 1 to 5, page 2 of size 2 yields 3 and 4.
            List<Map> page = db.getList_MapKV_Page("select id, name from s_b order by id", 2, 2);
            assertEquals(Arrays.asList(3, 4), Arrays.asList(page.get(0).get("id"), page.get(1).get("id")));
            assertEquals(5, db.getRowCount("select * from s_b"));
            // The price of 1.5 comes back as a double.
            assertEquals(1.5, db.getValueDouble("select price from s_b where id=2", "price"));
            // the statement of a result read in part is closed, so the table can be dropped
            assertEquals("n1", db.getValue("select name from s_b order by id"));
            db.executeSql("drop table s_b");
        } finally {
            // The connection is disposed of before the file is deleted, so the file is no longer
            // held open.
            db.dispose();
            file.delete();
        }
    }
}
