/*
 * Stand-in for LitePal 1.x's DataSupport, which no registry serves. A model's table is made from
 * its fields (field name = column name; a field called id is the row id) the first time the model
 * is used. As in LitePal, update(id) writes only the fields whose values differ from those of a
 * model made with the no-arg constructor, and those named by setToDefault.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DataSupport {
    /** row id of a saved or found model; save() updates that row, or inserts one when there is none */
    private transient long baseObjId;
    /** fields that the next update(id) writes with their default values */
    private transient List<String> fieldsToSetToDefault = new ArrayList<String>();

    public boolean save() {
        SQLiteDatabase db = database(getClass());
        ContentValues values = values(this, null);
        long rowId = getBaseObjId();
        if (rowId > 0 && db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(rowId)}) > 0) {
            return true;
        }
        rowId = db.insert(table(getClass()), null, values);
        if (rowId == -1) {
            return false;
        }
        setBaseObjId(rowId);
        return true;
    }

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    public int update(long id) {
        try {
            ContentValues values = values(this, getClass().newInstance());
            fieldsToSetToDefault.clear();
            if (values.size() == 0) {
                return 0;
            }
            return database(getClass()).update(table(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public int delete() {
        long rowId = getBaseObjId();
        if (rowId <= 0) {
            return 0;
        }
        int rows = database(getClass()).delete(table(getClass()), "id = ?", new String[]{String.valueOf(rowId)});
        setBaseObjId(0);
        return rows;
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        return database(modelClass).delete(table(modelClass), where, arguments(conditions));
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = database(collection.iterator().next().getClass());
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

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id asc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) {
            return query(modelClass, null, null, "id asc", null);
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, "id in (" + in + ")", args, "id asc", null);
    }

    /**
     * The column names are ignored and every stored field is read, whereas LitePal's select fills
     * only the named columns and leaves the other fields at their defaults.
     */
    public static ClusterQuery select(String... columns) {
        return new ClusterQuery();
    }

    static String[] arguments(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String order, String limit) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = database(modelClass).query(table(modelClass), null, where, args, null, null, order, limit);
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                for (Field field : columns(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                ((DataSupport) model).setBaseObjId(cursor.getLong(cursor.getColumnIndex("id")));
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == Date.class) return new Date(cursor.getLong(index));
        return null;
    }

    /** the model's values; with a blank model, only those that differ from its values */
    private static ContentValues values(Object model, Object blank) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                if (blank != null && !((DataSupport) model).fieldsToSetToDefault.contains(field.getName()) && (value == null ? field.get(blank) == null : value.equals(field.get(blank)))) {
                    continue;
                }
                String name = field.getName();
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Date) values.put(name, ((Date) value).getTime());
                else if (value instanceof Double || value instanceof Float) values.put(name, ((Number) value).doubleValue());
                else if (value instanceof Number) values.put(name, ((Number) value).longValue());
                else values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** the stored fields of a model class, without its id */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields of any other type, such as other models or lists, are left out, so no
                // association tables or foreign key columns are made, unlike LitePal's one-to-one,
                // one-to-many and many-to-many mappings.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || isId(field) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isId(Field field) {
        return "id".equalsIgnoreCase(field.getName()) || "_id".equalsIgnoreCase(field.getName());
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isId(field) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private long getBaseObjId() {
        return baseObjId;
    }

    private void setBaseObjId(long rowId) {
        baseObjId = rowId;
        Field id = idField(getClass());
        try {
            if (id != null && id.getType() == long.class) id.setLong(this, rowId);
            else if (id != null) id.setInt(this, (int) rowId);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Date.class) return "INTEGER";
        return null;
    }

    static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    static SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = table(modelClass);
        if (!LitePal.TABLES.contains(table)) {
            // Tables come from the model classes on first use, not from litepal.xml, and create
            // table if not exists leaves an existing table as it is, so a field added to a model
            // gets no column; LitePal instead upgrades its tables when the version in litepal.xml
            // rises.
            StringBuilder sql = new StringBuilder("create table if not exists " + table + " (id integer primary key autoincrement");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            LitePal.TABLES.add(table);
        }
        return db;
    }
}
