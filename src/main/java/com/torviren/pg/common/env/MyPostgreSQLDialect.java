/*
 * Hibernate PostgreSQL 9.5 dialect whose only change makes blob inserts bind an input stream.
 */
package com.torviren.pg.common.env;

import org.hibernate.dialect.PostgreSQL95Dialect;

public class MyPostgreSQLDialect extends PostgreSQL95Dialect {

    @Override
    public boolean useInputStreamToInsertBlob() {
        return true;
    }
}
