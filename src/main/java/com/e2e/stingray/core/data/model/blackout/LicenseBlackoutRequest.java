/*
 * Single-device request for a license-driven blackout, with an explicit flag.
 */
package com.e2e.stingray.core.data.model.blackout;

public class LicenseBlackoutRequest extends BlackoutRequest {
    public LicenseBlackoutRequest(String deviceId, boolean blackedOut) {
        super(blackedOut, deviceId);
    }
}
