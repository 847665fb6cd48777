// Stand-in for the SDK server's ad service and ad assets. POST /ads answers one ad of the type the request body
// (AdRequestParams.toJson) asks for; POST /ads/tracking (requests with a "limit": the feed) answers a page of
// "limit" ads from a feed of FEED_SIZE, by "feed_token" (the next one is in the answer, none after the last page).
// Display ads carry inline HTML, or with the keyword "html_url" a page served under /ads/html/{id}; native ads
// title, texts and image/icon URLs under /images; notification ads title, text, icon and HTML content. Every ad's
// impression, click and back-to-application URLs (/ads/events/...) and landing page (/ads/landing/{id}) point
// back here and answer 200; /images/{name} is a small PNG coloured by its name. Other answers come from the request:
// no or empty app_id or the keyword "unauthorized" -> 401, "no_fill" -> 204, "slow" -> the answer after 10 s,
// "invalid" -> an ad without its impression URL, "untrusted" -> config.trusted false. Every call is kept
// (StandInServer.calls), so tests read back what the SDK sent.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer.Call;
import standin.StandInServer.Reply;

final class AdRoutes {

    static final int FEED_SIZE = 12;
    private static final AtomicInteger served = new AtomicInteger();

    private AdRoutes() {
    }

    static void register(StandInServer server) {
        final String base = server.baseUrl();
        server.route("/ads/tracking", call -> answer(call, base, true));
        server.route("/ads", call -> {
            if ("GET".equals(call.method)) {
                String[] path = call.path.split("/");
                return path.length > 3 && path[2].equals("html") ? html(display(base, path[3]))
                        : path.length > 3 && path[2].equals("landing") ? html("<p>Offer " + path[3] + "</p>")
                        : Reply.status(path.length > 3 && path[2].equals("events") ? 200 : 404);
            }
            return answer(call, base, false);
        });
        server.route("/images", call -> new Reply(200, "image/png", DataRoutes.png(4, 4, call.path.hashCode() & 0xffffff)));
    }

    private static Reply answer(Call call, String base, boolean feed) throws Exception {
        JSONObject body = call.json();
        List<String> words = new ArrayList<>();
        JSONArray keywords = body.optJSONArray("keywords");
        for (int i = 0; keywords != null && i < keywords.length(); i++) {
            words.add(keywords.getString(i));
        }
        String appId = call.query.get("app_id");
        if (appId == null || appId.isEmpty() || words.contains("unauthorized")) {
            return Reply.json(401, new JSONObject().put("error", "unauthorized"));
        }
        if (words.contains("slow")) {
            Thread.sleep(10000);
        }
        if (words.contains("no_fill") || !body.has("type")) {
            return Reply.status(!body.has("type") ? 400 : 204);
        }
        String type = body.getString("type");
        JSONObject answer;
        if (feed) {
            int limit = body.optInt("limit", FEED_SIZE);
            int first = Integer.parseInt(body.optString("feed_token", "0"));
            JSONArray ads = new JSONArray();
            for (int i = first; i < Math.min(first + limit, FEED_SIZE); i++) {
                ads.put(ad(base, type, type + "-feed-" + i, words));
            }
            answer = new JSONObject().put("id", "feed-" + type).put("ads", ads);
            if (first + limit < FEED_SIZE) {
                answer.put("feed_token", String.valueOf(first + limit));
            }
        } else {
            answer = ad(base, type, type + "-" + served.incrementAndGet(), words);
        }
        return Reply.json(answer.put("config", new JSONObject().put("trusted", !words.contains("untrusted"))));
    }

    /** The JSON of one ad, in the keys the SDK's ad models read. */
    private static JSONObject ad(String base, String type, String id, List<String> words) throws JSONException {
        String events = base + "/ads/events/";
        String landing = base + "/ads/landing/" + id;
        JSONObject ad = new JSONObject().put("id", id)
                .put("visualization_url", words.contains("invalid") ? null : events + "impression/" + id)
                .put("register_click_url", events + "click/" + id)
                .put("back_to_application_url", events + "back/" + id)
                .put("click_url", landing).put("click_deeplink", "standin-ads://ad/" + id).put("click_key", "title")
                .put("assets", new JSONObject().put("button_text", new JSONObject()
                        .put("url", landing + "?asset=button_text").put("deeplink", "standin-ads://ad/" + id + "/button")));
        if (type.startsWith("display_")) {
            return words.contains("html_url") ? ad.put("html_url", base + "/ads/html/" + id) : ad.put("html", display(base, id));
        }
        String image = base + "/images/" + id + ".png";
        String icon = base + "/images/icon-" + id + ".png";
        if (type.equals("notification")) {
            return ad.put("title", "Offer nearby").put("text", "Stand-in notification " + id).put("ad_text", "Tap to see it")
                    .put("iurl", image).put("icon_url", icon)
                    .put("content", "<html><body><h1>Offer nearby</h1><a href=\"" + landing + "\">See it</a></body></html>");
        }
        ad.put("title", "Stand-in <b>ad</b> " + id).put("ad_text", "An ad of type " + type)
                .put("highlight_text", "Today only").put("button_text", "Open").put("iurl", image).put("icon_url", icon);
        if (type.equals("native_offer")) {
            ad.put("offer_text", "10% off").put("exp", "Until Sunday").put("nearest_retails_url", base + "/retails/nearest");
        }
        return ad;
    }

    /** A banner page whose link is an ads click on the "button_text" asset. */
    private static String display(String base, String id) {
        return "<html><body style=\"margin:0\"><a href=\"adlink://ads.example/clicks?key=button_text\">"
                + "<img src=\"" + base + "/images/" + id + ".png\" width=\"100%\" height=\"100%\"></a></body></html>";
    }

    private static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
