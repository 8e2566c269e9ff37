/*
 * Stores one row of permission flags per user in a SQLite table and converts rows to and from
 * FunctionPermission. getContentValues writes each boolean as 1 or 0, and getEntity reads a column
 * back as true only when it holds 1, so both methods must pair columns and flags the same way.
 * update, isExist and queryFunctionPermission match rows by USER_ID, not by _id. Each access
 * method takes mDatabaseSync, opens the database through helper, and closes the cursor and
 * database in finally before it releases the lock.
 */
package com.aldemex.ibp.base.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.ibp.base.model.FunctionPermission;
import com.aldemex.ibp.db.AbsDao;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FunctionPermissionDao extends AbsDao<FunctionPermission> {

    private static final String TABLE_NAME = "FUNCTION_PERMISSION";

    /**
     * Row key created by createTableSQL; isExist selects only this column, and only to count
     * matches.
     */
    private static final String COLUMN_NAME_ID = "_id";
    private static final String COLUMN_NAME_USER_ID = "USER_ID";
    private static final String COLUMN_NAME_REVENUE = "REVENUE";
    private static final String COLUMN_NAME_BILL = "BILL";
    private static final String COLUMN_NAME_REPORT = "REPORT";
    private static final String COLUMN_NAME_BLANK1 = "BLANK1";//核销
    private static final String COLUMN_NAME_BLANK2 = "BLANK2";//审批
    private static final String COLUMN_NAME_BLANK3 = "BLANK3";//管理
    private static final String COLUMN_NAME_BLANK4 = "BLANK4";//停车劵
    private static final String COLUMN_NAME_BLANK5 = "BLANK5";

    public FunctionPermissionDao(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public FunctionPermission getEntity(Cursor c) {
        FunctionPermission model = new FunctionPermission();
        model.setUserId(c.getString(c.getColumnIndex(COLUMN_NAME_USER_ID)));
        model.setRevenuePermission(c.getInt(c.getColumnIndex(COLUMN_NAME_REVENUE)) == 1 ? true : false);
        model.setBillPermission(c.getInt(c.getColumnIndex(COLUMN_NAME_BILL)) == 1 ? true : false);
        model.setReportPermission(c.getInt(c.getColumnIndex(COLUMN_NAME_REPORT)) == 1 ? true : false);
        model.setVerificationPermission(c.getInt(c.getColumnIndex(COLUMN_NAME_BLANK1)) == 1 ? true : false);
        model.setApprovePermission(c.getInt(c.getColumnIndex(COLUMN_NAME_BLANK2)) == 1 ? true : false);
        model.setParkmanagerPermission(c.getInt(c.getColumnIndex(COLUMN_NAME_BLANK3)) == 1 ? true : false);
        model.setParkingcouponPermission(c.getInt(c.getColumnIndex(COLUMN_NAME_BLANK4)) == 1 ? true : false);
        return model;
    }

    @Override
    public ContentValues getContentValues(FunctionPermission model) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_USER_ID, model.getUserId());
        values.put(COLUMN_NAME_REVENUE, model.hasRevenuePermission() ? 1 : 0);
        values.put(COLUMN_NAME_BILL, model.hasBillPermission() ? 1 : 0);
        values.put(COLUMN_NAME_REPORT, model.hasReportPermission() ? 1 : 0);
        values.put(COLUMN_NAME_BLANK1, model.hasVerificationPermission() ? 1 : 0);
        values.put(COLUMN_NAME_BLANK2, model.hasApprovePermission() ? 1 : 0);
        values.put(COLUMN_NAME_BLANK3, model.hasParkmanagerPermission() ? 1 : 0);
        values.put(COLUMN_NAME_BLANK4, model.hasParkingcouponPermission() ? 1 : 0);
        return values;
    }

    /**
     * Running this on a table that already exists does nothing, because of IF NOT EXISTS. The flag
     * columns are TEXT, so SQLite keeps the 1 or 0 from getContentValues as text, and
     * Cursor.getInt in getEntity parses it back to the number. USER_ID has no unique constraint,
     * so nothing here prevents two rows for one user.
     */
    public static String createTableSQL() {
        StringBuilder builder = new StringBuilder();
        builder
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append(" (")

                .append(COLUMN_NAME_ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")

                .append(COLUMN_NAME_USER_ID)
                .append(" TEXT,")

                .append(COLUMN_NAME_REVENUE)
                .append(" TEXT,")

                .append(COLUMN_NAME_BILL)
                .append(" TEXT,")

                .append(COLUMN_NAME_REPORT)
                .append(" TEXT,")

                .append(COLUMN_NAME_BLANK1)
                .append(" TEXT,")

                .append(COLUMN_NAME_BLANK2)
                .append(" TEXT,")

                .append(COLUMN_NAME_BLANK3)
                .append(" TEXT,")

                .append(COLUMN_NAME_BLANK4)
                .append(" TEXT,")

                .append(COLUMN_NAME_BLANK5)
                .append(" TEXT")

                .append(");");

        return builder.toString();
    }

    @Override
    public long update(FunctionPermission model) {
        synchronized (mDatabaseSync) {
            long result = -1;
            try {
                db = helper.getWritableDatabase();
                result = db.update(
                        TABLE_NAME,
                        getContentValues(model),
                        COLUMN_NAME_USER_ID + " = ?",
                        new String[]{model.getUserId()}
                );
            } finally {
                // Runs even when update throws, so the database is released on failure as well.
                closeDB();
            }
            return result;
        }
    }

    @Override
    public List<FunctionPermission> query(int index) {
        return null;
    }

    @Override
    public boolean isExist(FunctionPermission model) {
        synchronized (mDatabaseSync) {
            boolean isExist = false;
            Cursor c = null;
            try {
                db = helper.getReadableDatabase();
                c = db.query(
                        TABLE_NAME,
                        new String[]{COLUMN_NAME_ID},
                        COLUMN_NAME_USER_ID + " = ?",
                        new String[]{model.getUserId()},
                        null,
                        null,
                        null
                );
                if (c.getCount() > 0) {
                    isExist = true;
                } else {
                    isExist = false;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
                closeDB();
            }
            return isExist;
        }
    }

    public FunctionPermission queryFunctionPermission(String userId) {
        // Rejected up front because SQLite bind arguments may not be null.
        if (userId == null) {
            return null;
        }
        synchronized (mDatabaseSync) {
            Cursor c = null;
            try {
                db = helper.getReadableDatabase();
                c = db.query(
                        TABLE_NAME,
                        null,
                        COLUMN_NAME_USER_ID + " = ?",
                        new String[]{userId},
                        null,
                        null,
                        null
                );
                // Returns the first matching row if several share the user id; the finally block
                // still closes the cursor and database, after getEntity has read the row.
                while (c.moveToNext()) {
                    return getEntity(c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
                closeDB();
            }
            return null;
        }
    }

    @Override
    public List<FunctionPermission> queryAll() {
        synchronized (mDatabaseSync) {
            List<FunctionPermission> list = new ArrayList<>();
            Cursor c = null;
            try {
                db = helper.getReadableDatabase();
                c = db.query(
                        TABLE_NAME,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                );
                while (c.moveToNext()) {
                    FunctionPermission model = getEntity(c);
                    if (model != null) {
                        list.add(model);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
                closeDB();
            }
            return list;
        }
    }
}
