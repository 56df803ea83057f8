/*
 * Reads devices by id and applies partial updates, using the Mongo object mapper to turn a Device
 * into the fields of a $set.
 */
package com.e2e.stingray.core.service.device;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.mongo.MongoCollections;
import com.e2e.stingray.core.data.mongo.MongoObjectMapper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import java.util.Objects;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.bson.Document;

/**
 * Devices, in the "devices" collection.
 */
@ApplicationScoped
public class DeviceService {
    private static final String COLLECTION = "devices";

    @Inject
    private MongoCollections collections;
    @Inject
    @MongoObjectMapper
    private ObjectMapper mapper;

    /**
     * Returns null when no device has this id.
     */
    public Device retrieveDevice(String id) {
        return devices().find(Filters.eq("_id", id)).first();
    }

    public void updateDevice(Device device) {
        // Single-device form; the device's own id selects the document.
        updateDevices(device, device.getId());
    }

    /**
     * Writes the values that are set (non-null) on device to each existing device of the ids and
     * keeps their other values.
     */
    public void updateDevices(Device device, String... ids) {
        Document fields = mapper.convertValue(device, Document.class);
        // The key comes from the filter and is never written. Any null value left in the converted
        // document is then dropped, so no field is ever set to null.
        fields.remove("_id");
        fields.values().removeIf(Objects::isNull);
        // MongoDB rejects an empty $set, so nothing is sent when the device carries no values
        // besides its id.
        if (!fields.isEmpty()) {
            // No upsert: ids that match no document are skipped and never created, unlike
            // BlackoutDao.upsert.
            devices().updateMany(Filters.in("_id", ids), new Document("$set", fields));
        }
    }

    private MongoCollection<Device> devices() {
        return collections.get(COLLECTION, Device.class);
    }
}
