/*
 * Runs dbUtil against a local PostgreSQL with PostGIS. Before each test it recreates table du_t,
 * with a MultiPolygon geometry column in SRID 4326 and comments on the table and on name. After
 * each test it turns auto-commit back on, drops the table and closes the connection. insert builds
 * typed dbfield lists for Insert; the tests then cover the factories, queries, paging, row counts,
 * updates, transactions, value conversions, catalogue reads and the TableT row mapping.
 */
package com.torviren.pg.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PostgresDbUtilTest {

    static final String URL = "jdbc:postgresql://localhost:5432/pgdb";
    dbUtil db;

    @BeforeEach
    void open() throws Exception {
        db = dbUtil.Create("org.postgresql.Driver", URL, "pguser", "pgpass");
        db.executeSql("drop table if exists du_t");
        db.executeSql("create table du_t (id int4 primary key, name varchar(20), price numeric(10,2), d date,"
                + " dt timestamp, flag bool, geom geometry(MultiPolygon,4326))");
        db.executeSql("comment on table du_t is 'Parcels'");
        db.executeSql("comment on column du_t.name is 'Name'");
    }

    @AfterEach
    void close() throws Exception {
        // Auto-commit is restored first, so a test that left a transaction open does not leave the
        // drop uncommitted.
        db.transSetAutoCommitTrue();
        db.executeSql("drop table if exists du_t");
        db.dispose();
    }

    /**
     * Builds a field with an empty first argument, the column name and the value as text, then
     * sets its type, which decides how the value is written.
     */
    static dbfield fd(String name, dbfieldtype type, String value) {
        dbfield fd = new dbfield("", name, value);
        fd.type = type;
        return fd;
    }

    /**
     * The geometry field uses defaultValue as its SRID. The test expects a POLYGON given as text
     * to be stored as a MultiPolygon in SRID 4326, and the flag value "1" to be stored as true.
     */
    void insert(int id, String name) throws Exception {
        dbfield geom = fd("geom", dbfieldtype.geometry, "POLYGON((0 0,1 0,1 1,0 0))");
        geom.defaultValue = "4326";
        db.Insert("du_t", Arrays.asList(fd("id", dbfieldtype.Int, "" + id), fd("name", dbfieldtype.string, name),
                fd("price", dbfieldtype.decimal, "2.5"), fd("d", dbfieldtype.date, "2024-03-01"),
                fd("dt", dbfieldtype.datetime, "2024-03-01 10:20:30"), fd("flag", dbfieldtype.bool, "1"), geom));
    }

    @Test
    void factoriesGiveAnOpenPostgresConnection() throws Exception {
        assertInstanceOf(dbUtil_postsql.class, db);
        DbConfig cfg = new DbConfig();
        cfg.initConnParams("type=postgresql;server=localhost;instance=5432;database=pgdb;user=pguser;password=pgpass");
        dbUtil fromConfig = dbUtil.CreateFromConfig(cfg);
        configDatasource ds = configDatasource.fromPdfConfig(cfg);
        // A PostgreSQL config maps to datasource type "2".
        assertEquals("2", ds.dbType);
        dbUtil fromDs = dbUtil.CreateFromMDatabase(ds);
        assertInstanceOf(dbUtil_postsql.class, fromConfig);
        assertInstanceOf(dbUtil_postsql.class, fromDs);
        assertEquals(1, fromConfig.getValueInt("select 1 as v", "v"));
        assertEquals(1, fromDs.getValueInt("select 1 as v", "v"));
        fromConfig.dispose();
        fromDs.dispose();
        // An unknown driver class name gives null rather than throwing.
        assertNull(dbUtil.Create("org.unknown.Driver", URL, "pguser", "pgpass"));
    }

    @Test
    void queriesPagesAndValues() throws Exception {
        for (int i = 1; i <= 12; i++) {
            insert(i, "n" + i);
        }
        sql_ResultSet rs = db.getList_MapKV_2("select name, id, price from du_t order by id");
        assertEquals(Arrays.asList("name", "id", "price"), rs.listColumnName);
        // getList_MapKV_2 keeps the select's column order both in listColumnName and in each row
        // map's keys.
        assertEquals(Arrays.asList("name", "id", "price"), new ArrayList<>(rs.listMap.get(0).keySet()));
        assertEquals(12, db.getList_MapKV("select * from du_t").size());
        List<Map> page = db.getList_MapKV_Page("select id from du_t order by id", 2, 5);
        // Page 2 with size 5 over ids 1 to 12 skips five rows and gives 6 to 10.
        assertEquals(Arrays.asList(6, 7, 8, 9, 10), page.stream().map(m -> m.get("id")).collect(java.util.stream.Collectors.toList()));
        assertEquals(Arrays.asList("id"), db.getList_MapKV_Page_2("select id from du_t order by id", 3, 5).listColumnName);
        // Page 3 with size 5 starts after row 10, so only rows 11 and 12 remain.
        assertEquals(2, db.getList_MapKV_Page_2("select id from du_t order by id", 3, 5).listMap.size());
        assertEquals("n3", db.getMapKV("select name from du_t where id=3").get("name"));
        // No matching row gives null, not an empty map.
        assertNull(db.getMapKV("select name from du_t where id=300"));
        assertEquals(Arrays.asList("id", "name"), db.getSQLColumnNameList("select id, name from du_t"));
        assertEquals(12, db.getRowCount("select * from du_t"));
        assertEquals(12, db.getRowCountRight("select * from du_t"));
        assertTrue(db.IsHaveRowData("select * from du_t where id=1"));
        assertFalse(db.IsHaveRowData("select * from du_t where id=100"));
        assertEquals(Arrays.asList("n1"), db.getUnique("du_t", "name", "id=1"));
        // An empty where clause returns the value from every row.
        assertEquals(12, db.getUnique("du_t", "name", "").size());
        assertEquals(12, db.getValueInt("select max(id) as m from du_t", "m"));
        // No matching row gives 0 from getValueInt.
        assertEquals(0, db.getValueInt("select id from du_t where id=300", "id"));
        assertEquals(2.5, db.getValueDouble("select price from du_t where id=1", "price"));
        assertEquals("n2", db.getValue("select name from du_t where id=2"));
        assertEquals(4326, db.getValueInt("select st_srid(geom) as s from du_t where id=1", "s"));
        assertEquals("MultiPolygon", db.getValue("select replace(st_geometrytype(geom),'ST_','') from du_t where id=1"));
        ResultSet page3 = db.getDatatable("select id from du_t order by id", 3, 5);
        assertTrue(page3.next());
        assertEquals(11, page3.getInt(1));
        java.sql.Statement statement = page3.getStatement();
        // Closing the ResultSet from getDatatable also closes its statement, so nothing is left
        // open.
        page3.close();
        assertTrue(statement.isClosed());
    }

    @Test
    void rowCountUsesTheEstimateAboveFastLimitCount() throws Exception {
        db.executeSql("insert into du_t(id) select g from generate_series(1, 3000) g");
        db.executeSql("analyze du_t");
        // After analyze, getRowCountFast returns the planner's estimate for the filtered query,
        // which is only expected to be between 0 and 1000.
        int fast = db.getRowCountFast("select * from du_t where id % 7 = 0");
        assertTrue(fast > 0 && fast < 1000);
        // The exact count is 3000 / 7 rounded down, which is 428.
        assertEquals(428, db.getRowCount("select * from du_t where id % 7 = 0"));
        assertEquals(3000, db.getRowCountFast("select * from du_t"));
        db.FastLimitCount = 10;
        // Once FastLimitCount drops to 10, the estimate is above it, so getRowCount returns the
        // estimate instead of the exact count.
        assertEquals(fast, db.getRowCount("select * from du_t where id % 7 = 0"));
    }

    @Test
    void insertUpdateDeleteAndTransactions() throws Exception {
        insert(1, "one");
        insert(2, "two");
        // Only the first two fields are set; the remaining id field selects the row. The flag
        // value "no" is stored as false, which PostgreSQL prints as "f".
        assertEquals(1, db.Update("du_t", Arrays.asList(fd("name", dbfieldtype.string, "uno"),
                fd("flag", dbfieldtype.bool, "no"), fd("id", dbfieldtype.Int, "1")), 2));
        assertEquals("uno", db.getValue("select name from du_t where id=1"));
        assertEquals("f", db.getValue("select flag from du_t where id=1"));
        assertEquals("two", db.getValue("select name from du_t where id=2"));
        assertEquals("2024-03-01 10:20:30", db.getValue("select dt::text from du_t where id=2"));
        dbfield geom = fd("geom", dbfieldtype.geometry, "POLYGON((5 5,6 5,6 6,5 5))");
        geom.defaultValue = "4326";
        assertEquals(1, db.Update("du_t", Arrays.asList(geom, fd("id", dbfieldtype.Int, "2")), 1));
        // The update stores the POLYGON as a MultiPolygon, just as Insert does.
        assertEquals("MULTIPOLYGON(((5 5,6 5,6 6,5 5)))", db.getValue("select st_astext(geom) from du_t where id=2"));
        assertEquals(1, db.Delete("du_t", Arrays.asList(fd("id", dbfieldtype.Int, "2"))));
        assertEquals(1, db.getRowCountRight("select * from du_t"));
        // An empty field list and a null field list must both throw.
        assertThrows(Exception.class, () -> db.Insert("du_t", new ArrayList<>()));
        assertThrows(Exception.class, () -> db.Update("du_t", null, 0));

        assertEquals(2, db.executeSql(Arrays.asList("insert into du_t(id) values (10)", "update du_t set name='x' where id >= 1")));

        db.transStart();
        db.executeSql("insert into du_t(id) values (20)");
        // After the rollback, the insert of id 20 is gone. The insert of id 21 still runs inside a
        // transaction, so it only sticks because of the commit.
        db.transRollback();
        assertFalse(db.IsHaveRowData("select * from du_t where id=20"));
        db.executeSql("insert into du_t(id) values (21)");
        db.transCommit();
        db.transSetAutoCommitTrue();
        assertTrue(db.IsHaveRowData("select * from du_t where id=21"));
    }

    @Test
    void dateTimeConversions() throws Exception {
        assertEquals(LocalDate.now().toString(), db.getDate());
        assertTrue(db.getDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(db.toBoolean("t"));
        assertEquals(0, db.toInt("x"));
        // Bad or null input gives 0 from the numeric conversions and null from toDate.
        assertEquals(0d, db.toDouble(null));
        assertEquals(1.5f, db.toFloat("1.5"));
        assertNull(db.toDate("bad"));
        // toDateTime's result prints only the date part.
        assertEquals("2024-03-01", db.toDateTime("2024-03-01 10:20:30").toString());
        assertEquals("10:20:30", db.toTime("10:20:30").toString());
        assertEquals("2024-03-01 10:20:30.0", db.toTimestamp("2024-03-01 10:20:30").toString());
    }

    @Test
    void catalogueTablesLayersAndColumns() throws Exception {
        db.executeSql("truncate du_t"); // gives the table a new relfilenode
        db.executeSql("alter table du_t add unique (name)");
        db.executeSql("create index on du_t (d, id)");
        assertTrue(db.getTableNames().contains("du_t"));
        Map layer = db.layer("du_t");
        assertEquals("du_t", layer.get("tablename"));
        assertEquals(4326, layer.get("srid"));
        assertEquals("MULTIPOLYGON", layer.get("type"));
        assertEquals("Parcels", layer.get("aliasname"));
        assertTrue(db.layers().stream().anyMatch(m -> "du_t".equals(m.get("tablename"))));
        assertTrue(db.layer("no_such_table").isEmpty());

        // tableinfo returns one row per column in column order, with the column comment under
        // "description".
        List<Map> info = db.tableinfo("du_t");
        assertEquals(7, info.size());
        assertEquals("name", info.get(1).get("column_name"));
        assertEquals("Name", info.get(1).get("description"));

        // The unique constraint on name and the composite index on (d, id) must not mark name or d
        // as primary key.
        dbtable tab = db.getDbTableInfo("du_t");
        assertEquals(7, tab.fields.size());
        assertTrue(tab.getfield("id").is_pk);
        assertFalse(tab.getfield("name").is_pk);
        assertFalse(tab.getfield("d").is_pk);
        assertFalse(tab.getfield("id").is_nullable);
        assertEquals(dbfieldtype.decimal, tab.getfield("price").type);
        assertEquals(10, tab.getfield("price").length);
        assertEquals(2, tab.getfield("price").scale);
        assertEquals("Name", tab.getfield("name").aliasName);
        assertEquals(20, tab.getfield("name").length);
        assertEquals(dbfieldtype.date, tab.getfield("d").type);
        assertEquals(dbfieldtype.bool, tab.getfield("flag").type);
        assertTrue(tab.getfield("flag").is_nullable);
        assertFalse(tab.getfield("flag").required);
    }

    /**
     * Maps a row by copying id and name from another Row or reading them by column name from the
     * ResultSet; TableT fills its results through these two methods.
     */
    public static class Row implements TableFrom<Row> {
        int id;
        String name;

        public void from(Row one) {
            id = one.id;
            name = one.name;
        }

        public void fromResultSet(ResultSet rs) throws Exception {
            id = rs.getInt("id");
            name = rs.getString("name");
        }
    }

    @Test
    void tableTMapsRowsAndPages() throws Exception {
        for (int i = 1; i <= 7; i++) {
            insert(i, "n" + i);
        }
        TableT<Row> t = new TableT<>();
        assertEquals("n3", t.getOneT("select * from du_t where id=3", Row.class, db).name);
        assertNull(t.getOneT("select * from du_t where id=30", Row.class, db));
        // A query on a table that does not exist gives null, just as a query with no match does.
        assertNull(t.getOneT("select * from no_such_table", Row.class, db));
        assertEquals(7, t.getList("select * from du_t", Row.class, db).size());
        pageUtils page = t.getListPage("select * from du_t order by id", 2, 3, Row.class, db);
        // total is the count of the whole query, not the size of the page.
        assertEquals(7, page.total);
        assertEquals(Arrays.asList(4, 5, 6), page.list.stream().map(r -> ((Row) r).id).collect(java.util.stream.Collectors.toList()));
        TableQuery q = new TableQuery();
        q.setPage(3);
        q.setLimit(3);
        page = t.getListPage("select * from du_t order by id", q, Row.class, db);
        assertEquals(7, page.total);
        // Page 3 with a limit of 3 over seven rows starts at row 7.
        assertEquals(7, ((Row) page.list.get(0)).id);
    }
}
