package com.e2e.stingray.core.data.model.license;

import com.e2e.stingray.core.data.model.Model;
import com.e2e.stingray.core.data.mongo.MongoId;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An object that a license covers; objectId names the object, such as a device.
 */
public class LicensedObject extends Model {
    @MongoId
    private final String id;
    private String objectId;

    @JsonCreator
    public LicensedObject(@JsonProperty("_id") String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }
}
