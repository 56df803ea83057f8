package com.e2e.stingray.core.service.configuration;

import com.e2e.stingray.core.data.mongo.MongoCollections;
import com.e2e.stingray.core.service.ServiceException;
import com.mongodb.client.model.Filters;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * Service configurations, in the "configuration" collection keyed by the class's simple name.
 */
@ApplicationScoped
public class ConfigurationService {
    @Inject
    private MongoCollections collections;

    /**
     * Returns the stored configuration, or a new one with its defaults when none is stored.
     */
    public <T> T retrieveConfiguration(Class<T> type) {
        T configuration = collections.get("configuration", type).find(Filters.eq("_id", type.getSimpleName())).first();
        if (configuration != null) {
            return configuration;
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ServiceException("Could not create configuration " + type.getSimpleName(), e);
        }
    }
}
