/*
 * One row of a table: a key and named columns. with() adds a column and returns the same row, so
 * rows are built as Row.of(key).with(...).with(...).
 */
package de.galvedor.api;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Row {
    private final String key;
    final Map<String, Object> columns = new LinkedHashMap<>();

    private Row(String key) {
        this.key = key;
    }

    public static Row of(String key) {
        return new Row(key);
    }

    public Row with(String column, Object value) {
        columns.put(column, value);
        return this;
    }

    public String key() {
        return key;
    }

    public Object get(String column) {
        return columns.get(column);
    }

    public boolean getBoolean(String column, boolean def) {
        return columns.get(column) instanceof Boolean b ? b : def;
    }
}
