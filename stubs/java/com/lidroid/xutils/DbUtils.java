// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small ORM over one SQLite database. An entity class names its table with @Table and maps its
 * String fields with @Id (the primary key) and @Column; the table is created, all columns TEXT,
 * the first time the class is used. Every value is bound as a parameter. Methods are synchronized,
 * since the database is used from the main thread and from timer threads.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private boolean allowTransaction = false;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the database. When it already holds a version other than dbVersion, the
     * listener's onUpgrade runs before the new version is stored. A new database has no version.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        SQLiteDatabase database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // Each call opens a new instance over its own handle, so the synchronized methods only
        // order calls on that one instance; xUtils instead keeps one cached instance per database
        // name and hands it back.
        DbUtils dbUtils = new DbUtils(database);
        int oldVersion = database.getVersion();
        if (oldVersion != dbVersion) {
            // With a null listener, an existing database only gets its new version stored and
            // keeps its tables, whereas xUtils drops every table in that case.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(dbUtils, oldVersion, dbVersion);
            }
            database.setVersion(dbVersion);
        }
        return dbUtils;
    }

    /** When allowed, saveAll and saveOrUpdateAll store their whole list in one transaction. */
    public synchronized void configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public synchronized void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized boolean tableIsExist(Class<?> entityType) throws DbException {
        try {
            return DatabaseUtils.longForQuery(database,
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName(entityType)}) > 0;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Drops every table of this database. */
    public synchronized void dropDb() throws DbException {
        List<String> tables = new ArrayList<String>();
        try {
            Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
            try {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            for (String table : tables) {
                database.execSQL("DROP TABLE IF EXISTS " + quote(table));
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity; fails when its id is already stored. */
    public synchronized void save(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            database.insertOrThrow(quote(tableName(entity.getClass())), null, values(entity, null));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        runAll(entities, false);
    }

    /** Inserts the entity, or replaces the stored row with the same id. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            database.insertWithOnConflict(quote(tableName(entity.getClass())), null, values(entity, null),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        runAll(entities, true);
    }

    /** Writes only the named columns (all when none are named) of the row with the entity's id. */
    public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
        try {
            Class<?> entityType = entity.getClass();
            createTableIfNotExist(entityType);
            Field idField = idField(entityType);
            database.update(quote(tableName(entityType)), values(entity, updateColumnNames),
                    quote(idField.getAnnotation(Id.class).column()) + " = ?",
                    new String[]{String.valueOf(idField.get(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        String idColumn = idField(entityType).getAnnotation(Id.class).column();
        List<T> list = query(entityType, quote(idColumn) + " = ?", new String[]{String.valueOf(idValue)}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
        List<T> list = query(entityType, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<?> list = select(selector, "1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /** The matching rows in the selector's order; an empty list when none match. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) select(selector, null);
    }

    public synchronized long count(Class<?> entityType) throws DbException {
        try {
            createTableIfNotExist(entityType);
            return DatabaseUtils.queryNumEntries(database, quote(tableName(entityType)));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        delete(entityType, whereBuilder.getClause(), whereBuilder.getArgs());
    }

    public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
        String idColumn = idField(entityType).getAnnotation(Id.class).column();
        delete(entityType, quote(idColumn) + " = ?", new String[]{String.valueOf(idValue)});
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null, null);
    }

    private void delete(Class<?> entityType, String where, String[] args) throws DbException {
        try {
            createTableIfNotExist(entityType);
            database.delete(quote(tableName(entityType)), where, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void runAll(List<?> entities, boolean replace) throws DbException {
        if (allowTransaction) {
            database.beginTransaction();
        }
        try {
            for (Object entity : entities) {
                if (replace) {
                    saveOrUpdate(entity);
                } else {
                    save(entity);
                }
            }
            if (allowTransaction) {
                database.setTransactionSuccessful();
            }
        } finally {
            if (allowTransaction) {
                database.endTransaction();
            }
        }
    }

    private List<?> select(Selector selector, String limit) throws DbException {
        WhereBuilder where = selector.getWhereBuilder();
        return query(selector.getEntityType(), where == null ? null : where.getClause(),
                where == null ? null : where.getArgs(), selector.getOrderBy(), limit);
    }

    private <T> List<T> query(Class<T> entityType, String where, String[] args, String orderBy, String limit)
            throws DbException {
        List<T> result = new ArrayList<T>();
        try {
            // A missing table is created here before a query, count or delete runs, whereas xUtils
            // returns at once without creating it, so its findAll gives null for a missing table
            // where this gives an empty list.
            createTableIfNotExist(entityType);
            List<Field> fields = fields(entityType);
            Cursor cursor = database.query(quote(tableName(entityType)), null, where, args, null, null, orderBy, limit);
            try {
                while (cursor.moveToNext()) {
                    T entity = entityType.getDeclaredConstructor().newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(columnName(field));
                        if (index >= 0) {
                            // Each value is read with getString, so only String fields can be
                            // filled, whereas xUtils converts the stored value to the field's
                            // type.
                            field.set(entity, cursor.isNull(index) ? null : cursor.getString(index));
                        }
                    }
                    result.add(entity);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private void createTableIfNotExist(Class<?> entityType) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(entityType))).append(" (");
        List<Field> fields = fields(entityType);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            // Each column is declared TEXT whatever the field's type, whereas xUtils picks the
            // column type from the field's type.
            sql.append(i > 0 ? ", " : "").append(quote(columnName(field))).append(" TEXT");
            if (field.isAnnotationPresent(Id.class)) {
                sql.append(" PRIMARY KEY");
            }
        }
        database.execSQL(sql.append(")").toString());
    }

    private static ContentValues values(Object entity, String[] onlyColumns) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        List<String> wanted = onlyColumns == null || onlyColumns.length == 0 ? null : Arrays.asList(onlyColumns);
        for (Field field : fields(entity.getClass())) {
            String column = columnName(field);
            if (wanted == null || wanted.contains(column)) {
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(column);
                } else {
                    values.put(column, String.valueOf(value));
                }
            }
        }
        return values;
    }

    private static String tableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null ? table.name() : entityType.getName().replace('.', '_');
    }

    private static String columnName(Field field) {
        Id id = field.getAnnotation(Id.class);
        return id != null ? id.column() : field.getAnnotation(Column.class).column();
    }

    /** The fields carrying @Id or @Column, the id first. */
    private static List<Field> fields(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    field.setAccessible(true);
                    fields.add(0, field);
                } else if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> entityType) throws DbException {
        for (Field field : fields(entityType)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        throw new DbException(new IllegalArgumentException(entityType.getName() + " has no @Id field"));
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
