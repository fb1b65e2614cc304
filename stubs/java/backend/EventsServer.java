/*
 * Stand-in replacement of the app's events backend, for tests and for starting the app against a
 * local server. It answers the endpoints the volleyHelper classes call (plus description/{id},
 * pages/faqs and /images/...) on 127.0.0.1, using the JDK's HttpServer and org.json. Every answer
 * is computed from the state, which is seeded from stubs/seed.json (read from the working
 * directory) and is fresh for each new instance. checked-card is a billing stand-in: it asks a
 * CardCheck, which declines every card unless test code installs another one.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class EventsServer {
    /** Billing stand-in: returns a card token to approve the card, or null to decline it. */
    public interface CardCheck {
        String approve(String email, String number, String expMonth, String expYear, String cvc, String zip);

        CardCheck DECLINE = (email, number, expMonth, expYear, cvc, zip) -> null;
    }

    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    static final String[] PROFILE = {"firstname", "lastname", "cellphone", "website", "address", "postalcode", "country", "state", "city"};
    static final int PAGE = 5;

    static class User { int id; JSONObject p; String lang = "en"; Set<Integer> likes = new LinkedHashSet<>(); }
    static class Event { int id, cat; JSONObject j; LocalDateTime start, end; List<Ticket> tickets = new ArrayList<>(); }
    static class Ticket { int id, qty, remaining; Event ev; JSONObject j; BigDecimal price; }
    static class Order { int id; User user; Event ev; Map<Ticket, Integer> lines = new LinkedHashMap<>(); String status = "pending";
        LocalDateTime booked; List<String[]> attendees = new ArrayList<>(); } // attendee: first, last, email, ticket id
    static class Booking { User user; Event ev; Map<Ticket, Integer> lines = new LinkedHashMap<>(); Order order; }
    static class Req { String base, path, arg = "", token; byte[] body; User user; int page = 1;
        Map<String, String> form = new HashMap<>(); Map<String, byte[]> files = new HashMap<>(); }
    record Reply(int status, String type, byte[] body) {}
    interface Handler { Object handle(Req q) throws Exception; }
    record Route(boolean login, Handler h) {}

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Event> events = new LinkedHashMap<>(); // in start order
    final Map<Integer, Ticket> tickets = new HashMap<>();
    final Map<Integer, Integer> mainOf = new HashMap<>(); // category id -> its main category id
    final Map<Integer, JSONObject> categoryById = new HashMap<>(), organisers = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>(), cardTokens = new HashMap<>();
    final Map<String, Booking> bookings = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    final JSONArray categories = new JSONArray();
    final SecureRandom random = new SecureRandom();
    JSONObject seed;
    volatile CardCheck cardCheck = CardCheck.DECLINE;
    int nextOrderId = 1;
    HttpServer server;
    ExecutorService pool;

    public EventsServer() {
        try {
            seed = new JSONObject(Files.readString(Path.of("stubs/seed.json")));
            load();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load stubs/seed.json", e);
        }
        route(false, "GET event-list", q -> page(q, "Events", items(q, this::current)));
        route(false, "GET category", q -> ok("Categories", categories));
        route(false, "GET singlevent/", this::single);
        route(false, "POST category/event", q -> byCategory(q, e -> true));
        route(false, "POST today/event", q -> byCategory(q, e -> e.start.toLocalDate().equals(LocalDate.now())));
        route(false, "POST tomorrow/event", q -> byCategory(q, e -> e.start.toLocalDate().equals(LocalDate.now().plusDays(1))));
        route(false, "POST thisweek/event", q -> byCategory(q, e -> e.start.toLocalDate().isBefore(LocalDate.now().plusDays(7))));
        route(false, "POST login", this::login);
        route(false, "POST forgotpassword", this::forgot);
        route(false, "GET user-language/", this::language);
        route(true, "POST user/update/profile", this::profile);
        route(true, "GET user/profile", q -> ok("Profile", user(q, q.user)));
        route(true, "POST setbookmark", this::bookmark);
        route(true, "GET bookmark/event", q -> page(q, "Bookmarked events", items(q, e -> q.user.likes.contains(e.id))));
        route(true, "GET upcoming/event", q -> page(q, "Upcoming events", orderItems(q, true)));
        route(true, "GET order/tickets/past", q -> ok("Past orders", new JSONArray(orderItems(q, false))));
        route(true, "POST event/ticket", this::eventTickets);
        route(true, "POST order/book", this::book);
        route(true, "POST order/generate", this::generate);
        route(true, "POST order/store", this::store);
        route(true, "POST checked-card", this::card);
        route(true, "POST order/done", this::done);
        route(true, "POST order/cancel", this::cancel);
        route(true, "GET order/summery/", this::summary);
        route(true, "GET order/tickets/", this::orderTickets);
        route(true, "GET logout", q -> { sessions.remove(q.token); return ok("You have been logged out.", null); });
    }

    /** Binds 127.0.0.1:port and starts serving. */
    public EventsServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    /** Stops at once and frees the port; the instance may be started again (with its state). */
    public void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Installs the billing stand-in used by checked-card; null restores the default, which declines. */
    public void setCardCheck(CardCheck check) { cardCheck = check == null ? CardCheck.DECLINE : check; }

    // ---- seed ----

    void load() throws JSONException {
        LocalDate today = LocalDate.now();
        LocalDateTime now = LocalDateTime.now();
        for (JSONObject u : objs(seed.getJSONArray("users"))) { User x = new User(); x.id = u.getInt("id"); x.p = u; users.put(x.id, x); }
        for (JSONObject o : objs(seed.getJSONArray("organisers"))) organisers.put(o.getInt("id"), o);
        for (JSONObject c : objs(seed.getJSONArray("categories"))) {
            JSONArray child = new JSONArray();
            for (JSONObject k : objs(c.getJSONArray("children"))) { child.put(category(k, c)); }
            categories.put(category(c, c).put("child", child));
        }
        List<Event> list = new ArrayList<>();
        for (JSONObject e : objs(seed.getJSONArray("events"))) {
            Event ev = new Event();
            ev.id = e.getInt("id"); ev.cat = e.getInt("category_id"); ev.j = e;
            ev.start = today.plusDays(e.getInt("start_day")).atTime(LocalTime.parse(e.getString("start_time")));
            if (e.getInt("start_day") == 0 && !ev.start.isAfter(now)) ev.start = today.atTime(23, 59, 59); // keep "today" upcoming
            ev.end = today.plusDays(e.getInt("end_day")).atTime(LocalTime.parse(e.getString("end_time")));
            if (ev.end.isBefore(ev.start)) ev.end = ev.start;
            for (JSONObject t : objs(e.getJSONArray("tickets"))) {
                Ticket k = new Ticket();
                k.id = t.getInt("id"); k.ev = ev; k.j = t; k.price = new BigDecimal(t.getString("price"));
                k.qty = t.getInt("qty"); k.remaining = t.getInt("remaining");
                ev.tickets.add(k); tickets.put(k.id, k);
            }
            list.add(ev);
        }
        list.sort(Comparator.comparing((Event e) -> e.start).thenComparingInt(e -> e.id));
        for (Event e : list) events.put(e.id, e);
        for (JSONObject o : objs(seed.getJSONArray("orders"))) {
            Order r = new Order();
            r.id = o.getInt("id"); r.user = users.get(o.getInt("user_id")); r.ev = events.get(o.getInt("event_id"));
            r.status = o.getString("status");
            r.booked = today.plusDays(o.getInt("booked_day")).atTime(LocalTime.parse(o.getString("booked_time")));
            for (JSONObject l : objs(o.getJSONArray("tickets"))) r.lines.put(tickets.get(l.getInt("ticket_id")), l.getInt("qty"));
            for (JSONObject a : objs(o.optJSONArray("attendees")))
                r.attendees.add(new String[]{a.getString("first"), a.getString("last"), a.getString("email"), a.getString("ticket_id")});
            orders.put(r.id, r);
            nextOrderId = Math.max(nextOrderId, r.id + 1);
        }
    }

    JSONObject category(JSONObject c, JSONObject main) throws JSONException {
        categoryById.put(c.getInt("id"), c);
        mainOf.put(c.getInt("id"), main.getInt("id"));
        return new JSONObject().put("category_id", c.getString("id")).put("category_name", c.getString("name"));
    }

    // ---- HTTP plumbing ----

    void route(boolean login, String key, Handler h) { routes.put(key, new Route(login, h)); }

    void serve(HttpExchange x) throws IOException {
        Reply r;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            synchronized (this) { r = reply(x, body); }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, JSON, "{\"response\":false,\"message\":\"Server error\"}".getBytes(UTF_8));
        }
        x.getResponseHeaders().set("Content-Type", r.type());
        x.sendResponseHeaders(r.status(), r.body().length);
        try (OutputStream out = x.getResponseBody()) { out.write(r.body()); }
    }

    Reply reply(HttpExchange x, byte[] body) throws Exception {
        String path = x.getRequestURI().getPath();
        if (path.startsWith("/images/")) return new Reply(200, "image/png", uploads.containsKey(path) ? uploads.get(path) : png(path));
        if (path.startsWith("/description/")) return description(path.substring(13));
        if (path.equals("/pages/faqs")) return faqs();
        Req q = new Req();
        String p = path.startsWith("/api/v2/") ? path.substring(8) : "", key = x.getRequestMethod() + " " + p;
        Route rt = routes.get(key);
        if (rt == null && (rt = routes.get(key.substring(0, key.lastIndexOf('/') + 1))) != null) q.arg = p.substring(p.lastIndexOf('/') + 1);
        if (rt == null) return json(404, fail("Not found."));
        q.body = body; q.path = path;
        String host = x.getRequestHeaders().getFirst("Host"), auth = x.getRequestHeaders().getFirst("Authorization");
        q.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
        q.token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
        q.user = sessions.get(q.token);
        if (rt.login() && q.user == null)
            return new Reply(200, HTML, "<!DOCTYPE html><html><head><title>Login</title></head><body><p>Please log in.</p></body></html>".getBytes(UTF_8));
        Object o;
        try {
            q.page = Math.max(1, num(form(x.getRequestURI().getRawQuery()).getOrDefault("page", "1")));
            String type = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
            if (type.startsWith("multipart/form-data")) multipart(q, type);
            else if (body.length > 0 && body[0] != '{') q.form = form(new String(body, UTF_8));
            o = rt.h().handle(q);
        } catch (JSONException | IllegalArgumentException e) {
            o = fail("Invalid request.");
        }
        return o instanceof Reply r ? r : json(200, (JSONObject) o);
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    static void multipart(Req q, String type) {
        String all = new String(q.body, ISO_8859_1), boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : all.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            String value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (part.substring(0, h).contains("filename=")) q.files.put(name.group(1), value.getBytes(ISO_8859_1));
            else q.form.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }

    static JSONObject ok(String message, Object data) throws JSONException {
        return new JSONObject().put("response", true).put("message", message).put("data", data);
    }

    static JSONObject fail(String message) throws JSONException { return new JSONObject().put("response", false).put("message", message); }

    static Reply json(int status, JSONObject o) { return new Reply(status, JSON, o.toString().getBytes(UTF_8)); }

    static Reply html(int status, String title, String body) {
        return new Reply(status, HTML, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>").getBytes(UTF_8));
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static byte[] png(String path) throws IOException { // solid colour, one per event id (or per path)
        Matcher m = Pattern.compile("/images/events/(\\d+)\\.png").matcher(path);
        int seed = m.matches() ? Integer.parseInt(m.group(1)) : path.hashCode();
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((float) (seed * 0.618034 % 1), 0.55f, 0.9f);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static List<JSONObject> objs(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static int num(String s) {
        try { return Integer.parseInt(s.replace("\"", "").trim()); } catch (RuntimeException e) { return -1; }
    }

    static String money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    String token() { return new BigInteger(160, random).toString(16); }

    // ---- views ----

    boolean current(Event e) { return !e.start.toLocalDate().isBefore(LocalDate.now()); }

    Event event(String id) { return events.get(num(id)); }

    Order own(Req q, String id) { Order o = orders.get(num(id)); return o != null && o.user == q.user ? o : null; }

    User byEmail(String email) throws JSONException {
        for (User u : users.values()) if (u.p.getString("email").equalsIgnoreCase(Objects.toString(email, "").trim())) return u;
        return null;
    }

    JSONObject organiser(Event e) throws JSONException { return organisers.get(e.j.getInt("organiser_id")); }

    String image(Req q, Event e) { return q.base + "/images/events/" + e.id + ".png"; }

    static BigDecimal amount(Map<Ticket, Integer> lines) {
        return lines.entrySet().stream().map(l -> l.getKey().price.multiply(BigDecimal.valueOf(l.getValue()))).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    static int count(Map<Ticket, Integer> lines) { return lines.values().stream().mapToInt(Integer::intValue).sum(); }

    JSONObject user(Req q, User u) throws JSONException {
        JSONObject o = new JSONObject().put("id", String.valueOf(u.id)).put("email", u.p.getString("email")).put("language", u.lang);
        for (String k : PROFILE) o.put(k, u.p.optString(k));
        String pic = u.p.getString("picture");
        return o.put("profile_pic", pic.isEmpty() ? "" : q.base + pic);
    }

    JSONObject evt(Req q, Event e) throws JSONException {
        JSONObject c = categoryById.get(e.cat);
        return new JSONObject().put("id", String.valueOf(e.id)).put("event_id", String.valueOf(e.id)).put("event_name", e.j.getString("name"))
                .put("event_image", image(q, e)).put("event_start_datetime", FMT.format(e.start)).put("event_location", e.j.getString("location"))
                .put("liked", q.user != null && q.user.likes.contains(e.id) ? 1 : 0)
                .put("category_name", c.getString("name")).put("category_slug", c.getString("slug"));
    }

    List<JSONObject> items(Req q, Predicate<Event> f) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (Event e : events.values()) if (f.test(e)) l.add(evt(q, e));
        return l;
    }

    JSONObject page(Req q, String message, List<JSONObject> items) throws JSONException {
        int n = items.size(), from = Math.min((q.page - 1) * PAGE, n), to = Math.min(from + PAGE, n);
        Object next = to < n ? q.base + q.path + "?page=" + (q.page + 1) : JSONObject.NULL;
        return ok(message, new JSONObject().put("events", new JSONArray(items.subList(from, to))).put("paginate", new JSONObject()
                .put("current_page", q.page).put("per_page", PAGE).put("total", n).put("next_page_url", next)));
    }

    Object byCategory(Req q, Predicate<Event> when) throws JSONException {
        String c = q.form.getOrDefault("category_id", "").trim();
        int id = c.isEmpty() ? 0 : num(c);
        if (!c.isEmpty() && !mainOf.containsKey(id)) return fail("Category not found.");
        return page(q, "Events", items(q, e -> current(e) && when.test(e) && (id == 0 || e.cat == id || mainOf.get(e.cat) == id)));
    }

    List<JSONObject> orderItems(Req q, boolean upcoming) throws JSONException {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values())
            if (o.user == q.user && o.status.equals("completed") && o.ev.start.isAfter(LocalDateTime.now()) == upcoming) list.add(o);
        list.sort(Comparator.comparing((Order o) -> o.ev.start).thenComparingInt(o -> o.id));
        if (!upcoming) Collections.reverse(list);
        List<JSONObject> l = new ArrayList<>();
        for (Order o : list)
            l.add(evt(q, o.ev).put("order_id", String.valueOf(o.id)).put("event_unique_id", String.valueOf(o.ev.id)).put("order_tickets", String.valueOf(count(o.lines))));
        return l;
    }

    // ---- endpoints ----

    Object single(Req q) throws JSONException {
        Event e = event(q.arg);
        if (e == null) return fail("Event not found.");
        BigDecimal min = e.tickets.stream().map(t -> t.price).min(Comparator.naturalOrder()).orElse(BigDecimal.ZERO);
        BigDecimal max = e.tickets.stream().map(t -> t.price).max(Comparator.naturalOrder()).orElse(BigDecimal.ZERO);
        JSONObject org = organiser(e);
        return ok("Event details", evt(q, e).put("event_description", e.j.getString("description")).put("event_end_datetime", FMT.format(e.end))
                .put("event_address", e.j.getString("address")).put("organizer_id", org.getString("id")).put("organizer_name", org.getString("name"))
                .put("about_organizer", org.getString("about")).put("url_slug", e.j.getString("name").toLowerCase().replaceAll("[^a-z0-9]+", "-") + e.id)
                .put("event_max_price", money(max)).put("event_min_price", money(min))
                .put("latitude", e.j.getString("latitude")).put("longitude", e.j.getString("longitude")));
    }

    Object login(Req q) throws JSONException {
        User u = byEmail(q.form.get("email"));
        if (u == null || !u.p.getString("password").equals(q.form.get("password"))) return fail("These credentials do not match our records.");
        String t = token();
        sessions.put(t, u);
        return ok("Login successful.", user(q, u).put("token", t));
    }

    Object forgot(Req q) throws JSONException {
        User u = byEmail(q.form.get("email"));
        return u == null ? fail("We can't find a user with that e-mail address.") : ok("A reset link was sent to " + u.p.getString("email") + ".", null);
    }

    Object language(Req q) throws JSONException {
        JSONArray langs = seed.getJSONArray("languages");
        String message = "Languages";
        for (JSONObject l : objs(langs))
            if (q.user != null && l.getString("language_code").equals(q.arg)) { q.user.lang = q.arg; message = "Language set to " + l.getString("language_title") + "."; }
        return ok(message, langs);
    }

    Object profile(Req q) throws JSONException {
        for (String k : new String[]{"firstname", "lastname"})
            if (q.form.containsKey(k) && q.form.get(k).isBlank()) return fail("First name and last name are required.");
        for (String k : PROFILE) if (q.form.containsKey(k)) q.user.p.put(k, q.form.get(k).trim());
        byte[] pic = q.files.get("profile_pic");
        if (pic != null && pic.length > 0) {
            String path = "/images/users/" + q.user.id + "-" + (uploads.size() + 1) + ".png";
            uploads.put(path, pic);
            q.user.p.put("picture", path);
        }
        return ok("Profile updated.", user(q, q.user));
    }

    Object bookmark(Req q) throws JSONException {
        Event e = event(q.form.get("event_id"));
        if (e == null) return fail("Event not found.").put("data", new JSONObject().put("status", "0"));
        boolean on = !q.user.likes.remove(e.id) && q.user.likes.add(e.id);
        return ok(on ? "Event bookmarked." : "Bookmark removed.", new JSONObject().put("status", on ? "1" : "0"));
    }

    Object eventTickets(Req q) throws JSONException {
        Event e = event(q.form.get("event_id"));
        if (e == null) return fail("Event not found.");
        JSONArray list = new JSONArray();
        for (Ticket t : e.tickets)
            list.put(new JSONObject().put("ticket_id", String.valueOf(t.id)).put("ticket_title", t.j.getString("title"))
                    .put("ticket_description", t.j.getString("description")).put("ticket_remaning_qty", t.remaining)
                    .put("ticket_price_buyer", money(t.price)).put("ticket_type", t.price.signum() == 0 ? "free" : "paid").put("ticket_qty", t.qty));
        return ok("Tickets", new JSONObject().put("tickets", list).put("event", new JSONObject().put("id", String.valueOf(e.id))
                .put("event_unique_id", String.valueOf(e.id)).put("event_name", e.j.getString("name")).put("event_start_datetime", FMT.format(e.start))
                .put("event_end_datetime", FMT.format(e.end)).put("organizer_name", organiser(e).getString("name")).put("event_location", e.j.getString("location"))));
    }

    static String left(Ticket t) throws JSONException {
        return t.remaining > 0 ? "Only " + t.remaining + " " + t.j.getString("title") + " ticket(s) left." : t.j.getString("title") + " is sold out.";
    }

    Object book(Req q) throws JSONException {
        JSONObject b = new JSONObject(new String(q.body, UTF_8));
        Event e = event(b.optString("event_id"));
        if (e == null) return fail("Event not found.");
        if (!e.start.isAfter(LocalDateTime.now())) return fail("This event has already started.");
        JSONArray ids = b.optJSONArray("ticket_id"), qtys = b.optJSONArray("ticket_type_qty");
        Booking bk = new Booking();
        for (int i = 0; qtys != null && i < qtys.length(); i++) {
            int n = num(qtys.optString(i));
            if (n == 0) continue;
            Ticket t = ids != null && i < ids.length() ? tickets.get(num(ids.optString(i))) : null;
            if (n < 0 || t == null || t.ev != e) return fail("Invalid ticket selection.");
            bk.lines.merge(t, n, Integer::sum);
        }
        if (bk.lines.isEmpty()) return fail("Please select at least one ticket.");
        for (Map.Entry<Ticket, Integer> l : bk.lines.entrySet()) if (l.getValue() > l.getKey().remaining) return fail(left(l.getKey()));
        bk.user = q.user; bk.ev = e;
        String token = token();
        bookings.put(token, bk);
        return ok("Tickets chosen.", new JSONObject().put("token", token).put("total_ticket", String.valueOf(count(bk.lines))).put("total_amount", money(amount(bk.lines))));
    }

    Object generate(Req q) throws JSONException {
        Booking b = bookings.get(q.form.getOrDefault("token", ""));
        if (b == null || b.user != q.user) return fail("Booking not found. Please choose your tickets again.");
        if (b.order == null) { // reserve the quantities; a repeated call returns the same pending order
            for (Map.Entry<Ticket, Integer> l : b.lines.entrySet()) if (l.getValue() > l.getKey().remaining) return fail(left(l.getKey()));
            Order o = b.order = new Order();
            o.id = nextOrderId++; o.user = q.user; o.ev = b.ev; o.lines = b.lines; o.booked = LocalDateTime.now().withNano(0);
            b.lines.forEach((t, n) -> t.remaining -= n);
            orders.put(o.id, o);
        } else if (!b.order.status.equals("pending")) return fail("This booking was already used.");
        Order o = b.order;
        JSONArray ids = new JSONArray(), titles = new JSONArray(), qtys = new JSONArray(), prices = new JSONArray(), fees = new JSONArray();
        for (Map.Entry<Ticket, Integer> l : o.lines.entrySet()) {
            ids.put(String.valueOf(l.getKey().id)); titles.put(l.getKey().j.getString("title")); qtys.put(String.valueOf(l.getValue()));
            prices.put(money(l.getKey().price)); fees.put("0.00");
        }
        return ok("Order created.", new JSONObject()
                .put("event", new JSONObject().put("event_id", String.valueOf(o.ev.id)).put("event_name", o.ev.j.getString("name"))
                        .put("organizer_name", organiser(o.ev).getString("name")).put("event_start_datetime", FMT.format(o.ev.start))
                        .put("event_end_datetime", FMT.format(o.ev.end)))
                .put("order_data", new JSONObject().put("user_id", String.valueOf(o.user.id)).put("gust_id", "0")
                        .put("order_id", String.valueOf(o.id)).put("booking_on", FMT.format(o.booked)))
                .put("order_ticket", new JSONObject().put("order_tickets", String.valueOf(count(o.lines))).put("order_amount", money(amount(o.lines)))
                        .put("order_commission", "0.00"))
                .put("ticket_data", new JSONObject().put("order_t_id", ids).put("order_t_title", titles).put("order_t_qty", qtys)
                        .put("order_t_price", prices).put("order_t_fees", fees)));
    }

    static boolean differs(String given, int actual) { return given != null && !given.isBlank() && num(given) != actual; }

    Object store(Req q) throws JSONException {
        JSONObject b = new JSONObject(new String(q.body, UTF_8));
        Order o = own(q, b.optString("order_id"));
        if (o == null || differs(b.optString("event_id"), o.ev.id) || differs(b.optString("user_id"), o.user.id)) return fail("Order not found.");
        if (!o.status.equals("pending")) return fail("This order can no longer be changed.");
        JSONArray f = b.optJSONArray("fname_on_ticket"), l = b.optJSONArray("lname_on_ticket"), m = b.optJSONArray("email_on_ticket"), t = b.optJSONArray("ticket_id");
        int n = count(o.lines);
        if (f == null || l == null || m == null || t == null || f.length() != n || l.length() != n || m.length() != n || t.length() != n)
            return fail("Please give one attendee per ticket.");
        Map<Ticket, Integer> per = new HashMap<>();
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Ticket k = tickets.get(num(t.optString(i)));
            per.merge(k, 1, Integer::sum);
            list.add(new String[]{f.isNull(i) ? "" : f.optString(i).trim(), l.isNull(i) ? "" : l.optString(i).trim(), m.isNull(i) ? "" : m.optString(i).trim(), String.valueOf(k == null ? -1 : k.id)});
        }
        if (!per.equals(o.lines)) return fail("The attendees' tickets do not match the order.");
        o.attendees = list;
        return ok("Attendees saved.", new JSONObject().put("event_id", String.valueOf(o.ev.id)).put("user_id", String.valueOf(o.user.id)).put("gust_id", "0")
                .put("order_id", String.valueOf(o.id)).put("order_amount", money(amount(o.lines))).put("event_name", o.ev.j.getString("name"))
                .put("BOOKING_ON", FMT.format(o.booked)));
    }

    Object card(Req q) throws JSONException {
        Map<String, String> f = q.form;
        String t = cardCheck.approve(f.get("email"), f.get("card_number"), f.get("card_exp_month"), f.get("card_exp_year"), f.get("card_cvc"), f.get("card_zip"));
        if (t == null || t.isEmpty()) return fail("Your card was declined.");
        cardTokens.put(t, q.user);
        return ok("Card approved.", new JSONObject().put("token", t));
    }

    JSONObject orderInfo(Order o) throws JSONException {
        return new JSONObject().put("order_id", String.valueOf(o.id)).put("event_id", String.valueOf(o.ev.id)).put("event_name", o.ev.j.getString("name"))
                .put("event_start_date", FMT.format(o.ev.start)).put("event_end_date", FMT.format(o.ev.end)).put("total_ticket", String.valueOf(count(o.lines)));
    }

    Object done(Req q) throws JSONException {
        Map<String, String> f = q.form;
        Order o = own(q, f.get("payment_order_id"));
        if (o == null || differs(f.get("payment_event_id"), o.ev.id)) return fail("Order not found.");
        if (o.status.equals("cancelled")) return fail("This order was cancelled.");
        if (o.status.equals("pending")) { // a repeated call on a completed order answers success again
            BigDecimal amount = amount(o.lines);
            String given = f.getOrDefault("payment_amount", "");
            if (!given.isBlank() && (!given.trim().matches("\\d+(\\.\\d+)?") || new BigDecimal(given.trim()).compareTo(amount) != 0))
                return fail("The payment amount does not match the order.");
            if (amount.signum() > 0) {
                String st = f.get("stripeToken");
                if (st == null || cardTokens.get(st) != q.user) return fail("Payment was not approved. Please check your card.");
                cardTokens.remove(st);
            }
            if (o.attendees.isEmpty()) o.lines.forEach((t, n) -> {
                for (int i = 0; i < n; i++)
                    o.attendees.add(new String[]{o.user.p.optString("firstname"), o.user.p.optString("lastname"), o.user.p.optString("email"), String.valueOf(t.id)});
            });
            o.status = "completed";
        }
        return ok("Your tickets are booked.", orderInfo(o).put("pdf_link", "").put("mail_send_ticket", o.user.p.getString("email")));
    }

    Object cancel(Req q) throws JSONException {
        Order o = own(q, q.form.get("order_id"));
        if (o == null) return fail("Order not found.");
        if (o.status.equals("completed")) return fail("A completed order can't be cancelled.");
        if (o.status.equals("cancelled")) return fail("This order is already cancelled.");
        o.status = "cancelled";
        o.lines.forEach((t, n) -> t.remaining += n);
        return ok("Your order was cancelled.", orderInfo(o));
    }

    Object summary(Req q) throws JSONException {
        Order o = own(q, q.arg);
        if (o == null) return fail("Order not found.");
        JSONArray titles = new JSONArray(), prices = new JSONArray(), qtys = new JSONArray(), subs = new JSONArray();
        for (Map.Entry<Ticket, Integer> l : o.lines.entrySet()) {
            titles.put(l.getKey().j.getString("title")); prices.put(money(l.getKey().price)); qtys.put(String.valueOf(l.getValue()));
            subs.put(money(l.getKey().price.multiply(BigDecimal.valueOf(l.getValue()))));
        }
        return ok("Order summary", new JSONObject().put("ticket_title", titles).put("ticket_price", prices).put("tickets_qty", qtys)
                .put("ticket_sub_total", subs).put("event_name", o.ev.j.getString("name")).put("total_tickets", String.valueOf(count(o.lines)))
                .put("event_start_date", FMT.format(o.ev.start)).put("event_end_date", FMT.format(o.ev.end)).put("total_amount", money(amount(o.lines)))
                .put("order_id", String.valueOf(o.id)).put("organization_link", "").put("pdf_link", "").put("status", o.status));
    }

    Object orderTickets(Req q) throws JSONException {
        Order o = own(q, q.arg);
        if (o == null) return fail("Order not found.");
        if (!o.status.equals("completed")) return fail("Tickets are issued once the order is completed.");
        JSONArray list = new JSONArray();
        for (int i = 0; i < o.attendees.size(); i++) {
            String[] a = o.attendees.get(i);
            Ticket t = tickets.get(num(a[3]));
            String code = o.id + "-" + (i + 1);
            list.put(new JSONObject().put("event_id", String.valueOf(o.ev.id)).put("order_id", String.valueOf(o.id)).put("ot_f_name", a[0])
                    .put("ot_l_name", a[1]).put("ot_email", a[2]).put("ot_ticket_id", a[3]).put("ot_qr_code", code)
                    .put("ot_qr_image", q.base + "/images/qr/" + code + ".png").put("ticket_title", t.j.getString("title"))
                    .put("ticket_description", t.j.getString("description")).put("event_name", o.ev.j.getString("name"))
                    .put("event_description", o.ev.j.getString("description")).put("organizer_name", organiser(o.ev).getString("name"))
                    .put("event_start_datetime", FMT.format(o.ev.start)).put("event_end_datetime", FMT.format(o.ev.end))
                    .put("event_location", o.ev.j.getString("location")));
        }
        return ok("Tickets", list);
    }

    Reply description(String id) throws JSONException {
        Event e = event(id);
        if (e == null) return html(404, "Event not found", "");
        return html(200, e.j.getString("name"), "<p>" + FMT.format(e.start) + " &ndash; " + FMT.format(e.end) + "</p><p>"
                + esc(e.j.getString("location")) + "</p><p>" + esc(e.j.getString("description")) + "</p>");
    }

    Reply faqs() throws JSONException {
        StringBuilder b = new StringBuilder();
        for (JSONObject f : objs(seed.getJSONArray("faqs"))) b.append("<h2>").append(esc(f.getString("q"))).append("</h2><p>").append(esc(f.getString("a"))).append("</p>");
        return html(200, "FAQs", b.toString());
    }
}
