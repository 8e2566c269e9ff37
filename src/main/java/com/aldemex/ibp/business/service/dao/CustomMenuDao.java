/*
 * Stores one CustomMenu per user and market in a SQLite table, converting objects to rows with
 * getContentValues and rows back with getEntity. Each database method holds mDatabaseSync, opens
 * the database through the inherited helper and closes it again with closeDB in a finally block. A
 * row is found by matching the user id and the market id through SINGLE_WHERE. createTableSQL
 * supplies the statement that creates the table.
 */
package com.aldemex.ibp.business.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.ibp.business.service.model.CustomMenu;
import com.aldemex.ibp.db.AbsDao;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CustomMenuDao extends AbsDao<CustomMenu> {

    /**
     * Table name is also passed to AbsDao in the constructor, so both places refer to the same
     * table.
     */
    private static final String TABLE_NAME = "CUSTOM_MENU";
    private static final String COLUMN_NAME_ID="_id";
    private static final String COLUMN_NAME_BLANK5="BLANK5";
    private static final String COLUMN_NAME_BLANK4="BLANK4";
    private static final String COLUMN_NAME_BLANK3="BLANK3";
    private static final String COLUMN_NAME_BLANK2="BLANK2";
    private static final String COLUMN_NAME_BLANK1="BLANK1";
    private static final String COLUMN_NAME_PARK_HELP="PARK_HELP";
    private static final String COLUMN_NAME_PARK_SERVICE="PARK_SERVICE";
    private static final String COLUMN_NAME_HOUSEKEEPER="HOUSEKEEPER";
    private static final String COLUMN_NAME_HOME_LINK="HOME_LINK";
    private static final String COLUMN_NAME_USER_ID="USER_ID";

    // BLANK1 holds the market id
    private final String SINGLE_WHERE = new StringBuilder()
            .append(COLUMN_NAME_USER_ID).append(" = ? and ")
            .append(COLUMN_NAME_BLANK1).append(" = ?")
            .toString();

    public CustomMenuDao(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public long update(CustomMenu data) {
        synchronized (mDatabaseSync){
            try {
                this.db = helper.getWritableDatabase();
                return db.update(TABLE_NAME, getContentValues(data), SINGLE_WHERE, new String[]{ data.getUserId(),data.getMarketId() });
            } finally {
                closeDB();
            }
        }
    }

    @Override
    public boolean isExist(CustomMenu data) {
        synchronized (mDatabaseSync){
            Cursor cursor = null;
            try{
                this.db = helper.getReadableDatabase();
                cursor = db.query(TABLE_NAME, new String[]{ COLUMN_NAME_ID }, SINGLE_WHERE, new String[]{data.getUserId(),data.getMarketId()
                }, null, null, null);
                return cursor.getCount() > 0;
            } finally {
                if(cursor != null)
                    cursor.close();
                closeDB();
            }
        }
    }


    @Override
    public List<CustomMenu> query(int index) {
        return null;
    }

    /**
     * Returns null for a null userId without opening the database. It also returns null when no
     * row matches. With duplicate rows, only the first row the cursor yields is mapped.
     */
    public CustomMenu queryCustomMenu(String userId,String marketId) {

        if(userId == null) return null;

        // The return inside try still runs the finally block, so the cursor and the database are
        // closed before the lock is released.
        synchronized (mDatabaseSync){
            Cursor cursor = null;
            try {
                this.db = helper.getReadableDatabase();
                // A null projection selects every column, which getEntity needs because it looks
                // columns up by name.
                cursor = db.query(TABLE_NAME,null,SINGLE_WHERE,new String[]{ userId,marketId }, null, null, null);
                if(cursor.moveToNext()){
                    return getEntity(cursor);
                }
            } finally {
                if(cursor != null)
                    cursor.close();
                closeDB();
            }
        }
        return null;
    }

    @Override
    public List<CustomMenu> queryAll() {
        synchronized (mDatabaseSync){
            Cursor cursor = null;
            try {
                this.db = helper.getReadableDatabase();
                cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
                List<CustomMenu> list = new ArrayList<>();
                while(cursor.moveToNext()) {
                    CustomMenu item = getEntity(cursor);
                    if (item != null)
                        list.add(item);
                }
                return list;
            } finally {
                if(cursor != null)
                    cursor.close();
                closeDB();
            }
        }
    }

    @Override
    public CustomMenu getEntity(Cursor cursor) {
        CustomMenu menu = new CustomMenu();
        menu.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
        menu.setHomeLinkMenu(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HOME_LINK)));
        menu.setHousekeeperMenu(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HOUSEKEEPER)));
        menu.setParkHelpMenu(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PARK_HELP)));
        menu.setParkServiceMenu(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PARK_SERVICE)));
        menu.setMarketId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BLANK1)));
        return menu;
    }

    @Override
    public ContentValues getContentValues(CustomMenu item) {
        // _id is left out so that an insert lets AUTOINCREMENT assign it.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, item.getUserId());
        values.put(COLUMN_NAME_HOME_LINK, item.getHomeLinkMenu());
        values.put(COLUMN_NAME_HOUSEKEEPER, item.getHousekeeperMenu());
        values.put(COLUMN_NAME_PARK_HELP, item.getParkHelpMenu());
        values.put(COLUMN_NAME_PARK_SERVICE, item.getParkServiceMenu());
        values.put(COLUMN_NAME_BLANK1, item.getMarketId());
        return values;
    }

    /**
     * No unique constraint covers USER_ID and BLANK1, so the table itself does not stop two rows
     * for the same pair. The IF NOT EXISTS clause makes repeated runs harmless.
     */
    public static String createTableSQL() {
        return new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append(" (")
                .append(COLUMN_NAME_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COLUMN_NAME_USER_ID).append(" TEXT,")
                .append(COLUMN_NAME_HOME_LINK).append(" TEXT,")
                .append(COLUMN_NAME_HOUSEKEEPER).append(" TEXT,")
                .append(COLUMN_NAME_PARK_SERVICE).append(" TEXT,")
                .append(COLUMN_NAME_PARK_HELP).append(" TEXT,")

                .append(COLUMN_NAME_BLANK1).append(" TEXT,")
                .append(COLUMN_NAME_BLANK2).append(" TEXT,")
                .append(COLUMN_NAME_BLANK3).append(" TEXT,")
                .append(COLUMN_NAME_BLANK4).append(" TEXT,")
                .append(COLUMN_NAME_BLANK5).append(" TEXT)")
                .append(";")
                .toString();
    }

}
