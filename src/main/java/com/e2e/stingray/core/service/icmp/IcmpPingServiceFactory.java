package com.e2e.stingray.core.service.icmp;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

/**
 * CDI producer of one IcmpPingService for each injection point, built from its qualifier.
 */
public class IcmpPingServiceFactory {
    @Produces
    @InjectIcmpPingService
    public IcmpPingService createIcmpPingService(InjectionPoint injectionPoint) {
        InjectIcmpPingService config = injectionPoint.getAnnotated().getAnnotation(InjectIcmpPingService.class);
        return new IcmpPingService(config.value(), config.numThreads());
    }
}
