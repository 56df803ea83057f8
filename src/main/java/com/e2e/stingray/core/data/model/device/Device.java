/*
 * Device record whose blackout flag lives in the inherited data entries rather than in a field of
 * its own. The id is passed both to the parent and to a local "_id" field bound from JSON.
 */
package com.e2e.stingray.core.data.model.device;

import com.e2e.stingray.core.data.model.data.Timestamp;
import com.e2e.stingray.core.data.mongo.MongoId;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.BooleanUtils;

public class Device extends DeviceObject {
    @MongoId
    private final String _id;
    @JsonIgnore
    private Timestamp timestamp;
    private String managedService;

    @JsonCreator
    public Device(@JsonProperty("_id") String id) {
        super(id);
        _id = id;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public String getManagedService() {
        return managedService;
    }

    public void setManagedService(String managedService) {
        this.managedService = managedService;
    }

    /**
     * Missing or null BLACKED_OUT data reads as false through BooleanUtils.isTrue, so this never
     * returns null even though its type is Boolean.
     */
    @JsonIgnore
    public Boolean isBlackedOut() {
        return BooleanUtils.isTrue(getDataAsBoolean(CoreDeviceData.BLACKED_OUT));
    }

    @JsonIgnore
    public void setBlackedOut(Boolean blackedOut) {
        this.setData(CoreDeviceData.BLACKED_OUT, blackedOut);
    }
}
