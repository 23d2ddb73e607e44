/*
 * Checks that semicolon-separated key=value connection strings parse into a pdbConfig driver class
 * and JDBC URL. It also checks that configDatasource and gsConfig copy their fields from a parsed
 * config, and that dbfieldtype codes and dbtable field lookup behave as the assertions fix them.
 * Each test builds its own objects, so nothing is shared between them.
 */
package com.torviren.pg.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SettingsTest {

    @Test
    void connectionStringsGiveDriverAndUrl() {
        // The string holds "bad", which has no '=', and "empty=", which has an empty value, so
        // parsing must skip both without failing; the absent "version" key leaves version null.
        pdbConfig pg = new pdbConfig("type=postgresql;server=h;instance=5432;database=d;user=u;password=p;bad;empty=");
        assertEquals("org.postgresql.Driver", pg.getDriverClassName());
        assertEquals("jdbc:postgresql://h:5432/d", pg.jdbc_url);
        assertEquals("u", pg.user);
        assertNull(pg.version);
        pdbConfig my = new pdbConfig("type=mysql;server=h;instance=3306;database=d");
        assertEquals("com.mysql.jdbc.Driver", my.getDriverClassName());
        assertEquals("jdbc:mysql://h:3306/d", my.jdbc_url);
        pdbConfig lite = new pdbConfig("type=sqlite;database=/tmp/x.db");
        assertEquals("org.sqlite.JDBC", lite.getDriverClassName());
        assertEquals("jdbc:sqlite:///tmp/x.db", lite.jdbc_url);
        // An unknown type still reports the PostgreSQL driver but gets an empty URL.
        pdbConfig other = new pdbConfig("type=db9;server=h");
        assertEquals("org.postgresql.Driver", other.getDriverClassName());
        assertEquals("", other.jdbc_url);
        // With no type key at all, asking for the driver throws, so a type must be present first.
        assertThrows(NullPointerException.class, () -> new pdbConfig("server=h").getDriverClassName());
    }

    @Test
    void datasourceAndGeoServerSettings() {
        pdbConfig cfg = new pdbConfig("type=sqlserver;server=h;instance=1433;database=d;user=u;password=p");
        configDatasource ds = configDatasource.fromPdfConfig(cfg);
        // The type maps to a string code: sqlserver is "4", mysql "1" and oracle "3", while hive
        // gets no code and stays null.
        assertEquals("4", ds.dbType);
        assertEquals("h", ds.dbIp);
        assertEquals("1433", ds.dbPort);
        assertEquals("d", ds.database);
        assertEquals("u", ds.dbAccount);
        assertEquals("p", ds.dbPwd);
        assertEquals("1", configDatasource.fromPdfConfig(new pdbConfig("type=mysql")).dbType);
        assertEquals("3", configDatasource.fromPdfConfig(new pdbConfig("type=oracle")).dbType);
        assertNull(configDatasource.fromPdfConfig(new pdbConfig("type=hive")).dbType);

        gsConfig gs = new gsConfig("server=g;instance=8080;user=admin2;password=pw");
        assertEquals("http://g:8080/geoserver/", gs.geoserverUrl);
        assertEquals("admin2", gs.geoserverUser);
        assertEquals("pw", gs.geoserverPassword);
        // When built from a datasource, gsConfig takes dbIp, dbPort and the account, but leaves
        // its own server field empty.
        gsConfig fromDs = new gsConfig(ds);
        assertEquals("http://h:1433/geoserver/", fromDs.geoserverUrl);
        assertEquals("u", fromDs.geoserverUser);
        assertEquals("", fromDs.server);
        assertEquals("admin", new gsConfig().geoserverUser);
    }

    @Test
    void fieldTypesAndTables() {
        // codeOf looks up a constant by its integer code, round-trips getCode, and throws for an
        // unknown code such as 99.
        assertEquals(dbfieldtype.geometry, dbfieldtype.codeOf(14));
        assertEquals(dbfieldtype.jsonb, dbfieldtype.codeOf(dbfieldtype.jsonb.getCode()));
        assertThrows(RuntimeException.class, () -> dbfieldtype.codeOf(99));
        dbtable tab = new dbtable();
        tab.name = "t";
        tab.fields.add(new dbfield("", "a", "1"));
        tab.fields.add(new dbfield("", "b", "2"));
        // Lookup by name is case-sensitive ("B" finds nothing), and lookup by index returns null
        // past the end instead of throwing.
        assertEquals("2", tab.getfield("b").value);
        assertNull(tab.getfield("B"));
        assertEquals("a", tab.getfield(0).name);
        assertNull(tab.getfield(2));
        assertEquals("t", tab.toString());
    }
}
