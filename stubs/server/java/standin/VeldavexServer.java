/*
 * Stand-in for the veldavex ad network's server: answers the SDK's api (app init, offers, counts,
 * credits, click history, impressions, events, missing-reward reports, error logs, surveys) on
 * 127.0.0.1 from the data files under stubs/server/data/veldavex and from the requests it gets.
 * The click history of a user and app lists each offer the user opened through its offer URL (which
 * completes it here), after the earlier clicks that clicks.json holds for a user id it names.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public final class VeldavexServer {
    /** What the server was told (impressions and posted forms), oldest first: "path" and the fields. */
    public static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private final JSONObject apps;
    private final JSONArray offers;
    private final JSONObject clicks;
    private final JSONObject surveys;
    /** Per user: the amounts of the offers completed, and how much of it usertotals has reported. */
    private final Map<String, Map<String, Double>> completed = new HashMap<>();
    private final Map<String, Double> reported = new HashMap<>();
    private final Set<String> profiled = new HashSet<>();
    /** Per "appid user": the offers opened through their offer URL, by offer id, oldest first. */
    private final Map<String, Map<String, JSONObject>> opened = new HashMap<>();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private VeldavexServer() throws Exception {
        apps = new JSONObject(StandIn.text("veldavex/apps.json"));
        offers = new JSONArray(StandIn.text("veldavex/offers.json"));
        clicks = new JSONObject(StandIn.text("veldavex/clicks.json"));
        surveys = new JSONObject(StandIn.text("veldavex/surveys.json"));
    }

    public static HttpServer start(int port) {
        HttpServer server = StandIn.server(port);
        VeldavexServer veldavex;
        try {
            veldavex = new VeldavexServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", ex -> {
            try {
                veldavex.handle(ex);
            } catch (Exception e) {
                StandIn.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] body = StandIn.bytes(ex.getRequestBody());
        Map<String, String> params = StandIn.params(ex, null);
        String user = params.get("USER_ID");
        switch (path) {
            case "/api/app_init":
            case "/api/offers_count":
            case "/api":
            case "/api/usertotals":
            case "/api/userinfo":
            case "/api/register_impression":
            case "/surveys_api/v1/get_surveys":
            case "/surveys_api/v1/set_answers":
                if (!known(params)) {
                    json(ex, base, new JSONObject().put("error_desc", "Invalid app id or secret key"));
                    return;
                }
                break;
            case "/api/log_event":
            case "/api/missing":
            case "/surveys_api/v1/log_error":
                Map<String, String> fields = multipart(ex, body);
                fields.put("path", path);
                RECEIVED.add(fields);
                if (path.equals("/api/missing")) {
                    json(ex, base, new JSONObject().put("error_desc", "Thank you " + fields.get("username")
                            + ", we received your report with " + fields.get("photos") + " photo(s)."));
                } else {
                    json(ex, base, new JSONObject().put("status", path.endsWith("log_error") ? "success" : "Success"));
                }
                return;
            case "/icon.png":
                StandIn.send(ex, 200, "image/png", StandIn.data("veldavex/icon.png"));
                return;
            default:
                if (path.startsWith("/offer/")) {
                    completeOffer(path.substring(7), params.get("USER_ID"), params.get("appid"));
                    StandIn.send(ex, 200, "text/html", "<html><body>Offer completed</body></html>".getBytes(StandardCharsets.UTF_8));
                } else {
                    StandIn.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
        }
        String currency = apps.getString("currency_name");
        switch (path) {
            case "/api/app_init":
                json(ex, base, new JSONObject().put("status", "Success"));
                break;
            case "/api": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject offer = offers.getJSONObject(i);
                    if ("1".equals(params.get("ShowRewardedVideoOnly")) && offer.optString("video_url").isEmpty()) continue;
                    if (params.containsKey("payout_type") && !params.get("payout_type").equals(offer.optString("payout_type"))) continue;
                    list.put(new JSONObject(offer.toString().replace("{app}", params.get("appid"))));
                }
                json(ex, base, new JSONObject().put("response", new JSONObject().put("currency_name", currency)
                        .put("offers_count", list.length()).put("offers", list)));
                break;
            }
            case "/api/offers_count": {
                int count = 0;
                for (int i = 0; i < offers.length(); i++) if (!offers.getJSONObject(i).optString("video_url").isEmpty()) count++;
                json(ex, base, new JSONObject().put("response", new JSONObject().put("currency_name", currency).put("offers_count", count)));
                break;
            }
            case "/api/usertotals": {
                double total = 0;
                for (double amount : completed.getOrDefault(user, Collections.emptyMap()).values()) total += amount;
                double credits = total - reported.getOrDefault(user, 0.0);
                reported.put(user, total);
                json(ex, base, new JSONObject().put("response", new JSONObject().put("results",
                        new JSONArray().put(new JSONObject().put("new_amount", credits).put("total_amount", total)))));
                break;
            }
            case "/api/userinfo": {
                JSONArray results = new JSONArray();
                JSONArray earlier = clicks.optJSONArray(user);
                for (int i = 0; earlier != null && i < earlier.length(); i++) {
                    JSONObject click = new JSONObject(earlier.getJSONObject(i).toString());
                    long at = System.currentTimeMillis() - click.getLong("minutes_ago") * 60000L;
                    results.put(click.put("timestamp", format.format(new Date(at))));
                }
                for (JSONObject click : opened.getOrDefault(params.get("appid") + " " + user, Collections.emptyMap()).values()) {
                    results.put(click);
                }
                json(ex, base, new JSONObject().put("response", new JSONObject().put("currency_name", currency).put("results", results)));
                break;
            }
            case "/api/register_impression":
                params.put("path", path);
                RECEIVED.add(params);
                json(ex, base, new JSONObject().put("status", "Success"));
                break;
            case "/surveys_api/v1/get_surveys":
                json(ex, base, params.containsKey("offerid") ? surveyPage(base, params.get("offerid"), 0) : surveysOrProfiler(user));
                break;
            default: { // set_answers
                JSONObject answers = new JSONObject(multipart(ex, body).get("data"));
                Map<String, String> received = new HashMap<>(params);
                received.put("path", path);
                received.put("data", answers.toString());
                RECEIVED.add(received);
                String offerId = params.getOrDefault("offer_id", "");
                if (offerId.isEmpty()) {
                    String missing = unanswered(surveys.getJSONArray("profiler"), answers);
                    if (missing != null) {
                        json(ex, base, new JSONObject().put("error_desc", missing));
                        return;
                    }
                    profiled.add(user);
                    json(ex, base, surveysOrProfiler(user));
                    return;
                }
                JSONArray pages = survey(offerId).getJSONArray("pages");
                int page = 0;
                while (page < pages.length() && !answers.has(pages.getJSONArray(page).getJSONObject(0).getString("questionId"))) page++;
                String missing = page < pages.length() ? unanswered(pages.getJSONArray(page), answers) : "Unknown questions";
                json(ex, base, missing != null ? new JSONObject().put("error_desc", missing) : surveyPage(base, offerId, page + 1));
            }
        }
    }

    private boolean known(Map<String, String> params) throws Exception {
        JSONArray list = apps.getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            JSONObject app = list.getJSONObject(i);
            if (app.getString("appid").equals(params.get("appid")) && app.getString("secretkey").equals(params.get("secretkey"))) return true;
        }
        return false;
    }

    private void completeOffer(String offerId, String user, String app) throws Exception {
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (String.valueOf(offer.getLong("offer_id")).equals(offerId) && user != null) {
                completed.computeIfAbsent(user, u -> new HashMap<>()).put(offerId, offer.getDouble("amount"));
                Map<String, JSONObject> history = opened.computeIfAbsent(app + " " + user, k -> new LinkedHashMap<>());
                history.putIfAbsent(offerId, new JSONObject().put("offer_name", offer.getString("offer_name"))
                        .put("offer_id", offer.getLong("offer_id")).put("amount", offer.getDouble("amount"))
                        .put("default_payout", offer.getDouble("payout")).put("sec_token", "click-" + app + "-" + user + "-" + offerId)
                        .put("timestamp", format.format(new Date())).put("click_status", "completed"));
            }
        }
    }

    /** The profiler (intro and questions) until the user has answered it, then the survey list. */
    private JSONObject surveysOrProfiler(String user) throws Exception {
        if (!profiled.contains(user)) {
            return new JSONObject().put("intro", surveys.getJSONObject("intro")).put("questions", surveys.getJSONArray("profiler"));
        }
        JSONArray list = new JSONArray();
        JSONArray all = surveys.getJSONArray("surveys");
        for (int i = 0; i < all.length(); i++) {
            JSONObject survey = new JSONObject(all.getJSONObject(i).toString());
            survey.remove("pages");
            list.put(survey);
        }
        return new JSONObject().put("surveys", list).put("currency", surveys.getString("currency"))
                .put("default_icon", surveys.getString("default_icon"));
    }

    private JSONObject survey(String offerId) throws Exception {
        JSONArray all = surveys.getJSONArray("surveys");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("offer_id").equals(offerId)) return all.getJSONObject(i);
        }
        return null;
    }

    /** A page of the survey's questions; past the last page, the url that ends the survey. */
    private JSONObject surveyPage(String base, String offerId, int page) throws Exception {
        JSONObject survey = survey(offerId);
        if (survey == null) return new JSONObject().put("error", new JSONObject().put("message", "Survey not found"));
        JSONArray pages = survey.getJSONArray("pages");
        return page < pages.length() ? new JSONObject().put("questions", pages.getJSONArray(page))
                : new JSONObject().put("redirect_url", base + "/survey_done/" + offerId);
    }

    private static String unanswered(JSONArray questions, JSONObject answers) throws Exception {
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            JSONArray values = answers.optJSONArray(question.getString("questionId"));
            if (values == null || values.length() == 0 || values.optString(0).isEmpty()) {
                return "Please answer: " + question.getString("questionText");
            }
        }
        return null;
    }

    private static void json(HttpExchange ex, String base, JSONObject json) throws Exception {
        StandIn.sendJson(ex, json.toString().replace("{base}", base));
    }

    /** The text fields of a multipart/form-data body; "photos": how many files it holds. */
    private static Map<String, String> multipart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        int photos = 0;
        String[] parts = text.split(java.util.regex.Pattern.quote(boundary));
        for (int i = 1; i < parts.length; i++) {
            int split = parts[i].indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = parts[i].substring(0, split);
            String value = parts[i].substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            int name = headers.indexOf("name=\"");
            if (headers.contains("filename=")) {
                photos++;
            } else if (name >= 0) {
                String key = headers.substring(name + 6, headers.indexOf('"', name + 6));
                fields.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        fields.put("photos", String.valueOf(photos));
        return fields;
    }
}
