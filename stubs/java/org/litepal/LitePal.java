/*
 * This stub opens the database and creates or widens every mapped table at once in initialize, and
 * it never reads the version tag, whereas LitePal only stores the context in initialize and builds
 * or upgrades its tables when the database is first used.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for LitePal (org.litepal, not served by a registry): reads assets/litepal.xml
 * (dbname, mapping classes), opens that SQLite database through android.database.sqlite and
 * makes one table per mapped class, with an "id" key and one column per field of a plain type;
 * columns that a class gains are added to its table.
 */
public final class LitePal {

    private static SQLiteDatabase database;

    private LitePal() {
    }

    public static void initialize(Context context) {
        String dbName = "litepal";
        List<String> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(parser.getName())) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("mapping".equals(parser.getName())) {
                    classes.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml", e);
        }
        database = context.openOrCreateDatabase(dbName + ".db", Context.MODE_PRIVATE, null);
        for (String name : classes) {
            try {
                createTable(Class.forName(name));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("LitePal.initialize has not been called");
        }
        return database;
    }

    /** The fields of a model class that are stored: not static or transient, of a plain type. */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && sqlType(field.getType()) != null
                        && !"id".equalsIgnoreCase(field.getName())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == java.util.Date.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        return null;
    }

    private static void createTable(Class<?> type) {
        String table = type.getSimpleName().toLowerCase();
        StringBuilder sql = new StringBuilder("create table if not exists " + table + " (id integer primary key autoincrement");
        for (Field field : columns(type)) {
            sql.append(", ").append(field.getName().toLowerCase()).append(' ').append(sqlType(field.getType()));
        }
        database.execSQL(sql.append(')').toString());
        Set<String> have = new HashSet<>();
        try (Cursor cursor = database.rawQuery("pragma table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                have.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
            }
        }
        // Missing columns are only ever added here, whereas LitePal, on a version upgrade, also
        // drops the columns whose fields were removed from the class.
        for (Field field : columns(type)) {
            if (!have.contains(field.getName().toLowerCase())) {
                database.execSQL("alter table " + table + " add column " + field.getName().toLowerCase() + " " + sqlType(field.getType()));
            }
        }
    }

    /** The values of a model's columns; with changedOnly, only those that differ from the type's default. */
    public static ContentValues values(Object model, boolean changedOnly) {
        ContentValues values = new ContentValues();
        for (Field field : columns(model.getClass())) {
            try {
                Object v = field.get(model);
                String key = field.getName().toLowerCase();
                if (changedOnly && (v == null || Boolean.FALSE.equals(v)
                        || (v instanceof Number && ((Number) v).doubleValue() == 0) || Character.valueOf('\0').equals(v))) {
                    continue;
                }
                if (v == null) {
                    values.putNull(key);
                } else if (v instanceof Boolean) {
                    values.put(key, (Boolean) v ? 1 : 0);
                } else if (v instanceof java.util.Date) {
                    values.put(key, ((java.util.Date) v).getTime());
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(key, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(key, ((Number) v).longValue());
                } else {
                    values.put(key, v.toString());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }
}
