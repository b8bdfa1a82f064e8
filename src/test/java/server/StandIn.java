package server;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The stand-in community server, in-process on a free 127.0.0.1 port, with the client pointed at it. */
public final class StandIn {
    public static CommunityServer server;
    /** The last request as it reached the server. */
    public static volatile HttpExchange last;

    private StandIn() {
    }

    public static synchronized CommunityServer start() throws Exception {
        if (server == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            String address = "127.0.0.1:" + http.getAddress().getPort();
            server = new CommunityServer(http.getAddress().getPort());
            http.createContext("/", new HttpHandler() {
                public void handle(HttpExchange ex) throws java.io.IOException {
                    last = ex;
                    server.handle(ex);
                }
            });
            http.start();
            System.setProperty("cmgcenter.proxy", address);
            support.Emulator.init();
            // the client reads the property once, when it loads; another test may have loaded it before
            Field proxy = Class.forName("ui.GameCanvas").getDeclaredField("proxy");
            proxy.setAccessible(true);
            proxy.set(null, address);
        }
        return server;
    }

    /** The user the server knows by this uid. */
    public static CommunityServer.User user(String uid) {
        return server.users.get(uid);
    }
}
