/*
 * Checked exception that carries only a message, with no cause.
 */
package dev.solletec.lib.sqlite;

public class FileException extends Exception {
    public FileException(String message) {
        super(message);
    }
}
