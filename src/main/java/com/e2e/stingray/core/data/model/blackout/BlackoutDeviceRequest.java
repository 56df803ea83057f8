/*
 * Blackout request that carries an explicit on/off flag for one or more device ids.
 */
package com.e2e.stingray.core.data.model.blackout;

public class BlackoutDeviceRequest extends BlackoutRequest {
    public BlackoutDeviceRequest(boolean blackedOut, String... deviceIds) {
        super(blackedOut, deviceIds);
    }
}
