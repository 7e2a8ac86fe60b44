/*
 * Collects column definitions in order, each stamped with the version in effect when it was added.
 * It turns them into CREATE TABLE or ALTER TABLE ADD COLUMN statements. Each sinceVersion call
 * must come before the columns it applies to. VideoDatabase uses getCreatedVersion to choose
 * between creating and altering a table.
 */
package com.galsalio.sdk.db.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a table, each with the database version that added it: sinceVersion(n) applies to
 * the columns defined after it. Gives the SQL that creates the table and the SQL that adds the
 * newer columns to a table of an older version.
 */
public class TableBuilder {

    private static class Column {
        final String definition;
        final int sinceVersion;

        Column(String definition, int sinceVersion) {
            this.definition = definition;
            this.sinceVersion = sinceVersion;
        }
    }

    private final List<Column> mColumns = new ArrayList<Column>();
    /**
     * Columns added before any sinceVersion call belong to version 1.
     */
    private int mVersion = 1;

    public TableBuilder() {
    }

    public TableBuilder sinceVersion(int version) {
        mVersion = version;
        return this;
    }

    /** A column of any type and constraints, e.g. "INTEGER PRIMARY KEY AUTOINCREMENT". */
    public TableBuilder other(String name, String typeAndConstraints) {
        mColumns.add(new Column(name + " " + typeAndConstraints, mVersion));
        return this;
    }

    public TableBuilder text(String name) {
        return other(name, "TEXT");
    }

    public TableBuilder text(String name, String defaultValue) {
        // Single quotes are doubled, so a default of it's becomes 'it''s' in the SQL. defaultValue
        // must not be null, since replace is called on it.
        return other(name, "TEXT DEFAULT '" + defaultValue.replace("'", "''") + "'");
    }

    public TableBuilder integer(String name) {
        return other(name, "INTEGER");
    }

    public TableBuilder integer(String name, int defaultValue) {
        return other(name, "INTEGER DEFAULT " + defaultValue);
    }

    public TableBuilder real(String name) {
        return other(name, "REAL");
    }

    /** The version of the table's first columns, in which the table itself was created. */
    public int getCreatedVersion() {
        // The search starts at Integer.MAX_VALUE, so a table with no columns reports that value
        // and is always treated as not yet created.
        int version = Integer.MAX_VALUE;
        for (Column column : mColumns) {
            version = Math.min(version, column.sinceVersion);
        }
        return version;
    }

    public String getCreateSql(String table) {
        // Columns appear in definition order, including those from later versions, so a freshly
        // created table already has every column.
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        for (int i = 0; i < mColumns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(mColumns.get(i).definition);
        }
        return sql.append(')').toString();
    }

    /** ALTER TABLE statements for the columns added after oldVersion, up to newVersion. */
    public List<String> getUpgradeSql(String table, int oldVersion, int newVersion) {
        List<String> statements = new ArrayList<String>();
        for (Column column : mColumns) {
            // Only versions above oldVersion and up to newVersion count; upgrading from 2 to 4
            // picks columns of versions 3 and 4 but not 2 or 5.
            if (column.sinceVersion > oldVersion && column.sinceVersion <= newVersion) {
                statements.add("ALTER TABLE " + table + " ADD COLUMN " + column.definition);
            }
        }
        return statements;
    }
}
