/*
 * Stand-in for the Bmob cloud's tables (part of the Bmob SDK stand-in), kept on this machine in
 * one JSON file, filesDir/bmob_store.json = {"TableName": [row, ...], ...}. BmobUser subclasses live
 * in "_User", other BmobObjects in the table named by their simple class name. A row holds the
 * object's fields by name (Gson) plus objectId, createdAt and updatedAt ("yyyy-MM-dd HH:mm:ss"),
 * set here. A field holding a BmobObject is a pointer {"__type":"Pointer","className":..,
 * "objectId":..}; BmobDate is {"__type":"Date","iso":..}; BmobFile is {"__type":"File",
 * "filename":..,"url":..}.
 *
 * When no store exists yet it is seeded from cn/bmob/v3/bmob_seed.json on the class path (same
 * format); seed rows without objectId, createdAt or updatedAt get them on seeding.
 */
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;

/**
 * Keeps the data on the device in one JSON file, unlike the Bmob cloud, where tables live on
 * Bmob's servers. Each operation, such as insert, update, delete, find or get, loads the whole
 * file, changes or reads the tree in memory and writes it all back. Bmob objects are turned into
 * rows and rows back into objects by reflection over their fields.
 */
final class BmobStore {
    static final Gson GSON = new Gson();

    private BmobStore() {
    }

    static String tableOf(Class<?> c) {
        return BmobUser.class.isAssignableFrom(c) ? "_User" : c.getSimpleName();
    }

    /**
     * The class a listener was made for, e.g. User for new FindListener&lt;User&gt;() {...}.
     */
    @SuppressWarnings("unchecked")
    static <T> Class<T> typeOf(Object listener) {
        Type t = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<T>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String str(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * The first call with no file on the device seeds the store from the class-path resource and
     * writes that seed to the file. Later calls only read the file, so changes to the seed have no
     * effect until the file is removed.
     */
    static synchronized JsonObject load() throws BmobException {
        File file = file();
        try {
            if (file.exists()) {
                return read(new FileInputStream(file));
            }
            InputStream seed = Bmob.class.getResourceAsStream("bmob_seed.json");
            JsonObject root = seed != null ? read(seed) : new JsonObject();
            for (Map.Entry<String, JsonElement> table : root.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    stamp(row.getAsJsonObject());
                }
            }
            write(root);
            return root;
        } catch (IOException | RuntimeException e) {
            throw new BmobException(9015, e.toString());
        }
    }

    static synchronized void write(JsonObject root) throws BmobException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file()), "UTF-8")) {
            GSON.toJson(root, out);
        } catch (IOException e) {
            throw new BmobException(9015, e.toString());
        }
    }

    static JsonArray table(JsonObject root, String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /**
     * The first row of the table whose column key holds the text value, or null.
     */
    static JsonObject findRow(JsonObject root, String table, String key, String value) {
        for (JsonElement e : table(root, table)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static synchronized JsonObject insert(String table, JsonObject fields) throws BmobException {
        JsonObject root = load();
        checkUnique(root, table, fields, null);
        stamp(fields);
        table(root, table).add(fields);
        write(root);
        return fields;
    }

    /**
     * Sets the given columns of the row, leaving the others as they are.
     */
    static synchronized void update(String table, String objectId, JsonObject fields) throws BmobException {
        JsonObject root = load();
        JsonObject row = findRow(root, table, "objectId", objectId);
        if (row == null) {
            throw new BmobException(101, "object not found for " + table + ": " + objectId);
        }
        checkUnique(root, table, fields, objectId);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            row.add(e.getKey(), e.getValue());
        }
        row.addProperty("updatedAt", now());
        write(root);
    }

    static synchronized void delete(String table, String objectId) throws BmobException {
        JsonObject root = load();
        JsonObject row = findRow(root, table, "objectId", objectId);
        if (row == null) {
            throw new BmobException(101, "object not found for " + table + ": " + objectId);
        }
        table(root, table).remove(row);
        write(root);
    }

    /**
     * The rows of c's table where each key holds one of its values, sorted by order ("-" prefix =
     * descending, comma separated), from skip on, at most limit of them.
     */
    static synchronized <T> List<T> find(Class<T> c, Map<String, List<JsonElement>> where, String order,
            int skip, int limit, Set<String> include) throws BmobException {
        JsonObject root = load();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(root, tableOf(c))) {
            if (matches(e.getAsJsonObject(), where)) {
                rows.add(e.getAsJsonObject());
            }
        }
        if (order != null) {
            Collections.sort(rows, comparator(order.split(",")));
        }
        List<T> list = new ArrayList<>();
        for (int i = skip; i < rows.size() && list.size() < limit; i++) {
            list.add(toObject(root, rows.get(i), c, include));
        }
        return list;
    }

    static synchronized <T> T get(Class<T> c, String objectId, Set<String> include) throws BmobException {
        JsonObject root = load();
        JsonObject row = findRow(root, tableOf(c), "objectId", objectId);
        if (row == null) {
            throw new BmobException(101, "object not found for " + tableOf(c) + ": " + objectId);
        }
        return toObject(root, row, c, include);
    }

    /**
     * The non-null fields of o as a row (objectId, createdAt and updatedAt are left to the store).
     */
    static JsonObject toRow(BmobObject o) throws BmobException {
        JsonObject row = new JsonObject();
        try {
            for (Field f : fields(o.getClass())) {
                Object value = f.get(o);
                if (value != null && f.getDeclaringClass() != BmobObject.class) {
                    row.add(f.getName(), toJson(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new BmobException(9015, e.toString());
        }
        return row;
    }

    static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof BmobObject) {
            JsonObject pointer = new JsonObject();
            pointer.addProperty("__type", "Pointer");
            pointer.addProperty("className", tableOf(value.getClass()));
            pointer.addProperty("objectId", ((BmobObject) value).getObjectId());
            return pointer;
        }
        JsonElement json = GSON.toJsonTree(value);
        if (value instanceof BmobDate || value instanceof BmobFile) {
            json.getAsJsonObject().addProperty("__type", value instanceof BmobDate ? "Date" : "File");
        }
        return json;
    }

    /**
     * Makes a c from the row. Pointer fields named in include are read in full, others only get
     * their objectId. A user's password is never handed out.
     */
    static <T> T toObject(JsonObject root, JsonObject row, Class<T> c, Set<String> include) throws BmobException {
        try {
            T o = newInstance(c);
            for (Field f : fields(c)) {
                JsonElement value = row.get(f.getName());
                if (value == null || value.isJsonNull()
                        || (f.getDeclaringClass() == BmobUser.class && f.getName().equals("password"))) {
                    continue;
                }
                if (BmobObject.class.isAssignableFrom(f.getType())) {
                    String id = str(value.getAsJsonObject(), "objectId");
                    JsonObject target = include.contains(f.getName())
                            ? findRow(root, tableOf(f.getType()), "objectId", id) : null;
                    if (target != null) {
                        f.set(o, toObject(root, target, f.getType(), Collections.<String>emptySet()));
                    } else {
                        BmobObject pointer = (BmobObject) newInstance(f.getType());
                        pointer.setObjectId(id);
                        f.set(o, pointer);
                    }
                } else {
                    f.set(o, GSON.fromJson(value, f.getGenericType()));
                }
            }
            return o;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new BmobException(9015, e.toString());
        }
    }

    private static <T> T newInstance(Class<T> c) throws ReflectiveOperationException {
        Constructor<T> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static boolean matches(JsonObject row, Map<String, List<JsonElement>> where) {
        for (Map.Entry<String, List<JsonElement>> condition : where.entrySet()) {
            JsonElement have = row.has(condition.getKey()) ? row.get(condition.getKey()) : JsonNull.INSTANCE;
            boolean any = false;
            for (JsonElement want : condition.getValue()) {
                if (want.isJsonObject() && have.isJsonObject() && want.getAsJsonObject().has("objectId")) {
                    any |= Objects.equals(str(want.getAsJsonObject(), "objectId"),
                            str(have.getAsJsonObject(), "objectId"));
                } else {
                    any |= want.equals(have);
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static Comparator<JsonObject> comparator(final String[] keys) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                for (String key : keys) {
                    key = key.trim();
                    boolean desc = key.startsWith("-");
                    String name = desc ? key.substring(1) : key;
                    int result = compareValues(a.get(name), b.get(name));
                    if (result != 0) {
                        return desc ? -result : result;
                    }
                }
                return 0;
            }
        };
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        boolean noA = a == null || a.isJsonNull();
        boolean noB = b == null || b.isJsonNull();
        if (noA || noB) {
            return noA == noB ? 0 : noA ? -1 : 1;
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive()) {
            JsonPrimitive pa = a.getAsJsonPrimitive();
            JsonPrimitive pb = b.getAsJsonPrimitive();
            if (pa.isNumber() && pb.isNumber()) {
                return Double.compare(pa.getAsDouble(), pb.getAsDouble());
            }
            return pa.getAsString().compareTo(pb.getAsString());
        }
        // Dates {"iso":..} compare by their text.
        return a.toString().compareTo(b.toString());
    }

    /**
     * A user's username, email and mobile number must not be another user's.
     */
    private static void checkUnique(JsonObject root, String table, JsonObject fields, String selfId)
            throws BmobException {
        if (!table.equals("_User")) {
            return;
        }
        String[] keys = {"username", "email", "mobilePhoneNumber"};
        int[] codes = {202, 203, 209};
        for (int i = 0; i < keys.length; i++) {
            JsonObject other = findRow(root, table, keys[i], str(fields, keys[i]));
            if (other != null && !Objects.equals(str(other, "objectId"), selfId)) {
                throw new BmobException(codes[i], keys[i] + " '" + str(fields, keys[i]) + "' already taken.");
            }
        }
    }

    private static void stamp(JsonObject row) {
        String now = now();
        if (str(row, "objectId") == null) {
            // The objectId is made on the device from the first 10 hex characters of a random
            // UUID, unlike Bmob, where the server assigns it.
            row.addProperty("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
        }
        if (str(row, "createdAt") == null) {
            row.addProperty("createdAt", now);
        }
        if (str(row, "updatedAt") == null) {
            row.addProperty("updatedAt", now);
        }
    }

    private static File file() throws BmobException {
        Context context = Bmob.getApplicationContext();
        if (context == null) {
            throw new BmobException(9001, "Bmob is not initialized.");
        }
        return new File(context.getFilesDir(), "bmob_store.json");
    }

    private static JsonObject read(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
