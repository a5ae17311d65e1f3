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

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in for the SDK's ad server, used by the tests and the example. It is NOT the real
 * server. It answers the bid endpoints (POST /api/bid/banner, /api/bid/native, /api/bid/video),
 * serves VAST (the bid's wrapper points at GET /vast/inline) and creatives (GET /creative/*), and
 * records event tracking hits (GET /event/*, /track/*). Every answer is computed from what the
 * request asked for. Pure JDK, bound to 127.0.0.1 only.
 * Run alone with: java stubs/AdServer.java [port]   (default port 8089)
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

    public static void main(String[] args) throws InterruptedException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("[ad-server] listening on " + server.url());
        Thread.currentThread().join();
    }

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
            Object request = Json.parse(body), spot = at(request, "imp", 0);
            String ad = "cr-" + creativeCounter.incrementAndGet();
            String impression = url() + "/event/impression?ad=" + ad, click = url() + "/event/click?ad=" + ad;
            String adm = switch (path.substring("/api/bid/".length())) {
                case "banner" -> bannerMarkup(spot, click);
                case "native" -> nativeMarkup(spot, ad, impression, click);
                default -> videoWrapper(at(spot, "video"), ad);
            };
            Object id = at(request, "id");
            Map<String, Object> bid = map("id", ad, "impid", "1", "price", 1.0, "adm", adm,
                    "ext", map("eventsUrls", map("impression", impression, "click", click)));
            response = Json.write(map("id", id == null ? "" : id, "seatbid", List.of(map("bid", List.of(bid)))));
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain", "bad bid request: " + e.getMessage());
            return;
        }
        send(ex, 200, "application/json", response);
    }

    private static String bannerMarkup(Object spot, String click) {
        String href = html(click);
        if (num(at(spot, "instl"), 0) == 1) {
            return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                    + "</head><body style=\"margin:0\"><a href=\"" + href + "\" style=\"display:flex;align-items:center;"
                    + "justify-content:center;width:100vw;height:100vh;background:#1565c0;color:#fff;"
                    + "font:28px sans-serif;text-decoration:none\">Interstitial ad</a></body></html>";
        }
        String w = html(text(at(spot, "banner", "w"), "320")), h = html(text(at(spot, "banner", "h"), "50"));
        return "<div style=\"width:" + w + "px;height:" + h + "px;overflow:hidden\"><a href=\"" + href
                + "\" style=\"display:flex;align-items:center;justify-content:center;width:100%;height:100%;"
                + "background:#1e88e5;color:#fff;font:14px sans-serif;text-decoration:none\">Banner "
                + w + "x" + h + " ad</a></div>";
    }

    /** One response asset per requested asset, same order and id; the SDK matches them by position. */
    private String nativeMarkup(Object spot, String ad, String impression, String click) {
        Object request = at(spot, "native", "request");
        Object spec = request instanceof String s ? Json.parse(s) : request;
        List<Object> assets = new ArrayList<>();
        if (at(spec, "assets") instanceof List<?> requested) {
            for (Object asset : requested) {
                Object id = at(asset, "id");
                if (at(asset, "title") != null) {
                    assets.add(map("id", id, "title", map("text", "Stub ad " + ad)));
                } else if (at(asset, "img") != null) {
                    String file = num(at(asset, "img", "type"), 3) == 1 ? "icon.png" : "main.png";
                    String w = URLEncoder.encode(text(at(asset, "img", "wmin"), "64"), UTF_8);
                    String h = URLEncoder.encode(text(at(asset, "img", "hmin"), "64"), UTF_8);
                    assets.add(map("id", id, "image", map("url", url() + "/creative/" + file + "?w=" + w + "&h=" + h)));
                } else {
                    double type = num(at(asset, "data", "type"), 0);
                    String value = type == 12 ? "Install" : type == 2 ? "A stand-in native ad from the stub ad server." : "";
                    assets.add(map("id", id, "data", map("value", value)));
                }
            }
        }
        return Json.write(map("link", click, "imptrackers", List.of(impression), "assets", assets));
    }

    private String videoWrapper(Object video, String ad) {
        long max = (long) num(at(video, "maxduration"), 0);
        long duration = max <= 0 ? 10 : Math.max(1, Math.min(max, 10));
        long skip = Math.max(0, (long) num(at(video, "skipafter"), 5));
        boolean rewarded = "rewarded".equals(text(at(video, "ext", "videotype"), ""));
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

    /** Walks maps (String keys) and lists (Integer indexes); null as soon as a step is missing. */
    private static Object at(Object node, Object... path) {
        for (Object step : path) {
            if (step instanceof String key && node instanceof Map<?, ?> m) node = m.get(key);
            else if (step instanceof Integer n && node instanceof List<?> l && n < l.size()) node = l.get(n);
            else return null;
        }
        return node;
    }

    private static String text(Object v, String fallback) {
        if (v instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())) return String.valueOf(n.longValue());
        return v == null ? fallback : String.valueOf(v);
    }

    private static double num(Object v, double fallback) {
        if (v instanceof Number n) return n.doubleValue();
        try {
            return v instanceof String s ? Double.parseDouble(s.trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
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

    /** Minimal JSON: parses to Map/List/String/Long/Double/Boolean/null and writes those back. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text == null ? "" : text);
            Object value = j.value();
            j.ws();
            if (j.i < j.s.length()) throw j.fail("trailing data");
            return value;
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw fail("unexpected end");
            if (skip('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (skip('}')) return m;
                do {
                    ws();
                    String key = string();
                    ws();
                    expect(':');
                    m.put(key, value());
                    ws();
                } while (skip(','));
                expect('}');
                return m;
            }
            if (skip('[')) {
                List<Object> l = new ArrayList<>();
                ws();
                if (skip(']')) return l;
                do { l.add(value()); ws(); } while (skip(','));
                expect(']');
                return l;
            }
            if (s.charAt(i) == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            try {
                return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
            } catch (NumberFormatException e) {
                throw fail("bad value");
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw fail("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw fail("unterminated string");
                char e = s.charAt(i++);
                if ("nrtbf".indexOf(e) >= 0) {
                    b.append("\n\r\t\b\f".charAt("nrtbf".indexOf(e)));
                } else if (e == 'u') {
                    if (i + 4 > s.length()) throw fail("bad \\u escape");
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    b.append(e);  // \" \\ \/
                }
            }
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private boolean skip(char c) {
            boolean match = i < s.length() && s.charAt(i) == c;
            if (match) i++;
            return match;
        }

        private void expect(char c) { if (!skip(c)) throw fail("expected '" + c + "'"); }

        private IllegalArgumentException fail(String why) { return new IllegalArgumentException(why + " at offset " + i); }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    quote(b.append(sep), String.valueOf(e.getKey()));
                    write(b.append(':'), e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List<?> l) {
                b.append('[');
                for (int k = 0; k < l.size(); k++) write(k > 0 ? b.append(',') : b, l.get(k));
                b.append(']');
            } else if (v instanceof String str) {
                quote(b, str);
            } else {
                b.append(v);  // Number, Boolean or null
            }
        }

        private static void quote(StringBuilder b, String str) {
            b.append('"');
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
