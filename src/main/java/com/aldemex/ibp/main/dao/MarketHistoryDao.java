/*
 * Stores a per-user list of browsed markets in the MARKET_HISTORY table, each row holding a market
 * id, market name, user id and a modify time kept as text. addMarketHistory replaces a user's
 * whole history by deleting that user's rows and then inserting the given list, and
 * queryAlreadyReadMarketList reads the rows back newest first. getContentValues and getEntity map
 * models to and from rows, so both must stay in step with the columns in createTableSQL. Each
 * method that touches the database takes the inherited mDatabaseSync lock, opens the database from
 * helper into the shared db field and calls closeDB in finally, so calls through one instance run
 * one at a time.
 */
package com.aldemex.ibp.main.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.aldemex.ibp.db.AbsDao;
import com.aldemex.ibp.main.model.MarketHistoryModel;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MarketHistoryDao extends AbsDao<MarketHistoryModel> {
    /**
     * 表名
     */
    private static final String TABLE_NAME = "MARKET_HISTORY";
    /**
     * id列名
     */
    private static final String COLUMN_NAME_ID = "_id";
    /**
     * 市场id列名
     */
    private static final String COLUMN_NAME_MARKET_ID = "MARKET_ID";
    /**
     * 市场名称列名
     */
    private static final String COLUMN_NAME_MARKET_NAME = "MARKET_NAME";
    /**
     * 用户id列名
     */
    private static final String COLUMN_NAME_USER_ID = "USER_ID";
    /**
     * 市场浏览时间列名 用于排序
     */
    private static final String COLUMN_NAME_MODIFY_TIME = "MODIFY_TIME";
    /**
     * createTableSQL用的列名
     */
    private static final String COLUMN_NAME_BLANK1 = "BLANK1";
    /**
     * These and BLANK1 exist only in the schema from createTableSQL; nothing in this class writes
     * or reads them.
     */
    private static final String COLUMN_NAME_BLANK2 = "BLANK2";
    private static final String COLUMN_NAME_BLANK3 = "BLANK3";
    private static final String COLUMN_NAME_BLANK4 = "BLANK4";
    private static final String COLUMN_NAME_BLANK5 = "BLANK5";

    public MarketHistoryDao(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    @Deprecated
    public long insertOrUpdate(MarketHistoryModel model) {
        return -1;
    }

    @Override
    @Deprecated
    public void insertList(List<MarketHistoryModel> modelList) {
    }

    @Override
    @Deprecated
    public long update(MarketHistoryModel model) {
        return -1;
    }

    @Override
    @Deprecated
    public boolean isExist(MarketHistoryModel entity) {
        return false;
    }

    @Override
    public List<MarketHistoryModel> query(int page) {
        return null;
    }

    /**
     * Replaces the stored history of userId with list. The delete runs first so rows from an
     * earlier call do not pile up, then each model is inserted in list order. The USER_ID that is
     * written comes from each model, not from userId, so a model carrying another user id lands in
     * that user's history. An empty list leaves the user with no history, and a null list throws
     * after the delete has already run.
     */
    public void addMarketHistory(String userId, List<MarketHistoryModel> list) {
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                String[] whereArgs = new String[]{userId};
                // db非空时经由NBS插桩执行
                if (db instanceof SQLiteDatabase) {
                    NBSSQLiteInstrumentation.delete(db, TABLE_NAME, COLUMN_NAME_USER_ID + " = ?", whereArgs);
                } else {
                    db.delete(TABLE_NAME, COLUMN_NAME_USER_ID + " = ?", whereArgs);
                }
                //浏览记录插入
                for (int i = 0; i < list.size(); i++) {
                    // _id is not among the values, so SQLite assigns the next autoincrement key to
                    // each inserted row.
                    ContentValues values = getContentValues(list.get(i));
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.insert(db, tableName, null, values);
                    } else {
                        db.insert(tableName, null, values);
                    }
                }
            } finally {
                closeDB();
            }

        }
    }

    /**
     * 查询已浏览项目
     */
    public List<MarketHistoryModel> queryAlreadyReadMarketList(String userId) {
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            ArrayList<MarketHistoryModel> modelList = null;
            try {
                db = helper.getReadableDatabase();
                String[] whereArgs = new String[]{userId};
                // MODIFY_TIME is TEXT, so DESC compares strings: "9" sorts before "10", and
                // newest-first order holds only for times written in a fixed-width format.
                cursor = db instanceof SQLiteDatabase
                        ? NBSSQLiteInstrumentation.query(db, TABLE_NAME, null, COLUMN_NAME_USER_ID + " = ?", whereArgs, null, null, COLUMN_NAME_MODIFY_TIME + " DESC")
                        : db.query(TABLE_NAME, null, COLUMN_NAME_USER_ID + " = ?", whereArgs, null, null, COLUMN_NAME_MODIFY_TIME + " DESC");
                // The list is created only after the query succeeds; if opening or querying
                // throws, the exception leaves after the finally cleanup and nothing is returned.
                modelList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MarketHistoryModel model = getEntity(cursor);
                    if (model != null) {
                        modelList.add(model);
                    }
                }
                // Shrinks the backing array to the row count, since the list is only handed out
                // from here and not grown further.
                modelList.trimToSize();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
            return modelList;
        }
    }

    /**
     * 查询所有浏览项目
     */
    @Override
    public List<MarketHistoryModel> queryAll() {
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            List<MarketHistoryModel> modelList = null;
            try {
                db = helper.getReadableDatabase();
                // No selection and no ORDER BY, so rows of every user come back in whatever order
                // SQLite produces; an empty table gives an empty list.
                cursor = db instanceof SQLiteDatabase
                        ? NBSSQLiteInstrumentation.query(db, TABLE_NAME, null, null, null, null, null, null)
                        : db.query(TABLE_NAME, null, null, null, null, null, null);
                modelList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    MarketHistoryModel model = getEntity(cursor);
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
    public MarketHistoryModel getEntity(Cursor cursor) {
        // getColumnIndex returns -1 for a column the cursor lacks, and getString(-1) then fails,
        // so the cursor must include these four columns, as the null projections in this class do.
        MarketHistoryModel model = new MarketHistoryModel();
        model.setMarketName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MARKET_NAME)));
        model.setMarketId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MARKET_ID)));
        model.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
        model.setModifyTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MODIFY_TIME)));
        return model;
    }

    @Override
    public ContentValues getContentValues(MarketHistoryModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_MARKET_NAME, model.getMarketName());
        values.put(COLUMN_NAME_MARKET_ID, model.getMarketId());
        values.put(COLUMN_NAME_USER_ID, model.getUserId());
        values.put(COLUMN_NAME_MODIFY_TIME, model.getModifyTime());
        return values;
    }

    /**
     * Static, so the schema string can be built without a Dao instance. _id is the only key; no
     * constraint makes USER_ID and MARKET_ID unique together, so repeats are kept as separate
     * rows.
     */
    public static String createTableSQL() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NAME_USER_ID + " TEXT,"
                + COLUMN_NAME_MARKET_NAME + " TEXT,"
                + COLUMN_NAME_MARKET_ID + " TEXT,"
                + COLUMN_NAME_MODIFY_TIME + " TEXT,"
                + COLUMN_NAME_BLANK1 + " TEXT,"
                + COLUMN_NAME_BLANK2 + " TEXT,"
                + COLUMN_NAME_BLANK3 + " TEXT,"
                + COLUMN_NAME_BLANK4 + " TEXT,"
                + COLUMN_NAME_BLANK5 + " TEXT"
                + ");";
    }
}
