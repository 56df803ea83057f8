package com.e2e.stingray.core.service.blackout;

import com.e2e.stingray.core.data.model.blackout.BlackoutData;
import com.e2e.stingray.core.service.service.ManagedService;

import java.util.List;

/**
 * Blackouts can be driven manually, by schedule, by license state, or until a device is available.
 * The two blackout overloads differ by argument order: (id, flag) for one device, (flag, ids...)
 * for several.
 */
public interface BlackoutService extends ManagedService {
    /**
     * Set the blackout schedules for a device.
     * @param deviceId device ID
     * @param schedules blackout schedules
     */
    void setBlackoutSchedules(String deviceId, List<String> schedules);

    /**
     * Retrieve the blackout schedules for a device.
     * @param deviceId device ID
     * @return blackout schedules
     */
    List<String> retrieveBlackoutSchedules(String deviceId);

    /**
     * Black out devices based on schedule
     * @param deviceId device ID
     * @param blackedOut true to activate blackout, false to deactivate
     */
    void scheduledBlackout(String deviceId, boolean blackedOut);

    /**
     * Perform a blackout of the given device
     * @param deviceId device ID
     * @param blackedOut true to activate blackout, false to deactivate
     */
    void blackout(String deviceId, boolean blackedOut);

    /**
     * Perform a blackout of the given devices
     * @param blackedOut true to activate blackout, false to deactivate
     * @param deviceIds device IDs
     */
    void blackout(boolean blackedOut, String... deviceIds);

    /**
     * Perform a blackout due to license issues
     * @param deviceId device ID
     * @param blackedOut true to activate blackout, false to deactivate
     */
    void licenseBlackout(String deviceId, boolean blackedOut);

    /**
     * Black out the given devices until they are available
     * @param deviceIds IDs of devices
     */
    void blackoutUntilAvailable(String... deviceIds);

    /**
     * Retrieve blackout data for the given device.
     * @param deviceId device ID
     * @return blackout data
     */
    BlackoutData retrieveBlackoutData(String deviceId);
}
