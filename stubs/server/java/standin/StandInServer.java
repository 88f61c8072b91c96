// Stand-in for the app's servers (not a rebuild of them), written for local runs and tests.
// One process, five TLS listeners on 127.0.0.1, all answering from one in-memory State.
package standin;

/*
 * Listeners (one MockWebServer each, HTTP/1.1 over TLS):
 *   10001  account REST           (account / account-secondary .vendor.example)
 *   44121  events REST            (events / events-secondary .vendor.example)
 *    8443  files and firmware     (firmware.vendor.example)
 *    8080  discovery + statistic  (discovery / statistic .vendor.example; told apart by path)
 *   50100  panel node             (panel.vendor.example: WebSocket /sockets + air-raid REST /v1/...)
 *
 * System properties:
 *   standin.keystore           PKCS12 key store with the server key (made by make-tls.sh OUTDIR -> OUTDIR/server.p12); required
 *   standin.keystore.password  its password, default "changeit"
 *   standin.seed               seed file, default stubs/server/seed.json (relative to the working directory)
 * The app side needs -Djdk.net.hosts.file=stubs/server/hosts and -Djavax.net.ssl.trustStore=OUTDIR/trust.p12
 * with -Djavax.net.ssl.trustStorePassword=changeit (Conscrypt, first provider under Robolectric, reads the same
 * two properties and needs the password too).
 * Run by hand (from the repository root, after stubs/server/make-tls.sh OUTDIR):
 *   java -cp <classes + mockwebserver 3.14.9, okhttp 3.14.9, okio 1.17.2, junit 4, gson 2.11.0> \
 *        -Dstandin.keystore=OUTDIR/server.p12 -Djdk.net.hosts.file=stubs/server/hosts standin.StandInServer
 *
 * Public static API (the side channel for tests and the start command; JSON is returned as text):
 *   start()                                 start all listeners once (later calls do nothing)
 *   stop()                                  stop them all
 *   reset()                                 back to the seed state; closes open WebSockets (tokens of seed
 *                                           accounts stay valid)
 *   main(String[])                          start, then read console commands from stdin ("help")
 *   md5(String)                             MD5 hex, as the app hashes passwords
 *   serialOf(String mac)                    "00:08:9B:10:00:01" -> panel serial (long)
 *   lastConfirmationCode(String email)      last e-mail confirmation code sent (send_code/email), or null
 *   lastConfirmationLink(String email)      its deep link  <base>confirm?code=...
 *   lastResetCode(String email)             last password-reset code (reset_password), or null
 *   lastResetLink(String email)             its deep link  <base>reset_password?code=...&login=...&ttl=<expiry ms>
 *   outboxJson()                            every out-of-band mail so far: [{to, kind, code, link, time}]
 *   createAccount(email, password, verified) account with a plain password (stored as MD5); returns its id
 *   markVerified(String email)              sets email_verified=true
 *   inviteUser(String email, String password) invited account that must change its password; returns the invite link
 *   roleChangeLink(email, alarmStationId, role) issues a role-change code; returns <base>change_role?email=...&code=...
 *   bindPanel(String email, long serial)    binds a panel to an account as WebSocket bindPanel would (an unknown
 *                                           serial of a known model makes a new panel "Panel xx:xx:xx")
 *   pendingRegistration(long serial)        "any" (registerAnyExtender), "fob:<userIndex>" (registerQuariZo) or null
 *   answerRegistration(long serial, int deviceType)   the panel found a device: create.<section> push; returns the device
 *   answerQuariZoRegistration(long serial, int fobType) the panel paired a key fob for the pending user; returns it
 *   pushChange(long serial, String section, String json) merges a state change (panelSettings, dorvoTia, users,
 *                                            groups, sensors, keyboards, keyFobs, repeaters, relays, zoneExtenders,
 *                                            reactions) and pushes it as panelChanges; returns the stored entity
 *   setPanelOnline(long serial, boolean)    panelSettings.online, pushed
 *   accountsJson() / accountJson(email)     stored accounts (UserWeb fields)
 *   panelsOf(String email)                  serials of the panels the account owns
 *   panelJson(long serial)                  {serial, mac, type, owner, meta, config, pairing}
 *   eventsJson(long serial)                 recorded events, oldest first
 *   messagesJson(String email)              the account's system messages (MessageModel fields, is_readed)
 *   applyToCompany(long serial, long alarmStationId)  the panel's owner applied earlier (as PUT api/application):
 *                                           a NEW monitoring application with the panel's account number; returns its id
 *   applicationsJson()                      every company application so far (ApplicationModel fields), oldest first
 */

import com.google.gson.JsonObject;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import standin.State.Panel;

public final class StandInServer {
    private StandInServer() {}

    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final List<MockWebServer> servers = new ArrayList<>();
    private static JsonObject seed;
    private static volatile State state;

    static State state() {
        if (state == null) throw new IllegalStateException("StandInServer.start() has not been called");
        return state;
    }

    // ---------------------------------------------------------------- lifecycle

    public static synchronized void start() {
        if (!servers.isEmpty()) return;
        try {
            MWS_LOG.setLevel(Level.WARNING);
            Path seedPath = Path.of(System.getProperty("standin.seed", "stubs/server/seed.json"));
            seed = J.parseObject(Files.readString(seedPath, StandardCharsets.UTF_8));
            if (!seed.has("panels")) throw new IllegalStateException("seed has no panels: " + seedPath.toAbsolutePath());
            state = new State(seed);
            String ks = System.getProperty("standin.keystore");
            if (ks == null) throw new IllegalStateException("set -Dstandin.keystore=OUTDIR/server.p12 (made by stubs/server/make-tls.sh OUTDIR)");
            char[] pass = System.getProperty("standin.keystore.password", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (var in = Files.newInputStream(Path.of(ks))) { keyStore.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass);
            // The first provider's TLS (Conscrypt under Robolectric): the JDK's own TLS cannot set up
            // its EC groups once Conscrypt is first. An engine made now sets up the provider's
            // statics before a later provider change.
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            tls.createSSLEngine();
            listen(10001, tls, r -> Rest.dispatch("account", state(), r));
            listen(44121, tls, r -> Rest.dispatch("events", state(), r));
            listen(8443, tls, r -> Rest.dispatch("files", state(), r));
            listen(8080, tls, r -> Rest.dispatch("discovery", state(), r));
            listen(50100, tls, r -> PanelNode.dispatch(state(), r));
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server failed to start: " + e.getMessage(), e);
        }
    }

    private static void listen(int port, SSLContext tls, Function<RecordedRequest, MockResponse> handler) throws Exception {
        MockWebServer m = new MockWebServer();
        m.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) { return handler.apply(r); }
        });
        m.useHttps(tls.getSocketFactory(), false);
        m.setProtocols(List.of(Protocol.HTTP_1_1));
        m.start(InetAddress.getByName("127.0.0.1"), port);
        servers.add(m);
        // MockWebServer keeps every request it saw; take them off so a long run does not grow.
        Thread drain = new Thread(() -> {
            try { while (true) m.takeRequest(); } catch (InterruptedException ignored) { }
        }, "stand-in drain " + port);
        drain.setDaemon(true);
        drain.start();
    }

    public static synchronized void stop() {
        for (MockWebServer m : servers) {
            try { m.shutdown(); } catch (Exception ignored) { }
        }
        servers.clear();
        closeSockets();
    }

    public static synchronized void reset() {
        State old = state(), fresh = new State(seed);
        // Tokens stay valid for accounts that are in the seed too (same id and e-mail), so an app
        // that still holds one is not signed out by a reset.
        synchronized (old) {
            old.tokens.forEach((token, t) -> {
                JsonObject before = old.users.get(t.userId()), after = fresh.users.get(t.userId());
                if (before != null && after != null && J.str(before, "email").equals(J.str(after, "email"))) fresh.tokens.put(token, t);
            });
        }
        state = fresh;
        PanelNode.recent.clear();
        closeSockets();
    }

    private static void closeSockets() {
        for (PanelNode.Conn c : PanelNode.conns) if (c.ws != null) c.ws.close(1001, "stand-in reset");
        PanelNode.conns.clear();
    }

    /** Runs a change under the state's lock, then sends the pushes it queued. */
    private static <T> T change(Function<State, T> f) {
        State s = state();
        T out;
        List<Object[]> pushes;
        synchronized (s) {
            out = f.apply(s);
            pushes = PanelNode.drain(s);
        }
        PanelNode.flush(pushes);
        return out;
    }

    private static JsonObject user(State s, String email) {
        JsonObject u = s.userByEmail(email);
        if (u == null) throw new IllegalArgumentException("no account " + email);
        return u;
    }

    private static Panel panel(State s, long serial) {
        Panel p = s.panels.get(serial);
        if (p == null) throw new IllegalArgumentException("no panel " + State.mac(serial));
        return p;
    }

    // ---------------------------------------------------------------- mail and accounts

    public static String md5(String text) { return State.md5(text); }

    public static long serialOf(String mac) { return Rest.serialQ(mac); }

    private static String mail(String email, String kind, String field) {
        return change(s -> { JsonObject m = s.lastMail(email, kind); return m == null ? null : J.str(m, field); });
    }

    public static String lastConfirmationCode(String email) { return mail(email, "confirm", "code"); }

    public static String lastConfirmationLink(String email) { return mail(email, "confirm", "link"); }

    public static String lastResetCode(String email) { return mail(email, "reset_password", "code"); }

    public static String lastResetLink(String email) { return mail(email, "reset_password", "link"); }

    public static String outboxJson() { return change(s -> J.GSON.toJson(J.array(s.outbox))); }

    public static int createAccount(String email, String password, boolean verified) {
        return change(s -> {
            if (s.userByEmail(email) != null) throw new IllegalArgumentException("account exists: " + email);
            return J.integer(s.createUser(email, State.md5(password), verified, false), "id");
        });
    }

    public static void markVerified(String email) { change(s -> { user(s, email).addProperty("email_verified", true); return null; }); }

    public static String inviteUser(String email, String password) {
        return change(s -> { s.invite(email, password); return J.str(s.lastMail(email, "invite_user"), "link"); });
    }

    public static String roleChangeLink(String email, long alarmStationId, String role) {
        return change(s -> { s.issueRoleCode(email, alarmStationId, role); return J.str(s.lastMail(email, "change_role"), "link"); });
    }

    // ---------------------------------------------------------------- panels

    public static void bindPanel(String email, long serial) {
        change(s -> {
            Panel p = s.panelToBind(serial);
            String err = s.bind(p != null ? p : panel(s, serial), user(s, email), null, null);
            if (err != null) throw new IllegalStateException("bind refused, code " + err);
            return null;
        });
    }

    public static String pendingRegistration(long serial) {
        return change(s -> {
            Panel p = panel(s, serial);
            return p.pairing == null ? null : p.pairing.equals("fob") ? "fob:" + p.pairingUser : p.pairing;
        });
    }

    public static String answerRegistration(long serial, int deviceType) {
        return change(s -> {
            Panel p = panel(s, serial);
            if (!"any".equals(p.pairing)) throw new IllegalStateException("no registerAnyExtender pending on " + State.mac(serial));
            String section = s.sectionForType(deviceType);
            if (section == null || section.equals("keyFobs")) throw new IllegalArgumentException("not an extender device type: " + deviceType);
            return J.GSON.toJson(s.registerDevice(p, section, deviceType, null));
        });
    }

    public static String answerQuariZoRegistration(long serial, int fobType) {
        return change(s -> {
            Panel p = panel(s, serial);
            if (!"fob".equals(p.pairing)) throw new IllegalStateException("no registerQuariZo pending on " + State.mac(serial));
            p.pairing = null;
            return J.GSON.toJson(s.registerDevice(p, "keyFobs", fobType, p.pairingUser));
        });
    }

    public static String pushChange(long serial, String section, String json) {
        return change(s -> {
            Panel p = panel(s, serial);
            JsonObject patch = J.parseObject(json);
            switch (section) {
                case "panelSettings" -> { s.updateSettings(p, patch, null); return J.GSON.toJson(p.settings); }
                case "dorvoTia" -> { s.updateDorvoTia(p, patch, null); return J.GSON.toJson(p.dorvoTia); }
                default -> {
                    if (!State.SECTIONS.contains(section)) throw new IllegalArgumentException("unknown section " + section);
                    if (!patch.has("index")) throw new IllegalArgumentException("the change needs an index");
                    String err = s.updateEntity(p, section, patch, null);
                    if (err != null) throw new IllegalStateException("change refused, code " + err);
                    return J.GSON.toJson(p.lists.get(section).get(J.integer(patch, "index")));
                }
            }
        });
    }

    public static long applyToCompany(long serial, long alarmStationId) {
        return change(s -> {
            Panel p = panel(s, serial);
            if (s.station(alarmStationId) == null) throw new IllegalArgumentException("no alarm station " + alarmStationId);
            JsonObject a = s.addApplication(p, s.users.get(p.owner), J.of("alarm_station_id", alarmStationId, "type", "PUT_PANEL_ON_MONITORING"));
            return J.lng(a, "id", -1);
        });
    }

    public static void setPanelOnline(long serial, boolean online) {
        pushChange(serial, "panelSettings", "{\"online\":" + online + "}");
    }

    // ---------------------------------------------------------------- reading the state

    public static String accountsJson() { return change(s -> J.GSON.toJson(J.array(s.users.values()))); }

    public static String accountJson(String email) {
        return change(s -> { JsonObject u = s.userByEmail(email); return u == null ? null : J.GSON.toJson(u); });
    }

    public static List<Long> panelsOf(String email) {
        return change(s -> {
            List<Long> out = new ArrayList<>();
            JsonObject u = s.userByEmail(email);
            for (Panel p : s.panels.values()) if (s.isOwner(p, u)) out.add(p.serial);
            return out;
        });
    }

    public static String panelJson(long serial) {
        return change(s -> {
            Panel p = s.panels.get(serial);
            if (p == null) return null;
            return J.GSON.toJson(J.of("serial", p.serial, "mac", State.mac(p.serial), "type", p.type,
                    "owner", p.owner == null ? null : s.email(s.users.get(p.owner)), "meta", p.meta.deepCopy(), "config", s.config(p),
                    "pairing", p.pairing));
        });
    }

    public static String eventsJson(long serial) { return change(s -> J.GSON.toJson(J.array(panel(s, serial).events))); }

    public static String messagesJson(String email) {
        return change(s -> J.GSON.toJson(J.array(s.messages.getOrDefault(J.integer(user(s, email), "id", -1), List.of()))));
    }

    public static String applicationsJson() { return change(s -> J.GSON.toJson(J.array(s.applications))); }

    // ---------------------------------------------------------------- console

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stand-in] listening on 127.0.0.1:10001, 44121, 8443, 8080, 50100 (type \"help\")");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] a = line.trim().split("\\s+", 4);
            try {
                String out = switch (a[0]) {
                    case "" -> null;
                    case "help" -> """
                            mail                          every out-of-band mail (codes and deep links)
                            verify EMAIL                  mark the account's e-mail verified
                            invite EMAIL PASSWORD         invited account that must change its password
                            pending SERIAL                what registration the panel waits for
                            pair SERIAL TYPE              answer registerAnyExtender with a device of TYPE (e.g. 0x9F)
                            fob SERIAL TYPE               answer registerQuariZo with a key fob of TYPE (0xA4, 0xB0, 0xB9)
                            online SERIAL true|false      panel goes online / offline
                            push SERIAL SECTION JSON      merge and push a state change
                            accounts | panel SERIAL | events SERIAL | reset""";
                    case "mail" -> outboxJson();
                    case "verify" -> { markVerified(a[1]); yield "ok"; }
                    case "invite" -> inviteUser(a[1], a[2]);
                    case "pending" -> String.valueOf(pendingRegistration(serialOf(a[1])));
                    case "pair" -> answerRegistration(serialOf(a[1]), Integer.decode(a[2]));
                    case "fob" -> answerQuariZoRegistration(serialOf(a[1]), Integer.decode(a[2]));
                    case "online" -> { setPanelOnline(serialOf(a[1]), Boolean.parseBoolean(a[2])); yield "ok"; }
                    case "push" -> pushChange(serialOf(a[1]), a[2], a[3]);
                    case "accounts" -> accountsJson();
                    case "panel" -> panelJson(serialOf(a[1]));
                    case "events" -> eventsJson(serialOf(a[1]));
                    case "reset" -> { reset(); yield "ok"; }
                    default -> "unknown command; type help";
                };
                if (out != null) System.out.println(out);
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        Thread.currentThread().join();
    }
}
