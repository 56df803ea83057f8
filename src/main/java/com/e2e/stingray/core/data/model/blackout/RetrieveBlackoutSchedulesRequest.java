/*
 * Single-device request to fetch blackout schedules; its flag is fixed at false.
 */
package com.e2e.stingray.core.data.model.blackout;

public class RetrieveBlackoutSchedulesRequest extends BlackoutRequest {
    public RetrieveBlackoutSchedulesRequest(String deviceId) {
        super(false, deviceId);
    }
}
