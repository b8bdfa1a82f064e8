package server;

import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.microedition.midlet.MIDlet;

/** The stand-in community server, in-process on a free 127.0.0.1 port, with the client pointed at it. */
public final class StandIn {
    public static CommunityServer server;
    /** The last request as it reached the server. */
    public static volatile HttpExchange last;

    private StandIn() {
    }

    /** Starts the stand-in (once), then the MIDlet (support.Emulator) with the client pointed at the stand-in. */
    public static synchronized MIDlet start(String midlet) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port. The server is built with that port, so its
            // image and detail URLs point back here.
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            String address = "127.0.0.1:" + http.getAddress().getPort();
            server = new CommunityServer(http.getAddress().getPort());
            http.createContext("/", new HttpHandler() {
                public void handle(HttpExchange ex) throws java.io.IOException {
                    // Set on the HTTP server's thread, hence volatile.
                    last = ex;
                    server.handle(ex);
                }
            });
            http.start();
            // Set before the first MIDlet starts, because the client reads it when it loads. Later
            // starts reuse it.
            System.setProperty("cmgcenter.proxy", address);
        }
        return support.Emulator.start(midlet); // the client reads the property when it loads
    }

    /** The user the server knows by this uid. */
    public static CommunityServer.User user(String uid) {
        return server.users.get(uid);
    }

    /** Another player (signed in by phone number) calls the server, as a second phone would; returns its uid. */
    public static String as(String tel, String path, String query) throws Exception {
        String uid = null;
        for (CommunityServer.User u : server.users.values()) if (tel.equals(u.tel)) uid = u.uid;
        if (uid == null) {
            get("/op/games/0/auto_reg", null, tel, null);
            return as(tel, path, query);
        }
        if (path != null) get(path, query, null, uid);
        return uid;
    }

    private static void get(String path, String query, String tel, String uid) throws Exception {
        URL url = new URL("http://" + System.getProperty("cmgcenter.proxy") + "/cmgcenter" + path
                + (query == null ? "" : "?" + query.replace(" ", "+")));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (tel != null) c.setRequestProperty("x-up-calling-line-id", tel);
        if (uid != null) {
            c.setRequestProperty("UID", uid);
            c.setRequestProperty("UB", user(uid).ub);
        }
        // Opening the stream sends the request. The response body is not read.
        c.getInputStream().close();
    }
}
