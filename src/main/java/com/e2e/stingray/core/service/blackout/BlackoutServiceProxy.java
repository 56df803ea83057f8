/*
 * Client-side BlackoutService that turns each call into a request object and sends it to the
 * direct:blackoutService endpoint, which forwards it over JMS to the core service. Writes are sent
 * without reading a reply; the two retrieve methods wait for one and check its type.
 */
package com.e2e.stingray.core.service.blackout;

import com.e2e.stingray.core.data.model.blackout.BlackoutData;
import com.e2e.stingray.core.data.model.blackout.BlackoutDeviceRequest;
import com.e2e.stingray.core.data.model.blackout.BlackoutUntilAvailableRequest;
import com.e2e.stingray.core.data.model.blackout.LicenseBlackoutRequest;
import com.e2e.stingray.core.data.model.blackout.RetrieveBlackoutDataRequest;
import com.e2e.stingray.core.data.model.blackout.RetrieveBlackoutSchedulesRequest;
import com.e2e.stingray.core.data.model.blackout.ScheduledBlackoutRequest;
import com.e2e.stingray.core.data.model.blackout.SetBlackoutSchedulesRequest;

import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.camel.EndpointInject;
import org.apache.camel.ProducerTemplate;

@ApplicationScoped
public class BlackoutServiceProxy implements BlackoutService {
    @Inject
    @BlackoutServiceRoute
    private BlackoutServiceRoutes blackoutServiceRoutes;

    @EndpointInject(uri = "direct:blackoutService")
    private ProducerTemplate producer;

    @PostConstruct
    private void init() {
        // Routes are started when the bean is built, so the direct endpoint has a consumer before
        // the first call.
        blackoutServiceRoutes.start();
    }

    @Override
    public void setBlackoutSchedules(String deviceId, List<String> schedules) {
        producer.sendBody(new SetBlackoutSchedulesRequest(deviceId, schedules));
    }

    @Override
    public List<String> retrieveBlackoutSchedules(String deviceId) {
        Object reply = producer.requestBody(new RetrieveBlackoutSchedulesRequest(deviceId));
        // Any reply that is not a List, including no reply, gives an empty list.
        return reply instanceof List ? (List)reply : Collections.emptyList();
    }

    @Override
    public void scheduledBlackout(String deviceId, boolean blackedOut) {
        producer.sendBody(new ScheduledBlackoutRequest(deviceId, blackedOut));
    }

    @Override
    public void blackout(String deviceId, boolean blackedOut) {
        // A single id goes through the bulk request, so the core side handles it with
        // blackout(boolean, String...).
        producer.sendBody(new BlackoutDeviceRequest(blackedOut, deviceId));
    }

    @Override
    public void blackout(boolean blackedOut, String... deviceIds) {
        producer.sendBody(new BlackoutDeviceRequest(blackedOut, deviceIds));
    }

    @Override
    public void licenseBlackout(String deviceId, boolean blackedOut) {
        producer.sendBody(new LicenseBlackoutRequest(deviceId, blackedOut));
    }

    @Override
    public void blackoutUntilAvailable(String... deviceIds) {
        producer.sendBody(new BlackoutUntilAvailableRequest(deviceIds));
    }

    @Override
    public BlackoutData retrieveBlackoutData(String deviceId) {
        Object reply = producer.requestBody(new RetrieveBlackoutDataRequest(deviceId));
        // A reply of another type, or no reply, gives null, as it does when the device has no
        // record.
        return reply instanceof BlackoutData ? (BlackoutData)reply : null;
    }
}
