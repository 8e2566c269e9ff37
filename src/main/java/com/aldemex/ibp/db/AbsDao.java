/*
 * Generic base for table DAOs over IbpSQLiteOpenHelper. Subclasses supply the existence check,
 * update, queries and row mapping. This class does the upsert, the bulk insert and the clear. Each
 * of these holds the mDatabaseSync lock, opens a writable database into the shared db field and
 * closes it in a finally block.
 */
package com.aldemex.ibp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * SQLite数据库操作的抽象dao类
 */

@NBSInstrumented
public abstract class AbsDao<T> {

    protected IbpSQLiteOpenHelper helper;
    protected SQLiteDatabase db;
    /**
     * Guards the shared db field so one operation cannot close a handle another is using.
     */
    protected final Object mDatabaseSync = new Object();
    protected final String tableName;

    public AbsDao(Context context, String tableName) {
        helper = new IbpSQLiteOpenHelper(context);
        this.tableName = tableName;
    }


    public abstract boolean isExist(T entity);

    public abstract long update(T entity);

    public abstract List<T> query(int type);

    public abstract List<T> queryAll();

    public abstract ContentValues getContentValues(T entity);

    public abstract T getEntity(Cursor cursor);

    /**
     * Returns update's result when the row exists. Otherwise it returns the new row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insertOrUpdate(T entity) {
        synchronized (mDatabaseSync) {
            try {
                boolean isExist = isExist(entity);
                if (isExist) {
                    return update(entity);
                } else {
                    db = helper.getWritableDatabase();
                    return db.insert(tableName, null, getContentValues(entity));
                }
            } finally {
                closeDB();
            }
        }
    }

    /**
     * The lock is reentrant, so the nested acquisition inside insertOrUpdate does not block. Each
     * entity opens and closes its own handle.
     */
    public void insertList(List<T> entities) {
        synchronized (mDatabaseSync) {
            for (int i = 0; i < entities.size(); i++) {
                insertOrUpdate(entities.get(i));
            }
        }
    }

    public void deleteAll() {
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                db.delete(tableName, null, null);
            } finally {
                closeDB();
            }
        }
    }

    /**
     * Clearing the field makes repeated calls harmless.
     */
    public void closeDB() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
