/*
 * Single-device request for a schedule-driven blackout, with an explicit on/off flag.
 */
package com.e2e.stingray.core.data.model.blackout;

public class ScheduledBlackoutRequest extends BlackoutRequest {
    public ScheduledBlackoutRequest(String deviceId, boolean blackedOut) {
        super(blackedOut, deviceId);
    }
}
