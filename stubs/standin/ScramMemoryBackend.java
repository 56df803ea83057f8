/*
 * Stand-in for a MongoDB server's authentication, over mongo-java-server's in-memory backend, which
 * has no SASL of its own. It answers saslStart/saslContinue with SCRAM-SHA-256 and SCRAM-SHA-1
 * (RFC 5802, RFC 7677) for one configured user, refuses a wrong password, and lists both
 * mechanisms in its isMaster reply. Other commands are not checked against the login.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

public class ScramMemoryBackend extends MemoryBackend {
    /**
     * MongoDB's default iteration counts are higher and differ per mechanism. This stub sends 4096
     * for both, and clients accept it because they take i from the server-first message.
     */
    private static final int ITERATIONS = 4096;
    private static final int AUTHENTICATION_FAILED = 18;

    private final String user;
    private final String password;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger conversationIds = new AtomicInteger();
    private final Map<Integer, Conversation> conversations = new ConcurrentHashMap<>();

    public ScramMemoryBackend(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        // Login ignores the database the command is sent to, so the one user authenticates on any
        // database. MongoDB instead looks users up in their authentication database.
        if (command.equalsIgnoreCase("saslStart")) {
            return saslStart(query);
        } else if (command.equalsIgnoreCase("saslContinue")) {
            return saslContinue(query);
        }
        Document response = super.handleCommand(channel, databaseName, command, query);
        if (command.equalsIgnoreCase("isMaster")) {
            // MongoDB adds saslSupportedMechs only when the isMaster request names a user in its
            // own saslSupportedMechs field. This stub adds both mechanisms to every isMaster
            // reply.
            response.put("saslSupportedMechs", List.of("SCRAM-SHA-256", "SCRAM-SHA-1"));
        }
        return response;
    }

    private Document saslStart(Document query) {
        String mechanism = (String) query.get("mechanism");
        // client-first-message: "n,,n=user,r=nonce"
        String clientFirstBare = payload(query).substring(3);
        Map<String, String> attributes = attributes(clientFirstBare);
        if (!mechanism.startsWith("SCRAM-SHA-") || !user.equals(attributes.get("n"))) {
            throw authenticationFailed();
        }
        byte[] salt = new byte[16];
        // A fresh random salt is made for each conversation. MongoDB stores one salt per user
        // credential and sends that same salt on every login.
        random.nextBytes(salt);
        String nonce = attributes.get("r") + Base64.getEncoder().encodeToString(random.generateSeed(18));
        String serverFirst = "r=" + nonce + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
        int id = conversationIds.incrementAndGet();
        conversations.put(id, new Conversation(mechanism, clientFirstBare, serverFirst, nonce, salt));
        return reply(id, false, serverFirst);
    }

    private Document saslContinue(Document query) {
        int id = ((Number) query.get("conversationId")).intValue();
        Conversation conversation = conversations.remove(id);
        // client-final-message: "c=biws,r=nonce,p=proof"
        String clientFinal = payload(query);
        int proofAt = clientFinal.lastIndexOf(",p=");
        if (conversation == null || proofAt < 0 || !conversation.nonce.equals(attributes(clientFinal).get("r"))) {
            throw authenticationFailed();
        }
        String authMessage = conversation.clientFirstBare + "," + conversation.serverFirst + "," + clientFinal.substring(0, proofAt);
        try {
            boolean sha1 = conversation.mechanism.equals("SCRAM-SHA-1");
            String hmac = sha1 ? "HmacSHA1" : "HmacSHA256";
            // MongoDB's SCRAM-SHA-1 salts the MD5 digest of "user:mongo:password", not the password
            String secret = sha1 ? hex(MessageDigest.getInstance("MD5").digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8))) : password;
            byte[] saltedPassword = SecretKeyFactory.getInstance("PBKDF2With" + hmac)
                    .generateSecret(new PBEKeySpec(secret.toCharArray(), conversation.salt, ITERATIONS, sha1 ? 160 : 256))
                    .getEncoded();
            byte[] clientKey = hmac(hmac, saltedPassword, "Client Key");
            byte[] storedKey = MessageDigest.getInstance(sha1 ? "SHA-1" : "SHA-256").digest(clientKey);
            byte[] clientSignature = hmac(hmac, storedKey, authMessage);
            byte[] proof = Base64.getDecoder().decode(clientFinal.substring(proofAt + 3));
            for (int i = 0; i < clientKey.length; i++) {
                clientKey[i] ^= clientSignature[i];
            }
            if (!Arrays.equals(clientKey, proof)) {
                throw authenticationFailed();
            }
            byte[] serverSignature = hmac(hmac, hmac(hmac, saltedPassword, "Server Key"), authMessage);
            return reply(id, true, "v=" + Base64.getEncoder().encodeToString(serverSignature));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document reply(int conversationId, boolean done, String payload) {
        Document reply = new Document("conversationId", conversationId);
        reply.put("done", done);
        reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
        reply.put("ok", 1.0);
        return reply;
    }

    private static String payload(Document query) {
        return new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> attributes(String message) {
        Map<String, String> attributes = new HashMap<>();
        for (String attribute : message.split(",")) {
            if (attribute.length() > 1 && attribute.charAt(1) == '=') {
                attributes.put(attribute.substring(0, 1), attribute.substring(2));
            }
        }
        return attributes;
    }

    private static byte[] hmac(String algorithm, byte[] key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static MongoServerError authenticationFailed() {
        return new MongoServerError(AUTHENTICATION_FAILED, "AuthenticationFailed", "Authentication failed.");
    }

    private static class Conversation {
        private final String mechanism;
        private final String clientFirstBare;
        private final String serverFirst;
        private final String nonce;
        private final byte[] salt;

        Conversation(String mechanism, String clientFirstBare, String serverFirst, String nonce, byte[] salt) {
            this.mechanism = mechanism;
            this.clientFirstBare = clientFirstBare;
            this.serverFirst = serverFirst;
            this.nonce = nonce;
            this.salt = salt;
        }
    }
}
