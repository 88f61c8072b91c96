// Stand-in for the app's servers (not a rebuild of them), written for local runs and tests.
// J: small JSON helpers over Gson's tree model (lenient parsing, null-skipping merge, typed getters).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

final class J {
    private J() {}

    /** Writes explicit nulls, so the envelope always carries both "result" and "error". */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Lists whose items are merged by their inner "index" rather than replaced. */
    private static final Set<String> INDEXED_LISTS = Set.of("buttons", "zones");

    /** Lenient parse (unquoted keys and values are accepted); null when the text is not JSON. */
    static JsonElement parse(String s) {
        if (s == null || s.isBlank()) return JsonNull.INSTANCE;
        try {
            JsonReader r = new JsonReader(new StringReader(s));
            r.setStrictness(Strictness.LENIENT);
            return JsonParser.parseReader(r);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The text as an object, or an empty object when it is blank, not JSON, or not an object. */
    static JsonObject parseObject(String s) {
        JsonElement e = parse(s);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Long lng(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        try {
            return new BigDecimal(e.getAsString().trim()).longValue();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    static Long lng(JsonObject o, String k) { return o == null ? null : lng(o.get(k)); }

    static long lng(JsonObject o, String k, long def) { Long v = lng(o, k); return v == null ? def : v; }

    static Integer integer(JsonObject o, String k) { Long v = lng(o, k); return v == null ? null : v.intValue(); }

    static int integer(JsonObject o, String k, int def) { Integer v = integer(o, k); return v == null ? def : v; }

    static boolean bool(JsonObject o, String k, boolean def) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return def;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsDouble() != 0;
        return Boolean.parseBoolean(p.getAsString());
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    /** Adds k=v unless v is null (Gson's default on the app side omits nulls too). */
    static JsonObject put(JsonObject o, String k, Object v) {
        if (v == null) return o;
        if (v instanceof JsonElement je) o.add(k, je);
        else if (v instanceof Number n) o.addProperty(k, n);
        else if (v instanceof Boolean b) o.addProperty(k, b);
        else o.addProperty(k, v.toString());
        return o;
    }

    static JsonObject of(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JsonArray array(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object v : items) {
            if (v instanceof JsonElement je) a.add(je.deepCopy());
            else if (v instanceof Number n) a.add(n);
            else if (v instanceof Boolean b) a.add(b);
            else if (v != null) a.add(v.toString());
        }
        return a;
    }

    /**
     * Merges the non-null fields of patch into target: nested objects merge, "buttons" and
     * "zones" merge by inner index, other lists and values replace. Returns true if target changed.
     */
    static boolean merge(JsonObject target, JsonObject patch) {
        JsonObject before = target.deepCopy();
        mergeInto(target, patch);
        return !before.equals(target);
    }

    private static void mergeInto(JsonObject target, JsonObject patch) {
        for (var en : patch.entrySet()) {
            String k = en.getKey();
            JsonElement v = en.getValue();
            if (v == null || v.isJsonNull()) continue;
            JsonElement cur = target.get(k);
            if (v.isJsonObject() && cur != null && cur.isJsonObject()) {
                mergeInto(cur.getAsJsonObject(), v.getAsJsonObject());
            } else if (v.isJsonArray() && cur != null && cur.isJsonArray() && INDEXED_LISTS.contains(k)) {
                target.add(k, mergeByIndex(cur.getAsJsonArray(), v.getAsJsonArray()));
            } else {
                target.add(k, v.deepCopy());
            }
        }
    }

    private static JsonArray mergeByIndex(JsonArray cur, JsonArray patch) {
        TreeMap<Long, JsonObject> byIndex = new TreeMap<>();
        for (JsonObject o : objects(cur)) byIndex.put(lng(o, "index", 0), o.deepCopy());
        for (JsonObject p : objects(patch)) {
            long idx = lng(p, "index", 0);
            JsonObject o = byIndex.get(idx);
            if (o == null) byIndex.put(idx, p.deepCopy());
            else mergeInto(o, p);
        }
        return array(byIndex.values());
    }
}
