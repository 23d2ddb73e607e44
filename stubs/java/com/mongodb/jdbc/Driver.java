// Stand-in for the MongoDB JDBC driver that dbUtil_mongodb loads by this class name (no such
// package is served): it hands every connection on to H2, so the URL points at an H2 database.
package com.mongodb.jdbc;

public class Driver extends org.h2.Driver {
}
