package com.e2e.stingray.core.data.model.device;

/**
 * Keys of the device data that the core services read and write.
 */
public final class CoreDeviceData {
    public static final String BLACKED_OUT = "blackedOut";
    public static final String IP_ADDRESS = "ipAddress";

    private CoreDeviceData() {
    }
}
