/*
 * Keeps a market id per user id in the USER_PROJECT table. queryByUserId, update and isExist all
 * match rows on USER_ID alone, so the table acts as one market record per user only as long as one
 * row per user is written. getEntity and getContentValues map just those two columns. Each
 * database method locks mDatabaseSync, opens the database from helper into the shared db field and
 * calls closeDB in finally, so reads and writes through one instance do not overlap.
 */
package com.aldemex.ibp.main.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.aldemex.ibp.db.AbsDao;
import com.aldemex.ibp.main.model.UserProjectModel;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class UserProjectDao extends AbsDao<UserProjectModel> {
    /**
     * 表名
     */
    private static final String TABLE_NAME = "USER_PROJECT";
    /**
     * id列名
     */
    private static final String COLUMN_NAME_ID = "_id";
    /**
     * 市场id列名
     */
    private static final String COLUMN_NAME_MARKET_ID = "MARKET_ID";
    /**
     * 用户id列名
     */
    private static final String COLUMN_NAME_USER_ID = "USER_ID";
    /**
     * createTableSQL用的列名
     */
    private static final String COLUMN_NAME_BLANK1 = "BLANK1";
    private static final String COLUMN_NAME_BLANK2 = "BLANK2";
    private static final String COLUMN_NAME_BLANK3 = "BLANK3";
    private static final String COLUMN_NAME_BLANK4 = "BLANK4";
    private static final String COLUMN_NAME_BLANK5 = "BLANK5";

    public UserProjectDao(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public List<UserProjectModel> query(int page) {
        return null;
    }

    /**
     * 根据用户id查询数据库中的市场信息
     */
    public UserProjectModel queryByUserId(String userId) {
        // Returns the model built from the first matching row, or null when no row matches; with
        // several rows for one user, which comes first is up to SQLite because there is no ORDER
        // BY.
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();
                String[] whereArgs = new String[]{userId};
                // db非空时经由NBS插桩执行
                cursor = db instanceof SQLiteDatabase
                        ? NBSSQLiteInstrumentation.query(db, TABLE_NAME, null, COLUMN_NAME_USER_ID + " = ?", whereArgs, null, null, null)
                        : db.query(TABLE_NAME, null, COLUMN_NAME_USER_ID + " = ?", whereArgs, null, null, null);
                // The loop body returns on the first row, so it runs at most once; the finally
                // block still closes the cursor and the database before the value is returned.
                while (cursor.moveToNext()) {
                    UserProjectModel model = getEntity(cursor);
                    return model;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
            return null;
        }
    }

    @Override
    public long update(UserProjectModel model) {
        // Writes the USER_ID and MARKET_ID of model into every row whose USER_ID equals
        // model.getUserId() and returns how many rows changed, widened to long; 0 means no row
        // existed for that user and nothing was inserted.
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                ContentValues values = getContentValues(model);
                String[] whereArgs = new String[]{model.getUserId()};
                return db instanceof SQLiteDatabase
                        ? NBSSQLiteInstrumentation.update(db, TABLE_NAME, values, COLUMN_NAME_USER_ID + " = ?", whereArgs)
                        : db.update(TABLE_NAME, values, COLUMN_NAME_USER_ID + " = ?", whereArgs);
            } finally {
                closeDB();
            }

        }
    }

    @Override
    public boolean isExist(UserProjectModel entity) {
        synchronized (mDatabaseSync) {
            boolean isQueried = false;
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();
                // Only _id is projected because just the row count is needed; one match or several
                // duplicate rows both give true.
                String[] columns = new String[]{COLUMN_NAME_ID};
                String[] whereArgs = new String[]{entity.getUserId()};
                cursor = db instanceof SQLiteDatabase
                        ? NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, COLUMN_NAME_USER_ID + " = ?", whereArgs, null, null, null)
                        : db.query(TABLE_NAME, columns, COLUMN_NAME_USER_ID + " = ?", whereArgs, null, null, null);
                if (cursor.getCount() > 0) {
                    isQueried = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
            return isQueried;
        }
    }

    @Override
    public List<UserProjectModel> queryAll() {
        // Returns rows of every user in SQLite's order; an empty table gives an empty list, not
        // null.
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            List<UserProjectModel> modelList = null;
            try {
                db = helper.getReadableDatabase();
                cursor = db instanceof SQLiteDatabase
                        ? NBSSQLiteInstrumentation.query(db, TABLE_NAME, null, null, null, null, null, null)
                        : db.query(TABLE_NAME, null, null, null, null, null, null);
                modelList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    UserProjectModel model = getEntity(cursor);
                    if (model != null) {
                        modelList.add(model);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
            return modelList;
        }
    }

    @Override
    public UserProjectModel getEntity(Cursor cursor) {
        // Reads only USER_ID and MARKET_ID, so any cursor passed in must include both; the queries
        // here use a null projection, which selects all columns.
        UserProjectModel model = new UserProjectModel();
        model.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
        model.setMarketId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MARKET_ID)));
        return model;
    }

    @Override
    public ContentValues getContentValues(UserProjectModel model) {
        // _id is left out, so SQLite assigns it on insert and an update built from these values
        // never changes the key.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, model.getUserId());
        values.put(COLUMN_NAME_MARKET_ID, model.getMarketId());
        return values;
    }

    /**
     * Static, so the schema string can be built without a Dao instance. The five BLANK columns are
     * created but never read or written here, and USER_ID carries no unique constraint, so nothing
     * in the schema stops two rows for one user.
     */
    public static String createTableSQL() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NAME_USER_ID + " TEXT,"
                + COLUMN_NAME_MARKET_ID + " TEXT,"
                + COLUMN_NAME_BLANK1 + " TEXT,"
                + COLUMN_NAME_BLANK2 + " TEXT,"
                + COLUMN_NAME_BLANK3 + " TEXT,"
                + COLUMN_NAME_BLANK4 + " TEXT,"
                + COLUMN_NAME_BLANK5 + " TEXT"
                + ");";
    }
}
