package stubs.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the plug-in's back end (not the real service): serves the "mobile" RPC that the
 * plug-in signs with its client key, the config document, and the REST APIs of
 * com.welronor.onering, over HTTPS on this machine, with its data in memory, seeded from a JSON
 * file. Each feature's requests are a {@link Module}.
 *
 * Settings (system properties): stub.port (default 8443), stub.data (default data.json beside
 * this module), stub.config (default config.json beside this module), stub.keystore (default
 * target/stub-keystore.p12), stub.keystore.password (default changeit).
 */
public final class StubServer {

    /** One feature's request handlers. */
    public interface Module {
        void register(StubServer server);
    }

    /** Every feature served; each registers its request types and REST routes. */
    static List<Module> modules() {
        return List.of(new ConfigModule(), new OneringApi(), new LoginModule(), new ApplyModule(),
                new RegistrationModule(), new HomeModule(), new CardsModule(), new CreditModule(),
                new RewardsModule(), new MoreModule(), new PaymentsModule());
    }

    public final Data data;
    public final MobileRpc rpc;
    public final RestApi rest;
    private final HttpsServer server;

    private StubServer(HttpsServer server, Data data) {
        this.server = server;
        this.data = data;
        this.rpc = new MobileRpc(data);
        this.rest = new RestApi();
        server.createContext("/mobile/", rpc);
        server.createContext("/", rest);
        for (Module module : modules()) {
            module.register(this);
        }
    }

    /** Starts the server on localhost; port 0 takes a free port. */
    public static StubServer start(int port, Path dataFile, Path keystore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newCachedThreadPool());
        StubServer stub = new StubServer(https, Data.load(dataFile));
        https.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Path home = Path.of(System.getProperty("stub.home", "."));
        StubServer stub = start(Integer.getInteger("stub.port", 8443),
                Path.of(System.getProperty("stub.data", home.resolve("data.json").toString())),
                Path.of(System.getProperty("stub.keystore", home.resolve("target/stub-keystore.p12").toString())),
                System.getProperty("stub.keystore.password", "changeit"));
        System.out.println("Stand-in server on https://localhost:" + stub.port());
    }
}
