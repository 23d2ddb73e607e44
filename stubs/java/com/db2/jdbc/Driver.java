// Stand-in for the DB2 JDBC driver that dbUtil_db2 loads by this class name (no such
// package is served): it hands every connection on to H2, so the URL points at an H2 database.
package com.db2.jdbc;

public class Driver extends org.h2.Driver {
}
