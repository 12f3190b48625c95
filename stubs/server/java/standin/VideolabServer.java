/*
 * Stand-in for the videolab server (rewarded video), which can't be had: answers the session of
 * VideoLabManager (get data, index, feed url, feed, create, click, fulfill, noop, sorry) and serves
 * a page at each offer's click url. The feed and the session's terms are data files under
 * stubs/server/data/videolab; a session converts when its watched time reaches its cm (total count).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class VideolabServer {
    private final String base;
    private final int totalCount;
    private final int dailyCap;
    private final Map<String, String> users = new HashMap<>(); // videolab id -> pub uid
    private final Map<String, Session> sessions = new HashMap<>(); // session key -> session
    private final Map<String, Integer> conversions = new HashMap<>(); // pub uid + day -> conversions
    private int lastId;

    private static final class Session {
        String videolabId, pubUid, viewKey;
        int count, tos;
    }

    private VideolabServer(String base, int totalCount, int dailyCap) {
        this.base = base;
        this.totalCount = totalCount;
        this.dailyCap = dailyCap;
    }

    /** A started server with the daily cap of the data files. */
    public static HttpServer start(int port) {
        return start(port, Integer.parseInt(terms().getProperty("daily_cap")));
    }

    /** A started server whose users may make dailyCap conversions a day. */
    public static HttpServer start(int port, int dailyCap) {
        return start(port, dailyCap, Integer.parseInt(terms().getProperty("cm")));
    }

    /** A started server whose sessions need totalCount seconds of video for a conversion. */
    public static HttpServer start(int port, int dailyCap, int totalCount) {
        HttpServer server = StandIn.server(port);
        VideolabServer videolab = new VideolabServer(StandIn.base(server), totalCount, dailyCap);
        server.createContext("/", ex -> {
            try {
                videolab.handle(ex);
            } catch (RuntimeException e) {
                StandIn.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static Properties terms() {
        Properties terms = new Properties();
        try {
            terms.load(new StringReader(StandIn.text("videolab/session.properties")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return terms;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getRawPath().split("/");
        for (int i = 0; i < path.length; i++) path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
        String route = path.length > 4 && path[1].equals("ws") ? path[4] : path.length > 2 ? path[1] + "/" + path[2] : "";
        String body = StandIn.body(ex);
        if (route.equals("media/get_data_sdk") && path.length == 6 && Arrays.asList(path).contains("null")) {
            text(ex, "CODE 1: missing app id, secret key or user id");
        } else if (route.equals("media/get_data_sdk") && path.length == 6) {
            String videolabId = "VL" + (++lastId);
            users.put(videolabId, path[5]);
            String track = URLEncoder.encode(base + "/ws/2/media/track/" + videolabId, StandardCharsets.UTF_8);
            text(ex, "{\"videolab_id\":\"" + videolabId + "\",\"pub_uid\":\"" + path[5] + "\",\"track_url\":\"" + track
                    + "\",\"index_hash\":\"" + hash(videolabId) + "\"}");
        } else if (route.equals("index") && path.length == 9) {
            boolean known = path[6].equals(users.get(path[5])) && path[8].equals(hash(path[5]));
            text(ex, known ? StandIn.text("videolab/index.html")
                    : "<html><body><h1>Offer not available, please try again later!</h1><h2>Unknown user</h2></body></html>");
        } else if (route.equals("get_feed_url") && path.length == 6) {
            text(ex, users.containsKey(path[5]) ? base + "/ws/2/media/feed/" + path[5] : "CODE 1: unknown videolab id");
        } else if (route.equals("feed") && users.containsKey(path[path.length - 1])) {
            text(ex, StandIn.text("videolab/feed.json").trim().replace("BASE", base));
        } else if (route.equals("create") && path.length >= 7 && users.containsKey(path[5])) {
            create(ex, path[5], StandIn.params(ex, body));
        } else if (route.equals("track") && users.containsKey(path[path.length - 1])) {
            text(ex, "OK");
        } else if (route.equals("fulfill") && path.length >= 8) {
            fulfill(ex, sessions.get(path[6]), path[7], StandIn.params(ex, body));
        } else if (route.equals("noop")) {
            text(ex, "OK");
        } else if (route.equals("sorry")) {
            text(ex, "<html><head><title>Sorry</title></head><body><h2>No video right now</h2></body></html>");
        } else if (route.startsWith("ad/")) {
            text(ex, "<html><head><title>Video " + path[2] + "</title></head><body><h1>Video " + path[2] + "</h1></body></html>");
        } else {
            StandIn.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A new session for the offer in the body, or an empty session key once the user's daily cap is reached. */
    private void create(HttpExchange ex, String videolabId, Map<String, String> offer) throws IOException {
        String pubUid = users.get(videolabId);
        if (conversions.getOrDefault(pubUid + LocalDate.now(), 0) >= dailyCap) {
            text(ex, "{\"sk\":\"\",\"cm\":" + totalCount + ",\"vok\":\"\",\"c\":0}");
            return;
        }
        Session session = new Session();
        session.videolabId = videolabId;
        session.pubUid = pubUid;
        session.viewKey = "V" + (++lastId);
        session.tos = tos(offer);
        String sessionKey = "S" + (++lastId);
        sessions.put(sessionKey, session);
        text(ex, "{\"sk\":\"" + sessionKey + "\",\"cm\":" + totalCount + ",\"vok\":\"" + session.viewKey + "\",\"c\":0}");
    }

    /** Counts the offer just watched; the body names the next one. "3" asks for a new session. */
    private void fulfill(HttpExchange ex, Session session, String viewKey, Map<String, String> nextOffer) throws IOException {
        if (session == null || !session.viewKey.equals(viewKey)) {
            text(ex, "3");
            return;
        }
        session.count = Math.min(totalCount, session.count + session.tos);
        session.tos = tos(nextOffer);
        if (session.count >= totalCount) {
            session.viewKey = "";
            conversions.merge(session.pubUid + LocalDate.now(), 1, Integer::sum);
        } else {
            session.viewKey = "V" + (++lastId);
        }
        text(ex, "{\"fr\":0,\"vok\":\"" + session.viewKey + "\",\"c\":" + session.count + "}");
    }

    private static int tos(Map<String, String> offer) {
        try {
            return Integer.parseInt(offer.getOrDefault("tos", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String hash(String videolabId) {
        return Integer.toHexString(("videolab" + videolabId).hashCode());
    }

    private static void text(HttpExchange ex, String text) throws IOException {
        StandIn.send(ex, 200, "text/html; charset=utf-8", (text + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
