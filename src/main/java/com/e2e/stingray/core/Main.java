package com.e2e.stingray.core;

import com.e2e.stingray.core.service.blackout.BlackoutService;
import com.e2e.stingray.core.service.blackout.CoreBlackoutService;

import javax.enterprise.util.AnnotationLiteral;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Starts the blackout service in a CDI container, and stops it when the process shuts down.
 */
public class Main {
    public static void main(String[] args) throws InterruptedException {
        WeldContainer container = start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(container)));
        Thread.currentThread().join();
    }

    public static WeldContainer start() {
        // the container is closed by stop, after the service has stopped
        WeldContainer container = new Weld().property(Weld.SHUTDOWN_HOOK_SYSTEM_PROPERTY, false).initialize();
        try {
            blackoutService(container).startService();
        } catch (RuntimeException e) {
            container.close();
            throw e;
        }
        return container;
    }

    public static void stop(WeldContainer container) {
        blackoutService(container).stopService();
        container.close();
    }

    private static BlackoutService blackoutService(WeldContainer container) {
        return container.select(BlackoutService.class, new AnnotationLiteral<CoreBlackoutService>() { }).get();
    }
}
