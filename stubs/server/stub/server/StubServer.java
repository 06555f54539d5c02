/*
 * Stands in for the app's backend (https://mobileapi.sportclub.example): a replacement server for runs
 * and tests on this machine. It answers every REST call of pl.sysazo.RestService.DataLoader under the
 * three path prefixes, from the data in stubs/server/data.json (the system property stub.data gives
 * another path), and keeps its state (registrations, codes, favourites, ...) in memory. It also stands
 * in for two devices: the SMS gateway (each SMS text is written to standard output, and lastSmsCode
 * gives the last code sent to a phone) and the club's entry terminal (POST /terminal/scan?code=...).
 * It listens on 127.0.0.1 only.
 *
 * Start (from the project's root, after mvn test-compile):
 *   java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stub.server.StubServer 8099
 * and run the app with -Dsysazo.api=http://127.0.0.1:8099. In a test: StubServer.start(0), port(), stop().
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    private static final String[][] PREFIXES = {
            {"S", "/mobileapisearch/mobileapisearch-apk10/"},
            {"E", "/mobileapientry/mobileapientry-apk10/"},
            {"A", "/mobileapiactivation/mobileapiactivation-apk8/"}};
    private static final Pattern WITH_ID = Pattern.compile("(merchants2|merchants/favourite|merchants/confirm-new)/([^/]+)");
    private static final String[] DAYS = {"Poniedziałek", "Wtorek", "Środa", "Czwartek", "Piątek", "Sobota", "Niedziela"};
    private static final ZoneId ZONE = ZoneId.of("Europe/Warsaw");
    private static final int PAGE_SIZE = 2;
    private static final int RECENT_SIZE = 10;
    private static final long SMS_CODE_MILLIS = 10 * 60 * 1000L;
    private static final long OFFLINE_CODE_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /** A 409 (or other status) answer with {"Status":"error","Message":...}. */
    private static class Refusal extends RuntimeException {
        final int status;
        Refusal(String message) { this(409, message); }
        Refusal(int status, String message) { super(message); this.status = status; }
    }

    private static class Registration { String phone, code; long expiry; boolean active; }

    private static class Code { String appId, service; List<String> persons, packages; boolean cancel, offline, scanned; long expiry; }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject data;
    private final HttpServer server;

    private final Map<String, Registration> registrations = new HashMap<>(); // AppId -> registration
    private final Map<String, String> lastSms = new HashMap<>();              // phone -> last SMS code
    private final Map<String, Code> codes = new HashMap<>();                  // code -> issued code
    private final Map<String, List<String>> offlinePools = new HashMap<>();   // AppId -> offline codes
    private final Map<String, Integer> usedEntries = new HashMap<>();         // person id -> entries used
    private final Map<String, Set<String>> favourites = new HashMap<>();      // DeviceID -> merchant ids
    private final Map<String, Set<String>> seenNew = new HashMap<>();         // DeviceID -> confirmed new ids
    private final Map<String, LinkedList<String>> recent = new HashMap<>();   // DeviceID -> viewed ids, newest first
    private final Map<String, String> fcmTokens = new HashMap<>();            // DeviceID -> FCM token
    private final List<String> citySearches = new ArrayList<>();              // city_name of each cities-and-merchants-google
    private final Map<String, Integer> asked = new HashMap<>();               // endpoint -> requests so far
    private final List<String> feedbacks = new ArrayList<>();                 // text of each feedback

    private StubServer(int port) throws IOException {
        String file = System.getProperty("stub.data", "stubs/server/data.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        // A thread per exchange, so a client that never finishes its request (e.g. one speaking TLS
        // to this plain-http server) holds up no other.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("StubServer: http://127.0.0.1:" + s.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The city_name of every cities-and-merchants-google request so far, oldest first. */
    public synchronized List<String> citySearches() {
        return new ArrayList<>(citySearches);
    }

    /** How many requests an endpoint (e.g. "merchants/more-ok") has had so far. */
    public synchronized int asked(String endpoint) {
        return asked.getOrDefault(endpoint, 0);
    }

    /** The texts of every feedback so far, oldest first. */
    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The FCM token registered for a DeviceID, or null. */
    public synchronized String fcmToken(String device) {
        return fcmTokens.get(device);
    }

    /** The code of the last SMS sent to phone ("+48" and 9 digits), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object out = route(ex);
            if (out instanceof byte[]) {
                body = (byte[]) out;
                type = "image/png";
            } else if (out instanceof String) {
                body = ((String) out).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = e instanceof Refusal ? ((Refusal) e).status : 400;
            body = gson.toJson(map("Status", "error", "Message", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        if (method.equals("POST"))
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Headers h = ex.getRequestHeaders();
        String device = header(h, "X-OKS-DeviceID"), appId = header(h, "X-OKS-AppId");

        if (path.startsWith("/img/") && path.endsWith(".png"))
            return png(path.substring(5, path.length() - 4));
        if (method.equals("POST") && path.equals("/terminal/scan"))
            return scan(p.getOrDefault("code", ""));
        String seg = null;
        for (String[] prefix : PREFIXES)
            if (path.startsWith(prefix[1])) {
                seg = prefix[0];
                path = path.substring(prefix[1].length());
            }
        String id = "";
        Matcher m = WITH_ID.matcher(path);
        if (m.matches()) {
            path = m.group(1) + "/{id}";
            id = m.group(2);
        }
        asked.merge(path, 1, Integer::sum);
        switch (seg + " " + method + " " + path) {
            case "S GET enabled": return enabled(h.getFirst("X-OKS-version"));
            case "A POST registration": return registration(p.getOrDefault("phone_number", ""));
            case "A POST activation": return activation(appId, p.getOrDefault("code", ""));
            case "A POST deactivation": return deactivation(appId);
            case "A POST registration_firebase": fcmTokens.put(device, p.getOrDefault("fcmtoken", "")); return "OK";
            case "S GET customerInfo": return customerInfos(active(appId));
            case "S GET packages": return packages();
            case "S GET packages-info": return packagesInfo(appId, p);
            case "S GET services":
            case "S GET services/offer": return services();
            case "S GET services/merchantspackage": return search(p, device, true, x -> true);
            case "S GET merchants":
            case "S GET merchantsmap": return search(p, device, false, x -> true);
            case "S GET merchants/newpackage": return search(p, device, false, x -> bool(x, "is_new"));
            case "S GET merchants/more-ok": return search(p, device, true, x -> bool(x, "is_moreok"));
            case "E GET merchants2/{id}": return merchantDetails(id, device, p);
            case "S GET merchant-image": return merchantImages(p.getOrDefault("merchant_id", ""));
            case "S GET merchants/tariffs": return tariffs(p);
            case "S GET merchants/recent": return posList(recent.getOrDefault(device, new LinkedList<>()), device);
            case "E GET merchants/favourite": return favourites(device, p);
            case "E POST merchants/favourite/{id}": merchant(id); set(favourites, device).add(id); return "OK";
            case "E DELETE merchants/favourite/{id}": merchant(id); set(favourites, device).remove(id); return "OK";
            case "S POST merchants/confirm-new/{id}": merchant(id); set(seenNew, device).add(id); return "OK";
            case "S GET citiesgoog": return cities(p.getOrDefault("city_name", ""));
            case "S GET cities": return cities("");
            case "S GET cities-and-merchants-google": citySearches.add(p.getOrDefault("city_name", "")); return citiesAndMerchants(p.getOrDefault("city_name", ""), device);
            case "E GET getcodes-online": return codesOnline(appId, p, false);
            case "E GET getcodes-online-cancel": return codesOnline(appId, p, true);
            case "E GET getcodes-confirm-answer": return confirmAnswer(appId, p.getOrDefault("code", ""));
            case "E GET getcodes-offline": return codesOffline(appId);
            case "S GET newsapk": return news(false);
            case "S GET newspushapk": return news(true);
            case "S POST feedback": return feedback(device, p.getOrDefault("text", ""));
            case "S GET rating": return map("value", String.valueOf(flag("more-rateapp") > 0));
            case "S GET generate-google-session-token": return UUID.randomUUID().toString();
            default: throw new Refusal(404, "Nie znaleziono: " + method + " " + ex.getRequestURI().getPath());
        }
    }

    // ---- start-up flags ----

    private List<Object> enabled(String version) {
        List<Object> out = new ArrayList<>();
        for (JsonElement f : array(data, "flags"))
            out.add(f);
        if (flag("service-mode") < 0)
            out.add(map("name", "service-mode", "status", 0, "message", ""));
        JsonObject v = data.getAsJsonObject("versions");
        // No X-OKS-version header: no update is asked for.
        boolean hard = version != null && compareVersions(version, str(v, "min")) < 0;
        boolean soft = version != null && !hard && compareVersions(version, str(v, "latest")) < 0;
        out.add(map("name", "accept-updateapp-hard", "status", hard ? 1 : 0, "message", str(v, "hard_message")));
        out.add(map("name", "accept-updateapp-soft", "status", soft ? 1 : 0, "message", str(v, "soft_message")));
        return out;
    }

    /** Status of a flag in the data file, -1 if absent. */
    private int flag(String name) {
        for (JsonElement f : array(data, "flags"))
            if (str(f, "name").equals(name))
                return f.getAsJsonObject().get("status").getAsInt();
        return -1;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ---- registration, activation (the SMS gateway is this server's standard output) ----

    private Object registration(String phone) {
        phone = phone.replace(" ", "");
        if (!phone.matches("\\+48\\d{9}"))
            throw new Refusal("Podaj numer telefonu: 9 cyfr.");
        if (member(phone) == null)
            throw new Refusal("Numer " + phone + " nie należy do żadnego członka programu.");
        Registration r = new Registration();
        r.phone = phone;
        r.code = String.format("%04d", random.nextInt(10000));
        r.expiry = System.currentTimeMillis() + SMS_CODE_MILLIS;
        String appId = UUID.randomUUID().toString();
        registrations.put(appId, r);
        lastSms.put(phone, r.code);
        System.out.println("[SMS do " + phone + "] Twój kod aktywacyjny: " + r.code);
        return map("appId", appId, "name", "Wpisz kod z SMS", "description", "Kod wysłaliśmy na numer <b>" + phone + "</b>.");
    }

    private Object activation(String appId, String code) {
        Registration r = registrations.get(appId);
        if (r == null)
            throw new Refusal("Najpierw podaj numer telefonu.");
        if (!r.code.equals(code) || System.currentTimeMillis() > r.expiry)
            throw new Refusal("Nieprawidłowy lub nieważny kod z SMS.");
        r.active = true;
        return map("message", "Aplikacja została aktywowana", "customerInfos", customerInfos(member(r.phone)));
    }

    private Object deactivation(String appId) {
        registrations.remove(appId);
        offlinePools.remove(appId);
        return map("value", "true");
    }

    /** The member of an active AppId, else a 409. */
    private JsonObject active(String appId) {
        Registration r = registrations.get(appId);
        if (r == null || !r.active)
            throw new Refusal("Aplikacja nie jest aktywna. Aktywuj ją numerem telefonu.");
        return member(r.phone);
    }

    private JsonObject member(String phone) {
        for (JsonElement m : array(data, "members"))
            if (str(m, "phone").equals(phone))
                return m.getAsJsonObject();
        return null;
    }

    private JsonObject person(JsonObject member, String id) {
        for (JsonElement p : array(member, "persons"))
            if (str(p, "id").equals(id))
                return p.getAsJsonObject();
        throw new Refusal("Osoba " + id + " nie należy do tego konta.");
    }

    private int entriesLeft(JsonObject person) {
        return person.get("entries").getAsInt() - usedEntries.getOrDefault(str(person, "id"), 0);
    }

    private List<Object> customerInfos(JsonObject member) {
        List<Object> out = new ArrayList<>();
        for (JsonElement p : array(member, "persons"))
            out.add(map("id", str(p, "id"), "name", str(p, "name"), "description", str(p, "description"),
                    "profile", packageOut(str(p, "package_id"))));
        return out;
    }

    // ---- packages and services ----

    private Map<String, Object> packageOut(String id) {
        for (JsonElement k : array(data, "packages"))
            if (str(k, "id").equals(id))
                return map("id", id, "name", str(k, "name"), "description", str(k, "description"),
                        "thumbnail_url", image(str(k, "image")), "packagelevel", str(k, "packagelevel"));
        throw new Refusal("Nieznany pakiet " + id + ".");
    }

    private List<Object> packages() {
        List<Object> out = new ArrayList<>();
        for (JsonElement k : array(data, "packages"))
            out.add(packageOut(str(k, "id")));
        return out;
    }

    private List<Object> packagesInfo(String appId, Map<String, String> p) {
        JsonObject member = active(appId);
        List<Object> out = new ArrayList<>();
        for (String id : split(p.get("customer_ids"))) {
            JsonObject person = person(member, id);
            Map<String, Object> k = packageOut(str(person, "package_id"));
            out.add(map("entrance_quantity", String.valueOf(entriesLeft(person)),
                    "entrance_enddate_label", "Ważny do", "entrance_enddate_value", str(person, "valid_to"),
                    "package_thumbnail_url", k.get("thumbnail_url"), "package_name", k.get("name"),
                    "details", List.of(map("package_label", "Osoba", "package_value", str(person, "name")),
                            map("package_label", "Wykorzystane wejścia", "package_value", String.valueOf(usedEntries.getOrDefault(id, 0))))));
        }
        return out;
    }

    /** Package ids of a merchant's service (union of its tariffs), or null when the merchant lacks it. */
    private static Set<String> servicePackages(JsonObject merchant, String serviceId) {
        for (JsonElement s : array(merchant, "services"))
            if (str(s, "id").equals(serviceId)) {
                Set<String> ids = new TreeSet<>();
                for (JsonElement t : array(s, "tariffs"))
                    for (JsonElement k : array(t, "package_ids"))
                        ids.add(k.getAsString());
                return ids;
            }
        return null;
    }

    private Map<String, Object> serviceOut(JsonObject service, Collection<String> packageIds) {
        int count = 0, fresh = 0;
        for (JsonObject m : merchants())
            if (servicePackages(m, str(service, "id")) != null) {
                count++;
                fresh += bool(m, "is_new") ? 1 : 0;
            }
        return map("id", str(service, "id"), "name", str(service, "name"), "description", str(service, "description"),
                "thumbnail_url", image(str(service, "image")), "number_of_merchants", String.valueOf(count),
                "number_of_new_merchants", String.valueOf(fresh), "gpsenabled", str(service, "gpsenabled"),
                "package_ids", packageIds(packageIds));
    }

    private List<Object> services() {
        List<Object> out = new ArrayList<>();
        for (JsonElement s : array(data, "services")) {
            Set<String> ids = new TreeSet<>();
            for (JsonObject m : merchants()) {
                Set<String> k = servicePackages(m, str(s, "id"));
                if (k != null)
                    ids.addAll(k);
            }
            out.add(serviceOut(s.getAsJsonObject(), ids));
        }
        return out;
    }

    private static List<Object> packageIds(Collection<? extends Object> ids) {
        List<Object> out = new ArrayList<>();
        for (Object id : ids)
            out.add(map("id", Integer.parseInt(id.toString())));
        return out;
    }

    // ---- merchants ----

    /**
     * Merchants filtered by the app's search parameters: city_id ("0", "-1", "-100", "" = any city;
     * ids may be ";"-joined), package_id / package_id[i] and service_id / service_id[i] (";"-joined,
     * "0" or "" = all; a merchant must offer one of the services in one of the packages), only_new=1
     * (new merchants), extra_paid=1 (only merchants with a surcharge in some tariff; 0 = no filter),
     * range in km around user_location[latitude|longitude] (haversine), map_area_rectangle[...] (any
     * two opposite corners). Sorted by distance when a location is given; paged by page (1-based).
     */
    private List<Object> search(Map<String, String> p, String device, boolean paged, Predicate<JsonObject> kind) {
        List<String> cities = list(p, "city_id");
        cities.removeAll(Arrays.asList("-1", "-100"));
        List<String> packages = list(p, "package_id"), services = list(p, "service_id");
        Double lat = decimal(p.get("user_location[latitude]")), lon = decimal(p.get("user_location[longitude]"));
        Double range = decimal(p.get("range"));
        Double lat1 = decimal(p.get("map_area_rectangle[top_left_latitude]")), lon1 = decimal(p.get("map_area_rectangle[top_left_longitude]"));
        Double lat2 = decimal(p.get("map_area_rectangle[bottom_right_latitude]")), lon2 = decimal(p.get("map_area_rectangle[bottom_right_longitude]"));
        boolean located = lat != null && lon != null, boxed = lat1 != null && lon1 != null && lat2 != null && lon2 != null;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : merchants()) {
            double mLat = m.get("latitude").getAsDouble(), mLon = m.get("longitude").getAsDouble();
            if (!kind.test(m) || !cities.isEmpty() && !cities.contains(str(m, "city_id")) || !offers(m, packages, services))
                continue;
            if ("1".equals(p.get("only_new")) && !bool(m, "is_new") || "1".equals(p.get("extra_paid")) && !surcharged(m))
                continue;
            if (located && range != null && range > 0 && distance(lat, lon, mLat, mLon) > range)
                continue;
            if (boxed && (mLat < Math.min(lat1, lat2) || mLat > Math.max(lat1, lat2) || mLon < Math.min(lon1, lon2) || mLon > Math.max(lon1, lon2)))
                continue;
            hits.add(m);
        }
        if (located)
            hits.sort(Comparator.comparingDouble(m -> distance(lat, lon, m.get("latitude").getAsDouble(), m.get("longitude").getAsDouble())));
        if (paged) {
            int page = Math.max(1, number(p.getOrDefault("page", "1")));
            hits = hits.subList(Math.min(hits.size(), (page - 1) * PAGE_SIZE), Math.min(hits.size(), page * PAGE_SIZE));
        }
        List<Object> out = new ArrayList<>();
        for (JsonObject m : hits)
            out.add(pos(m, device, List.of()));
        return out;
    }

    private static boolean offers(JsonObject merchant, List<String> packages, List<String> services) {
        for (JsonElement s : array(merchant, "services")) {
            Set<String> k = servicePackages(merchant, str(s, "id"));
            if ((services.isEmpty() || services.contains(str(s, "id"))) && (packages.isEmpty() || !Collections.disjoint(k, packages)))
                return true;
        }
        return false;
    }

    private static boolean surcharged(JsonObject merchant) {
        for (JsonElement s : array(merchant, "services"))
            for (JsonElement t : array(s, "tariffs"))
                for (JsonElement h : array(t, "opening_hours"))
                    if (!str(h, "surcharge").isEmpty() && !str(h, "surcharge").equals("0"))
                        return true;
        return false;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /** The merchant as the app's Pos, for the calling device; services limited to packages unless empty. */
    private JsonObject pos(JsonObject m, String device, List<String> packages) {
        String id = str(m, "id");
        JsonObject o = m.deepCopy();
        for (String k : new String[]{"city_id", "hours", "services", "images", "sms_variants"})
            o.remove(k);
        String today = array(m, "hours").get(LocalDate.now(ZONE).getDayOfWeek().getValue() - 1).getAsString();
        List<Object> hours = new ArrayList<>();
        for (int i = 0; i < DAYS.length; i++) {
            String h = array(m, "hours").get(i).getAsString();
            hours.add(map("days", DAYS[i], "hours", h.isEmpty() ? "nieczynne" : h, "surcharge", "", "acces", "", "surcharge_currency", ""));
        }
        List<Object> services = new ArrayList<>();
        for (JsonElement s : array(m, "services")) {
            Set<String> k = servicePackages(m, str(s, "id"));
            if (packages.isEmpty() || !Collections.disjoint(k, packages))
                services.add(serviceOut(service(str(s, "id")), k));
        }
        List<Object> variants = new ArrayList<>();
        for (JsonElement v : array(m, "sms_variants"))
            variants.add(map("name", str(v, "name"), "phone_number", str(v, "phone_number"), "sms_text", str(v, "sms_text"),
                    "name_qrcode", str(v, "name_qrcode"), "package_ids", packageIds(strings(array(v, "package_ids")))));
        Map<String, Object> computed = map("address", str(m, "street") + ", " + str(m, "postalcode_city"),
                "is_new", bool(m, "is_new") && !set(seenNew, device).contains(id),
                "is_favourite", set(favourites, device).contains(id),
                "is_open_now", openNow(today), "opening_hour", today, "opening_hours", hours,
                "available_services", services, "sms_variants", variants, "map_details", image("map_" + id));
        for (Map.Entry<String, Object> e : computed.entrySet())
            o.add(e.getKey(), gson.toJsonTree(e.getValue()));
        return o;
    }

    private static boolean openNow(String range) {
        if (!range.contains("-"))
            return false;
        String[] r = range.split("-");
        LocalTime now = LocalTime.now(ZONE);
        LocalTime end = r[1].trim().equals("24:00") ? LocalTime.MAX : LocalTime.parse(r[1].trim());
        return !now.isBefore(LocalTime.parse(r[0].trim())) && now.isBefore(end);
    }

    private Object merchantDetails(String id, String device, Map<String, String> p) {
        JsonObject m = merchant(id);
        LinkedList<String> list = recent.computeIfAbsent(device, d -> new LinkedList<>());
        list.remove(id);
        list.addFirst(id);
        if (list.size() > RECENT_SIZE)
            list.removeLast();
        return pos(m, device, list(p, "package_id"));
    }

    private List<Object> posList(Collection<String> ids, String device) {
        List<Object> out = new ArrayList<>();
        for (String id : ids)
            out.add(pos(merchant(id), device, List.of()));
        return out;
    }

    private List<Object> favourites(String device, Map<String, String> p) {
        List<String> packages = list(p, "package_id");
        List<String> ids = new ArrayList<>();
        for (String id : set(favourites, device))
            if (offers(merchant(id), packages, List.of()))
                ids.add(id);
        return posList(ids, device);
    }

    private List<Object> merchantImages(String merchantId) {
        List<Object> out = new ArrayList<>();
        for (JsonElement i : array(merchant(merchantId), "images"))
            out.add(map("url", image(i.getAsString())));
        return out;
    }

    private Object tariffs(Map<String, String> p) {
        JsonObject m = merchant(p.getOrDefault("merchant_id", ""));
        List<String> packages = list(p, "package_id");
        for (JsonElement s : array(m, "services"))
            if (str(s, "id").equals(p.get("service_id"))) {
                List<Object> out = new ArrayList<>();
                for (JsonElement t : array(s, "tariffs"))
                    if (packages.isEmpty() || !Collections.disjoint(strings(array(t, "package_ids")), packages))
                        out.add(map("name", str(t, "name"), "additional_information", str(t, "additional_information"),
                                "opening_hours", array(t, "opening_hours")));
                return map("service_tariffs", out, "information", str(s, "information"));
            }
        throw new Refusal("Ten obiekt nie oferuje tej usługi.");
    }

    private JsonObject merchant(String id) {
        for (JsonObject m : merchants())
            if (str(m, "id").equals(id))
                return m;
        throw new Refusal("Nie ma obiektu o numerze " + id + ".");
    }

    private List<JsonObject> merchants() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement m : array(data, "merchants"))
            out.add(m.getAsJsonObject());
        return out;
    }

    private JsonObject service(String id) {
        for (JsonElement s : array(data, "services"))
            if (str(s, "id").equals(id))
                return s.getAsJsonObject();
        throw new Refusal("Nieznana usługa " + id + ".");
    }

    // ---- cities ----

    private List<Object> cities(String name) {
        List<Object> out = new ArrayList<>();
        for (JsonElement c : array(data, "cities"))
            if (contains(str(c, "name"), name))
                out.add(map("id", str(c, "id"), "name", str(c, "name")));
        return out;
    }

    private Object citiesAndMerchants(String name, String device) {
        List<Object> merchants = new ArrayList<>();
        for (JsonObject m : merchants())
            if (contains(str(m, "name"), name) || contains(str(m, "street"), name) || contains(str(m, "postalcode_city"), name))
                merchants.add(pos(m, device, List.of()));
        return map("cities", cities(name), "merchants", merchants);
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    // ---- entry codes (the club's terminal scans them through POST /terminal/scan) ----

    private List<Object> codesOnline(String appId, Map<String, String> p, boolean cancel) {
        JsonObject member = active(appId);
        String service = p.getOrDefault("service_id", "");
        Set<String> variantPackages = null;
        for (JsonObject m : merchants())
            for (JsonElement v : array(m, "sms_variants"))
                if (str(v, "sms_text").equals(service))
                    variantPackages = new TreeSet<>(strings(array(v, "package_ids")));
        // No service_id (the Entrance tab): a general entry code for the persons' own packages.
        if (variantPackages == null && !service.isEmpty())
            throw new Refusal("Nieznany wariant wejścia.");
        List<String> persons = split(p.get(cancel ? "customer_id" : "customer_ids"));
        if (persons.isEmpty())
            throw new Refusal("Wybierz osobę.");
        for (String id : persons) {
            JsonObject person = person(member, id);
            if (variantPackages != null && !variantPackages.contains(str(person, "package_id")))
                throw new Refusal("Pakiet osoby " + str(person, "name") + " nie obejmuje tej usługi.");
            if (!cancel && entriesLeft(person) <= 0)
                throw new Refusal("Osoba " + str(person, "name") + " wykorzystała już wszystkie wejścia.");
        }
        Code c = new Code();
        c.appId = appId;
        c.service = service;
        c.persons = persons;
        c.packages = split(p.get(cancel ? "package_id" : "package_ids"));
        c.cancel = cancel;
        int validity = data.getAsJsonObject("codes").get("validitytime").getAsInt();
        c.expiry = System.currentTimeMillis() + validity * 1000L;
        return List.of(codeOut(issue(c), c, validity));
    }

    /** A device without an AppId has no codes, like a member with none; an unknown AppId is refused. */
    private List<Object> codesOffline(String appId) {
        if (appId.isEmpty())
            return List.of();
        active(appId);
        JsonObject config = data.getAsJsonObject("codes");
        List<String> pool = offlinePools.computeIfAbsent(appId, a -> new ArrayList<>());
        while (pool.size() < config.get("offline_pool").getAsInt()) {
            Code c = new Code();
            c.appId = appId;
            c.offline = true;
            c.expiry = System.currentTimeMillis() + OFFLINE_CODE_MILLIS;
            pool.add(issue(c));
        }
        List<Object> out = new ArrayList<>();
        for (String code : pool)
            out.add(codeOut(code, codes.get(code), config.get("validitytime").getAsInt()));
        return out;
    }

    private String issue(Code c) {
        String code;
        do {
            code = String.format("%08d", random.nextInt(100000000));
        } while (codes.containsKey(code));
        codes.put(code, c);
        return code;
    }

    private Map<String, Object> codeOut(String code, Code c, int validity) {
        return map("code", code, "expirationdate", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE).format(Instant.ofEpochMilli(c.expiry)),
                "validitytime", validity, "active", 1, "animation", data.getAsJsonObject("codes").get("animation").getAsInt());
    }

    private Object confirmAnswer(String appId, String code) {
        Code c = codes.get(code);
        if (c == null || !c.appId.equals(appId))
            throw new Refusal("Nieznany kod.");
        return map("value", String.valueOf(c.scanned), "type", c.scanned ? 1 : 0, "title", "", "message", "");
    }

    /** The terminal: an online code as issued, or an offline code as "code-personId". */
    private Object scan(String code) {
        Code c = codes.get(code);
        String person = null;
        int dash = code.lastIndexOf('-');
        if (c == null && dash > 0) {
            c = codes.get(code.substring(0, dash));
            person = code.substring(dash + 1);
        }
        if (c == null || c.offline != (person != null))
            throw new Refusal("Nieznany kod.");
        if (c.scanned)
            throw new Refusal("Kod został już użyty.");
        if (System.currentTimeMillis() > c.expiry)
            throw new Refusal("Kod wygasł.");
        if (c.offline) {
            Registration r = registrations.get(c.appId);
            if (r == null || !r.active)
                throw new Refusal("Aplikacja nie jest aktywna.");
            person(member(r.phone), person);
            c.persons = List.of(person);
            offlinePools.get(c.appId).remove(code.substring(0, dash));
        }
        c.scanned = true;
        for (String id : c.persons)
            usedEntries.put(id, Math.max(0, usedEntries.getOrDefault(id, 0) + (c.cancel ? -1 : 1)));
        System.out.println("[Terminal] " + (c.cancel ? "anulowanie wejścia" : "wejście") + " " + c.persons + " kod " + code);
        return map("value", "true");
    }

    // ---- news, feedback ----

    private List<Object> news(boolean pushOnly) {
        List<Object> out = new ArrayList<>();
        for (JsonElement n : array(data, "news"))
            if (!pushOnly || n.getAsJsonObject().get("type").getAsInt() != 1)
                out.add(map("type", n.getAsJsonObject().get("type").getAsInt(), "title", str(n, "title"), "heading", str(n, "heading"),
                        "content", str(n, "content"), "date_news", str(n, "date_news"),
                        "images_link", str(n, "image").isEmpty() ? "" : image(str(n, "image")), "merchant_id", str(n, "merchant_id")));
        return out;
    }

    private Object feedback(String device, String text) {
        if (text.trim().isEmpty())
            throw new Refusal("Wpisz treść opinii.");
        System.out.println("[Opinia z urządzenia " + device + "] " + text);
        feedbacks.add(text);
        return map("response", "Dziękujemy, Twoja opinia została wysłana.");
    }

    // ---- images: a plain PNG in one colour per name, darker for _night ----

    private String image(String name) {
        return "http://127.0.0.1:" + port() + "/img/" + name + ".png";
    }

    private static byte[] png(String name) throws IOException {
        boolean night = name.endsWith("_night");
        Color c = Color.getHSBColor((name.replace("_night", "").hashCode() & 0xff) / 255f, 0.5f, night ? 0.35f : 0.85f);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- small helpers ----

    private static Map<String, String> params(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                p.putIfAbsent(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return p;
    }

    /** Values of key and key[i], split on ";" and ","; "" and "0" dropped. */
    private static List<String> list(Map<String, String> p, String key) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : p.entrySet())
            if (e.getKey().equals(key) || e.getKey().startsWith(key + "["))
                for (String v : split(e.getValue()))
                    if (!v.equals("0") && !out.contains(v))
                        out.add(v);
        return out;
    }

    private static List<String> split(String value) {
        List<String> out = new ArrayList<>();
        for (String v : (value == null ? "" : value).split("[;,]"))
            if (!v.trim().isEmpty())
                out.add(v.trim());
        return out;
    }

    private static Double decimal(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String header(Headers h, String name) {
        String v = h.getFirst(name);
        return v == null ? "" : v;
    }

    private static Set<String> set(Map<String, Set<String>> map, String device) {
        return map.computeIfAbsent(device, d -> new LinkedHashSet<>());
    }

    private static JsonArray array(JsonElement o, String key) {
        JsonElement a = o.getAsJsonObject().get(key);
        return a == null || !a.isJsonArray() ? new JsonArray() : a.getAsJsonArray();
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a)
            out.add(e.getAsString());
        return out;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static boolean bool(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v != null && v.getAsBoolean();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }
}
