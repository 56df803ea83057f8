/*
 * Request naming devices to black out until available; its flag is always false.
 */
package com.e2e.stingray.core.data.model.blackout;

public class BlackoutUntilAvailableRequest extends BlackoutRequest {
    public BlackoutUntilAvailableRequest(String... deviceIds) {
        super(false, deviceIds);
    }
}
