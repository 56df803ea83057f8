package com.e2e.stingray.core;

import com.e2e.stingray.core.data.mongo.DefaultMongoClient;
import com.e2e.stingray.core.service.blackout.BlackoutService;
import com.e2e.stingray.core.service.blackout.CoreBlackoutService;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.enterprise.util.AnnotationLiteral;

import org.apache.activemq.broker.BrokerService;
import org.bson.Document;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import de.bwaldvogel.mongo.MongoServer;
import standin.StandIns;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the stand-ins on free ports and the service as Main starts it, once for each test class.
 * Tests call the service as other programs do, through the BlackoutServiceProxy.
 */
public abstract class RunningService {
    private static BrokerService broker;
    private static MongoServer mongo;
    private static WeldContainer container;
    protected static BlackoutService blackoutService;
    private static MongoDatabase db;

    @BeforeAll
    static void startService() throws Exception {
        // Port 0 takes a free port; the connector's connect URI then reports the port actually
        // bound, and jms.broker.url is set from it.
        broker = StandIns.startBroker("tcp://localhost:0");
        mongo = StandIns.startMongo("localhost", 0, "stingray", "secret");
        System.setProperty("jms.broker.url", broker.getTransportConnectors().get(0).getConnectUri().toString());
        System.setProperty("mongo.server.addresses", "localhost:" + mongo.getLocalAddress().getPort());
        // a '#'-marked password is Base64 of the one the stand-in expects
        System.setProperty("mongo.db.password", "#" + Base64.getEncoder().encodeToString("secret".getBytes(StandardCharsets.UTF_8)));
        container = Main.start();
        blackoutService = container.select(BlackoutService.class).get();
        // The handle comes from the service's own qualified MongoClient bean, so the helpers see
        // the service's writes in the same database.
        db = container.select(MongoClient.class, new AnnotationLiteral<DefaultMongoClient>() { }).get().getDatabase("stingray");
    }

    @AfterAll
    static void stopService() throws Exception {
        // The container stops first, so the service still has its broker and database while it
        // shuts down.
        Main.stop(container);
        mongo.shutdownNow();
        broker.stop();
    }

    protected static <T> T select(Class<T> type) {
        return container.select(type).get();
    }

    protected static void restartCoreService() {
        // Selects the core implementation by its qualifier, not the default BlackoutService bean
        // that tests call through. Stopping and then starting it runs its start-up work again
        // against what Mongo holds now.
        BlackoutService core = container.select(BlackoutService.class, new AnnotationLiteral<CoreBlackoutService>() { }).get();
        core.stopService();
        core.startService();
    }

    protected static MongoCollection<Document> collection(String name) {
        return db.getCollection(name);
    }

    protected static Document find(String collection, String id) {
        return collection(collection).find(Filters.eq("_id", id)).first();
    }

    protected static void insertDevices(String... ids) {
        for (String id : ids) {
            collection("devices").insertOne(new Document("_id", id).append("blackedOut", false).append("name", "device " + id));
        }
    }

    /**
     * Gives null when the device has no blackedOut field. Throws NullPointerException when no
     * device has that id, because find then gives null.
     */
    protected static Boolean blackedOut(String deviceId) {
        return find("devices", deviceId).getBoolean("blackedOut");
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms. The deadline is checked only after a failed poll, and fail throws,
        // which ends the loop.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
        }
    }
}
