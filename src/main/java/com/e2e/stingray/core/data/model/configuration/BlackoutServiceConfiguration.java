package com.e2e.stingray.core.data.model.configuration;

import com.e2e.stingray.core.data.model.Model;

/**
 * Settings of the blackout service, stored in "configuration" under the class's simple name.
 */
public class BlackoutServiceConfiguration extends Model {
    // name of the schedule that runs the offline device check
    private String checkOfflineDevicesSchedule = "checkOfflineDevices";
    // milliseconds to wait for a ping reply
    private int pingTimeout = 1000;

    public String getCheckOfflineDevicesSchedule() {
        return checkOfflineDevicesSchedule;
    }

    public int getPingTimeout() {
        return pingTimeout;
    }
}
