/*
 * Unchecked wrapper that the services throw around a failing cause.
 */
package com.e2e.stingray.core.service;

public class ServiceException extends RuntimeException {
    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
