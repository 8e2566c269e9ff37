/*
 * Stores CityProjectModel records in the SQLite table CITY through the AbsDao base, mapping the
 * city name, id and first letter onto columns. Each operation locks mDatabaseSync, opens the
 * database from helper into the shared db field, and calls closeDB in a finally block, so
 * concurrent calls run one at a time and every call closes the database it opened. Rows are
 * matched by the city id kept in the MARKET_ID column. createTableSQL gives the schema, which also
 * has five BLANK text columns that this class neither reads nor writes.
 */
package com.aldemex.ibp.main.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.aldemex.ibp.db.AbsDao;
import com.aldemex.ibp.main.model.CityProjectModel;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CityDao extends AbsDao<CityProjectModel> {

    private static final String TABLE_NAME = "CITY";

    private static final String COLUMN_NAME_ID = "_id";
    /**
     * The city name and city id are stored in columns named MARKET_NAME and MARKET_ID; isExist and
     * update write the literal "MARKET_ID = ?", so renaming this column means changing those
     * selections as well.
     */
    private static final String COLUMN_NAME_CITY_NAME = "MARKET_NAME";
    private static final String COLUMN_NAME_CITY_ID = "MARKET_ID";
    private static final String COLUMN_NAME_FIRST_LETTER = "FIRST_LETTER";
    private static final String COLUMN_NAME_BLANK1 = "BLANK1";
    private static final String COLUMN_NAME_BLANK2 = "BLANK2";
    private static final String COLUMN_NAME_BLANK3 = "BLANK3";
    private static final String COLUMN_NAME_BLANK4 = "BLANK4";
    private static final String COLUMN_NAME_BLANK5 = "BLANK5";

    public CityDao(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public List<CityProjectModel> queryAll() {
        Cursor cursor = null;
       // The lock covers the open, the read and closeDB, because db is a shared field that another
       // call could reassign or close in between.
       synchronized (mDatabaseSync) {
           try {
               db = helper.getReadableDatabase();
               // No selection or sort order is given, so rows come back in whatever order SQLite
               // returns them.
               cursor = NBSSQLiteInstrumentation.query(db, TABLE_NAME, null, null, null, null, null, null);
               List<CityProjectModel> list = new ArrayList<>();
               while (cursor.moveToNext()) {
                   CityProjectModel entity = this.getEntity(cursor);
                   // As written, getEntity never returns null, so every row is added.
                   if (entity != null) {
                       list.add(entity);
                   }
               }
               // The finally block still closes the cursor and database before the list reaches
               // the caller; the list is fully built by then, so it does not depend on the open
               // cursor.
               return list;
           } finally {
               if (cursor != null) {
                   cursor.close();
               }

               closeDB();
           }
       }
    }

    @Override
    public List<CityProjectModel> query(int id) {
        // This returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public boolean isExist(CityProjectModel cityProjectModel) {
        Cursor cursor = null;
        synchronized (mDatabaseSync) {
            try {
                db = helper.getReadableDatabase();
                // Only _id is fetched because only the row count is needed; a cursor like this
                // one, without the name columns, cannot be passed to getEntity.
                cursor = db.query(TABLE_NAME,new String[] {COLUMN_NAME_ID},"MARKET_ID = ?",new String[] {cityProjectModel.getCityId()},null,null,null);
                int count = cursor.getCount();
                // One or more rows with the same city id all count as existing.
                return count > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
    }

    @Override
    public long update(CityProjectModel entity) {
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                // Returns the number of rows changed: 0 when no row has that city id (no row is
                // inserted then), and more than 1 when duplicates share the id.
                return db.update(TABLE_NAME, getContentValues(entity), "MARKET_ID = ?", new String[] {entity.getCityId()});
            } finally {
                closeDB();
            }
        }
    }

    @Override
    public CityProjectModel getEntity(Cursor cursor) {
        CityProjectModel cityProjectModel = new CityProjectModel();
        // getColumnIndex returns -1 for a missing column, so the cursor must include the
        // MARKET_NAME, MARKET_ID and FIRST_LETTER columns.
        cityProjectModel.setCityName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CITY_NAME)));
        cityProjectModel.setCityId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CITY_ID)));
        cityProjectModel.setFirstLetter(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FIRST_LETTER)));
        return cityProjectModel;
    }

    @Override
    public ContentValues getContentValues(CityProjectModel entity) {
        // _id is left out, so AUTOINCREMENT assigns it on insert and an update keeps the existing
        // key.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_NAME_CITY_NAME, entity.getCityName());
        contentValues.put(COLUMN_NAME_CITY_ID, entity.getCityId());
        contentValues.put(COLUMN_NAME_FIRST_LETTER, entity.getFirstLetter());
        return contentValues;
    }


    public static String createTableSQL() {
        // IF NOT EXISTS means that running this on a database that already has the table leaves
        // the table and its rows unchanged.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NAME_CITY_NAME + " TEXT," + COLUMN_NAME_CITY_ID + " TEXT," + COLUMN_NAME_FIRST_LETTER + " TEXT,"
                + COLUMN_NAME_BLANK1 + " TEXT," + COLUMN_NAME_BLANK2 + " TEXT," + COLUMN_NAME_BLANK3 + " TEXT,"
                + COLUMN_NAME_BLANK4 + " TEXT," + COLUMN_NAME_BLANK5 + " TEXT);";
    }

}
