// Starts the stand-ins for the app's own servers, which can't be had here: the HTTP backend
// (standin.backend.Backend) and the IM server (standin.im.ImServer), sharing one in-memory state
// seeded from stubs/standin/seed.json, and the Exchange (EWS) mail server (standin.ews.EwsServer), whose
// mailboxes are the seed users'. Both listen on the loopback address only.
// Usage: StandIns [apiPort [imPort [seedFile]]]; a port of 0 (the default) takes a free one.
// Point the app at them through its settings: AppConfig2.apiUrl (the api setting page or the
// BeeWorks config) = the printed api address, AppConfig2.imHost / imPort (IM_HOST / IM_PORT in
// assets/config.properties) = the printed IM address.
package standin;

import standin.backend.Backend;
import standin.backend.Store;
import standin.ews.EwsServer;
import standin.im.ImServer;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StandIns {

    public static final String DEFAULT_SEED = "stubs/standin/seed.json";

    public final Store store;
    public final Backend backend;
    public final ImServer im;
    public final EwsServer ews;

    private StandIns(Store store, Backend backend, ImServer im, EwsServer ews) {
        this.store = store;
        this.backend = backend;
        this.im = im;
        this.ews = ews;
        backend.ewsUrl = ews.url();
    }

    public static StandIns start(int apiPort, int imPort, Path seed) throws IOException {
        Store store = new Store(seed);
        Backend backend = new Backend(store).start(apiPort);
        ImServer im = new ImServer(store).start(imPort);
        return new StandIns(store, backend, im, EwsServer.start(0, seed));
    }

    /** Both on free ports, seeded from the project's seed file. */
    public static StandIns start() throws IOException {
        return start(0, 0, Paths.get(DEFAULT_SEED));
    }

    public void stop() throws IOException {
        backend.stop();
        im.stop();
        ews.stop();
    }

    public static void main(String[] args) throws Exception {
        int apiPort = 0 < args.length ? Integer.parseInt(args[0]) : 0;
        int imPort = 1 < args.length ? Integer.parseInt(args[1]) : 0;
        Path seed = Paths.get(2 < args.length ? args[2] : DEFAULT_SEED);
        StandIns standIns = start(apiPort, imPort, seed);
        System.out.println("api (AppConfig2.apiUrl): " + standIns.backend.baseUrl());
        System.out.println("im  (IM_HOST, IM_PORT):  " + standIns.im.host() + " " + standIns.im.port());
        System.out.println("token service (TOKEN_CONFIG_TOKEN_URL): " + standIns.backend.baseUrl() + "token-service/token");
        System.out.println("light notices: " + standIns.backend.baseUrl() + "light-notices");
        System.out.println("mail (EWS server address): " + standIns.ews.url());
        Thread.currentThread().join();
    }
}
