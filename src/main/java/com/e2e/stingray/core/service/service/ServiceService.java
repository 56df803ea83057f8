package com.e2e.stingray.core.service.service;

import com.e2e.stingray.core.data.model.service.InstalledService;

import java.util.UUID;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class ServiceService {
    // made once per process, so no two processes share an id
    private static final InstalledService INSTALLED_SERVICE = new InstalledService(UUID.randomUUID().toString());

    public InstalledService getInstalledService() {
        return INSTALLED_SERVICE;
    }
}
