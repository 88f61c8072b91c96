// Stand-in for a panel within Bluetooth reach of the phone (not a rebuild of the panel's firmware), written
// for tests. It plays the panel's side of Bluetooth LE through Robolectric's Bluetooth shadows: it advertises
// the beacon the app's scanner looks for, accepts the app's GATT connection, decodes the app's frames with the
// app's own cipher (yc.Cipher) and checksum (app.checksum.ChecksumCalculator), answers a Wi-Fi scan request with
// the access points it holds, takes the SSID and password of a Wi-Fi setting and reports its link state (up, or
// the password wrong). Its replies are computed from its own state.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import app.checksum.ChecksumCalculator;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import yc.Cipher;

/*
 * Test-side API:
 *   new PanelDevice(mac, model)             a panel of that MAC ("00:08:B7:20:00:02") and model code ("MPE", "MPW",
 *                                           "UHW", ...); its Bluetooth name is "<model> #<last six hex digits>"
 *   addAccessPoint(ssid, security, level, password)  a Wi-Fi network the panel sees (security: 0 open .. 5)
 *   powerOn()                               starts advertising and accepting connections
 *   ssid() / password()                     the Wi-Fi setting it holds (null before one is written)
 *   linkUp()                                whether it has joined that network and reached the servers
 */
public final class PanelDevice {
    /** Beacon UUID every panel advertises. */
    private static final UUID BEACON_UUID = UUID.fromString("6DBA3E9E-F6E0-4B65-B6A8-1C259E306918");
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID RX = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID TX = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // frame: 0xBC <size> encrypted [len, crc lo, crc hi, type, payload]; len = payload size + 1
    private static final byte START = (byte) 0xBC;
    private static final byte REPLY_SUCCESS = 1, REPLY_ERROR = 2, CREATE_OR_UPDATE = 16, GET_SCANNED_APS = 21,
            NOTIFY_AP = 22, NOTIFY_CHANNELS = 23;
    private static final byte ERROR_INCORRECT = 0x01, ERROR_UNKNOWN_COMMAND = 0x02, ERROR_ILLEGAL_PARAMETERS = 0x03;
    private static final byte WIFI_COMMUNICATOR = 0x20, PROP_SSID = 0x31, PROP_PASSWORD = 0x32;
    /** Bits of the Wi-Fi state byte: on, joined, password refused; of the server byte: link up. */
    private static final int WIFI_ON = 1, WIFI_ACTIVE = 2, WIFI_PASSWORD_WRONG = 4, SERVER_LINK = 1;
    /** GATT_ERROR, as the stack reports a connection attempt that timed out. */
    private static final int GATT_ERROR = 133;
    private static final Cipher.Key KEY = new Cipher.Key(0, 0, 0, 0, 0, 0, 0, 0, new byte[0]);

    private static final int ADVERT_MS = 100, RADIO_MS = 20, JOIN_MS = 300, CLOUD_MS = 300, CONNECT_TIMEOUT_MS = 1000;
    private static final int MEASURED_POWER = -59, RSSI = -65;

    private static final class AccessPoint {
        final int security, level;
        final String password;
        AccessPoint(int security, int level, String password) {
            this.security = security;
            this.level = level;
            this.password = password;
        }
    }

    private final String name;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, AccessPoint> accessPoints = new LinkedHashMap<>();
    private boolean inReach;
    private String ssid, password;
    private int wifiState, serverLink, wifiLevel;
    private Link link;

    public PanelDevice(String mac, String model) {
        String hex = mac.replace(":", "");
        name = model + " #" + hex.substring(hex.length() - 6);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(randomAddress(hex));
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public void addAccessPoint(String ssid, int security, int level, String password) {
        accessPoints.put(ssid, new AccessPoint(security, level, password));
    }

    public void powerOn() {
        if (inReach) return;
        inReach = true;
        advertise();
    }

    public String ssid() { return ssid; }

    public String password() { return password; }

    public boolean linkUp() { return (wifiState & WIFI_ACTIVE) != 0 && serverLink != 0; }

    /** A static random address (top bits 11) made from the MAC, as panels advertise under. */
    private static String randomAddress(String hex) {
        return "C" + hex.substring(1, 2) + ":" + hex.substring(2).replaceAll("(..)(?!$)", "$1:");
    }

    // ---- advertising

    /** Every interval, each scan the phone runs hears the beacon while the panel is in reach. */
    private void advertise() {
        if (!inReach) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), RSSI,
                    SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
                if (scan.scanCallback() != null) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        handler.postDelayed(this::advertise, ADVERT_MS);
    }

    /** Flags, the beacon frame (manufacturer data 0x02 0x15, UUID, major, minor, measured power) and the name. */
    private byte[] advertisement() {
        ByteBuffer beacon = ByteBuffer.allocate(25);
        beacon.put((byte) 0x4C).put((byte) 0x00).put((byte) 0x02).put((byte) 0x15)
                .putLong(BEACON_UUID.getMostSignificantBits()).putLong(BEACON_UUID.getLeastSignificantBits())
                .putShort((short) 1).putShort((short) 1).put((byte) MEASURED_POWER);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {2, 0x01, 0x06});
        out.write(beacon.capacity() + 1);
        out.write(0xFF);
        out.writeBytes(beacon.array());
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.writeBytes(nameBytes);
        return out.toByteArray();
    }

    // ---- GATT

    private void onNewGattConnection(BluetoothGatt gatt) {
        if (link != null) link.closed = true;
        Link l = new Link(gatt);
        link = l;
        handler.postDelayed(inReach ? l::connect : l::timeOut, inReach ? RADIO_MS : CONNECT_TIMEOUT_MS);
    }

    /** One GATT connection: the panel's service as the phone sees it, and the phone's callback behind it. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        int mtu = 23;
        boolean notifying, closed;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            tx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(rx);
            service.addCharacteristic(tx);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(tx);
            // the phone's requests reach the panel through this callback, then go on to the app's
            shadow.setGattCallback(this);
        }

        void connect() {
            if (!closed && !shadow.isClosed()) shadow.notifyConnection(device.getAddress());
        }

        void timeOut() {
            if (!closed && !shadow.isClosed()) app.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
        }

        void notify(byte[] frame) {
            if (closed || !notifying || !shadow.isConnected()) return;
            for (int i = 0; i < frame.length; i += mtu - 3) {
                byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + mtu - 3));
                tx.setValue(chunk);
                app.onCharacteristicChanged(gatt, tx, chunk);
            }
        }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            this.mtu = Math.min(mtu, 247);
            app.onMtuChanged(g, this.mtu, status);
        }

        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c.getUuid().equals(RX) && c.getValue() != null) received(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }

        /** Collects written chunks into frames; bytes before a start byte are dropped. */
        private void received(byte[] chunk) {
            received.writeBytes(chunk);
            byte[] buf = received.toByteArray();
            int at = 0;
            while (at < buf.length && buf[at] != START) at++;
            while (buf.length - at >= 2 && buf.length - at >= 2 + (buf[at + 1] & 0xFF)) {
                int size = buf[at + 1] & 0xFF;
                byte[] inner = Cipher.INSTANCE.decrypt(KEY, Arrays.copyOfRange(buf, at + 2, at + 2 + size));
                handler.postDelayed(() -> onFrame(this, inner), RADIO_MS);
                at += 2 + size;
                while (at < buf.length && buf[at] != START) at++;
            }
            received.reset();
            received.write(buf, at, buf.length - at);
        }
    }

    // ---- the panel's protocol

    private void onFrame(Link from, byte[] inner) {
        int len = inner.length >= 4 ? inner[0] & 0xFF : 0;
        if (len < 1 || len + 3 > inner.length
                || ChecksumCalculator.INSTANCE.calculate(inner, 3, len + 2) != (short) ((inner[1] & 0xFF) | (inner[2] & 0xFF) << 8)) {
            from.notify(frame(REPLY_ERROR, new byte[] {ERROR_INCORRECT}));
            return;
        }
        byte[] payload = Arrays.copyOfRange(inner, 4, len + 3);
        switch (inner[3]) {
            case GET_SCANNED_APS:
                from.notify(frame(REPLY_SUCCESS, new byte[0]));
                accessPoints.forEach((apSsid, ap) -> {
                    byte[] apName = apSsid.getBytes(StandardCharsets.UTF_8);
                    ByteBuffer b = ByteBuffer.allocate(3 + apName.length);
                    b.put((byte) ap.security).put((byte) ap.level).put((byte) (apSsid.equals(ssid) ? 1 : 0)).put(apName);
                    from.notify(frame(NOTIFY_AP, b.array()));
                });
                from.notify(channels());
                break;
            case CREATE_OR_UPDATE:
                if (!takeWifiSetting(payload)) {
                    from.notify(frame(REPLY_ERROR, new byte[] {ERROR_ILLEGAL_PARAMETERS}));
                    return;
                }
                from.notify(frame(REPLY_SUCCESS, new byte[0]));
                wifiState = WIFI_ON;
                serverLink = 0;
                handler.postDelayed(() -> join(from), JOIN_MS);
                break;
            default:
                from.notify(frame(REPLY_ERROR, new byte[] {ERROR_UNKNOWN_COMMAND}));
        }
    }

    /** Seven bytes of pattern and mask, then [device type, request code, length] and entries [id, size, value]. */
    private boolean takeWifiSetting(byte[] payload) {
        if (payload.length < 10 || payload[7] != WIFI_COMMUNICATOR) return false;
        String newSsid = null, newPassword = null;
        int at = 10, end = Math.min(payload.length, 10 + (payload[9] & 0xFF));
        while (at + 2 <= end) {
            int size = payload[at + 1] & 0xFF;
            if (at + 2 + size > end) return false;
            String value = new String(payload, at + 2, size, StandardCharsets.UTF_8);
            if (payload[at] == PROP_SSID) newSsid = value;
            if (payload[at] == PROP_PASSWORD) newPassword = value;
            at += 2 + size;
        }
        if (newSsid == null) return false;
        ssid = newSsid;
        password = newPassword == null ? "" : newPassword;
        return true;
    }

    /** Tries the network it was given: joined and then the servers reached, or the password refused. */
    private void join(Link from) {
        AccessPoint ap = accessPoints.get(ssid);
        if (ap == null) {
            wifiState = WIFI_ON;
        } else if (!ap.password.equals(password)) {
            wifiState = WIFI_ON | WIFI_PASSWORD_WRONG;
        } else {
            wifiState = WIFI_ON | WIFI_ACTIVE;
            wifiLevel = ap.level;
            handler.postDelayed(() -> {
                serverLink = SERVER_LINK;
                from.notify(channels());
            }, CLOUD_MS);
        }
        from.notify(channels());
    }

    /** Channel states: seven bytes of the other channels (none here), then Wi-Fi state, server link, Wi-Fi level. */
    private byte[] channels() {
        byte[] state = new byte[10];
        state[7] = (byte) wifiState;
        state[8] = (byte) serverLink;
        state[9] = (byte) wifiLevel;
        return frame(NOTIFY_CHANNELS, state);
    }

    private static byte[] frame(byte type, byte[] payload) {
        byte[] inner = new byte[4 + payload.length];
        inner[0] = (byte) (payload.length + 1);
        inner[3] = type;
        System.arraycopy(payload, 0, inner, 4, payload.length);
        short crc = ChecksumCalculator.INSTANCE.calculate(inner, 3, inner.length - 1);
        inner[1] = (byte) crc;
        inner[2] = (byte) (crc >> 8);
        byte[] encrypted = Cipher.INSTANCE.encrypt(KEY, inner);
        byte[] out = new byte[2 + encrypted.length];
        out[0] = START;
        out[1] = (byte) encrypted.length;
        System.arraycopy(encrypted, 0, out, 2, encrypted.length);
        return out;
    }
}
