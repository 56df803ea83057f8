/*
 * Holds a device's blackout state as read by Jackson. The id is bound from the "_id" property
 * through the creator constructor, and the schedule list and the three flags are filled in
 * afterwards through setters.
 */
package com.e2e.stingray.core.data.model.blackout;

import com.e2e.stingray.core.data.model.Model;
import com.e2e.stingray.core.data.mongo.MongoId;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BlackoutData extends Model {
    @MongoId
    private final String id;
    private List<String> schedules;
    /**
     * These boxed Booleans stay null until they are set, so the is-getters can return null and
     * callers must not unbox them blindly.
     */
    private Boolean blackedOut;
    private Boolean licenseExpired;
    private Boolean offline;

    @JsonCreator
    public BlackoutData(@JsonProperty("_id") String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<String> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<String> schedules) {
        this.schedules = schedules;
    }

    public Boolean isBlackedOut() {
        return blackedOut;
    }

    public void setBlackedOut(Boolean blackedOut) {
        this.blackedOut = blackedOut;
    }

    public Boolean isLicenseExpired() {
        return licenseExpired;
    }

    public void setLicenseExpired(Boolean licenseExpired) {
        this.licenseExpired = licenseExpired;
    }

    public Boolean isOffline() {
        return offline;
    }

    public void setOffline(Boolean offline) {
        this.offline = offline;
    }
}
