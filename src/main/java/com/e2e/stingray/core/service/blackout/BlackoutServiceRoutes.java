/*
 * Forwards direct:blackoutService to the blackoutService JMS queue as request-reply. Messages live
 * ten seconds, the reply wait is thirty seconds, and the reply queue is named after the installed
 * service's id.
 */
package com.e2e.stingray.core.service.blackout;

import com.e2e.stingray.core.integration.StingrayRouteBuilder;
import com.e2e.stingray.core.service.service.ServiceService;

import javax.inject.Inject;

@BlackoutServiceRoute
public class BlackoutServiceRoutes extends StingrayRouteBuilder {
    @Inject
    private ServiceService serviceService;

    @Override
    public void configure() throws Exception {
        from("direct:blackoutService")
                .to("sjms:blackoutService?exchangePattern=InOut&ttl=10000&responseTimeOut=30000" +
                        "&namedReplyTo=blackoutServiceReply-" + serviceService.getInstalledService().getId());
    }
}
