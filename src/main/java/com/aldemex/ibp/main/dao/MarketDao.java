/*
 * Maps MarketModel objects to and from rows of the MARKET SQLite table, with lookups by market id
 * and by city id and a row count. getContentValues and getEntity mirror each other, and the spare
 * columns BLANK1 and BLANK2 carry the model's city id and city name. Update, existence check and
 * single lookup key rows on MARKET_ID alone. Each database method holds the inherited
 * mDatabaseSync lock, opens db through helper, and closes the cursor and then the database in
 * finally.
 */
package com.aldemex.ibp.main.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.aldemex.ibp.db.AbsDao;
import com.aldemex.ibp.main.model.MarketModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Market table DAO
 */
@NBSInstrumented
public class MarketDao extends AbsDao<MarketModel> {

    private static final String TABLE_NAME = "MARKET";

    /**
     * Column names shared by createTableSQL and both mappings; LNG and LAT hold longitude and
     * latitude.
     */
    private static final String COLUMN_NAME_ID = "_id";
    private static final String COLUMN_NAME_MARKET_NAME = "MARKET_NAME";
    private static final String COLUMN_NAME_MARKET_ID = "MARKET_ID";
    private static final String COLUMN_NAME_PARKING = "PARKING";
    private static final String COLUMN_NAME_IMG = "IMG";
    private static final String COLUMN_NAME_LONGITUDE = "LNG";
    private static final String COLUMN_NAME_LATITUDE = "LAT";

    /**
     * BLANK1 stores the city id and BLANK2 the city name; BLANK3 to BLANK5 are created but neither
     * read nor written here.
     */
    private static final String COLUMN_NAME_BLANK1 = "BLANK1";
    private static final String COLUMN_NAME_BLANK2 = "BLANK2";
    private static final String COLUMN_NAME_BLANK3 = "BLANK3";
    private static final String COLUMN_NAME_BLANK4 = "BLANK4";
    private static final String COLUMN_NAME_BLANK5 = "BLANK5";

    public MarketDao(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public MarketModel getEntity(Cursor cursor) {
        // Latitude and longitude are read with getDouble to match their DOUBLE columns, and a null
        // stored value comes back as 0.0. Every other field is read as a string by column name.
        MarketModel model = new MarketModel();
        model.setMarketName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MARKET_NAME)));
        model.setMarketId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MARKET_ID)));
        model.setLatitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_LATITUDE)));
        model.setLongitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_LONGITUDE)));
        model.setParking(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PARKING)));
        model.setImg(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMG)));
        model.setCityId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BLANK1)));
        model.setCityName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BLANK2)));
        return model;
    }

    @Override
    public ContentValues getContentValues(MarketModel model) {
        // Writes the same eight columns that getEntity reads, with the same pairs, so city id and
        // name round-trip through BLANK1 and BLANK2.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_MARKET_NAME, model.getMarketName());
        values.put(COLUMN_NAME_MARKET_ID, model.getMarketId());
        values.put(COLUMN_NAME_LATITUDE, model.getLatitude());
        values.put(COLUMN_NAME_LONGITUDE, model.getLongitude());
        values.put(COLUMN_NAME_PARKING, model.getParking());
        values.put(COLUMN_NAME_IMG, model.getImg());
        values.put(COLUMN_NAME_BLANK1, model.getCityId());
        values.put(COLUMN_NAME_BLANK2, model.getCityName());
        return values;
    }

    public static String createTableSQL() {
        // LAT and LNG are declared DOUBLE so coordinates keep a numeric type. The column order
        // here differs from getEntity's, which is harmless because rows are read by name.
        return new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append(" (").append(COLUMN_NAME_ID).append(
                        " INTEGER PRIMARY KEY AUTOINCREMENT,").append(
                        COLUMN_NAME_MARKET_NAME).append(" TEXT,").append(
                        COLUMN_NAME_MARKET_ID).append(" TEXT,").append(
                        COLUMN_NAME_PARKING).append(" TEXT,").append(
                        COLUMN_NAME_IMG).append(" TEXT,").append(
                        COLUMN_NAME_LATITUDE).append(" DOUBLE,").append(
                        COLUMN_NAME_LONGITUDE).append(" DOUBLE,").append(
                        COLUMN_NAME_BLANK1).append(" TEXT,").append(
                        COLUMN_NAME_BLANK2).append(" TEXT,").append(
                        COLUMN_NAME_BLANK3).append(" TEXT,").append(
                        COLUMN_NAME_BLANK4).append(" TEXT,").append(
                        COLUMN_NAME_BLANK5).append(" TEXT);").toString();
    }

    /**
     * 更新数据
     *
     * @param model 实体对象
     * @return 返回修改的行数
     */
    @Override
    public long update(MarketModel model) {
        // Rewrites every row sharing the model's market id and returns how many changed, or 0 if
        // none. The return inside try still runs closeDB through finally.
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                ContentValues contentValues = getContentValues(model);
                return NBSSQLiteInstrumentation.update( db, TABLE_NAME, contentValues,
                        COLUMN_NAME_MARKET_ID + " = ?", new String[]{model.getMarketId()});

            } finally {
                closeDB();
            }
        }
    }

    @Override
    public boolean isExist(MarketModel marketModel) {
        boolean isExist = false;

        Cursor cursor = null;
        synchronized (mDatabaseSync) {
            try {
                db = helper.getReadableDatabase();

                // Only _id is projected since just the count matters; any number of rows with this
                // market id counts as existing.
                cursor = NBSSQLiteInstrumentation.query( db, TABLE_NAME, new String[]{COLUMN_NAME_ID}, COLUMN_NAME_MARKET_ID + " = ?", new String[]{
                        marketModel.getMarketId()
                }, null, null, null);

                isExist = cursor.getCount() > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
        return isExist;
    }

    @Override
    public List<MarketModel> query(int position) {
        return null;
    }

    @Override
    public List<MarketModel> queryAll() {
        List<MarketModel> marketModels;
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();

                // Loads every market row with all columns, in the order SQLite returns them.
                cursor = NBSSQLiteInstrumentation.query( db, TABLE_NAME, null, null, null, null, null, null);

                marketModels = new ArrayList<>();
                MarketModel model;
                while (cursor.moveToNext()) {
                    model = getEntity(cursor);
                    if (model != null) {
                        marketModels.add(model);
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
        return marketModels;
    }

    /**
     * Only the first matching row is used; if several rows share the market id the rest are
     * ignored. Null is returned when none match.
     */
    public MarketModel queryByMarketId(String marketId) {
        MarketModel model;
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();

                cursor = NBSSQLiteInstrumentation.query( db, TABLE_NAME, null, COLUMN_NAME_MARKET_ID + " = ?", new String[]{marketId}, null, null, null);

                if (cursor.moveToNext()) {
                    model = getEntity(cursor);
                    return model;
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
        return null;
    }

    /**
     * 查找城市下的所有项目
     *
     * @param cityId 城市id
     * @return 返回所有的项目
     */
    public List<MarketModel> queryMarketListByCityId(String cityId) {
        ArrayList<MarketModel> marketModels;
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();

                // The city filter runs on BLANK1, the column getContentValues fills from
                // getCityId; the list is empty when no market is in that city.
                cursor = NBSSQLiteInstrumentation.query( db, TABLE_NAME, null, COLUMN_NAME_BLANK1 + " = ?",
                        new String[]{cityId}, null, null, null);

                marketModels = new ArrayList<>();
                MarketModel marketModel;
                while (cursor.moveToNext()) {
                    marketModel = getEntity(cursor);
                    if (marketModel != null) {
                        marketModels.add(marketModel);
                    }
                }
                // Shrinks the backing array to the number of matched rows.
                marketModels.trimToSize();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }

        return marketModels;
    }

    /**
     * Counts by fetching every row with all columns and taking the cursor's count, rather than
     * running COUNT(*); an empty table gives 0.
     */
    public int getMarketCount() {
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();

                cursor = NBSSQLiteInstrumentation.query( db, TABLE_NAME, null, null, null, null, null, null);

                return cursor.getCount();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
    }
}
