/*
 * Lets a subclass's routes be started and stopped through the injected CamelContext. Route
 * definitions are added to the context lazily, on the first start. Failures in either direction
 * are wrapped in ServiceException with the subclass's name.
 */
package com.e2e.stingray.core.integration;

import com.e2e.stingray.core.service.ServiceException;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.model.RouteDefinition;

/**
 * Route builder whose routes are added to the application's CamelContext when first started.
 */
public abstract class StingrayRouteBuilder extends RouteBuilder {
    @Inject
    private CamelContext camelContext;

    /**
     * Starts the named routes of this builder, or all of them when none is named.
     */
    public void start(String... routeIds) {
        try {
            // An empty route collection means configure has not run yet. addRoutes runs it, so
            // later starts skip this step instead of adding the routes twice.
            if (getRouteCollection().getRoutes().isEmpty()) {
                camelContext.addRoutes(this);
            }
            // start() starts every route of this builder, while start("a") starts only route "a".
            for (String routeId : routeIds.length > 0 ? Arrays.asList(routeIds) : getRouteIds()) {
                camelContext.getRouteController().startRoute(routeId);
            }
        } catch (Exception e) {
            throw new ServiceException("Could not start routes of " + getClass().getSimpleName(), e);
        }
    }

    public void stop() {
        try {
            // Route ids come from the definitions, so calling stop before any start finds no
            // routes and does nothing.
            for (String routeId : getRouteIds()) {
                camelContext.getRouteController().stopRoute(routeId);
            }
        } catch (Exception e) {
            throw new ServiceException("Could not stop routes of " + getClass().getSimpleName(), e);
        }
    }

    private List<String> getRouteIds() {
        return getRouteCollection().getRoutes().stream().map(RouteDefinition::getId).collect(Collectors.toList());
    }
}
