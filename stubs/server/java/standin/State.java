// Stand-in for the app's servers (not a rebuild of them), written for local runs and tests.
// State: everything the stand-in knows, in memory, built from seed.json and changed only by
// requests and the side channel. Callers hold the monitor (synchronized (state)) while using it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class State {
    /** The list sections of a panel's configuration, in the order the app dispatches them. */
    static final List<String> SECTIONS = List.of("users", "sensors", "groups", "keyboards", "keyFobs",
            "repeaters", "relays", "zoneExtenders", "reactions");

    // REST error codes (envelope "code"); the app shows feature_error_code_NNN for them.
    static final int E_BAD_REQUEST = 400, E_UNAUTHORIZED = 401, E_FORBIDDEN = 403, E_NOT_FOUND = 404,
            E_CREDENTIALS = 201, E_EXISTS = 202, E_CODE = 203, E_COMPANY_ADMIN = 205;

    // Status bits (StatusFlag in the app).
    static final int CLOSE = 0x2, ALARM = 0x4, TROUBLE = 0x8, WARNING = 0x10, LOW = 0x80;

    record Token(int userId, long expires) {}

    static final class Panel {
        long serial;
        int type;
        Integer owner;
        JsonObject settings, dorvoTia, meta, factory;
        JsonArray wifi;
        final Map<String, TreeMap<Integer, JsonObject>> lists = new LinkedHashMap<>();
        final List<JsonObject> events = new ArrayList<>();
        /** "any" while registerAnyExtender is pending, "fob" while registerQuariZo is. */
        String pairing;
        int pairingUser;
    }

    final JsonObject seed;
    final Map<Integer, JsonObject> users = new TreeMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<Long, Panel> panels = new LinkedHashMap<>();
    final Map<Integer, List<JsonObject>> messages = new HashMap<>();
    final List<JsonObject> applications = new ArrayList<>();
    final Map<String, JsonObject> pictureSets = new LinkedHashMap<>();
    /** What reached a person out of band: {to, kind, code, link, time}. */
    final List<JsonObject> outbox = new ArrayList<>();
    final Map<String, String> confirmCodes = new HashMap<>();
    final Map<String, JsonObject> resetCodes = new HashMap<>();
    final Map<String, JsonObject> roleCodes = new HashMap<>();
    /** Statistic samples per device (or panel) serial: {timestamp, value}. */
    final Map<Long, List<long[]>> battery = new HashMap<>(), temperature = new HashMap<>();
    /** panelChanges waiting to be sent: {serial, changes}; PanelNode drains them. */
    final List<Object[]> pushes = new ArrayList<>();
    int nextUserId = 1, nextEventId = 1, nextMessageId = 1, nextApplicationId = 1;
    private final SecureRandom random = new SecureRandom();

    State(JsonObject seed) {
        this.seed = seed;
        for (JsonObject p : J.objects(J.arr(seed, "panels"))) {
            long serial = parseSerial(p.get("serial"));
            panels.put(serial, newPanel(serial, p));
        }
        for (JsonObject u : J.objects(J.arr(seed, "users"))) {
            JsonObject user = u.deepCopy();
            user.remove("panels");
            user.remove("messages");
            user.addProperty("email", user.get("email").getAsString().toLowerCase(Locale.ROOT));
            int id = J.integer(user, "id", nextUserId);
            user.addProperty("id", id);
            users.put(id, user);
            nextUserId = Math.max(nextUserId, id + 1);
            for (JsonObject m : J.objects(J.arr(u, "messages"))) addMessage(id, m);
            for (JsonElement s : J.arr(u, "panels")) {
                Panel p = panels.get(parseSerial(s));
                if (p != null) p.owner = id;
            }
        }
        // Past statistic samples per device serial: [minutesAgo, value], oldest first, before the readings of now.
        long now = System.currentTimeMillis();
        for (String kind : List.of("battery", "temperature")) {
            JsonObject m = J.obj(J.obj(seed, "statistics"), kind);
            if (m != null) for (var e : m.entrySet()) {
                List<long[]> past = new ArrayList<>();
                for (JsonElement smp : e.getValue().getAsJsonArray())
                    past.add(new long[] {now - smp.getAsJsonArray().get(0).getAsLong() * 60_000, smp.getAsJsonArray().get(1).getAsLong()});
                (kind.equals("battery") ? battery : temperature).computeIfAbsent(Long.parseLong(e.getKey()), k -> new ArrayList<>()).addAll(0, past);
            }
        }
    }

    // ---------------------------------------------------------------- panels and their config

    Panel newPanel(long serial, JsonObject entry) {
        JsonObject base = J.obj(seed, "defaultPanel");
        Panel p = new Panel();
        p.serial = serial;
        Integer type = J.integer(entry, "type");
        p.type = type != null ? type : modelOf(serial);
        p.meta = entry.has("meta") ? J.obj(entry, "meta").deepCopy() : J.of("serial", "CLIENT");
        p.wifi = (entry.has("wifiAccessPoints") ? J.arr(entry, "wifiAccessPoints") : J.arr(base, "wifiAccessPoints")).deepCopy();
        JsonObject cfg = new JsonObject();
        JsonObject settings = J.obj(base, "panelSettings").deepCopy();
        if (J.obj(entry, "panelSettings") != null) J.merge(settings, J.obj(entry, "panelSettings"));
        settings.addProperty("serial", serial);
        settings.addProperty("type", p.type);
        if (!settings.has("hardwareModification")) settings.addProperty("hardwareModification", "HW01");
        cfg.add("panelSettings", settings);
        JsonObject dorvoTia = J.obj(base, "dorvoTia").deepCopy();
        if (J.obj(entry, "dorvoTia") != null) J.merge(dorvoTia, J.obj(entry, "dorvoTia"));
        cfg.add("dorvoTia", dorvoTia);
        for (String s : SECTIONS) cfg.add(s, (entry.has(s) ? J.arr(entry, s) : J.arr(base, s)).deepCopy());
        p.factory = cfg;
        loadConfig(p, cfg);
        // The panel's past: seed events, oldest first, minutesAgo before now; "pictures" makes the event's picture set.
        long now = System.currentTimeMillis();
        for (JsonObject e : J.objects(J.arr(entry, "events"))) {
            JsonObject extra = J.obj(e, "extra");
            JsonObject ev = addEvent(p, J.str(e, "kind"), J.str(e, "initiator"), J.integer(e, "initiator_index"), J.str(e, "target"),
                    J.integer(e, "target_index"), extra == null ? null : extra.deepCopy());
            long ts = now - J.lng(e, "minutesAgo", 0) * 60_000;
            ev.addProperty("timestamp", ts);
            if (J.str(extra, "pictureSetUUID") != null)
                pictureSets.put(J.str(extra, "pictureSetUUID"), J.of("count", J.integer(e, "pictures", 1), "format", "jpeg", "created", ts,
                        "msPerPicture", J.lng(seed, "pictureMsPerPicture", 1000), "panel", serial));
        }
        return p;
    }

    /** The panel; an unknown serial of a known model makes a new panel "Panel xx:xx:xx" (as on first bind), else null. */
    Panel panelToBind(long serial) {
        Panel p = panels.get(serial);
        if (p == null && serial > 0 && modelOf(serial) != 0)
            panels.put(serial, p = newPanel(serial, J.of("panelSettings", J.of("name", "Panel " + mac(serial).substring(9)))));
        return p;
    }

    int modelOf(long serial) {
        String prefix = String.format("%012X", serial).substring(0, 6);
        return J.integer(J.obj(seed, "panelModels"), prefix, 0);
    }

    void loadConfig(Panel p, JsonObject cfg) {
        p.settings = J.obj(cfg, "panelSettings").deepCopy();
        p.dorvoTia = J.obj(cfg, "dorvoTia").deepCopy();
        p.lists.clear();
        for (String s : SECTIONS) {
            TreeMap<Integer, JsonObject> m = new TreeMap<>();
            for (JsonObject o : J.objects(J.arr(cfg, s))) m.put(J.integer(o, "index", 0), o.deepCopy());
            p.lists.put(s, m);
            for (JsonObject o : m.values()) sample(o);
        }
        sample(p.settings);
    }

    /** Full configuration as panelChanges sections (panelSettings, dorvoTia and every list). */
    JsonObject config(Panel p) {
        JsonObject c = new JsonObject();
        c.add("panelSettings", p.settings.deepCopy());
        c.add("dorvoTia", p.dorvoTia.deepCopy());
        for (String s : SECTIONS) c.add(s, J.array(p.lists.get(s).values()));
        return c;
    }

    static long parseSerial(JsonElement e) {
        if (e == null || e.isJsonNull()) return -1;
        String s = e.getAsString().trim();
        if (s.contains(":")) return Long.parseLong(s.replace(":", ""), 16);
        Long v = J.lng(e);
        return v == null ? -1 : v;
    }

    static String mac(long serial) {
        String h = String.format("%012X", serial);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 12; i += 2) b.append(i == 0 ? "" : ":").append(h, i, i + 2);
        return b.toString();
    }

    String sectionForType(int type) {
        JsonObject m = J.obj(seed, "deviceSections");
        for (var e : m.entrySet())
            for (JsonElement t : e.getValue().getAsJsonArray()) if (t.getAsInt() == type) return e.getKey();
        return null;
    }

    JsonObject station(Long id) {
        if (id == null) return null;
        for (JsonObject s : J.objects(J.arr(seed, "alarmStations"))) if (J.lng(s, "id", -1) == id) return s;
        return null;
    }

    // ---------------------------------------------------------------- accounts

    JsonObject userByEmail(String email) {
        if (email == null) return null;
        for (JsonObject u : users.values()) if (email.trim().equalsIgnoreCase(J.str(u, "email"))) return u;
        return null;
    }

    String email(JsonObject u) { return u == null ? null : J.str(u, "email"); }

    JsonObject userOfToken(String token) {
        if (token == null) return null;
        if (token.startsWith("Bearer ")) token = token.substring(7);
        Token t = tokens.get(token.trim());
        if (t == null || t.expires < System.currentTimeMillis()) return null;
        return users.get(t.userId);
    }

    String issueToken(int userId, long ttl) {
        String token = hex(16);
        tokens.put(token, new Token(userId, System.currentTimeMillis() + ttl));
        return token;
    }

    JsonObject createUser(String email, String md5, boolean verified, boolean mustChange) {
        int id = nextUserId++;
        JsonObject u = J.of("id", id, "email", email.trim().toLowerCase(Locale.ROOT), "password", md5.toLowerCase(Locale.ROOT),
                "email_verified", verified, "role", J.str(seed, "defaultUserRole"), "firmware", "STABLE",
                "preferred_language", "en", "password_should_change", mustChange, "client_type", "setup");
        users.put(id, u);
        for (JsonObject m : J.objects(J.arr(seed, "welcomeMessages"))) addMessage(id, m);
        return u;
    }

    void deleteUser(int id) {
        users.remove(id);
        tokens.values().removeIf(t -> t.userId == id);
        messages.remove(id);
        for (Panel p : panels.values()) if (Integer.valueOf(id).equals(p.owner)) unbind(p, null);
    }

    JsonObject addMessage(int userId, JsonObject bodies) {
        JsonObject m = bodies.deepCopy();
        m.addProperty("id", nextMessageId++);
        m.addProperty("is_readed", false);
        m.addProperty("created", System.currentTimeMillis());
        messages.computeIfAbsent(userId, k -> new ArrayList<>()).add(m);
        return m;
    }

    /** Records a mail that would reach a person out of band and logs it. */
    void mail(String to, String kind, String code, String link) {
        outbox.add(J.of("to", to, "kind", kind, "code", code, "link", link, "time", System.currentTimeMillis()));
        System.out.println("[stand-in] mail to " + to + " (" + kind + "): " + link);
    }

    JsonObject lastMail(String email, String kind) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            JsonObject m = outbox.get(i);
            if (kind.equals(J.str(m, "kind")) && J.str(m, "to").equalsIgnoreCase(email.trim())) return m;
        }
        return null;
    }

    String link(String path) { return J.str(seed, "deepLinkBase") + path; }

    static String enc(String s) { return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8); }

    String sendConfirmation(JsonObject u) {
        String code = digits(6);
        confirmCodes.put(email(u), code);
        mail(email(u), "confirm", code, link("confirm?code=" + code));
        return code;
    }

    String sendReset(JsonObject u) {
        String code = hex(12);
        long ttl = System.currentTimeMillis() + J.lng(seed, "resetLinkTtlMs", 86_400_000L);
        resetCodes.put(code, J.of("email", email(u), "expires", ttl));
        mail(email(u), "reset_password", code,
                link("reset_password?code=" + code + "&login=" + enc(email(u)) + "&ttl=" + ttl));
        return code;
    }

    /** Creates an account that must change its password at first login and mails the invite link. */
    JsonObject invite(String email, String plainPassword) {
        String md5 = md5(plainPassword);
        JsonObject u = userByEmail(email);
        if (u == null) u = createUser(email, md5, true, true);
        else { u.addProperty("password", md5); u.addProperty("password_should_change", true); }
        mail(email(u), "invite_user", plainPassword, link("invite_user?login=" + enc(email(u)) + "&password=" + md5));
        return u;
    }

    String issueRoleCode(String email, long stationId, String role) {
        String code = hex(8);
        roleCodes.put(code, J.of("email", email.trim().toLowerCase(Locale.ROOT), "alarm_station_id", stationId, "role", role));
        mail(email, "change_role", code, link("change_role?email=" + enc(email) + "&code=" + code));
        return code;
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                out.append(String.format("%02x", x));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- panel access and views

    boolean isOwner(Panel p, JsonObject u) { return u != null && p.owner != null && p.owner == J.integer(u, "id", -1); }

    /** A panel user whose maksMobileLogin is the account's e-mail may see and manage the panel. */
    boolean isPanelUser(Panel p, JsonObject u) {
        if (u == null) return false;
        for (JsonObject pu : p.lists.get("users").values())
            if (email(u).equalsIgnoreCase(String.valueOf(J.str(pu, "maksMobileLogin")).trim())) return true;
        return false;
    }

    boolean canSee(Panel p, JsonObject u) { return isOwner(p, u) || isPanelUser(p, u); }

    List<String> permissions(Panel p, JsonObject u) {
        if (isOwner(p, u)) return List.of("CONFIGURE", "MANAGE", "DELETE");
        return isPanelUser(p, u) ? List.of("MANAGE") : List.of();
    }

    Long accountNumber(Panel p) { return J.lng(p.dorvoTia, "account"); }

    List<String> panelStates(Panel p) {
        List<String> s = new ArrayList<>();
        s.add(J.bool(p.settings, "online", false) ? "online" : "offline");
        boolean armed = false, stay = false, alarm = false, tamper = bits(p.settings, "tamper", ALARM | TROUBLE),
                battery = bits(p.settings, "batteryState", LOW | TROUBLE);
        for (JsonObject g : p.lists.get("groups").values()) {
            int st = J.integer(g, "state", 0);
            armed |= (st & CLOSE) != 0;
            stay |= (st & CLOSE) != 0 && (st & WARNING) != 0;
            alarm |= (st & ALARM) != 0;
        }
        for (String sec : SECTIONS) {
            if (sec.equals("groups") || sec.equals("users") || sec.equals("reactions")) continue;
            for (JsonObject d : p.lists.get(sec).values()) {
                tamper |= bits(d, "tamper", ALARM | TROUBLE);
                battery |= bits(d, "batteryState", LOW | TROUBLE);
                alarm |= sec.equals("sensors") && bits(d, "state", ALARM);
            }
        }
        s.add(stay ? "armedStay" : armed ? "armedAway" : "disarmed");
        if (tamper) s.add("tamperTrouble");
        if (bits(p.settings, "power", TROUBLE)) s.add("powerTrouble");
        if (battery) s.add("batteryLow");
        if (alarm) s.add("alarm");
        return s;
    }

    private static boolean bits(JsonObject o, String k, int mask) { return (J.integer(o, k, 0) & mask) != 0; }

    /** The AccountPanelData the account sees for the panel; every field, whatever "fields" asked. */
    JsonObject accountPanelData(Panel p, JsonObject u) {
        JsonObject m = p.meta, d = new JsonObject();
        JsonObject owner = p.owner == null ? null : users.get(p.owner);
        JsonObject st = station(J.lng(m, "alarm_station_id")), mon = station(J.lng(m, "monitoring_alarm_station_id"));
        J.put(d, "account", accountNumber(p));
        J.put(d, "permissions", J.array(permissions(p, u)));
        J.put(d, "serial_number", p.serial);
        J.put(d, "serial", J.str(m, "serial") == null ? "CLIENT" : J.str(m, "serial"));
        J.put(d, "ownership_change", J.bool(m, "ownership_change", false));
        J.put(d, "name", J.str(p.settings, "name"));
        J.put(d, "auto_update_enabled", J.bool(m, "auto_update_enabled", false));
        J.put(d, "alarm_station_id", J.lng(m, "alarm_station_id"));
        J.put(d, "monitoring_alarm_station_id", J.lng(m, "monitoring_alarm_station_id"));
        J.put(d, "monitoring_as_name", mon == null ? null : J.str(mon, "name"));
        J.put(d, "track_sim_expenses", J.str(m, "track_sim_expenses") == null ? "DISABLED" : J.str(m, "track_sim_expenses"));
        J.put(d, "extra_info", J.str(m, "extra_info"));
        J.put(d, "owner_name", owner == null ? null : J.str(owner, "pib"));
        J.put(d, "owner_email", email(owner));
        if (st != null) {
            for (String lang : List.of("en", "uk", "ru")) {
                String n = J.str(st, "name_" + lang), ds = J.str(st, "description_" + lang);
                J.put(d, "as_name_" + lang, n != null ? n : J.str(st, "name"));
                J.put(d, "as_descr_" + lang, ds != null ? ds : J.str(st, "description"));
            }
            J.put(d, "as_phone", J.str(st, "system_phone"));
            J.put(d, "as_email", J.str(st, "email"));
        }
        J.put(d, "guest_engineers_info", J.obj(m, "guest_engineers_info") == null ? new JsonObject() : J.obj(m, "guest_engineers_info").deepCopy());
        JsonObject perms = J.obj(m, "attached_users_events_permissions");
        J.put(d, "attached_users_events_permissions", perms == null ? new JsonObject() : perms.deepCopy());
        J.put(d, "transfer_ownership_app_exist", J.bool(m, "transfer_ownership_app_exist", false));
        J.put(d, "transfer_ownership_app_info", J.obj(m, "transfer_ownership_app_info") == null ? null : J.obj(m, "transfer_ownership_app_info").deepCopy());
        J.put(d, "country", J.str(m, "country"));
        J.put(d, "panel_states", J.array(panelStates(p)));
        return d;
    }

    /** A company application (status NEW) from the account for the panel; b holds the ApplicationModel fields sent. */
    JsonObject addApplication(Panel p, JsonObject u, JsonObject b) {
        long now = System.currentTimeMillis();
        JsonObject a = J.of("id", nextApplicationId++, "applicant_phone", J.str(b, "applicant_phone"),
                "device_address", J.str(b, "device_address"), "info", J.str(b, "info"), "alarm_station_id", J.lng(b, "alarm_station_id"),
                "serial_number", p.serial, "applicant_email", email(u), "status", "NEW", "time_of_creation", now,
                "time_of_modification", now, "type", J.str(b, "type") == null || J.str(b, "type").isBlank() ? "PUT_ON_SERVICE" : J.str(b, "type"),
                "account", J.lng(b, "account") != null ? J.lng(b, "account") : accountNumber(p));
        applications.add(a);
        return a;
    }

    // ---------------------------------------------------------------- binding

    /** Returns null on success, else the WebSocket error code ("7" = owned by another account). */
    String bind(Panel p, JsonObject u, String country, String timeZone) {
        if (p.owner != null && !isOwner(p, u)) return "7";
        if (J.lng(p.meta, "alarm_station_id") != null && "COMPANY".equals(J.str(p.meta, "serial")) && p.owner == null) return "7";
        boolean again = isOwner(p, u);
        p.owner = J.integer(u, "id", -1);
        if (country != null && !country.isBlank() && !"null".equals(country)) p.meta.addProperty("country", country);
        if (timeZone != null && !timeZone.isBlank()) {
            p.settings.addProperty("timeZoneName", timeZone);
            emit(p.serial, J.of("update", J.of("panelSettings", p.settings.deepCopy())));
        }
        if (!again) addEvent(p, "bound", email(u), null, email(u), null, null);
        return null;
    }

    void unbind(Panel p, JsonObject by) {
        if (p.owner == null) return;
        JsonObject owner = users.get(p.owner);
        p.owner = null;
        p.meta.remove("transfer_ownership_app_exist");
        p.meta.remove("transfer_ownership_app_info");
        addEvent(p, "unbound", by == null ? J.str(seed, "systemInitiator") : email(by), null, email(owner), null, null);
    }

    /** Back to the panel's configuration as it left the factory; clients in session are told. */
    void factoryReset(Panel p, JsonObject by) {
        JsonObject del = new JsonObject();
        for (String s : SECTIONS) del.add(s, J.array(p.lists.get(s).keySet()));
        boolean online = J.bool(p.settings, "online", true);
        loadConfig(p, p.factory);
        p.settings.addProperty("online", online);
        p.pairing = null;
        emit(p.serial, J.of("delete", del));
        emit(p.serial, J.of("create", config(p)));
        addEvent(p, "configChanged", by == null ? J.str(seed, "systemInitiator") : email(by), null, "panel", null, null);
    }

    // ---------------------------------------------------------------- configuration changes

    void emit(long serial, JsonObject changes) { pushes.add(new Object[] {serial, changes}); }

    /** Merges panel settings; returns "324" when nothing changed. */
    String updateSettings(Panel p, JsonObject patch, JsonObject by) {
        JsonObject clean = patch.deepCopy();
        clean.remove("index");
        clean.remove("serial");
        // Engineer mode switched on lasts the seed's engineerModeSeconds, which the panel reports as the time left.
        Integer engineer = J.integer(clean, "engineerModeEnabled");
        if (engineer != null && engineer != J.integer(p.settings, "engineerModeEnabled", 0) && !clean.has("engineerModeSecondsLeft"))
            clean.addProperty("engineerModeSecondsLeft", engineer == 1 ? J.lng(seed, "engineerModeSeconds", 0) : 0);
        JsonObject before = p.settings.deepCopy();
        if (!J.merge(p.settings, clean)) return "324";
        emit(p.serial, J.of("update", J.of("panelSettings", p.settings.deepCopy())));
        stateEvents(p, "panelSettings", before, p.settings, by);
        if (by != null) addEvent(p, "configChanged", email(by), null, "panel", null, null);
        sample(p.settings);
        return null;
    }

    String updateDorvoTia(Panel p, JsonObject patch, JsonObject by) {
        JsonObject clean = patch.deepCopy();
        clean.remove("index");
        if (J.merge(p.dorvoTia, clean) && by != null) addEvent(p, "configChanged", email(by), null, "dorvoTia", null, null);
        emit(p.serial, J.of("update", J.of("dorvoTia", p.dorvoTia.deepCopy())));
        return null;
    }

    /**
     * Creates or merges one entity of a list section and queues the push: update for a known
     * index, create for an unknown one. Returns null on success or a WebSocket error code.
     */
    String updateEntity(Panel p, String section, JsonObject patch, JsonObject by) {
        TreeMap<Integer, JsonObject> list = p.lists.get(section);
        Integer idx = J.integer(patch, "index");
        if (idx == null || idx <= 0) idx = list.isEmpty() ? 1 : list.lastKey() + 1;
        JsonObject current = list.get(idx);
        if (section.equals("users")) {
            String err = checkUser(p, idx, patch);
            if (err != null) return err;
        }
        JsonObject before = current == null ? new JsonObject() : current.deepCopy();
        JsonObject entity;
        String kind;
        if (current != null) {
            J.merge(current, patch);
            entity = current;
            kind = "update";
        } else {
            JsonObject defaults = J.obj(J.obj(seed, "newDevice"), section);
            entity = defaults == null ? new JsonObject() : defaults.deepCopy();
            J.merge(entity, patch);
            list.put(idx, entity);
            kind = "create";
        }
        entity.addProperty("index", idx);
        if (section.equals("keyFobs") && !entity.has("userIndex")) entity.addProperty("userIndex", idx);
        emit(p.serial, J.of(kind, J.of(section, J.array(List.of(entity)))));
        boolean stateOnly = stateEvents(p, section, before, entity, by);
        if (by != null && !stateOnly) addEvent(p, "configChanged", email(by), null, section, idx, null);
        sample(entity);
        if (section.equals("users")) inviteIfNew(entity);
        return null;
    }

    private String checkUser(Panel p, int idx, JsonObject patch) {
        Integer pin = J.integer(patch, "pinCode");
        String login = J.str(patch, "maksMobileLogin");
        for (var e : p.lists.get("users").entrySet()) {
            if (e.getKey() == idx) continue;
            if (pin != null && pin != -1 && pin.equals(J.integer(e.getValue(), "pinCode"))) return "318";
            if (login != null && !login.isBlank() && login.trim().equalsIgnoreCase(String.valueOf(J.str(e.getValue(), "maksMobileLogin")).trim()))
                return "211";
        }
        return null;
    }

    /** A panel user given an e-mail that has no account gets an invited account (see invite). */
    private void inviteIfNew(JsonObject panelUser) {
        String login = J.str(panelUser, "maksMobileLogin");
        if (login == null || login.isBlank() || !login.contains("@") || userByEmail(login) != null) return;
        invite(login, hex(4));
    }

    /** Records arm/alarm/tamper/power events for changed status fields; true if only status changed. */
    private boolean stateEvents(Panel p, String section, JsonObject before, JsonObject after, JsonObject by) {
        String who = by == null ? J.str(seed, "systemInitiator") : email(by);
        Integer idx = J.integer(after, "index");
        int was = J.integer(before, "state", 0), now = J.integer(after, "state", 0);
        if (section.equals("groups") && before.has("state") && ((was ^ now) & CLOSE) != 0)
            addEvent(p, (now & CLOSE) == 0 ? "disarm" : (now & WARNING) != 0 ? "armStay" : "arm", who, null, "group", idx, null);
        if (!section.equals("users") && !section.equals("reactions") && ((was ^ now) & ALARM) != 0)
            addEvent(p, (now & ALARM) != 0 ? "alarm" : "alarmRestore", who, null, section, idx, deviceExtra(after));
        if (bits(before, "tamper", ALARM | TROUBLE) != bits(after, "tamper", ALARM | TROUBLE))
            addEvent(p, bits(after, "tamper", ALARM | TROUBLE) ? "tamper" : "tamperRestore", who, null, section, idx, deviceExtra(after));
        if (bits(before, "power", TROUBLE) != bits(after, "power", TROUBLE))
            addEvent(p, bits(after, "power", TROUBLE) ? "powerLost" : "powerRestore", who, null, section, idx, deviceExtra(after));
        JsonObject diff = after.deepCopy();
        for (var e : before.entrySet()) if (e.getValue().equals(diff.get(e.getKey()))) diff.remove(e.getKey());
        diff.remove("index");
        for (String k : List.of("state", "tamper", "power", "batteryState", "batteryCapacity", "signal", "temperature", "online",
                "lastActivityTime", "lastActivitySecondsPassed", "bytesReceived", "calibrationState"))
            diff.remove(k);
        return diff.size() == 0 && !before.entrySet().isEmpty();
    }

    private static JsonObject deviceExtra(JsonObject entity) {
        Long serial = J.lng(entity, "serial");
        return serial == null ? null : J.of("deviceSerial", serial);
    }

    /** Removes one entity; removeUser also removes the user's key fob. Returns an error code or null. */
    String removeEntity(Panel p, String section, int idx, JsonObject by) {
        TreeMap<Integer, JsonObject> list = p.lists.get(section);
        if (!list.containsKey(idx)) return "404";
        if (section.equals("groups") && list.size() == 1) return "400";
        JsonObject gone = list.remove(idx);
        JsonObject del = J.of(section, J.array(List.of(idx)));
        if (section.equals("users") && p.lists.get("keyFobs").remove(idx) != null) del.add("keyFobs", J.array(List.of(idx)));
        emit(p.serial, J.of("delete", del));
        addEvent(p, "deviceRemoved", email(by), null, section, idx, deviceExtra(gone));
        return null;
    }

    /** A device the panel found while pairing: next free index, seed defaults, a fresh serial. */
    JsonObject registerDevice(Panel p, String section, int type, Integer index) {
        TreeMap<Integer, JsonObject> list = p.lists.get(section);
        int idx = index != null ? index : list.isEmpty() ? 1 : list.lastKey() + 1;
        long serial = 100000;
        for (Panel q : panels.values())
            for (String s : SECTIONS) for (JsonObject d : q.lists.get(s).values()) serial = Math.max(serial, J.lng(d, "serial", 0) + 1);
        JsonObject patch = J.of("index", idx, "serial", serial, "type", type);
        if (section.equals("keyFobs")) patch.addProperty("userIndex", idx);
        updateEntity(p, section, patch, null);
        JsonObject created = list.get(idx);
        addEvent(p, "deviceAdded", J.str(seed, "systemInitiator"), null, section, idx, deviceExtra(created));
        return created.deepCopy();
    }

    // ---------------------------------------------------------------- events and statistics

    JsonObject addEvent(Panel p, String kind, String initiator, Integer initiatorIndex, String target, Integer targetIndex, JsonObject extra) {
        JsonObject code = J.obj(J.obj(seed, "eventCodes"), kind);
        JsonObject e = J.of("id", nextEventId++, "timestamp", System.currentTimeMillis(), "code", J.integer(code, "code", 0),
                "device", p.serial, "device_account", accountNumber(p), "initiator", initiator, "initiator_index", initiatorIndex,
                "target", target, "target_index", targetIndex, "info", kind, "category", J.str(code, "category"));
        if (extra != null) e.add("extra", extra);
        p.events.add(e);
        return e;
    }

    /** Records battery and temperature readings of a device (or the panel) when they change. */
    void sample(JsonObject entity) {
        Long serial = J.lng(entity, "serial");
        if (serial == null) return;
        record(battery, serial, J.integer(entity, "batteryCapacity"));
        record(temperature, serial, J.integer(entity, "temperature"));
    }

    private static void record(Map<Long, List<long[]>> m, long serial, Integer value) {
        if (value == null) return;
        List<long[]> l = m.computeIfAbsent(serial, k -> new ArrayList<>());
        if (l.isEmpty() || l.get(l.size() - 1)[1] != value) l.add(new long[] {System.currentTimeMillis(), value});
    }

    JsonObject findDevice(Panel p, long serial) {
        for (String s : SECTIONS) for (JsonObject d : p.lists.get(s).values()) if (J.lng(d, "serial", -1) == serial) return d;
        return null;
    }
}
