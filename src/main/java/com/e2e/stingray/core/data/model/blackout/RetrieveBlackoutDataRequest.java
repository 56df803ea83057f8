/*
 * Single-device request to fetch blackout data; its flag is fixed at false.
 */
package com.e2e.stingray.core.data.model.blackout;

public class RetrieveBlackoutDataRequest extends BlackoutRequest {
    public RetrieveBlackoutDataRequest(String deviceId) {
        super(false, deviceId);
    }
}
