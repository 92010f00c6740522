/*
 * Abstract pooled connection base whose statement event listener add and remove methods do
 * nothing, so no listener is ever kept.
 */
package dev.solletec.lib.sqlite.jdbc4;

import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public abstract class JDBC4PooledConnection implements PooledConnection {
    @Override
    public void addStatementEventListener(StatementEventListener listener) {}
    @Override
    public void removeStatementEventListener(StatementEventListener listener) {}
}
