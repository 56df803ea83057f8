/*
 * Checks how the qualified MongoClient bean parses mongo.server.addresses. It uses a bare Weld
 * container and sets the system property just before each lookup. Invalid values must make the
 * lookup throw DataException. A valid list must give one ServerAddress per entry, in the order
 * written.
 */
package com.e2e.stingray.core.data.mongo;

import com.e2e.stingray.core.data.DataException;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;

import java.util.List;

import javax.enterprise.util.AnnotationLiteral;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MongoClientFactoryTest {
    /**
     * The client is built once per process, so the refused settings come first: a refused one
     * builds nothing.
     */
    @Test
    void serverAddressesAreACommaSeparatedListOfHostAndPort() {
        try (WeldContainer container = new Weld().initialize()) {
            // One value has no port and the other has a port that is not a number; both must be
            // refused.
            for (String invalid : List.of("db1", "db1:port")) {
                System.setProperty("mongo.server.addresses", invalid);
                assertThrows(DataException.class, () -> mongoClient(container));
            }

            // Spaces around the comma are trimmed. The expected hosts are compared as a list, so
            // their order matters.
            System.setProperty("mongo.server.addresses", "db1:27017 , db2:27018");
            try (MongoClient client = mongoClient(container)) {
                assertEquals(List.of(new ServerAddress("db1", 27017), new ServerAddress("db2", 27018)),
                        client.getClusterDescription().getClusterSettings().getHosts());
            }
        }
    }

    private static MongoClient mongoClient(WeldContainer container) {
        return container.select(MongoClient.class, new AnnotationLiteral<DefaultMongoClient>() { }).get();
    }
}
