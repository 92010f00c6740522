/*
 * Callback with two no-argument hooks, one for commit, one for rollback.
 */
package dev.solletec.lib.sqlite;

public interface SQLiteCommitListener {
    void onCommit();

    void onRollback();
}
