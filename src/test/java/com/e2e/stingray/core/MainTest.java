package com.e2e.stingray.core;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainTest extends RunningService {
    /**
     * Main's container is up, the core service has started its routes and reads Mongo (logged in
     * with the '#'-marked password), and a proxy call over JMS gets its answer.
     */
    @Test
    void proxyCallIsAnsweredByTheStartedCoreService() {
        collection("blackouts").insertOne(new Document("_id", "d1").append("schedules", List.of("nightly")));

        assertEquals(List.of("nightly"), blackoutService.retrieveBlackoutSchedules("d1"));
    }
}
