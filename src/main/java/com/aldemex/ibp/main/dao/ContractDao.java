/*
 * Maps ContractModel objects to and from rows of the CONTRACT SQLite table, and runs that table's
 * lookups, updates and deletes. getContentValues turns a model into column values for writes, and
 * getEntity turns the current cursor row back into a model. Each list query walks its cursor
 * through getEntity. Update and existence checks find a row by the pair of user id and contract
 * number, not by the _id column. Each database method holds the inherited mDatabaseSync lock,
 * opens the shared db field through helper, and calls closeDB in a finally block, so these methods
 * run one at a time across threads.
 */
package com.aldemex.ibp.main.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.aldemex.ibp.db.AbsDao;
import com.aldemex.ibp.main.model.ContractModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract DAO
 */
@NBSInstrumented
public class ContractDao extends AbsDao<ContractModel> {

    /**
     * Column names shared by createTableSQL, getEntity and getContentValues, so renaming one here
     * changes the schema and both mappings together. A table that already exists keeps its old
     * column names, because the create statement uses IF NOT EXISTS.
     */
    private static final String TABLE_NAME = "CONTRACT";
    private static final String COLUMN_NAME_ID = "_id";
    private static final String COLUMN_NAME_USER_ID = "USER_ID";
    private static final String COLUMN_NAME_MERCHANT_ID = "MERCHANT_ID";
    private static final String COLUMN_NAME_MERCHANT_NAME = "MERCHANT_NAME";
    private static final String COLUMN_NAME_CONTRACT_NO = "CONTRACT_NO";
    private static final String COLUMN_NAME_CONTRACT_NAME = "CONTRACT_NAME";
    private static final String COLUMN_NAME_BEGIN_TIME = "BEGIN_TIME";
    private static final String COLUMN_NAME_END_TIME = "END_TIME";
    private static final String COLUMN_NAME_FORMAT_BEGIN_TIME = "FORMAT_BEGIN_TIME";
    private static final String COLUMN_NAME_FORMAT_END_TIME = "FORMAT_END_TIME";
    private static final String COLUMN_NAME_PROJECT_NO = "PROJECT_NO";
    private static final String COLUMN_NAME_PROJECT_NAME = "PROJECT_NAME";

    private static final String COLUMN_NAME_SHOP_UNIT = "SHOP_UNIT";
    private static final String COLUMN_NAME_SHOP_NAME = "SHOP_NAME";

    /**
     * Created as TEXT columns by createTableSQL, but neither getEntity nor getContentValues
     * touches them.
     */
    private static final String COLUMN_NAME_BLANK1 = "BLANK1";
    private static final String COLUMN_NAME_BLANK2 = "BLANK2";
    private static final String COLUMN_NAME_BLANK3 = "BLANK3";
    private static final String COLUMN_NAME_BLANK4 = "BLANK4";
    private static final String COLUMN_NAME_BLANK5 = "BLANK5";
    /**
     * Matches one user's contract by number; update binds the user id to the first placeholder and
     * the contract number to the second, in that order.
     */
    private String defaultWhereClause = COLUMN_NAME_USER_ID + " = ? and " + COLUMN_NAME_CONTRACT_NO + " = ?";

    /**
     * Passes the table name up to AbsDao; helper, db, mDatabaseSync and closeDB used below are
     * inherited from it.
     */
    public ContractDao(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public ContractModel getEntity(Cursor cursor) {
        ContractModel model = new ContractModel();
        // Columns are looked up by name through getColumnIndex, so their order in the table does
        // not matter, but the cursor must contain every column read here. Some pairs cross names:
        // MERCHANT_ID holds mallId, PROJECT_NAME holds mallName, SHOP_NAME holds companyName and
        // SHOP_UNIT holds storeName. getContentValues writes exactly the same pairs.
        model.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
        model.setContractName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTRACT_NAME)));
        model.setContNo(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CONTRACT_NO)));
        model.setMerchantName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MERCHANT_NAME)));
        model.setMallId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MERCHANT_ID)));

        model.setProjectNo(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PROJECT_NO)));
        model.setMallName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PROJECT_NAME)));
        model.setContBeginDate(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BEGIN_TIME)));
        model.setContEndDate(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_END_TIME)));
        model.setFormatBeginTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FORMAT_BEGIN_TIME)));
        model.setFormatEndTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FORMAT_END_TIME)));
        model.setCompanyName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SHOP_NAME)));
        model.setStoreName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SHOP_UNIT)));
        return model;
    }

    @Override
    public ContentValues getContentValues(ContractModel model) {
        ContentValues values = new ContentValues();
        // Writes the same thirteen columns that getEntity reads, with identical model-to-column
        // pairs, so those fields survive a save and reload. _id is left out, so an update never
        // changes a row's _id.
        values.put(COLUMN_NAME_USER_ID, model.getUserId());
        values.put(COLUMN_NAME_CONTRACT_NAME, model.getContractName());
        values.put(COLUMN_NAME_CONTRACT_NO, model.getContNo());
        values.put(COLUMN_NAME_MERCHANT_NAME, model.getMerchantName());
        values.put(COLUMN_NAME_MERCHANT_ID, model.getMallId());

        values.put(COLUMN_NAME_PROJECT_NO, model.getProjectNo());
        values.put(COLUMN_NAME_PROJECT_NAME, model.getMallName());

        values.put(COLUMN_NAME_BEGIN_TIME, model.getContBeginDate());
        values.put(COLUMN_NAME_END_TIME, model.getContEndDate());
        values.put(COLUMN_NAME_FORMAT_BEGIN_TIME, model.getFormatBeginTime());
        values.put(COLUMN_NAME_FORMAT_END_TIME, model.getFormatEndTime());

        values.put(COLUMN_NAME_SHOP_NAME, model.getCompanyName());
        values.put(COLUMN_NAME_SHOP_UNIT, model.getStoreName());
        return values;
    }

    /**
     * 更新数据
     *
     * @param contractModel 实体对象
     * @return 返回修改的行数
     */
    @Override
    public long update(ContractModel contractModel) {
        long updateSize = -1;
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                ContentValues contentValues = getContentValues(contractModel);

                // Rewrites all thirteen mapped columns of every row whose user id and contract
                // number match the model, including those two key columns with their own values.
                // The result is the number of rows changed, or 0 when nothing matches.
                updateSize = NBSSQLiteInstrumentation.update( db, TABLE_NAME, contentValues, defaultWhereClause, new String[]{contractModel.getUserId(), contractModel.getContNo()});
            } finally {
                closeDB();
            }

        }
        return updateSize;
    }

    /**
     * 数据是否存在
     *
     * @param contractModel 实体对象
     * @return true表示数据存在，false表示数据不存在
     */
    @Override
    public boolean isExist(ContractModel contractModel) {
        boolean isExist = false;
        Cursor cursor = null;
        synchronized (mDatabaseSync) {
            try {
                db = helper.getReadableDatabase();

                // Only _id is projected because just the row count is needed; one matching row or
                // several duplicates both count as existing.
                cursor = NBSSQLiteInstrumentation.query( db, TABLE_NAME, new String[]{COLUMN_NAME_ID
                }, COLUMN_NAME_USER_ID + " = ? and " + COLUMN_NAME_CONTRACT_NO + " = ?", new String[]{
                        contractModel.getUserId(), contractModel.getContNo()
                }, null, null, null);

                isExist = cursor.getCount() > 0;
            } finally {
                // The cursor is closed before closeDB releases the database, and this runs whether
                // or not the query throws.
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }

        return isExist;
    }

    @Override
    public List<ContractModel> query(int type) {
        return null;
    }

    /**
     * 列出某用户的所有合同
     */
    public ArrayList<ContractModel> queryMyContractList(String userId) {
        // A null user id yields null rather than an empty list, so callers must handle both
        // results.
        if (userId == null) {
            return null;
        }
        ArrayList<ContractModel> contractModels;
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();

                // A null projection fetches all columns, which getEntity needs because it reads
                // thirteen of them by name.
                cursor = NBSSQLiteInstrumentation.query( db, TABLE_NAME, null, COLUMN_NAME_USER_ID + " = ?",
                        new String[]{userId}, null, null, null);

                contractModels = new ArrayList<>();
                ContractModel contractModel;
                while (cursor.moveToNext()) {
                    contractModel = getEntity(cursor);
                    if (contractModel != null) {
                        contractModels.add(contractModel);
                    }
                }

                // Returning inside try still runs the finally block, so the cursor and database
                // are closed before the list reaches the caller. The list is empty when the user
                // has no contracts.
                return contractModels;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
    }

    @Override
    public List<ContractModel> queryAll() {
        List<ContractModel> contractModels;
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();

                // Reads every contract of every user, in whatever order SQLite returns them, since
                // no ORDER BY is given.
                cursor = NBSSQLiteInstrumentation.query( db, TABLE_NAME, null, null, null, null, null, null);

                contractModels = new ArrayList<>();
                ContractModel contractModel;
                while (cursor.moveToNext()) {
                    contractModel = getEntity(cursor);
                    if (contractModel != null) {
                        contractModels.add(contractModel);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
        return contractModels;
    }

    /**
     * 删除某用户的合同
     *
     * @param userId 用户id
     */
    public void deleteUserContract(String userId) {
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();

                // Removes all contracts stored for the user in one statement, with the id bound as
                // a parameter; the deleted-row count is discarded.
                NBSSQLiteInstrumentation.delete( db, TABLE_NAME, COLUMN_NAME_USER_ID + " = ?",
                        new String[]{userId});

            } finally {
                closeDB();
            }
        }
    }

    public static String createTableSQL() {
        // Static, so the schema can be built without a DAO instance. IF NOT EXISTS makes repeated
        // calls harmless but never adds columns to an existing table. Every column except _id is
        // TEXT, so begin and end times are stored as the strings the model holds.
        return new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append(" (").append(COLUMN_NAME_ID).append(
                        " INTEGER PRIMARY KEY AUTOINCREMENT,").append(
                        COLUMN_NAME_USER_ID).append(" TEXT,").append(
                        COLUMN_NAME_CONTRACT_NAME).append(" TEXT,").append(
                        COLUMN_NAME_CONTRACT_NO).append(" TEXT,").append(
                        COLUMN_NAME_MERCHANT_NAME).append(" TEXT,").append(
                        COLUMN_NAME_MERCHANT_ID).append(" TEXT,").append(
                        COLUMN_NAME_PROJECT_NAME).append(" TEXT,").append(
                        COLUMN_NAME_PROJECT_NO).append(" TEXT,").append(
                        COLUMN_NAME_SHOP_NAME).append(" TEXT,").append(
                        COLUMN_NAME_SHOP_UNIT).append(" TEXT,").append(
                        COLUMN_NAME_BEGIN_TIME).append(" TEXT,").append(
                        COLUMN_NAME_END_TIME).append(" TEXT,").append(
                        COLUMN_NAME_FORMAT_BEGIN_TIME).append(" TEXT,").append(
                        COLUMN_NAME_FORMAT_END_TIME).append(" TEXT,").append(
                        COLUMN_NAME_BLANK1).append(" TEXT,").append(
                        COLUMN_NAME_BLANK2).append(" TEXT,").append(
                        COLUMN_NAME_BLANK3).append(" TEXT,").append(
                        COLUMN_NAME_BLANK4).append(" TEXT,").append(
                        COLUMN_NAME_BLANK5).append(" TEXT);").toString();
    }
}
