/*
 * Immutable message that pairs one device id with the blackout schedule strings to store for it.
 * Unlike the BlackoutRequest subclasses it carries no blackout flag.
 */
package com.e2e.stingray.core.data.model.blackout;

import com.e2e.stingray.core.integration.Message;

import java.util.List;

public class SetBlackoutSchedulesRequest implements Message {
    private final String deviceId;
    private final List<String> schedules;

    public SetBlackoutSchedulesRequest(String deviceId, List<String> schedules) {
        this.deviceId = deviceId;
        this.schedules = schedules;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<String> getSchedules() {
        return schedules;
    }
}
