/*
 * Integration tests that run libBase and libSQL helpers through the Spring test context's
 * JdbcTemplate against a PostgreSQL database with PostGIS. Before each test a fresh lib_t table is
 * created, and after it the table is dropped, so no test sees another's rows. The fd and row
 * helpers build typed dbfield lists, which insert and update turn into SQL values. The tests cover
 * writes, paging and counting, single-value queries, next-code numbering, catalogue reading, bean
 * mapping, conversions and JsonResult factories. One test changes the static FastLimitCount and
 * restores it afterwards.
 */
package com.torviren.pg.common.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torviren.pg.common.data.dbfield;
import com.torviren.pg.common.data.dbfieldtype;
import com.torviren.pg.common.data.dbtable;
import com.torviren.pg.common.utils.JsonResult;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Needs a full application context with a configured datasource for the autowired JdbcTemplate.
 */
@SpringBootTest
class LibBaseTest {

	@Autowired
	JdbcTemplate jdbcTemplate;

	@BeforeEach
	void createTable() {
		// Dropping first lets create succeed even if an aborted run left the table behind.
		jdbcTemplate.execute("drop table if exists lib_t");
		// There is one column for each field type the insert test sends, a nullable dm column for
		// the code tests, and a not-null name column.
		jdbcTemplate.execute("create table lib_t (id int4 primary key, price numeric(10,2), d date, dt timestamp, t time,"
				+ " flag bool, geom geometry(MultiPoint,4326), j json, jb jsonb, name varchar(20) not null, dm varchar(10))");
		// The catalogue test expects this comment back as the field's aliasName; uncommented
		// columns fall back to the column name.
		jdbcTemplate.execute("comment on column lib_t.name is 'Name'");
	}

	@AfterEach
	void dropTable() {
		jdbcTemplate.execute("drop table if exists lib_t");
	}

	/**
	 * The first constructor argument is left empty; the type must be set after construction
	 * because the constructor takes only strings.
	 */
	static dbfield fd(String name, dbfieldtype type, String value) {
		dbfield fd = new dbfield("", name, value);
		fd.type = type;
		return fd;
	}

	/**
	 * Builds one complete row. geom's defaultValue carries the SRID 4326 that the column demands,
	 * and the point text is expected back as MULTIPOINT((1 2)); flag "Y" must come back as true.
	 */
	static List<dbfield> row(int id, String name) {
		dbfield geom = fd("geom", dbfieldtype.geometry, "POINT(1 2)");
		geom.defaultValue = "4326";
		return new ArrayList<>(Arrays.asList(fd("id", dbfieldtype.Int, "" + id), fd("price", dbfieldtype.decimal, "12.5"),
				fd("d", dbfieldtype.date, "2024-03-01"), fd("dt", dbfieldtype.datetime, "2024-03-01 10:20:30"),
				fd("t", dbfieldtype.time, "10:20:30"), fd("flag", dbfieldtype.bool, "Y"), geom,
				fd("j", dbfieldtype.json, "{\"a\":1}"), fd("jb", dbfieldtype.jsonb, "{\"b\": 2}"),
				fd("name", dbfieldtype.string, name)));
	}

	@Test
	void insertAndUpdateEveryFieldType() throws Exception {
		// insert returns the affected row count.
		assertEquals(1, libBase.insert(jdbcTemplate, "lib_t", row(1, "one")));
		Map<String, Object> r = libBase.getDataTable(jdbcTemplate,
				"select price::text p, d::text, dt::text, t::text, flag, st_astext(geom) g, st_srid(geom) srid,"
						+ " j->>'a' a, jb->>'b' b, name from lib_t").get(0);
		// numeric(10,2) stores 12.5 and renders it as "12.50".
		assertEquals("12.50", r.get("p"));
		assertEquals("2024-03-01", r.get("d"));
		assertEquals("2024-03-01 10:20:30", r.get("dt"));
		assertEquals("10:20:30", r.get("t"));
		assertEquals(true, r.get("flag"));
		assertEquals("MULTIPOINT((1 2))", r.get("g"));
		assertEquals(4326, r.get("srid"));
		assertEquals("1", r.get("a"));
		assertEquals("2", r.get("b"));

		libBase.insert(jdbcTemplate, "lib_t", row(2, "two"));
		// With whereStart 2, fields 0 and 1 (name, jb) become the SET list and field 2 (id=1) the
		// filter, so only row 1 changes and row 2 keeps "two".
		List<dbfield> upd = new ArrayList<>(Arrays.asList(fd("name", dbfieldtype.string, "uno"),
				fd("jb", dbfieldtype.jsonb, "{\"b\": 3}"), fd("id", dbfieldtype.Int, "1")));
		assertEquals(1, libBase.update(jdbcTemplate, "lib_t", upd, 2));
		assertEquals("uno,3", libBase.queryForString(jdbcTemplate, "select name||','||(jb->>'b') from lib_t where id=1"));
		assertEquals("two", libBase.queryForString(jdbcTemplate, "select name from lib_t where id=2"));

		// whereStart equal to the field count: no where clause, every row is updated
		assertEquals(2, libBase.update(jdbcTemplate, "lib_t",
				new ArrayList<>(Arrays.asList(fd("name", dbfieldtype.string, "all"))), 1));
		assertEquals(2, libBase.queryForInt(jdbcTemplate, "select count(*) from lib_t where name='all'"));
		// An empty field list leaves nothing to set, and the call must fail.
		assertThrows(Exception.class, () -> libBase.update(jdbcTemplate, "lib_t", new ArrayList<>(), 0));
	}

	@Test
	void pagingCountsAndSingleValues() throws Exception {
		List<Object[]> rows = new ArrayList<>();
		for (int i = 1; i <= 25; i++) {
			rows.add(new Object[] { i, "n" + i });
		}
		// updateBatch returns one count per parameter array, so there are 25 entries for 25 rows.
		assertEquals(25, libBase.updateBatch(jdbcTemplate, "insert into lib_t(id, name) values(?, ?)", rows).length);
		// Pages are 1-based: page 3 of size 10 skips 20 rows and leaves ids 21 to 25, 5 rows,
		// while total still counts all 25.
		pageData page = libBase.getDataTablePage(jdbcTemplate, "select id from lib_t order by id", 3, 10);
		assertEquals(25, page.total);
		assertEquals(5, page.rows.size());
		assertEquals(21, page.rows.get(0).get("id"));
		// IsHaveRowData is true as soon as the query returns at least one row.
		assertTrue(libBase.IsHaveRowData(jdbcTemplate, "select * from lib_t where id=3"));
		assertFalse(libBase.IsHaveRowData(jdbcTemplate, "select * from lib_t where id=300"));

		assertEquals(25L, libBase.queryForLong(jdbcTemplate, "select count(*) from lib_t"));
		assertEquals(2.5d, libBase.queryForDouble(jdbcTemplate, "select 2.5"));
		assertEquals("2024-03-01", libBase.queryForDate(jdbcTemplate, "select date '2024-03-01'").toString());
		assertEquals(Timestamp.valueOf("2024-03-01 10:20:30"),
				libBase.queryForTimestamp(jdbcTemplate, "select timestamp '2024-03-01 10:20:30'"));
		assertEquals(true, libBase.queryForBoolean(jdbcTemplate, "select true"));
		assertEquals(Arrays.asList("n1", "n2"), libBase.queryForList(jdbcTemplate, "select name from lib_t where id<3 order by id"));
		// getMax_1 returns the maximum plus one: 25+1=26 overall, 10+1=11 under the filter, and 1
		// when the filter matches nothing.
		assertEquals(26, libBase.getMax_1(jdbcTemplate, "lib_t", "id"));
		assertEquals(11, libBase.getMax_1(jdbcTemplate, "lib_t", "id", "where id<=10"));
		assertEquals(1, libBase.getMax_1(jdbcTemplate, "lib_t", "id", "where id>100"));
	}

	@Test
	void rowCountIsExactUpToFastLimitCountAndAnEstimateAbove() throws Exception {
		// analyze refreshes the planner statistics so that an estimate-based count has data to
		// read.
		jdbcTemplate.update("insert into lib_t(id, name) select g, 'x' from generate_series(1, 3000) g");
		jdbcTemplate.execute("analyze lib_t");
		// FastLimitCount is static and shared, so it is saved here and restored in finally even if
		// an assertion fails.
		int saved = libBase.FastLimitCount;
		try {
			libBase.FastLimitCount = 5000;
			// A limit of 5000 is above the 3000 rows, so the exact count is returned.
			assertEquals(3000, libBase.getRowCount(jdbcTemplate, "select * from lib_t"));
			// With a limit of 10, getRowCount must give the same value as getRowCountFast, while
			// getRowCountRight stays exact: 3000/7 rounds down to 428 multiples of 7.
			libBase.FastLimitCount = 10;
			assertEquals(libBase.getRowCountFast(jdbcTemplate, "select * from lib_t where id % 7 = 0"),
					libBase.getRowCount(jdbcTemplate, "select * from lib_t where id % 7 = 0"));
			assertEquals(428L, libBase.getRowCountRight(jdbcTemplate, "select * from lib_t where id % 7 = 0"));
		} finally {
			libBase.FastLimitCount = saved;
		}
	}

	@Test
	void nextCodeAfterPrefix() throws Exception {
		// With no matching codes, numbering starts at 1.
		assertEquals(1, libBase.getMax_1_dm(jdbcTemplate, "lib_t", "dm", "AB"));
		jdbcTemplate.update("insert into lib_t(id, name, dm) values (1,'a','AB0012'), (2,'b','AB0009'), (3,'c','CD0100')");
		// Under prefix AB, the suffixes 0012 and 0009 read as 12 and 9, so the next number is 13;
		// CD0100 is ignored.
		assertEquals(13, libBase.getMax_1_dm(jdbcTemplate, "lib_t", "dm", "AB"));
		jdbcTemplate.update("insert into lib_t(id, name, dm) values (4,'d','ABXYZ12')");
		// A non-numeric suffix such as XYZ12 makes the call throw.
		assertThrows(NumberFormatException.class, () -> libBase.getMax_1_dm(jdbcTemplate, "lib_t", "dm", "AB"));

		// codes without zero padding: EF10 is the largest, and a number handed out before its row
		// is inserted is not handed out again
		jdbcTemplate.update("insert into lib_t(id, name, dm) select g + 10, 'e', 'EF' || g from generate_series(1, 10) g");
		// String order would rank EF9 above EF10; getting 11 shows the suffixes are compared as
		// numbers.
		assertEquals(11, libBase.getMax_1_dm(jdbcTemplate, "lib_t", "dm", "EF"));
		assertEquals(12, libBase.getMax_1_dm(jdbcTemplate, "lib_t", "dm", "EF"));
	}

	@Test
	void tableInfoFromTheCatalogue() throws Exception {
		// The unique constraint and the index on (d, id) must not mark any field as a primary key;
		// only the real primary key sets is_pk.
		jdbcTemplate.execute("alter table lib_t add unique (name)");
		jdbcTemplate.execute("create index on lib_t (d, id)");
		dbtable tab = libSQL.getDbTableInfo_postsql(jdbcTemplate, "lib_t");
		// All 11 columns of lib_t are read.
		assertEquals(11, tab.fields.size());
		dbfield id = tab.getfield("id");
		assertTrue(id.is_pk);
		assertEquals(dbfieldtype.Int, id.type);
		// id counts as required, while price is nullable and not required.
		assertTrue(id.required);
		dbfield price = tab.getfield("price");
		assertEquals(dbfieldtype.decimal, price.type);
		// Length and scale come from numeric(10,2), and varchar(20) gives length 20.
		assertEquals(10, price.length);
		assertEquals(2, price.scale);
		assertTrue(price.is_nullable);
		assertFalse(price.required);
		assertFalse(price.is_pk);
		dbfield name = tab.getfield("name");
		assertEquals(dbfieldtype.string, name.type);
		assertEquals(20, name.length);
		assertFalse(name.is_nullable);
		assertFalse(name.is_pk);
		assertFalse(tab.getfield("d").is_pk);
		assertEquals("Name", name.aliasName);
		assertEquals("price", price.aliasName);
		// The catalogue maps timestamp to datetime, geometry to binary and jsonb to string, which
		// differs from the types that insert is given.
		assertEquals(dbfieldtype.datetime, tab.getfield("dt").type);
		assertEquals(dbfieldtype.binary, tab.getfield("geom").type);
		assertEquals(dbfieldtype.string, tab.getfield("jb").type);
	}

	/**
	 * A bean whose id and name properties match the selected column names; its libT method hands
	 * the work to the shared libBase.libT() implementation.
	 */
	public static class Row implements libT<Row> {
		private int id;
		private String name;

		public List<Row> getDataTableT(JdbcTemplate jdbcTemplate, String sql, Class<Row> classT) {
			return libBase.libT().getDataTableT(jdbcTemplate, sql, classT);
		}

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	@Test
	void rowsMappedOntoABean() {
		jdbcTemplate.update("insert into lib_t(id, name) values (1,'a'), (2,'b')");
		// Each result row becomes one Row, filled through setters matched by column name.
		List<Row> rows = new Row().getDataTableT(jdbcTemplate, "select id, name from lib_t order by id", Row.class);
		assertEquals(2, rows.size());
		assertEquals(2, rows.get(1).getId());
		assertEquals("b", rows.get(1).getName());
	}

	@Test
	void conversionsParamsAndResults() {
		// Unparsable or null input yields 0, and toBoolean treats "Y" as true and "no" as false.
		assertEquals(0, libBase.toInt("x"));
		assertEquals(7L, libBase.toLong("7"));
		assertEquals(1.5d, libBase.toDouble("1.5"));
		assertEquals(0f, libBase.toFloat(null));
		assertTrue(libBase.toBoolean("Y"));
		assertFalse(libBase.toBoolean("no"));
		// Bad dates give null, and toTimestamp rejects a date that has no time part, while
		// toDateTime keeps the date of a full date-time.
		assertNull(libBase.toDate("bad"));
		assertNull(libBase.toTimestamp("2024-03-01"));
		assertEquals("2024-03-01", libBase.toDateTime("2024-03-01 10:20:30").toString());
		assertEquals("10:20:30", libBase.toTime("10:20:30").toString());

		// Every parameter value is a string, so each getParam variant has to parse it.
		Map<String, Object> params = new HashMap<>();
		params.put("n", "12");
		params.put("b", "TRUE");
		params.put("d", "2024-03-01");
		params.put("dt", "2024-03-01 10:20:30");
		assertEquals("12", libBase.getParam("n", params));
		assertEquals(12, libBase.getParamInt("n", params));
		assertEquals(12L, libBase.getParamLong("n", params));
		assertEquals(12d, libBase.getParamDouble("n", params));
		// A missing key yields 0, but a present non-numeric value ("TRUE") throws, so parse errors
		// are not caught.
		assertEquals(0, libBase.getParamInt("missing", params));
		assertTrue(libBase.getParamBool("b", params));
		assertThrows(NumberFormatException.class, () -> libBase.getParamInt("b", params));
		// A date-only parameter is read as midnight of that day.
		assertEquals(Timestamp.valueOf("2024-03-01 00:00:00").getTime(), libBase.getParamDate("d", params).getTime());
		assertEquals(Timestamp.valueOf("2024-03-01 10:20:30").getTime(), libBase.getParamDatetime("dt", params).getTime());
		// The Null variant returns null for a missing key, whereas getParamDate falls back to
		// today's date.
		assertNull(libBase.getParamDatetimeNull("missing", params));
		assertEquals(libBase.getNowDate().toString(), libBase.getParamDate("missing", params).toString());
		// getNowDateFormat with an empty pattern must match getNowDate's string form.
		assertEquals(libBase.getNowDateFormat(""), libBase.getNowDate().toString());
		// The timestamp must be within 2 seconds of the system clock.
		assertTrue(Math.abs(libBase.getNowTimeStamp().getTime() - System.currentTimeMillis()) < 2000);

		// The value goes under the "data" key, alongside a true status and the default success
		// message.
		JsonResult ok = libBase.JsonResultOKData(5);
		assertTrue(ok.status());
		assertEquals(5, ok.get("data"));
		assertEquals("操作成功", ok.message());
		JsonResult err = libBase.JsonResultErrorData("bad");
		assertFalse(err.status());
		assertEquals("bad", err.get("data"));

		// The result follows compareTo: 0.5 against 0.25 gives 1, and BigDecimal 0.1 equals double
		// 0.1, so the double is not compared by its exact binary value, which lies slightly above
		// 0.1.
		assertEquals(0, libBase.compareValueBigDecimal(libBase.getBigDecimalZero(), 0));
		assertEquals(1, libBase.compareValueBigDecimal(libBase.getBigDecimalValueDouble(0.5), 0.25));
		assertEquals(0, libBase.compareValueBigDecimal(new java.math.BigDecimal("0.1"), 0.1));
		// 32 characters, four fewer than the dashed 36-character UUID form.
		assertEquals(32, libBase.getNewGuid().length());
	}
}
