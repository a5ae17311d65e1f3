/*
 * Serves each request on a daemon pool thread through handle, which routes by method and path and
 * closes the exchange in every case. A bid POST is recorded, then answered with the canned reply
 * if one is set, or else with one bid built from the first imp and named from a shared counter, so
 * ids run cr-1, cr-2 and on across all three endpoints. A video bid's wrapper URL passes ad,
 * rewarded, skip and dur on to /vast/inline, which rebuilds the inline VAST from them. Images and
 * video bytes are generated per request, and hits() and bidRequests() return copies of their
 * lists.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in for the SDK's ad server, used by the tests and the example. It is NOT the real
 * server. It answers the bid endpoints (POST /api/bid/banner, /api/bid/native, /api/bid/video),
 * serves VAST (the bid's wrapper points at GET /vast/inline) and creatives (GET /creative/*), and
 * records event tracking hits (GET /event/*, /track/*). Every answer is computed from what the
 * request asked for. JDK's HTTP server and org.json, bound to 127.0.0.1 only.
 */
public final class AdServer {

    private record Canned(int status, String body) {}

    private static final String[][] MEDIA_FILES = {  // type, width, height, extension
            {"video/mp4", "1920", "1080", "mp4"}, {"video/mp4", "640", "360", "mp4"},
            {"video/webm", "1280", "720", "webm"}, {"application/x-shockwave-flash", "480", "320", "swf"}};
    private static final List<String> VAST_EVENTS =
            List.of("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ad-server");
        t.setDaemon(true);  // a test that forgets stop() must not keep the JVM alive on these
        return t;
    });
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private final List<String> bidRequests = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger creativeCounter = new AtomicInteger();
    private volatile Canned canned;

    public AdServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public AdServer start() { server.start(); return this; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    /** Every hit on /event/* and /track/*, in order, as path plus query. */
    public List<String> hits() { synchronized (hits) { return new ArrayList<>(hits); } }

    /** The raw JSON bodies of the bid POSTs received, in order. */
    public List<String> bidRequests() { synchronized (bidRequests) { return new ArrayList<>(bidRequests); } }

    /** From now on every bid POST gets this status and body (null or "" means an empty body). */
    public void answerBidsWith(int status, String body) { canned = new Canned(status, body); }

    public void answerBidsNormally() { canned = null; }

    /** No fill: every bid POST gets 204 with no body. */
    public void refuseBids() { answerBidsWith(204, null); }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            boolean get = ex.getRequestMethod().equals("GET");
            if (ex.getRequestMethod().equals("POST") && path.matches("/api/bid/(banner|native|video)")) {
                bid(ex, path);
            } else if (path.startsWith("/event/") || path.startsWith("/track/")) {
                String hit = query == null ? path : path + "?" + query;
                hits.add(hit);
                System.out.println("[ad-server] hit " + hit);
                ex.sendResponseHeaders(200, -1);
            } else if (get && path.equals("/vast/inline")) {
                send(ex, 200, "application/xml", inlineVast(params(query)));
            } else if (get && path.startsWith("/creative/")) {
                creative(ex, path.substring("/creative/".length()), params(query));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            System.out.println("[ad-server] error " + e);
            if (ex.getResponseCode() == -1) send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        sendBytes(ex, status, type, body == null ? new byte[0] : body.getBytes(UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        boolean empty = body.length == 0 || status == 204 || status == 304;
        if (!empty) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) ex.getResponseBody().write(body);
    }

    // ---------------------------------------------------------------- bids

    private void bid(HttpExchange ex, String path) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        bidRequests.add(body);
        System.out.println("[ad-server] bid " + path + " " + body);
        Canned answer = canned;
        if (answer != null) {
            send(ex, answer.status(), "application/json", answer.body());
            return;
        }
        String response;
        try {
            JSONObject request = new JSONObject(body);
            JSONArray spots = request.optJSONArray("imp");
            JSONObject spot = orEmpty(spots == null ? null : spots.optJSONObject(0));
            String ad = "cr-" + creativeCounter.incrementAndGet();
            String impression = url() + "/event/impression?ad=" + ad, click = url() + "/event/click?ad=" + ad;
            String adm = switch (path.substring("/api/bid/".length())) {
                case "banner" -> bannerMarkup(spot, click);
                case "native" -> nativeMarkup(spot, ad, impression, click);
                default -> videoWrapper(orEmpty(spot.optJSONObject("video")), ad);
            };
            JSONObject bid = new JSONObject().put("id", ad).put("impid", "1").put("price", 1.0).put("adm", adm)
                    .put("ext", new JSONObject().put("eventsUrls",
                            new JSONObject().put("impression", impression).put("click", click)));
            response = new JSONObject().put("id", request.optString("id"))
                    .put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid))))
                    .toString();
        } catch (JSONException e) {
            send(ex, 400, "text/plain", "bad bid request: " + e.getMessage());
            return;
        }
        send(ex, 200, "application/json", response);
    }

    private static String bannerMarkup(JSONObject spot, String click) {
        String href = html(click);
        if (spot.optInt("instl") == 1) {
            return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                    + "</head><body style=\"margin:0\"><a href=\"" + href + "\" style=\"display:flex;align-items:center;"
                    + "justify-content:center;width:100vw;height:100vh;background:#1565c0;color:#fff;"
                    + "font:28px sans-serif;text-decoration:none\">Interstitial ad</a></body></html>";
        }
        JSONObject banner = orEmpty(spot.optJSONObject("banner"));
        String w = html(banner.optString("w", "320")), h = html(banner.optString("h", "50"));
        return "<div style=\"width:" + w + "px;height:" + h + "px;overflow:hidden\"><a href=\"" + href
                + "\" style=\"display:flex;align-items:center;justify-content:center;width:100%;height:100%;"
                + "background:#1e88e5;color:#fff;font:14px sans-serif;text-decoration:none\">Banner "
                + w + "x" + h + " ad</a></div>";
    }

    /** One response asset per requested asset, same order and id; the SDK matches them by position. */
    private String nativeMarkup(JSONObject spot, String ad, String impression, String click) throws JSONException {
        // the SDK sends native.request as a JSON string; an object's text parses the same way
        JSONObject spec = new JSONObject(orEmpty(spot.optJSONObject("native")).optString("request", "{}"));
        JSONArray requested = spec.optJSONArray("assets"), assets = new JSONArray();
        for (int i = 0; requested != null && i < requested.length(); i++) {
            JSONObject asset = orEmpty(requested.optJSONObject(i)), img = asset.optJSONObject("img");
            JSONObject answer = new JSONObject().put("id", asset.opt("id"));
            if (asset.has("title")) {
                answer.put("title", new JSONObject().put("text", "Stub ad " + ad));
            } else if (img != null) {
                String file = img.optInt("type", 3) == 1 ? "icon.png" : "main.png";
                String w = URLEncoder.encode(img.optString("wmin", "64"), UTF_8);
                String h = URLEncoder.encode(img.optString("hmin", "64"), UTF_8);
                answer.put("image", new JSONObject().put("url", url() + "/creative/" + file + "?w=" + w + "&h=" + h));
            } else {
                int type = orEmpty(asset.optJSONObject("data")).optInt("type");
                String value = type == 12 ? "Install" : type == 2 ? "A stand-in native ad from the stub ad server." : "";
                answer.put("data", new JSONObject().put("value", value));
            }
            assets.put(answer);
        }
        return new JSONObject().put("link", click).put("imptrackers", new JSONArray().put(impression))
                .put("assets", assets).toString();
    }

    private String videoWrapper(JSONObject video, String ad) {
        long max = video.optLong("maxduration");
        long duration = max <= 0 ? 10 : Math.max(1, Math.min(max, 10));
        long skip = Math.max(0, video.optLong("skipafter", 5));
        boolean rewarded = "rewarded".equals(orEmpty(video.optJSONObject("ext")).optString("videotype"));
        String tag = url() + "/vast/inline?ad=" + ad + "&rewarded=" + rewarded + "&skip=" + skip + "&dur=" + duration;
        return "<VAST version=\"2.0\"><Ad id=\"" + ad + "\"><Wrapper><AdSystem>stub</AdSystem><VASTAdTagURI>"
                + cdata(tag) + "</VASTAdTagURI><Impression>" + cdata(url() + "/event/wrapper-impression?ad=" + ad)
                + "</Impression></Wrapper></Ad></VAST>";
    }

    // ---------------------------------------------------------------- VAST and creatives

    private String inlineVast(Map<String, String> p) {
        String ad = p.getOrDefault("ad", "cr-0").replaceAll("[^A-Za-z0-9._-]", "");
        boolean rewarded = "true".equals(p.get("rewarded"));
        long skip = (long) num(p.get("skip"), 5), dur = (long) num(p.get("dur"), 10);
        String u = url(), q = "?ad=" + ad;
        StringBuilder x = new StringBuilder("<VAST version=\"2.0\"><Ad id=\"" + ad + "\"><InLine><AdSystem>stub</AdSystem>")
                .append("<AdTitle>Stub ").append(rewarded ? "rewarded " : "").append("video ").append(ad).append("</AdTitle>")
                .append("<Impression>").append(cdata(u + "/event/impression" + q)).append("</Impression>")
                .append("<Error>").append(cdata(u + "/event/error" + q)).append("</Error>")
                .append("<Creatives><Creative><Linear").append(rewarded ? "" : " skipoffset=\"" + skip * 1000 + "\"")
                .append(String.format("><Duration>%02d:%02d:%02d</Duration><TrackingEvents>", dur / 3600, dur / 60 % 60, dur % 60));
        for (String event : VAST_EVENTS) {
            x.append("<Tracking event=\"").append(event).append("\">").append(cdata(u + "/track/" + event + q)).append("</Tracking>");
        }
        x.append("</TrackingEvents><VideoClicks><ClickThrough>").append(cdata(u + "/event/click" + q))
                .append("</ClickThrough><ClickTracking>").append(cdata(u + "/track/click" + q))
                .append("</ClickTracking></VideoClicks><MediaFiles>");
        for (String[] f : MEDIA_FILES) {
            x.append("<MediaFile delivery=\"progressive\" type=\"").append(f[0]).append("\" width=\"").append(f[1])
                    .append("\" height=\"").append(f[2]).append("\">")
                    .append(cdata(u + "/creative/video-" + f[1] + "x" + f[2] + "." + f[3])).append("</MediaFile>");
        }
        return x.append("</MediaFiles></Linear></Creative><Creative><CompanionAds><Companion width=\"320\" height=\"480\">")
                .append("<HTMLResource>").append(cdata("<html><body>End card for " + ad + "</body></html>"))
                .append("</HTMLResource><CompanionClickThrough>").append(cdata(u + "/event/click" + q))
                .append("</CompanionClickThrough><TrackingEvents><Tracking event=\"creativeView\">")
                .append(cdata(u + "/track/endcard" + q)).append("</Tracking></TrackingEvents></Companion></CompanionAds>")
                .append("</Creative></Creatives></InLine></Ad></VAST>").toString();
    }

    private static void creative(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        if (name.matches("[\\w.-]+\\.png")) {
            int w = (int) Math.max(1, Math.min(1024, num(p.get("w"), 64)));
            int h = (int) Math.max(1, Math.min(1024, num(p.get("h"), 64)));
            int[] pixels = new int[w * h];
            Arrays.fill(pixels, name.equals("icon.png") ? 0xF57C00 : 0x1E88E5);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            sendBytes(ex, 200, "image/png", out.toByteArray());
        } else if (name.matches("[\\w.-]+\\.(mp4|webm|swf)")) {
            byte[] bytes = new byte[8192];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + name.hashCode());
            String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".webm") ? "video/webm" : "application/octet-stream";
            sendBytes(ex, 200, type, bytes);
        } else {
            send(ex, 404, "text/plain", "unknown creative");
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONObject orEmpty(JSONObject object) { return object == null ? new JSONObject() : object; }

    private static double num(String v, double fallback) {
        try {
            return v == null ? fallback : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new HashMap<>();
        if (rawQuery == null) return p;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            p.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), UTF_8));
        }
        return p;
    }

    private static String cdata(String s) { return "<![CDATA[" + s + "]]>"; }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
