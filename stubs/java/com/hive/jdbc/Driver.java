// Stand-in for the Hive JDBC driver that dbUtil_hive loads by this class name (no such
// package is served): it hands every connection on to H2, so the URL points at an H2 database.
package com.hive.jdbc;

public class Driver extends org.h2.Driver {
}
