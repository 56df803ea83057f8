package com.e2e.stingray.core.service.service;

/**
 * A service that is started and stopped with the process.
 */
public interface ManagedService {
    default void startService() {
    }

    default void stopService() {
    }
}
