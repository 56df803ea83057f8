/*
 * Builds the MongoDB client the application injects as its default. The first call to the producer
 * reads the configured addresses, credentials and pool size. It turns them into client settings
 * whose codec registry adds a Jackson-based provider, then caches the client in a static field.
 * Every later call, from any instance, returns that same client. Malformed addresses or a
 * non-numeric pool size make that first call throw.
 */
package com.e2e.stingray.core.data.mongo;

import com.e2e.stingray.common.configuration.ConfigProperty;
import com.e2e.stingray.core.data.DataException;
import com.e2e.stingray.core.data.util.PasswordUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.connection.ClusterSettings;
import com.mongodb.connection.ConnectionPoolSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.apache.commons.lang3.math.NumberUtils;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoClientFactory {
    private static final Logger logger = LoggerFactory.getLogger(MongoClientFactory.class);

    @Inject
    @ConfigProperty("mongo.server.addresses")
    private String serverAddresses;
    @Inject
    @ConfigProperty("mongo.db.name")
    private String database;
    @Inject
    @ConfigProperty("mongo.db.user")
    private String user;
    @Inject
    @ConfigProperty("mongo.db.password")
    private String password;
    @Inject
    @ConfigProperty(value = "mongo.db.connectionPoolSize", defaultValue = "200")
    private String connectionPoolSize;
    @Inject
    @MongoObjectMapper
    private ObjectMapper mapper;


    /**
     * The client is static and guarded by the class lock, so all factory instances share it and it
     * is built at most once. Once it exists, configuration injected into later instances is
     * ignored.
     */
    private static MongoClient mongoClient;
    @Produces
    @DefaultMongoClient
    public MongoClient createMongoClient() {
        synchronized (MongoClientFactory.class) {
            if (mongoClient != null) {
                return mongoClient;
            }
            MongoClientSettings settings = buildClientSettings();
            mongoClient = MongoClients.create(settings);
            return mongoClient;
        }
    }

    private MongoClientSettings buildClientSettings() {
        // A non-numeric setting throws NumberFormatException here, before any client is created.
        int connections = Integer.parseInt(connectionPoolSize);
        logger.info("mongo connection pool size: {}", connections);
        List<ServerAddress> serverAddresses = buildServerAddresses();
        MongoCredential credential = buildCredential();

        // With minSize 0 the pool keeps no minimum of idle connections, and maxSize caps open
        // connections at the configured count.
        ConnectionPoolSettings connectionPoolSettings = ConnectionPoolSettings.builder()
                .minSize(0)
                .maxSize(connections)
                .build();
        ClusterSettings clusterSettings = ClusterSettings.builder()
                .hosts(serverAddresses)
                .serverSelectionTimeout(30, TimeUnit.SECONDS)
                .build();

        // Registries are searched in order, so the driver's default codecs win and the Jackson
        // provider only serves classes they don't cover.
        CodecRegistry codecRegistry = CodecRegistries.fromRegistries(
                MongoClientSettings.getDefaultCodecRegistry(),
                CodecRegistries.fromProviders(new JacksonCodecProvider(mapper))
        );
        return MongoClientSettings.builder()
                .credential(credential)
                .readPreference(ReadPreference.nearest())
                .applyToConnectionPoolSettings(b -> b.applySettings(connectionPoolSettings))
                .applyToClusterSettings(b -> b.applySettings(clusterSettings))
                .codecRegistry(codecRegistry)
                .build();
    }

    private List<ServerAddress> buildServerAddresses() {
        List<ServerAddress> serverAddresses = new ArrayList<>();
        // Splits on commas with any surrounding whitespace; for example "db1:27017 , db2:27018"
        // yields "db1:27017" and "db2:27018".
        String[] addresses = this.serverAddresses.split("\\s*,\\s*");
        for (String serverAddress : addresses) {
            serverAddresses.add(parseServerAddress(serverAddress));
        }
        return serverAddresses;
    }

    private ServerAddress parseServerAddress(String address) {
        String[] parts = address.split(":");
        validateServerAddress(address, parts);
        String hostName = parts[0];
        int port = Integer.parseInt(parts[1]);
        return buildServerAddress(hostName, port);
    }

    /**
     * An address needs exactly one colon, so IPv6 literals and entries with no port, such as "db1"
     * or "db1:", are rejected. An empty entry fails here as well.
     */
    private void validateServerAddress(String address, String[] parts) {
        if (parts.length != 2) {
            throw new DataException("Invalid Mongo server address: " + address);
        }
        // isDigits checks only the characters, so a digit string beyond int range passes here and
        // then makes parseInt throw NumberFormatException.
        if (!NumberUtils.isDigits(parts[1])) {
            throw new DataException("Invalid port number in Mongo server address: " + parts[1]);
        }
    }

    private ServerAddress buildServerAddress(String hostName, int port) {
        return new ServerAddress(hostName, port);
    }

    private MongoCredential buildCredential() {
        // The configured database also serves as the database the credential authenticates
        // against.
        return MongoCredential.createCredential(user, database, getPassword().toCharArray());
    }

    // A leading '#' marks an encoded password
    private String getPassword() {
        // The '#' is stripped before decoding; any other value is used verbatim.
        return password.startsWith("#") ? PasswordUtils.decode(password.substring(1)) : password;
    }
}
