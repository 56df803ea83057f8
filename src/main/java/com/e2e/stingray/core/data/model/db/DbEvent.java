package com.e2e.stingray.core.data.model.db;

import com.e2e.stingray.core.integration.Message;

/**
 * Published on the "db" topic when a document of a collection is inserted, updated or deleted.
 */
public class DbEvent implements Message {
    private final String collection;
    private final DbOperation operation;
    private final String id;

    public DbEvent(String collection, DbOperation operation, String id) {
        this.collection = collection;
        this.operation = operation;
        this.id = id;
    }

    public String getCollection() {
        return collection;
    }

    public DbOperation getOperation() {
        return operation;
    }

    public String getId() {
        return id;
    }
}
