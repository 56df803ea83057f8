/*
 * Stand-ins for the servers that the blackout service needs and that are not part of it: an
 * ActiveMQ broker (not persistent) and, in place of MongoDB, mongo-java-server's in-memory
 * backend with SCRAM login (ScramMemoryBackend). main starts both at the addresses, user and
 * password of stingray.properties (or the system properties of the same names); tests start
 * them on free ports.
 */
package standin;

import com.e2e.stingray.core.data.util.PasswordUtils;

import java.io.InputStream;
import java.util.Properties;

import org.apache.activemq.broker.BrokerService;

import de.bwaldvogel.mongo.MongoServer;

public final class StandIns {
    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = StandIns.class.getClassLoader().getResourceAsStream("stingray.properties")) {
            settings.load(in);
        }
        settings.putAll(System.getProperties());
        String password = settings.getProperty("mongo.db.password");
        String[] mongoAddress = settings.getProperty("mongo.server.addresses").split("\\s*,\\s*")[0].split(":");

        BrokerService broker = startBroker(settings.getProperty("jms.broker.url"));
        MongoServer mongo = startMongo(mongoAddress[0], Integer.parseInt(mongoAddress[1]), settings.getProperty("mongo.db.user"),
                password.startsWith("#") ? PasswordUtils.decode(password.substring(1)) : password);
        System.out.println("Stand-ins running: broker " + settings.getProperty("jms.broker.url") + ", mongo " + mongo.getLocalAddress());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            mongo.shutdownNow();
            try {
                broker.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        Thread.currentThread().join();
    }

    /**
     * Starts a broker on the given tcp:// address; port 0 takes a free one, see the connector's
     * connect URI.
     */
    public static BrokerService startBroker(String url) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.addConnector(url);
        broker.start();
        return broker;
    }

    /**
     * Starts the Mongo stand-in; port 0 takes a free one, see getLocalAddress.
     */
    public static MongoServer startMongo(String host, int port, String user, String password) {
        MongoServer server = new MongoServer(new ScramMemoryBackend(user, password));
        server.bind(host, port);
        return server;
    }
}
