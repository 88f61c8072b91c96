// Stand-in for the app's servers (not a rebuild of them), written for local runs and tests.
// Rest: every REST method the app calls, answered from State in the {result, error} envelope.
// Logical errors are HTTP 200 with an error object; only unknown paths get HTTP 404.
// Event pictures: each stored picture is served as base64 frames of a small plain JPEG that the stand-in draws
// from its own state (picture n of a set is 40*n x 30 pixels of one colour); nothing binary is committed.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import javax.imageio.ImageIO;
import standin.State.Panel;
import static standin.State.*;

/**
 * dispatch wraps each request in a Req, picks a handler by the listener's service name and runs it
 * while holding the State monitor, so handlers read and change the shared State one request at a
 * time; a RuntimeException from any handler becomes an E_BAD_REQUEST envelope. Handlers try routes
 * in order with Req.is, which also fills args from the "*" segments, so args hold only the last
 * route that matched. Open routes come first; later ones need the Authorization header to map to a
 * user through State.userOfToken. List routes filter and sort in memory, then page cuts them by
 * the restrict object's offset and limit.
 */
final class Rest {
    private Rest() {}

    /** One request: method, path segments without empty ones (so leading/trailing "/" do not matter). */
    static final class Req {
        final String method, body;
        final List<String> segs = new ArrayList<>();
        final HttpUrl url;
        final RecordedRequest raw;
        List<String> args = List.of();

        Req(RecordedRequest r) {
            raw = r;
            method = r.getMethod() == null ? "" : r.getMethod().toUpperCase(Locale.ROOT);
            url = r.getRequestUrl();
            if (url != null) for (String s : url.pathSegments()) if (!s.isEmpty()) segs.add(s);
            body = r.getBody().readUtf8();
        }

        /** Matches "a/b/*" patterns; the "*" segments become args. */
        boolean is(String m, String pattern) {
            if (!method.equals(m)) return false;
            String[] ps = pattern.split("/");
            if (ps.length != segs.size()) return false;
            List<String> a = new ArrayList<>();
            for (int i = 0; i < ps.length; i++) {
                if (ps[i].equals("*")) a.add(segs.get(i));
                else if (!ps[i].equals(segs.get(i))) return false;
            }
            args = a;
            return true;
        }

        String q(String k) { return url == null ? null : url.queryParameter(k); }

        String arg(int i) { return args.get(i); }

        long argLong(int i) { return serialQ(args.get(i)); }
    }

    // ---------------------------------------------------------------- envelope

    static MockResponse json(int status, JsonElement body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(J.GSON.toJson(body));
    }

    static MockResponse ok(Object result) {
        JsonObject env = new JsonObject();
        env.add("result", result == null ? JsonNull.INSTANCE : result instanceof JsonElement je ? je : J.GSON.toJsonTree(result));
        env.add("error", JsonNull.INSTANCE);
        return json(200, env);
    }

    static MockResponse err(int code, String text) {
        String msg = code + ": " + text;
        JsonObject env = new JsonObject();
        env.add("result", JsonNull.INSTANCE);
        env.add("error", J.of("code", code, "message", msg, "errors", J.array(List.of(msg))));
        return json(200, env);
    }

    static MockResponse notFound(Req r) {
        return err(E_NOT_FOUND, "no such method " + r.method + " /" + String.join("/", r.segs)).setResponseCode(404);
    }

    // ---------------------------------------------------------------- entry points per listener

    static MockResponse dispatch(String service, State s, RecordedRequest raw) {
        Req r = new Req(raw);
        synchronized (s) {
            try {
                return switch (service) {
                    case "account" -> account(s, r);
                    case "events" -> events(s, r);
                    case "files" -> files(s, r);
                    case "discovery" -> discoveryAndStatistic(s, r);
                    case "panel" -> airRaid(s, r);
                    default -> notFound(r);
                };
            } catch (RuntimeException e) {
                e.printStackTrace();
                return err(E_BAD_REQUEST, "bad request: " + e);
            }
        }
    }

    /** A number from query or path text, or null. */
    static Long num(String v) { return v == null ? null : J.lng(new JsonPrimitive(v)); }

    /** A serial from query or path text: a number, or a MAC with colons; -1 when absent. */
    static long serialQ(String v) { return v == null ? -1 : State.parseSerial(new JsonPrimitive(v)); }

    private static JsonObject auth(State s, Req r) { return s.userOfToken(r.raw.getHeader("Authorization")); }

    private static MockResponse unauthorized() { return err(E_UNAUTHORIZED, "token is missing, unknown or expired"); }

    // ---------------------------------------------------------------- account server (:10001)

    private static MockResponse account(State s, Req r) {
        if (r.is("POST", "login")) {
            JsonObject b = J.parseObject(r.body);
            JsonObject u = s.userByEmail(J.str(b, "login"));
            String pw = J.str(b, "password");
            if (u == null || pw == null || !pw.equalsIgnoreCase(J.str(u, "password"))) return err(E_CREDENTIALS, "wrong login or password");
            long ttl = J.lng(s.seed, "tokenTtlMs", 86_400_000L);
            String token = s.issueToken(J.integer(u, "id", -1), ttl);
            return ok(J.of("access_token", token, "permissions", J.array(List.of(J.str(u, "role"))), "expiration", ttl));
        }
        if (r.is("POST", "api/user/sign_up")) {
            JsonObject b = J.parseObject(r.body);
            String email = J.str(b, "email"), pw = J.str(b, "password");
            if (email == null || !email.matches("\\s*[^@\\s]+@[^@\\s]+\\.[^@\\s]+\\s*")) return err(E_BAD_REQUEST, "invalid e-mail");
            if (pw == null || pw.isBlank()) return err(E_BAD_REQUEST, "password is required");
            for (JsonObject st : J.objects(J.arr(s.seed, "alarmStations")))
                if (email.trim().equalsIgnoreCase(J.str(st, "admin_email"))) return err(E_COMPANY_ADMIN, "e-mail belongs to a company administrator");
            if (s.userByEmail(email) != null) return err(E_EXISTS, "e-mail is already registered");
            JsonObject u = s.createUser(email, pw, false, false);
            for (String k : List.of("pib", "phone", "preferred_language")) if (J.str(b, k) != null) u.addProperty(k, J.str(b, k));
            return ok(J.integer(u, "id"));
        }
        if (r.is("GET", "api/user/reset_password")) {
            JsonObject u = s.userByEmail(r.q("email"));
            if (u == null) return err(E_NOT_FOUND, "no account with this e-mail");
            s.sendReset(u);
            return ok(true);
        }
        if (r.is("GET", "api/user/change_password")) {
            JsonObject code = r.q("token") == null ? null : s.resetCodes.get(r.q("token"));
            if (code == null || J.lng(code, "expires", 0) < System.currentTimeMillis()) return err(E_CODE, "reset link is invalid or expired");
            String pw = r.q("password");
            if (pw == null || pw.isBlank()) return err(E_BAD_REQUEST, "password is required");
            JsonObject u = s.userByEmail(J.str(code, "email"));
            if (u == null) return err(E_NOT_FOUND, "account no longer exists");
            u.addProperty("password", pw.toLowerCase(Locale.ROOT));
            u.addProperty("password_should_change", false);
            s.resetCodes.remove(r.q("token"));
            int id = J.integer(u, "id", -1);
            s.tokens.values().removeIf(t -> t.userId() == id);
            return ok(true);
        }

        JsonObject u = auth(s, r);
        if (u == null) return r.segs.isEmpty() ? notFound(r) : unauthorized();
        int uid = J.integer(u, "id", -1);

        if (r.is("POST", "api/user/send_code/email")) {
            s.sendConfirmation(u);
            return ok(true);
        }
        if (r.is("POST", "api/user/confirm")) {
            String expected = s.confirmCodes.get(s.email(u)), code = r.q("code");
            if (expected == null || code == null || !expected.equals(code.trim())) return err(E_CODE, "confirmation code is invalid");
            s.confirmCodes.remove(s.email(u));
            u.addProperty("email_verified", true);
            return ok(true);
        }
        if (r.is("GET", "api/user/me")) {
            JsonObject me = u.deepCopy();
            me.addProperty("client_type", "setup");
            return ok(me);
        }
        if (r.is("POST", "api/user")) {
            JsonObject b = J.parseObject(r.body);
            Integer id = J.integer(b, "id");
            if (id != null && id != uid) return err(E_FORBIDDEN, "cannot change another account");
            for (String k : List.of("phone", "pib", "preferred_language", "firmware")) if (J.str(b, k) != null) u.addProperty(k, J.str(b, k));
            if (J.str(b, "password") != null && !J.str(b, "password").isBlank()) {
                u.addProperty("password", J.str(b, "password").toLowerCase(Locale.ROOT));
                u.addProperty("password_should_change", false);
            }
            return ok(true);
        }
        if (r.is("DELETE", "api/user/*")) {
            if (num(r.arg(0)) == null || num(r.arg(0)) != uid)
                return err(E_FORBIDDEN, "cannot delete another account");
            s.deleteUser(uid);
            return ok(true);
        }
        if (r.is("POST", "api/user/event/*")) {
            if (!List.of("login", "logout").contains(r.arg(0))) return err(E_BAD_REQUEST, "unknown event type");
            return ok(true);
        }
        if (r.is("GET", "api/messages/my_messages")) {
            JsonObject restrict = J.parseObject(r.q("restrict"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : s.messages.getOrDefault(uid, List.of())) {
                if (restrict.has("is_seen") && J.bool(m, "is_readed", false) != J.bool(restrict, "is_seen", false)) continue;
                out.add(m.deepCopy());
            }
            out.sort(Comparator.comparingLong((JsonObject m) -> J.lng(m, "id", 0)).reversed());
            return ok(J.array(out));
        }
        if (r.is("POST", "api/messages/read")) {
            Long id = num(r.q("id"));
            for (JsonObject m : s.messages.getOrDefault(uid, List.of()))
                if (id != null && J.lng(m, "id", -1) == id) { m.addProperty("is_readed", true); return ok(true); }
            return err(E_NOT_FOUND, "no such message");
        }
        if (r.is("GET", "api/language")) return ok(J.arr(s.seed, "languages").deepCopy());
        if (r.is("GET", "api/pult/settings")) return ok(J.arr(s.seed, "dorvoTiaTemplates").deepCopy());
        if (r.is("GET", "api/country")) {
            JsonObject restrict = J.parseObject(r.q("restrict"));
            JsonArray out = new JsonArray();
            for (JsonObject c : J.objects(J.arr(s.seed, "countries"))) {
                if (restrict.has("code") && !J.str(c, "code").equalsIgnoreCase(J.str(restrict, "code"))) continue;
                if (restrict.has("id") && J.lng(c, "id", -1) != J.lng(restrict, "id", -2)) continue;
                out.add(c.deepCopy());
            }
            return ok(out);
        }

        // alarm stations
        if (r.is("GET", "api/alarm_station")) {
            JsonObject f = J.parseObject(r.q("restrict"));
            List<String> roles = new ArrayList<>();
            for (JsonElement e : J.arr(f, "as_roles")) roles.add(e.getAsString());
            String query = J.str(f, "query");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject st : J.objects(J.arr(s.seed, "alarmStations"))) {
                if (f.has("country_id") && J.lng(st, "country_id", -1) != J.lng(f, "country_id", -2)) continue;
                if (!roles.isEmpty() && !roles.contains(J.str(st, "role"))) continue;
                if (query != null && !query.isBlank() && !J.str(st, "name").toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT))) continue;
                out.add(stationView(st, r.q("fields")));
            }
            String by = J.str(f, "order_by") == null ? "name" : J.str(f, "order_by");
            out.sort(Comparator.comparing((JsonObject o) -> String.valueOf(J.str(o, by)).toLowerCase(Locale.ROOT)));
            if ("DESC".equalsIgnoreCase(J.str(f, "order_direction"))) java.util.Collections.reverse(out);
            return ok(J.array(page(out, f)));
        }
        if (r.is("GET", "api/alarm_station/*/logo")) {
            JsonObject st = s.station(num(r.arg(0)));
            if (st == null || J.obj(st, "logo") == null) return err(E_NOT_FOUND, "no logo");
            return ok(J.obj(st, "logo").deepCopy());
        }
        if (r.is("GET", "api/alarm_station/*")) {
            JsonObject st = s.station(num(r.arg(0)));
            return st == null ? err(E_NOT_FOUND, "no such alarm station") : ok(stationView(st, r.q("fields")));
        }
        if (r.is("POST", "api/alarm_station/change_role/*")) {
            JsonObject c = s.roleCodes.get(r.arg(0));
            if (c == null || !s.email(u).equalsIgnoreCase(J.str(c, "email"))) return err(E_CODE, "role change code is invalid");
            s.roleCodes.remove(r.arg(0));
            u.addProperty("alarm_station_id", J.lng(c, "alarm_station_id"));
            u.addProperty("role", J.str(c, "role"));
            return ok(true);
        }

        // panels
        if (r.is("GET", "api/panel")) {
            JsonObject f = J.parseObject(r.q("restrict"));
            List<Panel> list = new ArrayList<>();
            for (Panel p : s.panels.values()) {
                if (!s.canSee(p, u)) continue;
                if (f.has("id") && p.serial != J.lng(f, "id", -2)) continue;
                Long acc = s.accountNumber(p);
                if (!contains(acc == null ? "" : Long.toHexString(acc), J.str(f, "account_query"))) continue;
                if (!contains(J.str(p.settings, "name"), J.str(f, "name_query"))) continue;
                if (!contains(String.format("%012X", p.serial), J.str(f, "serial_hex_query") == null ? null : J.str(f, "serial_hex_query").replace(":", ""))) continue;
                list.add(p);
            }
            String by = String.valueOf(J.str(f, "order_by"));
            Comparator<Panel> cmp = switch (by) {
                case "accountHex" -> Comparator.comparingLong(p -> s.accountNumber(p) == null ? Long.MAX_VALUE : s.accountNumber(p));
                case "name" -> Comparator.comparing(p -> String.valueOf(J.str(p.settings, "name")).toLowerCase(Locale.ROOT));
                default -> Comparator.comparingLong(p -> p.serial);
            };
            list.sort(cmp);
            if ("DESC".equalsIgnoreCase(J.str(f, "order_direction"))) java.util.Collections.reverse(list);
            List<JsonObject> out = new ArrayList<>();
            for (Panel p : page(list, f)) out.add(s.accountPanelData(p, u));
            return ok(J.array(out));
        }
        if (r.is("GET", "api/panel/ownership/*")) {
            Panel p = s.panels.get(r.argLong(0));
            JsonObject info = new JsonObject();
            if (p != null && !s.isOwner(p, u)) {
                if (p.owner != null) J.put(info, "owner", s.email(s.users.get(p.owner)));
                JsonObject st = s.station(J.lng(p.meta, "alarm_station_id"));
                if (st != null) {
                    J.put(info, "alarm_station_name", J.str(st, "name"));
                    J.put(info, "alarm_station_email", J.str(st, "email"));
                    J.put(info, "alarm_station_phone", J.str(st, "system_phone"));
                    J.put(info, "alarm_station_logo", J.obj(st, "logo") == null ? null : J.obj(st, "logo").deepCopy());
                }
            }
            return ok(info);
        }
        if (r.is("GET", "api/settings/panel/*")) {
            Panel p = visible(s, u, r.argLong(0));
            if (p == null) return err(E_NOT_FOUND, "no such panel");
            List<String> people = new ArrayList<>();
            if (p.owner != null) people.add(s.email(s.users.get(p.owner)));
            for (JsonObject pu : p.lists.get("users").values()) {
                String e = J.str(pu, "maksMobileLogin");
                if (e != null && !e.isBlank() && !people.contains(e.toLowerCase(Locale.ROOT))) people.add(e.toLowerCase(Locale.ROOT));
            }
            JsonArray cams = new JsonArray();
            for (JsonObject d : p.lists.get("sensors").values())
                if (J.integer(d, "type", 0) == 0xBA)
                    cams.add(J.of("zone", J.integer(d, "index"), "users_can_view_photos", J.array(people), "users_can_make_photos",
                            J.array(people), "monitoring_company_can_view_photos", J.lng(p.meta, "monitoring_alarm_station_id") != null));
            return ok(J.of("pir_cams", cams));
        }

        // owner-only panel changes
        String[][] ownerRoutes = {
            {"POST", "api/panel/preferences/event_category_permissions/*"}, {"POST", "api/panel/remove/alarm_station/*"},
            {"POST", "api/panel/*/sim_card_track"}, {"POST", "api/panel/*/change_country"},
            {"POST", "api/panel/v2/*/transfer_ownership"}, {"DELETE", "api/panel/*/delete_transfer_ownership"},
            {"POST", "api/panel/auto_update"}};
        for (String[] route : ownerRoutes) {
            if (!r.is(route[0], route[1])) continue;
            long serial = route[1].endsWith("auto_update") ? serialQ(r.q("serial_number"))
                    : r.argLong(0);
            Panel p = visible(s, u, serial);
            if (p == null) return err(E_NOT_FOUND, "no such panel");
            if (!s.isOwner(p, u)) return err(E_FORBIDDEN, "only the panel owner may do this");
            return ownerChange(s, r, u, p, route[1]);
        }

        // applications
        if (r.is("PUT", "api/application")) {
            JsonObject b = J.parseObject(r.body);
            if (s.station(J.lng(b, "alarm_station_id")) == null) return err(E_NOT_FOUND, "no such alarm station");
            Panel p = visible(s, u, J.lng(b, "serial_number", -1));
            if (p == null) return err(E_NOT_FOUND, "no such panel");
            return ok(J.integer(s.addApplication(p, u, b), "id"));
        }
        if (r.is("GET", "api/application")) {
            JsonObject f = J.parseObject(r.q("restrict"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : s.applications) {
                Panel p = s.panels.get(J.lng(a, "serial_number", -1));
                if (!s.email(u).equalsIgnoreCase(J.str(a, "applicant_email")) && (p == null || !s.canSee(p, u))) continue;
                if (f.has("serial") && J.lng(a, "serial_number", -1) != J.lng(f, "serial", -2)) continue;
                if (f.has("status") && !J.str(f, "status").equals(J.str(a, "status"))) continue;
                out.add(a.deepCopy());
            }
            String by = J.str(f, "order_by") == null ? "id" : J.str(f, "order_by");
            out.sort(Comparator.comparingLong((JsonObject a) -> J.lng(a, by, 0)));
            if ("DESC".equalsIgnoreCase(J.str(f, "order_direction"))) java.util.Collections.reverse(out);
            return ok(J.array(page(out, f)));
        }
        if (r.is("POST", "api/application/change_status/*")) {
            for (JsonObject a : s.applications) {
                if (J.lng(a, "id", -1) != r.argLong(0)) continue;
                Panel p = s.panels.get(J.lng(a, "serial_number", -1));
                if (!s.email(u).equalsIgnoreCase(J.str(a, "applicant_email")) && (p == null || !s.isOwner(p, u)))
                    return err(E_FORBIDDEN, "not your application");
                a.addProperty("status", r.q("status") == null ? "REJECTED" : r.q("status"));
                a.addProperty("time_of_modification", System.currentTimeMillis());
                return ok(true);
            }
            return err(E_NOT_FOUND, "no such application");
        }
        if (r.is("GET", "api/makssetup/is_account_number_free_monitoring")) {
            Long acc = num(r.q("account_number"));
            Long as = num(r.q("monitoring_as_id"));
            if (acc == null || as == null) return err(E_BAD_REQUEST, "account_number and monitoring_as_id are required");
            boolean taken = false;
            for (Panel p : s.panels.values())
                taken |= acc.equals(s.accountNumber(p)) && (as.equals(J.lng(p.meta, "monitoring_alarm_station_id")) || as.equals(J.lng(p.meta, "alarm_station_id")));
            for (JsonObject a : s.applications)
                taken |= acc.equals(J.lng(a, "account")) && as.equals(J.lng(a, "alarm_station_id")) && !"REJECTED".equals(J.str(a, "status"));
            return ok(!taken);
        }
        return notFound(r);
    }

    private static MockResponse ownerChange(State s, Req r, JsonObject u, Panel p, String route) {
        switch (route) {
            case "api/panel/preferences/event_category_permissions/*" -> {
                String email = r.q("user_email");
                if (email == null || email.isBlank()) return err(E_BAD_REQUEST, "user_email is required");
                JsonObject perms = J.obj(p.meta, "attached_users_events_permissions");
                if (perms == null) p.meta.add("attached_users_events_permissions", perms = new JsonObject());
                String cats = r.q("categories") == null ? "" : r.q("categories");
                List<String> known = new ArrayList<>();
                for (JsonObject c : J.objects(J.arr(s.seed, "eventCategories"))) known.add(J.str(c, "id"));
                for (String c : cats.split(","))
                    if (!c.isBlank() && !known.contains(c.trim())) return err(E_BAD_REQUEST, "unknown event category " + c.trim());
                perms.addProperty(email.trim().toLowerCase(Locale.ROOT), cats);
                return ok(true);
            }
            case "api/panel/remove/alarm_station/*" -> {
                p.meta.remove("alarm_station_id");
                p.meta.remove("monitoring_alarm_station_id");
                p.meta.addProperty("serial", "CLIENT");
                s.unbind(p, u);
                return ok(true);
            }
            case "api/panel/*/sim_card_track" -> {
                String t = r.q("track_type");
                if (!"TRACK".equals(t) && !"DISABLED".equals(t)) return err(E_BAD_REQUEST, "track_type must be TRACK or DISABLED");
                p.meta.addProperty("track_sim_expenses", t);
                return ok(true);
            }
            case "api/panel/*/change_country" -> {
                String code = r.q("country_code");
                for (JsonObject c : J.objects(J.arr(s.seed, "countries")))
                    if (J.str(c, "code").equalsIgnoreCase(String.valueOf(code))) {
                        p.meta.addProperty("country", J.str(c, "code"));
                        return ok(true);
                    }
                return err(E_NOT_FOUND, "unknown country code");
            }
            case "api/panel/v2/*/transfer_ownership" -> {
                String email = r.q("email");
                if (email == null || !email.contains("@")) return err(E_BAD_REQUEST, "invalid e-mail");
                if (email.trim().equalsIgnoreCase(s.email(u))) return err(E_BAD_REQUEST, "you already own this panel");
                JsonObject target = s.userByEmail(email);
                p.meta.addProperty("transfer_ownership_app_exist", true);
                p.meta.add("transfer_ownership_app_info", J.of("id", s.nextApplicationId++, "email", email.trim().toLowerCase(Locale.ROOT),
                        "pib", target == null ? null : J.str(target, "pib")));
                return ok("APPLICATION_CREATED");
            }
            case "api/panel/*/delete_transfer_ownership" -> {
                if (!J.bool(p.meta, "transfer_ownership_app_exist", false)) return err(E_NOT_FOUND, "no transfer is pending");
                p.meta.remove("transfer_ownership_app_exist");
                p.meta.remove("transfer_ownership_app_info");
                return ok("APPLICATION_DELETED");
            }
            case "api/panel/auto_update" -> {
                if (r.q("enabled") == null) return err(E_BAD_REQUEST, "enabled is required");
                p.meta.addProperty("auto_update_enabled", Boolean.parseBoolean(r.q("enabled")));
                return ok(true);
            }
            default -> { return notFound(r); }
        }
    }

    private static Panel visible(State s, JsonObject u, long serial) {
        Panel p = s.panels.get(serial);
        return p != null && s.canSee(p, u) ? p : null;
    }

    private static boolean contains(String value, String query) {
        return query == null || query.isBlank() || (value != null && value.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT)));
    }

    private static <T> List<T> page(List<T> list, JsonObject restrict) {
        int offset = Math.max(0, J.integer(restrict, "offset", 0)), limit = J.integer(restrict, "limit", Integer.MAX_VALUE);
        if (offset >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(offset, (int) Math.min(list.size(), (long) offset + Math.max(0, limit))));
    }

    private static JsonObject stationView(JsonObject st, String fields) {
        JsonObject v = J.of("id", J.lng(st, "id"), "name", J.str(st, "name"), "role", J.str(st, "role"), "has_logo", J.obj(st, "logo") != null,
                "system_phone", J.str(st, "system_phone"), "description", J.str(st, "description"));
        boolean wantsLogo = fields != null && Arrays.stream(fields.split(",")).map(String::trim).anyMatch("logo"::equals);
        if (wantsLogo && J.obj(st, "logo") != null) v.add("logo", J.obj(st, "logo").deepCopy());
        return v;
    }

    // ---------------------------------------------------------------- events server (:44121)

    private static MockResponse events(State s, Req r) {
        if (!r.is("POST", "api/events-categories-and-groups")) return notFound(r);
        JsonObject u = auth(s, r);
        if (u == null) return unauthorized();
        JsonObject f = J.obj(J.parseObject(r.body), "restrict");
        if (f == null) return err(E_BAD_REQUEST, "restrict is required");
        Panel p = visible(s, u, J.lng(f, "device", -1));
        if (p == null) return err(E_NOT_FOUND, "no such panel");
        List<String> cats = new ArrayList<>();
        for (JsonElement e : J.arr(f, "eventCategories")) cats.add(e.getAsString());
        JsonObject perms = J.obj(p.meta, "attached_users_events_permissions");
        String allowed = s.isOwner(p, u) || perms == null ? null : J.str(perms, s.email(u));
        List<JsonObject> out = new ArrayList<>();
        for (int i = p.events.size() - 1; i >= 0; i--) {
            JsonObject e = p.events.get(i);
            String cat = J.str(e, "category");
            if (!cats.isEmpty() && !cats.contains(cat)) continue;
            if (allowed != null && !allowed.contains(String.valueOf(cat))) continue;
            out.add(e.deepCopy());
        }
        return ok(J.array(page(out, f)));
    }

    // ---------------------------------------------------------------- file and firmware server (:8443)

    private static MockResponse files(State s, Req r) {
        if (r.is("GET", "firmware/last/id/*")) {
            long code = r.argLong(0);
            String channel = r.q("channel") == null ? "STABLE" : r.q("channel").toUpperCase(Locale.ROOT);
            List<String> channels = switch (channel) {
                case "DEV" -> List.of("STABLE", "BETA", "DEV");
                case "BETA" -> List.of("STABLE", "BETA");
                default -> List.of("STABLE");
            };
            Integer type = r.q("type") == null ? null : Integer.valueOf(r.q("type"));
            JsonObject best = null;
            for (JsonObject fw : J.objects(J.arr(s.seed, "firmware"))) {
                if (!channels.contains(J.str(fw, "type")) || (type != null && J.integer(fw, "panel_type", -1) != type)) continue;
                if (J.lng(fw, "version_code", 0) <= code) continue;
                if (best == null || J.lng(fw, "version_code", 0) > J.lng(best, "version_code", 0)) best = fw;
            }
            return ok(best == null ? null : J.integer(best, "id"));
        }
        if (r.is("GET", "firmware/*")) {
            for (JsonObject fw : J.objects(J.arr(s.seed, "firmware"))) if (J.lng(fw, "id", -1) == r.argLong(0)) return ok(fw.deepCopy());
            return err(E_NOT_FOUND, "no such firmware");
        }
        JsonObject u = auth(s, r);
        if (u == null) return r.segs.isEmpty() ? notFound(r) : unauthorized();
        if (r.is("POST", "api/v1/pictures/info")) {
            JsonArray out = new JsonArray();
            for (JsonElement id : J.arr(J.parseObject(r.body), "picture_set_uuids")) {
                JsonObject set = s.pictureSets.get(id.getAsString());
                if (set == null) continue;
                JsonArray pics = new JsonArray();
                for (JsonObject pic : pictures(set))
                    pics.add(J.of("picture_number", J.integer(pic, "picture_number"), "picture_format", J.str(pic, "picture_format"),
                            "received_percentage", J.integer(pic, "received_percentage")));
                out.add(J.of("picture_set_uuid", id.getAsString(), "pictures", pics));
            }
            return ok(out);
        }
        if (r.is("GET", "api/v1/pictures/info/*")) {
            JsonObject set = s.pictureSets.get(r.arg(0));
            if (set == null) return err(E_NOT_FOUND, "no such picture set");
            JsonArray out = new JsonArray();
            for (JsonObject pic : pictures(set))
                out.add(J.of("uuid", r.arg(0) + "." + J.integer(pic, "picture_number"), "picture_number", J.integer(pic, "picture_number"),
                        "picture_format", J.str(pic, "picture_format")));
            return ok(out);
        }
        if (r.is("GET", "api/v1/pictures/*/frames")) {
            String id = r.arg(0);
            int dot = id.lastIndexOf('.');
            JsonObject set = dot < 0 ? null : s.pictureSets.get(id.substring(0, dot));
            int number = dot < 0 ? 0 : Integer.parseInt(id.substring(dot + 1));
            if (set == null || number < 1 || number > J.integer(set, "count", 1)) return err(E_NOT_FOUND, "no such picture");
            BufferedImage image = new BufferedImage(40 * number, 30, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, 0x3F6FA0);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpeg", jpeg);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            byte[] bytes = jpeg.toByteArray();
            JsonArray frames = new JsonArray();
            for (int offset = 0; offset < bytes.length; offset += 256)
                frames.add(J.of("pictureSize", bytes.length, "frameOffset", offset,
                        "frameData", Base64.getEncoder().encodeToString(Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + 256)))));
            return ok(frames);
        }
        return notFound(r);
    }

    /** Pictures of a set with their download progress: each takes "msPerPicture" after the one before. */
    private static List<JsonObject> pictures(JsonObject set) {
        long elapsed = System.currentTimeMillis() - J.lng(set, "created", 0), step = Math.max(1, J.lng(set, "msPerPicture", 1000));
        List<JsonObject> out = new ArrayList<>();
        int n = J.integer(set, "count", 1);
        for (int i = 0; i < n; i++) {
            long pct = Math.max(0, Math.min(100, (elapsed - i * step) * 100 / step));
            out.add(J.of("picture_number", i + 1, "picture_format", J.str(set, "format"), "received_percentage", pct));
        }
        return out;
    }

    // ---------------------------------------------------------------- discovery + statistic (:8080)

    private static MockResponse discoveryAndStatistic(State s, Req r) {
        if (r.is("POST", "panelServer/discover/api1/dns/*")) {
            long serial = r.argLong(0);
            return ok(serial <= 0 ? null : J.str(s.seed, "panelNodeHost"));
        }
        boolean batteryInfo = r.is("GET", "api/user/deviceBatteryInfo"), temps = !batteryInfo && r.is("GET", "api/user/deviceTemperatures");
        if (!batteryInfo && !temps) return notFound(r);
        JsonObject u = auth(s, r);
        if (u == null) return unauthorized();
        Long device = num(r.q("deviceSerial"));
        long from = 0, to = Long.MAX_VALUE;
        Long key = null;
        if (batteryInfo) {
            Panel p = visible(s, u, serialQ(r.q("panelSerial")));
            if (p == null) return err(E_NOT_FOUND, "no such panel");
            // The app passes a timestamp as deviceSerial; an unknown serial reads as "panel samples since then".
            if (device != null && s.findDevice(p, device) != null) key = device;
            else { key = p.serial; from = device == null ? 0 : device; }
        } else {
            for (Panel p : s.panels.values()) if (s.canSee(p, u) && device != null && s.findDevice(p, device) != null) key = device;
            if (key == null) return err(E_NOT_FOUND, "no such device");
            Long f = num(r.q("fromTimestamp"));
            Long t = num(r.q("toTimestamp"));
            from = f == null ? 0 : f;
            to = t == null || t <= 0 ? Long.MAX_VALUE : t;
        }
        JsonArray out = new JsonArray();
        for (long[] smp : (batteryInfo ? s.battery : s.temperature).getOrDefault(key, List.of()))
            if (smp[0] >= from && smp[0] <= to) out.add(J.of("value", smp[1], "timestamp", smp[0]));
        return ok(out);
    }

    // ---------------------------------------------------------------- air-raid regions (:50100 /v1/...)

    private static MockResponse airRaid(State s, Req r) {
        boolean list = r.is("GET", "v1/airRaidAlarmRegions"), one = !list && r.is("GET", "v1/airRaidAlarmRegions/*"),
                path = !list && !one && r.is("GET", "v1/airRaidAlarmRegions/path/*");
        if (!list && !one && !path) return notFound(r);
        if (auth(s, r) == null) return unauthorized();
        List<JsonObject> regions = J.objects(J.arr(s.seed, "regions"));
        if (list) {
            JsonArray out = new JsonArray();
            for (JsonObject reg : regions) if (!reg.has("parentId")) out.add(region(regions, reg, 1));
            return ok(out);
        }
        JsonObject target = null;
        for (JsonObject reg : regions) if (J.lng(reg, "regionId", -1) == r.argLong(0)) target = reg;
        if (target == null) return err(E_NOT_FOUND, "no such region");
        if (one) return ok(region(regions, target, 2));
        JsonObject node = region(regions, target, 0);
        for (JsonObject cur = target; cur.has("parentId"); ) {
            JsonObject parent = null;
            for (JsonObject reg : regions) if (J.lng(reg, "regionId", -1) == J.lng(cur, "parentId", -2)) parent = reg;
            if (parent == null) break;
            JsonObject up = region(regions, parent, 0);
            up.add("regionChildIds", J.array(List.of(node)));
            node = up;
            cur = parent;
        }
        return ok(node);
    }

    /** A region with its children as objects, depth levels down. */
    private static JsonObject region(List<JsonObject> all, JsonObject reg, int depth) {
        JsonObject v = J.of("regionId", String.valueOf(J.lng(reg, "regionId")), "regionName", J.str(reg, "regionName"),
                "regionType", J.str(reg, "regionType"));
        if (depth > 0) {
            JsonArray kids = new JsonArray();
            for (JsonObject c : all) if (J.lng(c, "parentId", -1) == J.lng(reg, "regionId", -2)) kids.add(region(all, c, depth - 1));
            v.add("regionChildIds", kids);
        }
        return v;
    }
}
