/*
 * Checked exception that carries only a message, with no cause.
 */
package dev.solletec.lib.sqlite;

public class NativeLibraryNotFoundException extends Exception {
    public NativeLibraryNotFoundException(String message) {
        super(message);
    }
}
