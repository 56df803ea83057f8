package com.e2e.stingray.core.service.service;

/**
 * Base of the services that run in this process.
 */
public abstract class AbstractManagedService implements ManagedService {
    public void start() {
        startService();
    }
}
