/*
 * Immutable base for blackout messages, holding an on/off flag and the target device ids passed as
 * varargs.
 */
package com.e2e.stingray.core.data.model.blackout;

import com.e2e.stingray.core.integration.Message;

public abstract class BlackoutRequest implements Message {
    private final String[] deviceIds;
    private final boolean blackedOut;

    public BlackoutRequest(boolean blackedOut, String... deviceIds) {
        this.deviceIds = deviceIds;
        this.blackedOut = blackedOut;
    }

    public String[] getDeviceIds() {
        return deviceIds;
    }

    /**
     * Returns only the first id; a request built with no ids throws ArrayIndexOutOfBoundsException
     * here.
     */
    public String getDeviceId() {
        return deviceIds[0];
    }

    public boolean isBlackedOut() {
        return blackedOut;
    }
}
