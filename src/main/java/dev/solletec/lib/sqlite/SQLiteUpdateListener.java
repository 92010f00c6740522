/*
 * Callback receiving the change Type, database name, table name and row id.
 */
package dev.solletec.lib.sqlite;

public interface SQLiteUpdateListener {
    void onUpdate(Type type, String dbName, String tableName, long rowId);

    public enum Type {
        INSERT,
        DELETE,
        UPDATE
    }
}
