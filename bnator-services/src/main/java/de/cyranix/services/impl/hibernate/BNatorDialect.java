/*
 * Keeps the SQL Server dialect but maps BIGINT JDBC columns to the SQL type bigint.
 */
package de.cyranix.services.impl.hibernate;

import java.sql.Types;

import org.hibernate.dialect.SQLServerDialect;

public class BNatorDialect extends SQLServerDialect {
    public BNatorDialect() {
        registerColumnType(Types.BIGINT, "bigint");
    }
}
