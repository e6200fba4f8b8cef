// Stand-in for LitePal (org.litepal.crud.DataSupport): base class of entities kept in the app's
// SQLite database "litepal.db". Table = entity simple class name; columns = the entity's
// non-static, non-transient fields of type String, int/Integer, long/Long, boolean/Boolean,
// float/Float, double/Double or java.util.Date (stored as millis); other fields are not stored.
// Every table has an "id" INTEGER PRIMARY KEY AUTOINCREMENT column kept in baseObjId (and in an
// entity's own int/long field "id", if it declares one). Tables are created on first use, and
// columns of new fields are added to an existing table.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DataSupport {

    /**
     * The name is fixed here and there is no schema version, while real LitePal reads the database
     * name and version from litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";

    private static SQLiteDatabase sDb;
    private static Context sDbContext;
    private static final Set<String> sReadyTables = new HashSet<String>();
    private static final Map<Class<?>, List<Field>> sFields = new HashMap<Class<?>, List<Field>>();

    private long baseObjId;

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Inserts this object as a new row, or updates its row when it was saved or loaded before.
     */
    public boolean save() {
        synchronized (DataSupport.class) {
            Class<?> modelClass = getClass();
            SQLiteDatabase db = table(modelClass);
            ContentValues values = new ContentValues();
            try {
                for (Field field : fields(modelClass)) {
                    put(values, quote(field.getName()), field.get(this));
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (isSaved()) {
                return db.update(modelClass.getSimpleName(), values, "id = ?",
                        new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(modelClass.getSimpleName(), "id", values);
            if (id == -1) {
                return false;
            }
            assignId(this, id);
            return true;
        }
    }

    /**
     * Saves every object of the collection in one transaction.
     */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows matching conditions[0] (a where clause with ? placeholders, filled in order
     * from the remaining conditions), or all rows when no condition is given.
     *
     * @return the number of deleted rows
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = table(modelClass);
        String where = conditions != null && conditions.length > 0 ? conditions[0] : "1";
        String[] args = conditions != null && conditions.length > 1
                ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return db.delete(modelClass.getSimpleName(), where, args);
    }

    /**
     * Only order starts a chained query here, while real LitePal also offers static where, select,
     * limit and offset entry points and finders such as findAll.
     */
    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    static synchronized <T> List<T> query(Class<T> modelClass, ClusterQuery query) {
        SQLiteDatabase db = table(modelClass);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(modelClass.getSimpleName());
        if (query.mOrderBy != null) {
            sql.append(" ORDER BY ").append(query.mOrderBy);
        }
        if (query.mLimit >= 0 || query.mOffset >= 0) {
            sql.append(" LIMIT ").append(query.mLimit).append(" OFFSET ").append(Math.max(query.mOffset, 0));
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql.toString(), null);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = fields(modelClass);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                assignId((DataSupport) model, cursor.getLong(cursor.getColumnIndex("id")));
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("An entity needs a no-argument constructor", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (sDb == null || sDbContext != context || !sDb.isOpen()) {
            if (sDb != null && sDb.isOpen()) {
                sDb.close();
            }
            sDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            sDbContext = context;
            sReadyTables.clear();
        }
        return sDb;
    }

    /**
     * Opens the database and, the first time a class is used with it, creates its table and
     * adds the columns of fields the table does not have yet.
     */
    private static SQLiteDatabase table(Class<?> modelClass) {
        SQLiteDatabase db = db();
        String table = modelClass.getSimpleName();
        if (!sReadyTables.contains(table)) {
            List<Field> fields = fields(modelClass);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields) {
                sql.append(", ").append(quote(field.getName())).append(' ').append(columnType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            Set<String> columns = new HashSet<String>();
            Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            try {
                for (String name : cursor.getColumnNames()) {
                    columns.add(name.toLowerCase(Locale.US));
                }
            } finally {
                cursor.close();
            }
            // Columns are only ever added here, on the first use of a class after the database
            // opens. Real LitePal changes tables only when the version in litepal.xml goes up, and
            // then it also drops the columns of removed fields.
            for (Field field : fields) {
                if (!columns.contains(field.getName().toLowerCase(Locale.US))) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(field.getName()) + " "
                            + columnType(field.getType()));
                }
            }
            sReadyTables.add(table);
        }
        return db;
    }

    /**
     * The stored fields of an entity class and its superclasses below DataSupport.
     */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = sFields.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                            && columnType(field.getType()) != null && !"id".equalsIgnoreCase(field.getName())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            sFields.put(modelClass, fields);
        }
        return fields;
    }

    /**
     * Fields of types outside this list, such as short or char, get no column and are silently not
     * stored here, though real LitePal maps them to columns.
     */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Date) {
            values.put(key, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return new Date(cursor.getLong(index));
    }

    /**
     * Keeps the row id, and copies it into the entity's own int or long field "id" if it has one.
     */
    private static void assignId(DataSupport model, long id) {
        model.baseObjId = id;
        for (Class<?> c = model.getClass(); c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ("id".equalsIgnoreCase(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        if (field.getType() == long.class) {
                            field.setLong(model, id);
                        } else if (field.getType() == int.class) {
                            field.setInt(model, (int) id);
                        }
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }

    private static String quote(String column) {
        return "\"" + column + "\"";
    }
}
