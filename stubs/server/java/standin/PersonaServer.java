/*
 * Stand-in for the persona ad network's server (ly.persona.sdk), which can't be had: /init hands out
 * a session token and the app's placements; campaigns, native ads, popup offers and the app wall come
 * from stubs/server/data/persona with a fresh impression id each; impressions, clicks and finishes are
 * recorded, /canReward is true once per finished impression of the placement (a replay's second finish
 * counts no more); the app wall answers only for an app_wall placement of the token's app; /logError
 * keeps the reports; /files serves the assets and /androidwidget/ the offer wall page.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PersonaServer {
    /** Every request as "METHOD path[?query]", and the bodies posted to /logError, in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> errorReports = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, String> tokens = new HashMap<>();          // token -> appId
    private static final Map<String, String> impressions = new HashMap<>();     // impressionId -> placementId
    private static final Map<String, Integer> rewardable = new HashMap<>();     // placementId -> finished, not yet rewarded
    private static final Set<String> finished = new HashSet<>();                // impressionIds finished once
    private static final AtomicInteger nextImpression = new AtomicInteger();

    private PersonaServer() {}

    public static HttpServer start(int port) {
        HttpServer server = StandIn.server(port);
        String base = StandIn.base(server);
        server.createContext("/", ex -> {
            try {
                handle(ex, base);
            } catch (Exception e) {
                StandIn.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, String base) throws Exception {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = StandIn.body(ex);
        Map<String, String> params = StandIn.params(ex, body);
        requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        JSONObject data = new JSONObject(StandIn.text("persona/data.json").replace("{base}", base));
        String[] parts = path.split("/");  // "", "api", endpoint, id, action

        if (path.startsWith("/files/")) {
            String name = "persona/files/" + path.substring(7);
            StandIn.send(ex, 200, name.endsWith(".html") ? "text/html" : "application/octet-stream", StandIn.data(name));
        } else if (path.equals("/androidwidget/")) {
            String user = params.getOrDefault("userid", "").replace("<", "&lt;");
            boolean known = data.getJSONObject("apps").has(params.getOrDefault("appid", ""));
            byte[] page = StandIn.text("persona/offerwall.html").replace("{user}", user).getBytes(StandardCharsets.UTF_8);
            StandIn.send(ex, known ? 200 : 404, "text/html", page);
        } else if (path.equals("/api/init")) {
            String appId = new JSONObject(body).optString("appId");
            JSONObject app = data.getJSONObject("apps").optJSONObject(appId);
            if (app == null) {
                StandIn.sendJson(ex, "{\"status\":\"error\",\"error\":\"Unknown app\"}");
            } else {
                String token = UUID.randomUUID().toString();
                synchronized (tokens) { tokens.put(token, appId); }
                StandIn.sendJson(ex, app.put("status", "ok").put("error", "").put("token", token).toString());
            }
        } else if (!authorized(ex)) {
            error(ex, 401, "Bad token");
        } else if (path.equals("/api/logError")) {
            errorReports.add(body);
            StandIn.sendJson(ex, "{\"status\":\"ok\",\"error\":\"\"}");
        } else if (path.equals("/api/campaigns")) {
            String placement = params.getOrDefault("placementId", "");
            JSONArray all = data.getJSONObject("campaigns").optJSONArray(placement);
            if (all == null) { error(ex, 404, "Unknown placement"); return; }
            String cached = query == null ? "" : query;
            int max = Integer.parseInt(params.getOrDefault("numOfCampaigns", "1"));
            JSONArray result = new JSONArray();
            for (int i = 0; i < all.length() && result.length() < max; i++) {
                JSONObject campaign = all.getJSONObject(i);
                if (!cached.contains("cachedCampaignIds=" + campaign.getString("campaignId"))) {
                    result.put(campaign.put("impressionId", newImpression(placement)));
                }
            }
            StandIn.sendJson(ex, ok().put("numOfCampaigns", result.length()).put("data", result).toString());
        } else if (path.equals("/api/sdk/native")) {
            String placement = params.getOrDefault("placementId", "");
            JSONArray all = data.getJSONObject("native").optJSONArray(placement);
            if (all == null) { error(ex, 404, "Unknown placement"); return; }
            int max = Integer.parseInt(params.getOrDefault("numOfCampaigns", "1"));
            JSONArray result = new JSONArray();
            for (int i = 0; i < all.length() && i < max; i++) {
                result.put(all.getJSONObject(i).put("impressionId", newImpression(placement)));
            }
            StandIn.sendJson(ex, ok().put("result", result).toString());
        } else if (parts.length >= 4 && parts[2].equals("offers")) {
            JSONObject offer = data.getJSONObject("offers").optJSONObject(parts[3]);
            if (offer == null) { error(ex, 404, "Unknown placement"); return; }
            StandIn.sendJson(ex, ok().put("trackingUrl", offer.getString("trackingUrl"))
                    .put("offer", offer.getJSONObject("offer")).put("impressionId", newImpression(parts[3])).toString());
        } else if (path.equals("/api/appWall/")) {
            String placement = params.getOrDefault("placementId", "");
            if (!isAppWall(ex, data, placement)) { error(ex, 404, "Unknown placement"); return; }
            String html = StandIn.text("persona/appwall.html").replace("{base}", base);
            StandIn.sendJson(ex, ok().put("htmlTag", html).put("impressionId", newImpression(placement)).toString());
        } else if (parts.length >= 4 && parts[2].equals("impressions")) {
            String placement;
            synchronized (impressions) { placement = impressions.get(parts[3]); }
            if (placement == null) { error(ex, 404, "Unknown impression"); return; }
            if (parts.length == 5 && parts[4].equals("finished")) {
                synchronized (rewardable) { if (finished.add(parts[3])) rewardable.merge(placement, 1, Integer::sum); }
            }
            StandIn.sendJson(ex, ok().toString());
        } else if (parts.length == 4 && parts[2].equals("canReward")) {
            boolean reward;
            synchronized (rewardable) {
                int count = rewardable.getOrDefault(parts[3], 0);
                reward = count > 0;
                if (reward) rewardable.put(parts[3], count - 1);
            }
            StandIn.send(ex, 200, "text/plain", String.valueOf(reward).getBytes(StandardCharsets.UTF_8));
        } else {
            error(ex, 404, "Not found");
        }
    }

    private static boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        synchronized (tokens) {
            return header != null && header.startsWith("Bearer ") && tokens.containsKey(header.substring(7));
        }
    }

    /** Whether the placement is an app_wall placement of the app the request's token belongs to. */
    private static boolean isAppWall(HttpExchange ex, JSONObject data, String placement) throws Exception {
        String appId;
        synchronized (tokens) { appId = tokens.get(ex.getRequestHeaders().getFirst("Authorization").substring(7)); }
        JSONArray placements = data.getJSONObject("apps").getJSONObject(appId).getJSONArray("placements");
        for (int i = 0; i < placements.length(); i++) {
            JSONObject p = placements.getJSONObject(i);
            if (p.getString("id").equals(placement) && p.getString("type").equals("app_wall")) return true;
        }
        return false;
    }

    private static String newImpression(String placement) {
        String id = "imp-" + nextImpression.incrementAndGet();
        synchronized (impressions) { impressions.put(id, placement); }
        return id;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "ok").put("error", "");
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        byte[] json = ("{\"status\":\"error\",\"error\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
        StandIn.send(ex, code, "application/json; charset=utf-8", json);
    }
}
