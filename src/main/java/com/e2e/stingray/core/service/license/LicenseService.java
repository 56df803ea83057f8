/*
 * Looks up one licensed object by its stored "_id".
 */
package com.e2e.stingray.core.service.license;

import com.e2e.stingray.core.data.model.license.LicensedObject;
import com.e2e.stingray.core.data.mongo.MongoCollections;
import com.mongodb.client.model.Filters;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * Licensed objects, in the "licensedObjects" collection.
 */
@ApplicationScoped
public class LicenseService {
    @Inject
    private MongoCollections collections;

    public LicensedObject retrieveLicensedObject(String id) {
        // Returns null when no object has this id, since first() yields null when nothing matches.
        return collections.get("licensedObjects", LicensedObject.class).find(Filters.eq("_id", id)).first();
    }
}
