/*
 * Reads, upserts and deletes blackout records through MongoCollections. The Mongo object mapper
 * turns a BlackoutData into the fields of each $set update.
 */
package com.e2e.stingray.core.data.dao.blackout;

import com.e2e.stingray.core.data.model.blackout.BlackoutData;
import com.e2e.stingray.core.data.mongo.MongoCollections;
import com.e2e.stingray.core.data.mongo.MongoObjectMapper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.bson.Document;

/**
 * Blackout records of the devices, in the "blackouts" collection keyed by device id.
 */
@ApplicationScoped
public class BlackoutDao {
    private static final String COLLECTION = "blackouts";

    @Inject
    private MongoCollections collections;
    @Inject
    @MongoObjectMapper
    private ObjectMapper mapper;

    /**
     * Returns the driver's iterable over every record; the query runs when it is iterated.
     */
    public Iterable<BlackoutData> find() {
        return blackouts().find();
    }

    /**
     * Returns null when no record has this id, since first() yields null when nothing matches.
     */
    public BlackoutData find(String id) {
        return blackouts().find(Filters.eq("_id", id)).first();
    }

    /**
     * Single-id form that delegates to the varargs upsert with the arguments swapped.
     */
    public void upsert(String id, BlackoutData data) {
        upsert(data, id);
    }

    /**
     * Writes the non-null fields of data to the record of each id, creating the record when it
     * is missing.
     */
    public void upsert(BlackoutData data, String... ids) {
        Document fields = mapper.convertValue(data, Document.class);
        // The mapper leaves out null fields, so only values that are set get written. The key is
        // removed because the filter supplies it, and the upsert copies it into a created record.
        fields.remove("_id");
        // With no ids nothing is written. Each id gets its own updateOne, so the writes do not
        // happen as one step.
        for (String id : ids) {
            blackouts().updateOne(Filters.eq("_id", id), new Document("$set", fields), new UpdateOptions().upsert(true));
        }
    }

    /**
     * An unknown id deletes nothing and does not fail.
     */
    public void remove(String id) {
        blackouts().deleteOne(Filters.eq("_id", id));
    }

    private MongoCollection<BlackoutData> blackouts() {
        return collections.get(COLLECTION, BlackoutData.class);
    }
}
