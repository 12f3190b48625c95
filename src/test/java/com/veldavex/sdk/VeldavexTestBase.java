package com.veldavex.sdk;

import com.sun.net.httpserver.HttpServer;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import standin.StandIn;
import standin.VeldavexServer;

/** Starts the stand-in server, points the SDK at it and initializes the SDK as the app does. */
public abstract class VeldavexTestBase {
    public static final String APP = "vx-app-1", SECRET = "vx-secret-1";
    protected HttpServer server;
    protected Got got = new Got();

    @Before
    public void start() {
        // Port 0 lets the system pick a free port. The property is set before init so that init's
        // requests already reach this server.
        server = VeldavexServer.start(0);
        System.setProperty("veldavex.server", StandIn.base(server));
        // RECEIVED is static and shared by every test, so it is cleared to make received() see
        // only this test's requests.
        VeldavexServer.RECEIVED.clear();
        VeldavexSdk.getInstance().init(APP, SECRET, "user-1");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The latest thing the stand-in got at that path (waits for it), taken off its list. */
    public static Map<String, String> received(String path) {
        Got.waitFor(() -> VeldavexServer.RECEIVED.stream().anyMatch(r -> r.get("path").equals(path)));
        // Under the lock no other thread changes the list between finding and removing the entry.
        synchronized (VeldavexServer.RECEIVED) {
            // The loop has no lower bound. It relies on the match seen by waitFor still being
            // there, and searching from the end returns the latest one.
            for (int i = VeldavexServer.RECEIVED.size() - 1; ; i--) {
                if (VeldavexServer.RECEIVED.get(i).get("path").equals(path)) return VeldavexServer.RECEIVED.remove(i);
            }
        }
    }
}
