// Stand-in for the Lannelia app's own backend (http://maps-service.example/, the URLs in
// Models/Api.kt and LockdownPlacesRequest), which cannot be had, and for the Mapbox-style
// directions API (directions/v5) that NavigationRoute calls on the same base URL. A plain JDK HTTP
// server: every answer is computed from the request and the data in stubserver/places.json
// (places in Dhaka, users, lockdown polygons); logins, own, saved, home and work places and
// uploaded images are kept in memory. Clients reach it through the JVM proxy settings
// (http.proxyHost = the loopback address, http.proxyPort = port()), so it routes on the request path.
//
// Test users (email / password):
//   user@example.com / password123  - "Test User", phone 01711000000, 120 points (20 redeemed),
//                                     owns BNOF2029 (work) and DHNH2030 (home), saved STKB2018, NWMK2017
//   rahim@example.com / rahim456    - "Rahim Uddin", phone 01811000000, 40 points, nothing saved
package com.lannelia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings("unchecked")
public final class BackendServer {

    private static final double REVERSE_RADIUS_M = 2000;
    private static final double NEARBY_RADIUS_M = 5000;
    private static final double WALKING_DISTANCE_M = 1000;
    private static final int POINTS_PER_PLACE = 10;
    private static final String[] PLACE_FIELDS = {"Address", "business_name", "longitude", "latitude", "area",
            "sub_area", "city", "postCode", "pType", "subType", "contact_person_phone"};

    private final HttpServer server;
    private final List<Map<String, Object>> places = new ArrayList<>();
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final List<Object> lockdown;
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int uploadCount;

    private BackendServer(int port) throws IOException {
        Map<String, Object> data;
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubserver/places.json")) {
            data = obj(Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        for (Object p : (List<?>) data.get("places")) places.add(obj(p));
        for (Object u : (List<?>) data.get("users")) {
            Map<String, Object> user = obj(u);
            user.put("saved", new ArrayList<>((List<?>) user.get("saved")));
            users.add(user);
        }
        lockdown = (List<Object>) data.get("lockdown");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in on port " + s.port()
                + " (use it as the HTTP proxy for http://maps-service.example/)");
    }

    // ---- HTTP plumbing ----

    private static final class Req {
        String method;
        String path;
        Map<String, String> query;
        Map<String, String> form;
        String body;
        Map<String, Object> user;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply message(int status, String message) {
        return json(status, map("message", message));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) r.method = override.toUpperCase(Locale.ROOT);
            r.path = ex.getRequestURI().getPath();
            r.query = decodeForm(ex.getRequestURI().getRawQuery());
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            r.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? decodeForm(r.body) : new HashMap<>();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
                r.user = tokens.get(auth.substring(7).trim());
            }
            reply = route(r);
        } catch (RuntimeException e) {
            reply = message(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        ex.getResponseBody().write(reply.bytes);
        ex.close();
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private Reply route(Req r) {
        String p = r.path;
        String m = r.method;
        if (m.equals("GET") && p.equals("/v1/get/lockdown/places")) return lockdownPlaces();
        if (m.equals("GET") && p.startsWith("/images/")) return image(p.substring("/images/".length()));
        if (m.equals("GET") && p.startsWith("/directions/v5/")) return mapboxDirections(r);
        if (m.equals("POST") && p.equals("/v1/auth/login")) return login(r);
        if (m.equals("GET") && p.startsWith("/v1/search/place/")) return placeByNameOrCode(rest(p, "/v1/search/place/"));
        if (m.equals("GET") && p.startsWith("/v1/geocode/")) return geocode(rest(p, "/v1/geocode/"));
        if (m.equals("GET") && p.equals("/v1/reverse")) return reverse(r);
        if (m.equals("GET") && p.startsWith("/v1/distance/")) return distance(rest(p, "/v1/distance/"));
        if (m.equals("GET") && p.equals("/v1/nearby")) return nearby(r);
        if (m.equals("GET") && p.equals("/v1/place/details")) return details(r);

        boolean authPath = p.startsWith("/v1/auth/") || p.startsWith("/v1/place/") || p.equals("/v1/directions");
        if (!authPath) return message(404, "No such endpoint: " + m + " " + p);
        if (r.user == null) return message(401, "Unauthenticated.");

        if (m.equals("GET") && p.equals("/v1/auth/user")) return json(200, map("user", userJson(r.user)));
        if (m.equals("DELETE") && p.equals("/v1/auth/logout")) return logout(r);
        if (m.equals("POST") && p.equals("/v1/auth/password")) return changePassword(r);
        if (m.equals("GET") && p.equals("/v1/place/own")) return json(200, map("data", ownPlaces(r.user)));
        if (m.equals("POST") && p.equals("/v1/place/add")) return addPlace(r);
        if ((m.equals("POST") || m.equals("PUT")) && p.startsWith("/v1/place/edit/")) return editPlace(r, rest(p, "/v1/place/edit/"));
        if (m.equals("DELETE") && p.equals("/v1/place/delete")) return deletePlace(r);
        if (m.equals("POST") && p.startsWith("/v1/place/image/")) return uploadImage(r, rest(p, "/v1/place/image/"));
        if (m.equals("GET") && p.equals("/v1/place/saved")) return json(200, map("data", savedPlaces(r.user)));
        if (m.equals("POST") && p.equals("/v1/place/save")) return savePlace(r);
        if (m.equals("DELETE") && p.startsWith("/v1/place/saved/")) return unsavePlace(r, rest(p, "/v1/place/saved/"));
        if (m.equals("GET") && p.equals("/v1/place/home-work")) return homeWork(r.user);
        if ((m.equals("PATCH") || m.equals("POST")) && p.startsWith("/v1/place/home/")) return setHomeWork(r, "home", rest(p, "/v1/place/home/"));
        if ((m.equals("PATCH") || m.equals("POST")) && p.startsWith("/v1/place/work/")) return setHomeWork(r, "work", rest(p, "/v1/place/work/"));
        if (m.equals("POST") && p.equals("/v1/directions")) return lanneliaDirections(r);
        return message(404, "No such endpoint: " + m + " " + p);
    }

    private static String rest(String path, String prefix) {
        return path.substring(prefix.length()).trim();
    }

    // ---- users ----

    private Reply login(Req r) {
        String email = r.form.getOrDefault("email", "").trim();
        String password = r.form.getOrDefault("password", "");
        for (Map<String, Object> u : users) {
            if (str(u, "email").equalsIgnoreCase(email) && str(u, "password").equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                return json(200, map("token", token));
            }
        }
        return message(401, "Invalid email or password");
    }

    private Reply logout(Req r) {
        tokens.values().removeIf(u -> u == r.user);
        return message(200, "Logged out");
    }

    private Reply changePassword(Req r) {
        String old = r.form.getOrDefault("old_password", "");
        String neu = r.form.getOrDefault("new_password", "");
        if (!str(r.user, "password").equals(old)) return message(400, "The old password is wrong");
        if (neu.isEmpty()) return message(400, "The new password is empty");
        r.user.put("password", neu);
        return message(200, "Password changed");
    }

    private static Map<String, Object> userJson(Map<String, Object> u) {
        return map("id", str(u, "id"), "email", str(u, "email"), "name", str(u, "name"),
                "phone", str(u, "phone"), "total_points", str(u, "total_points"),
                "redeemed_points", str(u, "redeemed_points"), "is_referred", str(u, "is_referred"),
                "ref_code", str(u, "ref_code"), "home_id", u.get("home"), "work_id", u.get("work"));
    }

    // ---- places ----

    private Map<String, Object> byCode(String code) {
        for (Map<String, Object> p : places) if (str(p, "uCode").equalsIgnoreCase(code)) return p;
        return null;
    }

    private Map<String, Object> byId(String id) {
        for (Map<String, Object> p : places) if (str(p, "id").equals(id)) return p;
        return null;
    }

    /** The place as the app parses it; distance (metres) is added when given. */
    private static Map<String, Object> placeJson(Map<String, Object> p, Double meters) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", str(p, "id"));
        j.put("uCode", str(p, "uCode"));
        for (String f : PLACE_FIELDS) j.put(f, str(p, f));
        List<Object> images = new ArrayList<>();
        String link = p.containsKey("upload") ? str(p, "upload")
                : p.containsKey("image") ? "images/" + str(p, "uCode") + ".png" : null;
        if (link != null) images.add(map("image_link", link, "imageLink", link));
        j.put("images", images);
        if (meters != null) j.put("distance_in_meters", String.format(Locale.ROOT, "%.1f", meters));
        return j;
    }

    private Reply placeByNameOrCode(String q) {
        Map<String, Object> p = byCode(q);
        if (p == null && !q.isEmpty()) {
            String lq = q.toLowerCase(Locale.ROOT);
            for (Map<String, Object> c : places) {
                if ((str(c, "business_name") + " " + str(c, "Address")).toLowerCase(Locale.ROOT).contains(lq)) {
                    p = c;
                    break;
                }
            }
        }
        return p == null ? text("[]") : json(200, placeJson(p, null));
    }

    private Reply geocode(String code) {
        Map<String, Object> p = byCode(code);
        return p == null ? text("[]") : json(200, placeJson(p, null));
    }

    private Reply details(Req r) {
        String id = r.query.getOrDefault("placeid", "");
        Map<String, Object> p = byId(id);
        if (p == null) p = byCode(id);
        return p == null ? message(404, "No place with id " + id) : json(200, map("result", placeJson(p, null)));
    }

    /** Places within radius of (lat, lon), nearest first, each with its distance. */
    private List<Object> near(double lat, double lon, double radius, int max, String ptype, String subtype) {
        List<Object[]> hits = new ArrayList<>();
        for (Map<String, Object> p : places) {
            if (ptype != null && !sameKind(ptype, str(p, "pType"))) continue;
            if (subtype != null && !sameKind(subtype, str(p, "subType"))) continue;
            double d = Geo.meters(lat, lon, num(p, "latitude"), num(p, "longitude"));
            if (d <= radius) hits.add(new Object[]{d, p});
        }
        hits.sort(Comparator.comparingDouble(h -> (Double) h[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] h : hits.subList(0, Math.min(max, hits.size()))) out.add(placeJson(obj(h[1]), (Double) h[0]));
        return out;
    }

    /** A category asked for matches a place's category when one name holds the other ("fuel-Station", "Fuel"). */
    private static boolean sameKind(String asked, String has) {
        String a = asked.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        String h = has.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        return !a.isEmpty() && !h.isEmpty() && (a.contains(h) || h.contains(a));
    }

    private Reply reverse(Req r) {
        double lat = Double.parseDouble(r.query.get("latitude"));
        double lon = Double.parseDouble(r.query.get("longitude"));
        return json(200, near(lat, lon, REVERSE_RADIUS_M, 5, null, null));
    }

    private Reply nearby(Req r) {
        double lat = Double.parseDouble(r.query.get("latitude"));
        double lon = Double.parseDouble(r.query.get("longitude"));
        String ptype = r.query.get("ptype");
        String subtype = r.query.get("subtype");
        if (ptype == null && subtype == null) return message(400, "ptype or subtype is required");
        List<Object> found = near(lat, lon, NEARBY_RADIUS_M, 20, ptype, subtype);
        return found.isEmpty() ? text("Not Found") : json(200, found);
    }

    /** The path is lon,lat/lon,lat. */
    private Reply distance(String path) {
        String[] ends = path.split("/");
        String[] a = ends[0].split(",");
        String[] b = ends[1].split(",");
        double m = Geo.meters(Double.parseDouble(a[1]), Double.parseDouble(a[0]),
                Double.parseDouble(b[1]), Double.parseDouble(b[0]));
        return json(200, map("distance", String.format(Locale.ROOT, "%.2f km", m / 1000)));
    }

    // ---- own places ----

    private List<Object> ownPlaces(Map<String, Object> user) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : places) if (str(user, "id").equals(p.get("owner"))) out.add(placeJson(p, null));
        return out;
    }

    private Map<String, Object> ownPlace(Map<String, Object> user, Map<String, Object> p) {
        return p != null && str(user, "id").equals(p.get("owner")) ? p : null;
    }

    private Reply addPlace(Req r) {
        Map<String, String> f = r.form;
        if (f.getOrDefault("Address", "").isBlank()) return message(400, "Address is required");
        try {
            Double.parseDouble(f.getOrDefault("longitude", ""));
            Double.parseDouble(f.getOrDefault("latitude", ""));
        } catch (NumberFormatException e) {
            return message(400, "longitude and latitude are required");
        }
        int id = 0;
        for (Map<String, Object> p : places) id = Math.max(id, Integer.parseInt(str(p, "id")));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", String.valueOf(id + 1));
        for (String k : PLACE_FIELDS) p.put(k, f.getOrDefault(k, "").trim());
        if (str(p, "city").isEmpty()) p.put("city", "Dhaka");
        p.put("uCode", freshCode(str(p, "area") + str(p, "business_name") + str(p, "Address")));
        p.put("owner", str(r.user, "id"));
        places.add(p);
        int total = Integer.parseInt(str(r.user, "total_points")) + POINTS_PER_PLACE;
        r.user.put("total_points", (double) total);
        return json(200, map("uCode", str(p, "uCode"), "points", String.valueOf(POINTS_PER_PLACE),
                "total_points", String.valueOf(total), "id", str(p, "id")));
    }

    /** Four capitals from the name, then the first four digits from 5001 not yet taken. */
    private String freshCode(String name) {
        String letters = (name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "") + "XXXX").substring(0, 4);
        int n = 5001;
        while (byCode(letters + n) != null) n++;
        return letters + n;
    }

    private Reply editPlace(Req r, String id) {
        Map<String, Object> p = ownPlace(r.user, byId(id));
        if (p == null) return message(404, "You have no place with id " + id);
        for (String k : PLACE_FIELDS) if (r.form.containsKey(k)) p.put(k, r.form.get(k).trim());
        return json(200, placeJson(p, null));
    }

    private Reply deletePlace(Req r) {
        String code = r.query.getOrDefault("uCode", "");
        Map<String, Object> p = ownPlace(r.user, byCode(code));
        if (p == null) return message(404, "You have no place with code " + code);
        places.remove(p);
        String c = str(p, "uCode");
        for (Map<String, Object> u : users) {
            ((List<?>) u.get("saved")).remove(c);
            if (c.equals(u.get("home"))) u.put("home", null);
            if (c.equals(u.get("work"))) u.put("work", null);
        }
        return message(200, "Place deleted");
    }

    private Reply uploadImage(Req r, String id) {
        Map<String, Object> p = ownPlace(r.user, byId(id));
        if (p == null) return message(404, "You have no place with id " + id);
        String b64 = r.form.getOrDefault("image", "");
        if (b64.contains(",")) b64 = b64.substring(b64.indexOf(',') + 1);
        byte[] bytes = Base64.getMimeDecoder().decode(b64);
        if (bytes.length == 0) return message(400, "image is required");
        boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        String link = "images/upload/" + id + "-" + (++uploadCount) + (jpeg ? ".jpg" : ".png");
        uploads.put(link, bytes);
        p.put("upload", link);
        return json(200, map("message", "Image uploaded", "image_link", link));
    }

    private Reply image(String name) {
        byte[] up = uploads.get("images/" + name);
        if (up != null) return new Reply(200, name.endsWith(".jpg") ? "image/jpeg" : "image/png", up);
        Map<String, Object> p = name.endsWith(".png") ? byCode(name.substring(0, name.length() - 4)) : null;
        if (p == null || !p.containsKey("image")) return message(404, "No image " + name);
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(str(p, "image")));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- saved, home and work ----

    private List<Object> savedPlaces(Map<String, Object> user) {
        List<Object> out = new ArrayList<>();
        for (Object c : (List<?>) user.get("saved")) {
            Map<String, Object> p = byCode((String) c);
            if (p != null) out.add(placeJson(p, null));
        }
        return out;
    }

    private Reply savePlace(Req r) {
        Map<String, Object> p = byId(r.form.getOrDefault("pid", ""));
        if (p == null) return message(404, "No place with id " + r.form.get("pid"));
        List<Object> saved = (List<Object>) r.user.get("saved");
        if (!saved.contains(str(p, "uCode"))) saved.add(str(p, "uCode"));
        return message(200, "Place saved");
    }

    private Reply unsavePlace(Req r, String code) {
        boolean removed = ((List<?>) r.user.get("saved")).removeIf(c -> code.equalsIgnoreCase((String) c));
        return message(200, removed ? "Place removed" : "Place was not saved");
    }

    private Reply homeWork(Map<String, Object> user) {
        List<Object> home = new ArrayList<>();
        List<Object> work = new ArrayList<>();
        Map<String, Object> h = user.get("home") == null ? null : byCode(str(user, "home"));
        Map<String, Object> w = user.get("work") == null ? null : byCode(str(user, "work"));
        if (h != null) home.add(placeJson(h, null));
        if (w != null) work.add(placeJson(w, null));
        return json(200, map("home", home, "work", work));
    }

    private Reply setHomeWork(Req r, String which, String pid) {
        Map<String, Object> p = byId(pid);
        if (p == null) return message(404, "No place with id " + pid);
        r.user.put(which, str(p, "uCode"));
        return message(200, which.equals("home") ? "Home set" : "Work set");
    }

    // ---- directions ----

    /** Nearest transit stop to each end, the landmark nearest each stop, and the distance between the ends. */
    private Reply lanneliaDirections(Req r) {
        Map<String, Object> b = obj(Json.parse(r.body));
        double lonA = num(b, "longitudeA"), latA = num(b, "latitudeA");
        double lonB = num(b, "longitudeB"), latB = num(b, "latitudeB");
        double between = Geo.meters(latA, lonA, latB, lonB);
        if (between <= WALKING_DISTANCE_M) return message(200, "Destination is in walking distance");
        Map<String, Object> transA = nearest(latA, lonA, "pType", "Transit");
        Map<String, Object> transB = nearest(latB, lonB, "pType", "Transit");
        Map<String, Object> landA = nearest(num(transA, "latitude"), num(transA, "longitude"), "subType", "Landmark");
        Map<String, Object> landB = nearest(num(transB, "latitude"), num(transB, "longitude"), "subType", "Landmark");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("nearest_landmark_from_transA", List.of(point(landA, transA)));
        out.put("transA", List.of(point(transA, latA, lonA)));
        out.put("transB", List.of(point(transB, latB, lonB)));
        out.put("nearest_landmark_from_transB", List.of(point(landB, transB)));
        out.put("haver_distance", String.format(Locale.ROOT, "%.2f", between / 1000));
        return json(200, out);
    }

    private Map<String, Object> nearest(double lat, double lon, String field, String value) {
        Map<String, Object> best = null;
        double bestD = Double.MAX_VALUE;
        for (Map<String, Object> p : places) {
            if (!str(p, field).equals(value)) continue;
            double d = Geo.meters(lat, lon, num(p, "latitude"), num(p, "longitude"));
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    private static Map<String, Object> point(Map<String, Object> p, Map<String, Object> from) {
        return point(p, num(from, "latitude"), num(from, "longitude"));
    }

    /** A route point: the place with its distance in km from (lat, lon). */
    private static Map<String, Object> point(Map<String, Object> p, double lat, double lon) {
        Map<String, Object> j = placeJson(p, null);
        j.put("distance", String.format(Locale.ROOT, "%.3f", Geo.meters(lat, lon, num(p, "latitude"), num(p, "longitude")) / 1000));
        return j;
    }

    /** directions/v5/{user}/{profile}/{lon,lat;lon,lat...}: a straight route through the given points. */
    private Reply mapboxDirections(Req r) {
        String[] parts = r.path.substring("/directions/v5/".length()).split("/");
        if (parts.length < 3) return json(404, map("code", "NotFound", "message", "Not Found"));
        String profile = parts[1];
        List<double[]> pts = new ArrayList<>();
        try {
            for (String c : parts[2].split(";")) {
                String[] ll = c.split(",");
                pts.add(new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
            }
        } catch (RuntimeException e) {
            return json(422, map("code", "InvalidInput", "message", "Coordinates are lon,lat pairs separated by ';'"));
        }
        // Only the lower bound is checked here. The Directions API also refuses a request with
        // more than 25 coordinates, or more than 3 for driving-traffic.
        if (pts.size() < 2) return json(422, map("code", "InvalidInput", "message", "At least two coordinates are needed"));
        // A request with no geometries parameter gets polyline6 here, while the Directions API
        // defaults to polyline (precision 5). geometries=geojson also gets a precision-6 encoded
        // string here, where the API returns a GeoJSON LineString object.
        String geometries = r.query.getOrDefault("geometries", "polyline6");
        int precision = geometries.equals("polyline") ? 5 : 6;
        boolean steps = "true".equals(r.query.get("steps"));
        // Any profile name containing walking or cycling takes that mode, and every other name is
        // served as driving. That includes driving-traffic and misspelt names, which the
        // Directions API would route with live traffic or reject as an unknown profile.
        String mode = profile.contains("walking") ? "walking" : profile.contains("cycling") ? "cycling" : "driving";
        // Durations come from a fixed speed per mode, whereas the Directions API derives them from
        // road and traffic data. Walking is 1.4 m/s and cycling 4.2 m/s. Driving is 30 km/h, about
        // 8.33 m/s, so a 1000 m driving leg takes 1000 / 8.33 = 120 s and the same leg on foot
        // takes about 714 s.
        double speed = mode.equals("walking") ? 1.4 : mode.equals("cycling") ? 4.2 : 30 / 3.6;

        List<Object> legs = new ArrayList<>();
        double total = 0;
        for (int k = 0; k + 1 < pts.size(); k++) {
            double[] a = pts.get(k), b = pts.get(k + 1);
            // Each leg's length is Geo.meters between two consecutive input points, not a distance
            // measured along roads as the Directions API gives it.
            double d = Geo.meters(a[1], a[0], b[1], b[0]);
            total += d;
            double bearing = Geo.bearing(a[1], a[0], b[1], b[0]);
            List<Object> legSteps = new ArrayList<>();
            // A leg gets just two steps: a depart step covering the whole leg and a zero-length
            // arrive step. The API gives one step per maneuver along the road, with real street
            // names and instructions.
            if (steps) {
                legSteps.add(step(d, d / speed, mode, Geo.encode(List.of(a, b), precision), a, 0, bearing, "depart",
                        "Head " + Geo.compass(bearing)));
                legSteps.add(step(0, 0, mode, Geo.encode(List.of(b, b), precision), b, bearing, 0, "arrive",
                        "You have arrived at your destination"));
            }
            legs.add(map("distance", d, "duration", d / speed, "weight", d / speed, "summary", "", "steps", legSteps));
        }
        Map<String, Object> route = map("distance", total, "duration", total / speed,
                "geometry", Geo.encode(pts, precision), "weight", total / speed, "weight_name", "routability",
                "legs", legs, "voiceLocale", "en");
        List<Object> waypoints = new ArrayList<>();
        // Waypoints echo the input coordinates with empty names, whereas the API snaps each one to
        // the nearest road and names it.
        for (double[] pt : pts) waypoints.add(map("name", "", "location", pt));
        // Exactly one route comes back even with alternatives=true. The access_token query
        // parameter is never read, while the Directions API rejects a request that lacks a valid
        // token.
        return json(200, map("routes", List.of(route), "waypoints", waypoints, "code", "Ok", "uuid", UUID.randomUUID().toString()));
    }

    private static Map<String, Object> step(double distance, double duration, String mode, String geometry,
                                            double[] at, double before, double after, String type, String instruction) {
        Map<String, Object> maneuver = map("location", at, "bearing_before", before, "bearing_after", after,
                "type", type, "instruction", instruction);
        Map<String, Object> intersection = map("location", at, "bearings", List.of(type.equals("arrive") ? before : after),
                "entry", List.of(true), type.equals("arrive") ? "in" : "out", 0);
        return map("distance", distance, "duration", duration, "weight", duration, "name", "", "mode", mode,
                "geometry", geometry, "driving_side", "left", "maneuver", maneuver, "intersections", List.of(intersection));
    }

    private Reply lockdownPlaces() {
        List<Object> features = new ArrayList<>();
        for (Object o : lockdown) {
            Map<String, Object> area = obj(o);
            features.add(map("type", "Feature",
                    "properties", map("name", area.get("name"), "status", area.get("status")),
                    "geometry", map("type", "Polygon", "coordinates", List.of(area.get("polygon")))));
        }
        return json(200, map("type", "FeatureCollection", "features", features));
    }

    // ---- small helpers ----

    private static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    /** A field as text; whole numbers without ".0". */
    private static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString();
    }

    private static double num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }
}
