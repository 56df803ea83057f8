/*
 * Consumes the blackoutService queue and the db topic and passes both message streams to the core
 * BlackoutService bean. start runs both routes by id, so the core service decides when requests
 * and database events begin arriving.
 */
package com.e2e.stingray.core.service.blackout;

import com.e2e.stingray.core.integration.StingrayRouteBuilder;

import javax.inject.Inject;

@BlackoutServiceRoute
public class CoreBlackoutServiceRoutes extends StingrayRouteBuilder {
    private static final String ROUTE_ID = "blackoutService";

    @Inject
    @CoreBlackoutService
    private BlackoutService blackoutService;

    @Override
    public void configure() throws Exception {
        // blackout service requests
        from("sjms:" + ROUTE_ID + "?exchangePattern=InOut")
            .routeId(ROUTE_ID)
            .bean(blackoutService);
        // db events
        from("sjms:topic:db?")
            .routeId(ROUTE_ID + ":db")
            .bean(blackoutService);
    }

    public void start() {
        start(ROUTE_ID, ROUTE_ID + ":db");
    }
}
