/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.e2e.stingray.core.data;

public class DataException extends RuntimeException {
    public DataException(String message) {
        super(message);
    }
}
