package com.e2e.stingray.core.data.mongo;

import com.e2e.stingray.common.configuration.ConfigProperty;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * The collections of the configured database, read and written as the given model class.
 */
@ApplicationScoped
public class MongoCollections {
    @Inject
    @DefaultMongoClient
    private MongoClient mongoClient;
    @Inject
    @ConfigProperty("mongo.db.name")
    private String database;

    public <T> MongoCollection<T> get(String name, Class<T> modelClass) {
        return mongoClient.getDatabase(database).getCollection(name, modelClass);
    }
}
