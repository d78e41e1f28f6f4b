/*
 * Stands in for the monitoring back end (the app/, hsn/ and xj/ calls of IdeaApiService and
 * UploadService) and for the weather service behind the QWeather SDK stand-in (geo/v2 and
 * v7/weather). State lives in memory, seeded from /seed.json; the sensor readings are a feed
 * computed at startup for the past days.
 */
package com.solsaro.monitor.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves every request from one synchronized handler: stored files are sent directly, and anything
 * else has its query parameters, multipart parts and JSON body parsed and passed to route, which
 * dispatches by path to company, login, city, weather, patrol (xj) and GraphQL-like answers. A
 * null from route becomes a 404 and any exception a 500 with an errors body. The constructor
 * indexes seed rows by id, expands each station's sensors and precomputes their feeds before the
 * listener starts. hsn/ and xj/ calls need a token issued by login.
 */
public class MonitorServer implements HttpHandler {
    private static final int STEP = 300;
    private static final int DAYS = 4;
    /**
     * Allowed patrol state changes written as from>to; updateTouInspection rejects any other pair,
     * so state 3 has no way out.
     */
    private static final List<String> MOVES = Arrays.asList("0>1", "1>2", "2>1", "1>3", "2>3");
    private static final String ISO = "ISO-8859-1";

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, JsonObject> idx = new HashMap<>();
    private final List<JsonObject> sensors = new ArrayList<>();
    private final Map<String, double[]> feed = new HashMap<>();
    /** Time of the newest reading; the feed starts DAYS days before it, one reading every STEP s. */
    private final long last = System.currentTimeMillis() / 1000 / STEP * STEP;
    private final long t0 = last - DAYS * 86400L;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final List<JsonObject> patrols = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * One counter shared by problem ids, created patrol ids and uploaded file names.
     */
    private int nextId = 100;

    private MonitorServer(int port) throws IOException {
        try (InputStream in = MonitorServer.class.getResourceAsStream("/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String k : new String[]{"companies", "users", "units", "areas", "stations", "alarms", "iareas", "cities"}) {
            for (JsonObject o : all(k)) idx.put(o.get("id").getAsString(), o);
        }
        JsonObject stale = seed.getAsJsonObject("stale");
        for (JsonObject st : all("stations")) {
            String[] codes = st.get("sensors").getAsString().split(",");
            for (int n = 0; n < codes.length; n++) {
                JsonObject s = new JsonObject();
                String id = st.get("id").getAsString() + "-" + (n + 1);
                s.addProperty("id", id);
                s.addProperty("name", (n + 1) + "#" + idx.get(codes[n]).get("name").getAsString());
                s.addProperty("station", st.get("id").getAsString());
                s.addProperty("unit", codes[n]);
                sensors.add(s);
                idx.put(id, s);
                // With DAYS 4 and STEP 300 this is 345600 / 300 + 1 = 1153 readings, the last one
                // at last.
                int count = DAYS * 86400 / STEP + 1;
                // Cutting the stale sensor's feed short leaves its newest reading that many hours
                // before last; at() then keeps returning that reading for later times.
                if (id.equals(stale.get("sensor").getAsString())) count -= stale.get("hours").getAsInt() * 3600 / STEP;
                feed.put(id, readings(idx.get(codes[n]).get("k").getAsString(), sensors.size(), count));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        // Runs after the server is created because patrol builds picture URLs from baseUrl, which
        // reads the bound port.
        for (JsonObject p : all("patrols")) patrols.add(patrol(p));
        http.start();
    }

    public static MonitorServer start(int port) throws IOException {
        return new MonitorServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        MonitorServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("MonitorServer listening at " + server.baseUrl());
        Thread.currentThread().join();
    }

    private List<JsonObject> all(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    /** Readings of one sensor kind: a daily wave, a slower trend and a wobble; cumulative ones add up the flow. */
    private double[] readings(String kind, int k, int count) {
        double[] v = new double[count];
        double acc = 1000 + 500 * k;
        for (int i = 0; i < count; i++) {
            long t = t0 + (long) i * STEP;
            double day = Math.sin(2 * Math.PI * ((t + 28800) % 86400) / 86400.0 + k);
            double wob = Math.sin((t / STEP) * 0.37 + k * 1.3), trend = Math.sin(t / 86400.0 * 1.3 + k);
            if (kind.equals("p")) {
                v[i] = 0.35 + 0.06 * day + 0.01 * wob + 0.03 * trend;
            } else if (kind.equals("f")) {
                v[i] = 30 + 12 * day + 2 * wob + 6 * trend;
            } else if (kind.equals("t")) {
                v[i] = 55 + 4 * day + 0.5 * wob + 3 * trend;
            } else if (kind.equals("c")) {
                acc += (30 + 12 * day + 2 * wob + 6 * trend) * STEP / 3600.0;
                v[i] = acc;
            } else {
                // Any other kind is a switch reading 0 for one hour in every six and 1 otherwise,
                // shifted by k.
                v[i] = (t / 3600 + k) % 6 == 0 ? 0 : 1;
            }
        }
        return v;
    }

    /**
     * Rounds a / STEP up, also for negative a: 301 gives 2 and -299 gives 0.
     */
    private static long ceilDiv(long a) {
        return -Math.floorDiv(-a, STEP);
    }

    /** The last reading at or before t, null before the feed starts. */
    private Double at(String sid, long t) {
        double[] v = feed.get(sid);
        // For t = t0 + 599 this is index 1; times past the feed's end clamp to its last reading.
        long i = Math.floorDiv(t - t0, STEP);
        return i < 0 ? null : v[(int) Math.min(i, v.length - 1)];
    }

    /** Average of the readings in [a, b), null when there are none. */
    private Double avg(String sid, long a, long b) {
        double[] v = feed.get(sid);
        // For a = t0 + 1 and b = t0 + 600, i0 is 1 and i1 is 2, so only the reading at t0 + 300
        // counts.
        long i0 = Math.max(0, ceilDiv(a - t0)), i1 = Math.min(v.length, ceilDiv(b - t0));
        if (i0 >= i1) return null;
        double sum = 0;
        for (long i = i0; i < i1; i++) sum += v[(int) i];
        return sum / (i1 - i0);
    }

    private static String fmt(Double d) {
        // Rounds to three decimals and drops trailing zeros: 0.35049 gives 0.35 and 12.0 gives 12.
        return d == null ? null : BigDecimal.valueOf(d).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static long num(JsonObject o, String k, long def) {
        return o.has(k) && !o.get(k).isJsonNull() && !o.get(k).getAsString().isEmpty() ? o.get(k).getAsBigDecimal().longValue() : def;
    }

    /** The strings of a list argument, null when absent (no filter). */
    private static List<String> list(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) return null;
        List<String> l = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsString());
        return l;
    }

    private JsonObject stationRef(String id) {
        JsonObject st = idx.get(id), r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("name", str(st, "name"));
        r.add("o_area", idx.get(str(st, "area")));
        return r;
    }

    private JsonObject sensorRow(JsonObject s) {
        JsonObject r = s.deepCopy();
        String id = str(s, "id");
        double[] v = feed.get(id);
        r.addProperty("time", String.valueOf(t0 + (long) (v.length - 1) * STEP));
        r.addProperty("value", fmt(v[v.length - 1]));
        r.add("o_unit", idx.get(str(s, "unit")));
        JsonObject st = stationRef(str(s, "station")), src = new JsonObject();
        r.add("o_station", st);
        src.addProperty("id", str(s, "station") + "-rtu");
        src.addProperty("name", str(idx.get(str(s, "station")), "rtu"));
        src.add("o_station", st);
        r.add("o_source", src);
        return r;
    }

    private String company(JsonObject sensorOrStation) {
        String st = sensorOrStation.has("station") ? str(sensorOrStation, "station") : str(sensorOrStation, "id");
        return str(idx.get(str(idx.get(st), "area")), "baseid");
    }

    private static JsonObject page(List<JsonObject> rows, JsonObject a) {
        // page is 1-based: limit 10 and page 2 give rows 10 to 19; without limit every row comes
        // back.
        long limit = num(a, "limit", Integer.MAX_VALUE), from = (num(a, "page", 1) - 1) * limit;
        JsonArray d = new JsonArray();
        for (long i = Math.max(0, from); i < rows.size() && i < from + limit; i++) d.add(rows.get((int) i));
        JsonObject o = new JsonObject();
        o.addProperty("size", d.size());
        o.addProperty("total", rows.size());
        o.add("data", d);
        return o;
    }

    private static boolean has(List<String> filter, String v) {
        return filter == null || filter.contains(v);
    }

    /** Answers one query of hsn/common, hsn/hotline or hsn/iot for the user's company. */
    private JsonElement query(Gql q, JsonObject user) {
        JsonObject a = q.args;
        String co = str(user, "baseid"), name = str(a, "name");
        List<String> areas = list(a, "areas"), units = list(a, "units"), ids = list(a, "ids");
        List<JsonObject> rows = new ArrayList<>();
        if (q.root.equals("app_areas")) {
            for (JsonObject ar : all("areas")) {
                if (co.equals(str(ar, "baseid")) && str(ar, "name").contains(name) && has(ids, str(ar, "id"))) rows.add(ar);
            }
            return page(rows, a);
        } else if (q.root.equals("sensors")) {
            for (JsonObject s : sensors) {
                if (co.equals(company(s)) && has(areas, str(idx.get(str(s, "station")), "area")) && has(units, str(s, "unit"))
                        && has(ids, str(s, "id")) && str(s, "name").contains(name)) rows.add(sensorRow(s));
            }
            return page(rows, a);
        } else if (q.root.equals("stations")) {
            for (JsonObject st : all("stations")) {
                if (!co.equals(company(st)) || !has(areas, str(st, "area")) || !str(st, "name").contains(name) || !has(ids, str(st, "id"))) continue;
                JsonObject r = stationRef(str(st, "id"));
                JsonArray ss = new JsonArray();
                for (JsonObject s : sensors) if (str(s, "station").equals(str(st, "id")) && has(units, str(s, "unit"))) ss.add(sensorRow(s));
                r.add("sensors", ss);
                rows.add(r);
            }
            List<String> order = list(a, "orders");
            if (order != null && order.contains("-id")) Collections.reverse(rows);
            return page(rows, a);
        } else if (q.root.equals("alarm_events")) {
            JsonArray ev = seed.getAsJsonArray("events");
            for (int n = 0; n < ev.size(); n++) {
                JsonArray e = ev.get(n).getAsJsonArray();
                JsonObject s = idx.get(e.get(0).getAsString()), r = new JsonObject();
                if (!co.equals(company(s)) || (a.has("recover") && num(a, "recover", 0) != e.get(3).getAsLong())) continue;
                // The event's age in minutes, counted back from last and floored to the step: 7
                // minutes gives last - 420, floored to last - 600.
                long first = (last - e.get(2).getAsLong() * 60) / STEP * STEP;
                r.addProperty("oid", "ev" + (n + 1));
                r.addProperty("first", String.valueOf(first));
                r.addProperty("fvalue", fmt(at(str(s, "id"), first)));
                r.addProperty("recover", e.get(3).getAsInt());
                r.add("sensor", sensorRow(s));
                r.add("o_alarm", idx.get(e.get(1).getAsString()));
                rows.add(r);
            }
            rows.sort((x, y) -> Long.compare(Long.parseLong(str(y, "first")), Long.parseLong(str(x, "first"))));
            return page(rows, a);
        } else if (q.root.equals("interval_hours")) {
            // Per station, the summed readings of its sensors of the given unit at begin and at
            // end; stations with no such sensor are left out.
            long b = num(a, "begin", 0), e = num(a, "end", last);
            JsonArray d = new JsonArray();
            for (JsonObject st : all("stations")) {
                if (!co.equals(company(st)) || !has(areas, str(st, "area"))) continue;
                Double sv = null, ev = null;
                boolean any = false;
                for (JsonObject s : sensors) {
                    if (!str(s, "station").equals(str(st, "id")) || !str(s, "unit").equals(str(a, "unit"))) continue;
                    any = true;
                    sv = sum(sv, at(str(s, "id"), b));
                    ev = sum(ev, at(str(s, "id"), e));
                }
                if (!any) continue;
                JsonObject r = new JsonObject();
                r.addProperty("id", str(st, "id"));
                r.addProperty("name", str(st, "name"));
                r.addProperty("start_value", fmt(sv));
                r.addProperty("end_value", fmt(ev));
                r.addProperty("dif_value", sv == null || ev == null ? null : fmt(ev - sv));
                d.add(r);
            }
            JsonObject o = new JsonObject();
            o.add("data", d);
            return o;
        } else if (q.root.equals("history") || q.root.equals("day") || q.root.equals("hour")) {
            return series(q.root, a, co);
        }
        throw new IllegalArgumentException("unknown query root " + q.root);
    }

    private static Double sum(Double x, Double y) {
        return x == null ? y : y == null ? x : Double.valueOf(x + y);
    }

    /**
     * history (averages per interval), day and hour buckets from stime to etime. With "sensors"
     * one row per sensor; with "stations" one row per station: its cumulative value at the bucket's
     * end and the flux within the bucket, summed over the station's sensors of the given units.
     */
    private JsonArray series(String root, JsonObject a, String co) {
        long s = num(a, "stime", t0), e = num(a, "etime", last);
        long step = root.equals("day") ? 86400 : root.equals("hour") ? 3600 : Math.max(60, num(a, "interval", 3600));
        boolean fill = !a.has("options") || !a.getAsJsonObject("options").has("fill_null")
                || a.getAsJsonObject("options").get("fill_null").getAsBoolean();
        // Caps the series at 5000 buckets past stime.
        if ((e - s) / step > 5000) e = s + step * 5000;
        JsonArray out = new JsonArray();
        List<String> stations = list(a, "stations"), units = list(a, "units");
        List<String> keys = stations != null ? stations : list(a, "sensors");
        if (keys == null) return out;
        for (String key : keys) {
            List<String> members = new ArrayList<>();
            for (JsonObject sn : sensors) {
                if (stations != null ? str(sn, "station").equals(key) && has(units, str(sn, "unit")) : str(sn, "id").equals(key)) {
                    if (co.equals(company(sn))) members.add(str(sn, "id"));
                }
            }
            if (members.isEmpty()) continue;
            JsonObject first = idx.get(members.get(0)), row = new JsonObject();
            row.addProperty("id", key);
            row.addProperty("name", str(stations != null ? idx.get(key) : first, "name"));
            row.addProperty("unit", str(idx.get(str(first, "unit")), "unit"));
            row.add("o_station", stationRef(str(first, "station")));
            JsonArray values = new JsonArray();
            for (long t = s; t <= e; t += step) {
                JsonObject v = new JsonObject();
                v.addProperty("time", t);
                Double val = null, flux = null;
                for (String m : members) {
                    if (avg(m, t, t + step) == null) continue;
                    if (stations == null) {
                        val = avg(m, t, t + step);
                    } else {
                        // Flux is the reading at the bucket's end minus the one just before it, or
                        // minus the first reading when the bucket starts before the feed.
                        Double end = at(m, t + step - 1), before = at(m, t - 1);
                        val = sum(val, end);
                        flux = sum(flux, end - (before != null ? before : feed.get(m)[0]));
                    }
                }
                // With fill_null false, empty buckets are dropped; otherwise they are kept with a
                // null value.
                if (val == null && !fill) continue;
                v.addProperty("value", fmt(val));
                if (stations != null) v.addProperty("flux", fmt(flux));
                values.add(v);
            }
            row.add("values", values);
            out.add(row);
        }
        return out;
    }

    private JsonObject patrol(JsonObject p) {
        JsonObject r = new JsonObject(), user = idx.get(str(p, "u")), ia = idx.get(str(p, "ia"));
        String id = str(p, "id");
        long created = last - num(p, "c", 0) * 3600;
        r.addProperty("id", id);
        // Integer.parseInt requires numeric patrol ids; id 7 created on a given day gives XJ, that
        // date as yyyyMMdd, then 007.
        r.addProperty("code", "XJ" + new SimpleDateFormat("yyyyMMdd").format(new Date(created * 1000)) + String.format("%03d", Integer.parseInt(id)));
        r.addProperty("userid", str(user, "id"));
        r.addProperty("username", str(user, "name"));
        r.addProperty("areaid", str(ia, "id"));
        r.addProperty("areaname", str(ia, "name"));
        r.addProperty("created", String.valueOf(created));
        r.addProperty("begintime", p.has("b") ? String.valueOf(last - num(p, "b", 0) * 3600) : "");
        r.addProperty("finishtime", p.has("f") ? String.valueOf(last - num(p, "f", 0) * 3600) : "");
        r.addProperty("state", str(p, "s"));
        JsonArray problems = new JsonArray();
        if (p.has("p")) {
            for (JsonElement e : p.getAsJsonArray("p")) {
                JsonArray pr = e.getAsJsonArray();
                List<String> urls = new ArrayList<>();
                for (int n = 2; n < pr.size(); n++) {
                    String f = "seed-" + pr.get(n).getAsString();
                    files.put(f, png(f.hashCode() & 0xffffff));
                    urls.add(baseUrl() + "files/" + f);
                }
                problems.add(problem(pr.get(0).getAsString(), last - pr.get(1).getAsLong() * 3600, urls));
            }
        }
        r.add("problem", problems);
        r.add("movetrack", new JsonArray());
        return r;
    }

    private JsonObject problem(String remark, long created, List<String> urls) {
        JsonObject pr = new JsonObject();
        JsonArray pics = new JsonArray();
        pr.addProperty("id", String.valueOf(nextId++));
        pr.addProperty("remark", remark);
        pr.addProperty("created", String.valueOf(created));
        for (String u : urls) {
            JsonObject pic = new JsonObject();
            pic.addProperty("url", u);
            pics.add(pic);
        }
        pr.add("problempicx", pics);
        return pr;
    }

    private static byte[] png(int rgb) {
        BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", o);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return o.toByteArray();
    }

    private static JsonObject xj(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", code);
        o.addProperty("returnMessage", message);
        o.add("data", data);
        return o;
    }

    private JsonObject findPatrol(JsonObject user, String key, String value) {
        for (JsonObject p : patrols) if (str(p, "userid").equals(str(user, "id")) && str(p, key).equals(value)) return p;
        return null;
    }

    /** The xj/ calls, for the patrols of the logged-in user. */
    private JsonObject xj(String path, JsonObject b, JsonObject user) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject ia = idx.get(str(user, "ia"));
        if (path.equals("xj/listTouInspection")) {
            List<JsonObject> rows = new ArrayList<>();
            String kw = str(b, "keyword");
            for (int n = patrols.size() - 1; n >= 0; n--) {
                JsonObject p = patrols.get(n);
                // A missing state, or -1, matches every state, and an empty keyword matches every
                // patrol.
                if (!str(p, "userid").equals(str(user, "id")) || b.has("state") && num(b, "state", -1) != -1 && num(b, "state", -1) != num(p, "state", 0)
                        || b.has("Id") && !str(b, "Id").equals(str(p, "id"))
                        || !(str(p, "code").contains(kw) || str(p, "areaname").contains(kw) || str(p, "username").contains(kw))) continue;
                rows.add(p);
            }
            rows.sort((x, y) -> Long.compare(num(y, "created", 0), num(x, "created", 0)));
            JsonObject pg = page(rows, b), r = xj("0000", "", pg.get("data"));
            r.add("total", pg.get("total"));
            return r;
        } else if (path.equals("xj/listInspectionArea")) {
            JsonArray d = new JsonArray();
            if (ia != null) d.add(ia);
            return xj("0000", "", d);
        } else if (path.equals("xj/createTouInspection")) {
            if (ia == null) return xj("1003", "当前用户没有巡检区域", null);
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(nextId++));
            p.addProperty("u", str(user, "id"));
            p.addProperty("ia", str(ia, "id"));
            p.addProperty("s", 0);
            JsonObject r = patrol(p);
            r.addProperty("created", String.valueOf(now));
            patrols.add(r);
            return xj("0000", "创建成功", r);
        } else if (path.equals("xj/updateTouInspection")) {
            JsonObject p = findPatrol(user, "id", str(b, "id"));
            if (p == null) return xj("1002", "巡检记录不存在", null);
            String to = str(b, "state");
            if (!MOVES.contains(str(p, "state") + ">" + to)) return xj("1001", "当前状态不能进行此操作", null);
            // begintime is set only on the first accepted move; finishtime is set on the move to
            // 3.
            if (str(p, "begintime").isEmpty()) p.addProperty("begintime", String.valueOf(now));
            if (to.equals("3")) p.addProperty("finishtime", String.valueOf(now));
            p.addProperty("state", to);
            return xj("0000", "操作成功", p);
        } else if (path.equals("xj/insertProblem")) {
            JsonObject p = findPatrol(user, "id", str(b, "inspectionid"));
            if (p == null) return xj("1002", "巡检记录不存在", null);
            List<String> urls = list(b, "pics");
            JsonObject pr = problem(str(b, "remark"), now, urls == null ? new ArrayList<String>() : urls);
            p.getAsJsonArray("problem").add(pr);
            return xj("0000", "提交成功", pr);
        } else if (path.equals("xj/upMovetrack")) {
            JsonObject p = findPatrol(user, "code", str(b, "code"));
            if (p == null) return xj("1002", "巡检记录不存在", null);
            JsonObject point = b.deepCopy();
            point.remove("code");
            p.getAsJsonArray("movetrack").add(point);
            return xj("0000", "", null);
        }
        return null;
    }

    /** Cities whose name contains the text (or is contained in it, as a place name with "市"). */
    private JsonObject cities(String text, int max) {
        JsonArray l = new JsonArray();
        for (JsonObject c : all("cities")) {
            String n = str(c, "name");
            // A null text takes cities in seed order up to max, while an empty text matches none.
            if (l.size() < max && (text == null || !text.isEmpty() && (n.contains(text) || text.contains(n)))) {
                JsonObject r = new JsonObject();
                for (String k : new String[]{"id", "name", "adm2", "adm1", "lat", "lon", "tz"}) r.addProperty(k, str(c, k));
                r.addProperty("country", "中国");
                l.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", l.size() > 0 ? "200" : "404");
        o.add("location", l);
        return o;
    }

    private static final String[] WIND = {"东风", "东南风", "南风", "西南风", "西风", "西北风", "北风", "东北风"};

    /** Seven days from today out of the city's icon codes and temperatures. */
    private JsonObject weather(String id) {
        JsonObject c = idx.get(id), o = new JsonObject();
        JsonArray d = new JsonArray();
        if (c != null && c.has("w")) {
            String[] w = str(c, "w").split(",");
            double lat = Double.parseDouble(str(c, "lat")), lon = Double.parseDouble(str(c, "lon"));
            int max = c.getAsJsonArray("t").get(0).getAsInt(), min = c.getAsJsonArray("t").get(1).getAsInt();
            for (int i = 0; i < 7; i++) {
                LocalDate day = LocalDate.now().plusDays(i);
                double decl = 23.44 * Math.sin(Math.toRadians(360.0 / 365 * (day.getDayOfYear() - 81)));
                // Hour angle from latitude and declination; noon is shifted four minutes per
                // degree of longitude away from 120.
                double ha = Math.toDegrees(Math.acos(-Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(decl))));
                double noon = 720 + (120 - lon) * 4;
                int rise = (int) (noon - ha * 4), set = (int) (noon + ha * 4);
                int icon = Integer.parseInt(w[i]);
                JsonObject r = new JsonObject();
                r.addProperty("fxDate", day.toString());
                r.addProperty("sunrise", String.format("%02d:%02d", rise / 60, rise % 60));
                r.addProperty("sunset", String.format("%02d:%02d", set / 60, set % 60));
                r.addProperty("tempMax", String.valueOf(max + (i * 3) % 5 - 2));
                r.addProperty("tempMin", String.valueOf(min + (i * 2) % 3 - 1));
                r.addProperty("iconDay", w[i]);
                r.addProperty("textDay", icon == 100 ? "晴" : icon == 101 ? "多云" : icon == 104 ? "阴" : icon == 305 ? "小雨" : icon == 306 ? "中雨" : "小雪");
                // Since + binds tighter than &, this masks (i + hash) to 0..255 before taking it
                // modulo 8.
                r.addProperty("windDirDay", WIND[(i + id.hashCode() & 0xff) % 8]);
                r.addProperty("windScaleDay", icon >= 300 ? "3-4" : "1-2");
                r.addProperty("humidity", String.valueOf(icon >= 300 ? 82 + i : 40 + i * 3));
                r.addProperty("precip", icon == 305 ? "2.5" : icon == 306 ? "8.0" : icon == 400 ? "1.2" : "0.0");
                r.addProperty("pressure", String.valueOf(1008 + (int) (lat / 5) + i));
                r.addProperty("uvIndex", icon == 100 ? "5" : icon == 101 ? "3" : "1");
                d.add(r);
            }
        }
        o.addProperty("code", d.size() > 0 ? "200" : "404");
        o.add("daily", d);
        return o;
    }

    private static JsonObject basic(int code, String message, JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("response", response);
        return o;
    }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject(), m = new JsonObject();
        JsonArray a = new JsonArray();
        m.addProperty("message", message);
        a.add(m);
        o.add("errors", a);
        return o;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = new HashMap<>();
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) {
                for (String kv : rq.split("&")) {
                    int eq = kv.indexOf('=');
                    // Pairs without '=' or with an empty key are skipped, and a repeated key keeps
                    // its last value.
                    if (eq > 0) params.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
            if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
                String f = path.substring(6);
                ex.getResponseHeaders().set("Content-Type", f.endsWith(".png") ? "image/png" : f.endsWith(".gif") ? "image/gif" : "image/jpeg");
                ex.sendResponseHeaders(200, files.get(f).length);
                ex.getResponseBody().write(files.get(f));
                ex.close();
                return;
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, List<String[]>> parts = ct != null && ct.startsWith("multipart/") ? multipart(body, ct) : new HashMap<String, List<String[]>>();
            JsonObject json = ct != null && ct.contains("json") && body.length > 0
                    ? new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            send(ex, 200, route(path, params, parts, json, ex.getRequestHeaders().getFirst("Authorization")));
        } catch (Exception e) {
            System.err.println("MonitorServer: " + ex.getRequestURI() + ": " + e);
            send(ex, 500, errors(String.valueOf(e)));
        }
    }

    private JsonObject route(String path, Map<String, String> q, Map<String, List<String[]>> parts, JsonObject b, String token) {
        if (path.equals("app/getType")) {
            return basic(0, "", seed.get("types"));
        } else if (path.equals("app/getBase")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : all("companies")) {
                if (str(c, "typeid").equals(part(parts, "typeid")) && str(c, "name").contains(part(parts, "name"))) rows.add(c);
            }
            JsonObject a = new JsonObject();
            a.addProperty("page", part(parts, "page"));
            a.addProperty("limit", part(parts, "limit"));
            return basic(0, "", page(rows, a).get("data"));
        } else if (path.equals("app/getBaseLink")) {
            JsonObject c = idx.get(part(parts, "baseid"));
            if (c == null || !c.has("typeid")) return basic(1, "公司不存在", null);
            JsonObject r = new JsonObject();
            r.addProperty("id", str(c, "id"));
            r.addProperty("name", str(c, "name"));
            r.add("children", seed.get("children"));
            return basic(0, "", r);
        } else if (path.equals("hsn/auth/login.json")) {
            for (JsonObject u : all("users")) {
                if (str(u, "username").equals(str(b, "username")) && str(u, "password").equals(str(b, "password")) && str(u, "baseid").equals(str(b, "baseid"))) {
                    String issued = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(issued, u);
                    JsonObject d = new JsonObject(), o = new JsonObject();
                    d.addProperty("token", issued);
                    d.addProperty("name", str(u, "name"));
                    o.add("data", d);
                    return o;
                }
            }
            return errors("用户名或密码错误");
        } else if (path.equals("geo/v2/city/top") || path.equals("top")) {
            return cities(null, Integer.parseInt(q.getOrDefault("number", "10")));
        } else if (path.equals("geo/v2/city/lookup") || path.equals("find")) {
            return cities(q.get("location") == null ? "" : q.get("location"), Integer.MAX_VALUE);
        } else if (path.equals("v7/weather/7d")) {
            return weather(String.valueOf(q.get("location")));
        } else if (path.startsWith("hsn/") || path.startsWith("xj/")) {
            JsonObject user = token == null ? null : tokens.get(token);
            if (user == null) return errors("登录已失效，请重新登录");
            if (path.equals("hsn/upload")) {
                JsonArray urls = new JsonArray();
                for (List<String[]> l : parts.values()) {
                    for (String[] p : l) {
                        if (p[1] == null) continue;
                        // Keeps a trailing extension of one to five letters or digits, lowercased:
                        // a.PNG gives .png, and a name without one gets .jpg.
                        String ext = p[1].replaceFirst(".*?(\\.[A-Za-z0-9]{1,5})?$", "$1").toLowerCase();
                        String f = "up-" + (nextId++) + (ext.isEmpty() ? ".jpg" : ext);
                        files.put(f, p[2].getBytes(StandardCharsets.ISO_8859_1));
                        urls.add(baseUrl() + "files/" + f);
                    }
                }
                return xj("0000", "", urls);
            } else if (path.startsWith("xj/")) {
                JsonObject r = xj(path, b, user);
                if (r != null) return r;
            } else {
                Gql gql = new Gql(str(b, "query"));
                JsonObject d = new JsonObject(), o = new JsonObject();
                d.add(gql.root, Gql.pick(query(gql, user), gql.sel));
                o.add("data", d);
                return o;
            }
        }
        return null;
    }

    private static String part(Map<String, List<String[]>> parts, String name) {
        List<String[]> l = parts.get(name);
        // The part's ISO-8859-1 text is turned back into its bytes and read as UTF-8; a missing
        // part gives "".
        return l == null ? "" : new String(l.get(0)[2].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** Parts by name, each {name, filename or null, content as ISO-8859-1 text of its bytes}; in order. */
    private static Map<String, List<String[]>> multipart(byte[] body, String ct) throws IOException {
        Map<String, List<String[]>> parts = new LinkedHashMap<>();
        String boundary = "--" + ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, ISO);
        int pos = s.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            // A boundary followed by "--" is the closing one, so parsing stops there.
            if (s.startsWith("--", start)) break;
            int next = s.indexOf("\r\n" + boundary, start);
            if (next < 0) break;
            // start + 2 skips the CRLF after the boundary, and the headers end at the first blank
            // line.
            String part = s.substring(start + 2, next);
            int split = part.indexOf("\r\n\r\n");
            String head = new String(part.substring(0, split).getBytes(ISO), StandardCharsets.UTF_8);
            String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            String file = head.contains("filename=\"") ? head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
            if (!parts.containsKey(name)) parts.put(name, new ArrayList<String[]>());
            parts.get(name).add(new String[]{name, file, part.substring(split + 4)});
            // next + 2 steps past the CRLF to the next boundary.
            pos = next + 2;
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JsonObject o) throws IOException {
        if (o == null) {
            status = 404;
            o = errors("not found: " + ex.getRequestURI().getPath());
        }
        byte[] out = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
