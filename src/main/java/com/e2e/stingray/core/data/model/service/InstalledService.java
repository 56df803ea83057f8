package com.e2e.stingray.core.data.model.service;

import com.e2e.stingray.core.data.model.Model;

/**
 * The service installation that this process runs as.
 */
public class InstalledService extends Model {
    private final String id;

    public InstalledService(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
