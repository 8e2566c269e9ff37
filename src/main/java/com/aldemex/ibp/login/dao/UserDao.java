/*
 * Stores user profiles in a SQLite table named USER. Each row is identified by a user id together
 * with a type (1 registered, 2 certified), so one user can have one row of each kind.
 * getContentValues and getEntity convert between UserModel and the columns and mirror each other,
 * including the PHONE column that holds either a phone number or an account. Each method that
 * touches the database holds the inherited mDatabaseSync lock while it opens the database through
 * helper, then closes it in a finally block, so no connection stays open between calls.
 * createTableSQL returns the matching CREATE statement.
 */
package com.aldemex.ibp.login.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.aldemex.ibp.db.AbsDao;
import com.aldemex.ibp.login.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends AbsDao<UserModel> {
    private static final String TABLE_NAME = "USER";
    private static final String COLUMN_NAME_ID = "_id";
    private static final String COLUMN_NAME_TYPE = "TYPE"; // 1:注册用户 2：认证用户
    private static final String COLUMN_NAME_USER_ID = "USER_ID";
    private static final String COLUMN_NAME_NAME = "NAME";
    private static final String COLUMN_NAME_PHONE = "PHONE";
    private static final String COLUMN_NAME_SERVER_PHOTO = "SERVER_PHOTO";
    private static final String COLUMN_NAME_LOCAL_PHOTO = "LOCAL_PHOTO";
    private static final String COLUMN_NAME_BIRTHDAY = "BIRTHDAY";
    private static final String COLUMN_NAME_GENDER = "GENDER";
    private static final String COLUMN_NAME_TENEMENT_STATUS = "TENEMENT_STATUS";
    private static final String COLUMN_NAME_COMPANY = "COMPANY";
    private static final String COLUMN_NAME_DEPARTMENT = "DEPARTMENT";
    private static final String COLUMN_NAME_REALLY_NAME = "REALLY_NAME";
    private static final String COLUMN_NAME_EMAIL = "EMAIL";
    private static final String COLUMN_NAME_BLANK1 = "BLANK1";//CompanyId
    private static final String COLUMN_NAME_BLANK2 = "BLANK2";//MemberCode
    private static final String COLUMN_NAME_BLANK3 = "BLANK3";//IntegrationSum
    private static final String COLUMN_NAME_BLANK4 = "BLANK4";//Level
    private static final String COLUMN_NAME_BLANK5 = "BLANK5";

    public UserDao(Context context) {
        super(context, TABLE_NAME);
    }

    /**
     * Returns the first row matching both user id and type, or null when none matches. The cursor
     * is closed before the database in the finally block, so both are released even if the query
     * throws.
     */
    public UserModel queryByUserId(String userId, int type) {
        synchronized (mDatabaseSync) {
            UserModel model = null;
            Cursor c = null;
            try {
                db = helper.getReadableDatabase();
                // Both values go in as selection arguments, with the type turned into its decimal
                // string; for example, type 2 is bound as "2".
                c = db.query(TABLE_NAME, null, COLUMN_NAME_USER_ID + " = ? and " + COLUMN_NAME_TYPE + " =?", new String[]{userId, String.valueOf(type)}, null, null, null);
                if (c.moveToNext()) {
                    model = getEntity(c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
                closeDB();
            }

            return model;
        }
    }

    /**
     * Matches on the model's own user id and type, so updating a certified profile never touches
     * the registered row for the same id. Returns the number of rows changed, which is 0 when
     * nothing matched.
     */
    @Override
    public long update(UserModel model) {
        int row = 0;
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                row = db.update(TABLE_NAME, getContentValues(model), COLUMN_NAME_USER_ID + " = ? and " + COLUMN_NAME_TYPE + " =?", new String[]{model.getUserId(), String.valueOf(model.getType())});
            } finally {
                closeDB();
            }
        }
        return row;
    }


    @Override
    public boolean isExist(UserModel userModel) {
        synchronized (mDatabaseSync) {
            Cursor c = null;
            int count = 0;
            try {
                db = helper.getReadableDatabase();
                // Only _id is fetched, because just the row count matters; any count above zero
                // means the id and type pair is already stored.
                c = db.query(TABLE_NAME, new String[]{COLUMN_NAME_ID}, COLUMN_NAME_USER_ID + " = ? and " + COLUMN_NAME_TYPE + " =?", new String[]{userModel.getUserId(), String.valueOf(userModel.getType())}, null, null, null);
                count = c.getCount();
            } finally {
                if (c != null) {
                    c.close();
                }
                closeDB();
            }
            return count > 0;
        }
    }


    @Override
    public List<UserModel> queryAll() {
        synchronized (mDatabaseSync) {
            List<UserModel> list = new ArrayList<>();
            Cursor c = null;
            try {
                db = helper.getReadableDatabase();
                c = db.query(TABLE_NAME, null, null, null, null, null, null);
                UserModel model;
                // Reads every row of both types with no filter or ordering, converting each row
                // through getEntity.
                while (c.moveToNext()) {
                    model = getEntity(c);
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

    public void deleteUserInfo(String userId) {
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                // Filters on user id only, so both the registered and the certified row for that
                // id are removed.
                db.delete(TABLE_NAME, COLUMN_NAME_USER_ID + " = ?", new String[]{userId});
            } finally {
                closeDB();
            }
        }
    }

    public void deleteCertifiedUserInfo(String userId) {
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                // The extra TYPE = 2 condition keeps the registered row for the same id in place.
                db.delete(TABLE_NAME, COLUMN_NAME_USER_ID + " = ? and " + COLUMN_NAME_TYPE + " = ?", new String[]{userId, String.valueOf(2)});
            } finally {
                closeDB();
            }
        }
    }

    @Override
    public UserModel getEntity(Cursor c) {
        UserModel model = new UserModel();
        // Type is read first because it decides which model field receives the PHONE value.
        int type = c.getInt(c.getColumnIndex(COLUMN_NAME_TYPE)); //1:注册用户 2：认证用户
        model.setType(type);
        String phone = c.getString(c.getColumnIndex(COLUMN_NAME_PHONE));
        // For type 2 the PHONE column fills phone; for any other type it fills account. For
        // example, a type 1 row with PHONE "user01" comes back with account "user01", and phone is
        // left at UserModel's default.
        if(type == 2){
            model.setPhone(phone);
        }else{
            model.setAccount(phone);
        }

        model.setUserId(c.getString(c.getColumnIndex(COLUMN_NAME_USER_ID)));
        model.setUserName(c.getString(c.getColumnIndex(COLUMN_NAME_NAME)));
        model.setPhotoPath(c.getString(c.getColumnIndex(COLUMN_NAME_SERVER_PHOTO)));
        model.setLocalPhotoPath(c.getString(c.getColumnIndex(COLUMN_NAME_LOCAL_PHOTO)));
        model.setBirthdayString(c.getString(c.getColumnIndex(COLUMN_NAME_BIRTHDAY)));
        model.setGender(c.getInt(c.getColumnIndex(COLUMN_NAME_GENDER)));
        model.setStatus(c.getInt(c.getColumnIndex(COLUMN_NAME_TENEMENT_STATUS)));
        model.setCompany(c.getString(c.getColumnIndex(COLUMN_NAME_COMPANY)));
        model.setDepartment(c.getString(c.getColumnIndex(COLUMN_NAME_DEPARTMENT)));
        model.setUserTrueName(c.getString(c.getColumnIndex(COLUMN_NAME_REALLY_NAME)));
        model.setEmail(c.getString(c.getColumnIndex(COLUMN_NAME_EMAIL)));
        model.setCompanyId(c.getString(c.getColumnIndex(COLUMN_NAME_BLANK1)));
        model.setMemberCode(c.getString(c.getColumnIndex(COLUMN_NAME_BLANK2)));
        model.setIntegrationSum(c.getString(c.getColumnIndex(COLUMN_NAME_BLANK3)));
        model.setLevel(c.getString(c.getColumnIndex(COLUMN_NAME_BLANK4)));
        return model;
    }

    @Override
    public ContentValues getContentValues(UserModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TYPE, model.getType());
        // Mirror of getEntity: type 2 writes phone into PHONE, and other types write account. A
        // stored model therefore reads back with the value in the same field it came from.
        if(model.getType() == 2){
            values.put(COLUMN_NAME_PHONE, model.getPhone());
        }else{
            values.put(COLUMN_NAME_PHONE, model.getAccount());
        }

        values.put(COLUMN_NAME_USER_ID, model.getUserId());
        values.put(COLUMN_NAME_NAME, model.getUserName());
        values.put(COLUMN_NAME_SERVER_PHOTO, model.getPhotoPath());
        values.put(COLUMN_NAME_LOCAL_PHOTO, model.getLocalPhotoPath());
        values.put(COLUMN_NAME_BIRTHDAY, model.getBirthdayString());
        values.put(COLUMN_NAME_GENDER, model.getGender());
        values.put(COLUMN_NAME_TENEMENT_STATUS, model.getStatus());
        values.put(COLUMN_NAME_COMPANY, model.getCompany());
        values.put(COLUMN_NAME_DEPARTMENT, model.getDepartment());
        values.put(COLUMN_NAME_REALLY_NAME, model.getUserTrueName());
        values.put(COLUMN_NAME_EMAIL, model.getEmail());
        // BLANK1 to BLANK4 carry company id, member code, integration sum and level, the same
        // mapping that getEntity reads back.
        values.put(COLUMN_NAME_BLANK1, model.getCompanyId());
        values.put(COLUMN_NAME_BLANK2, model.getMemberCode());
        values.put(COLUMN_NAME_BLANK3, model.getIntegrationSum());
        values.put(COLUMN_NAME_BLANK4, model.getLevel());
        return values;
    }

    /**
     * _id is the only key and is assigned automatically; the schema puts no unique constraint on
     * USER_ID or TYPE.
     */
    public static String createTableSQL() {
        return "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
                +COLUMN_NAME_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +COLUMN_NAME_TYPE+" INTEGER,"
                +COLUMN_NAME_USER_ID+" TEXT,"
                +COLUMN_NAME_NAME+" TEXT,"
                +COLUMN_NAME_PHONE+" TEXT,"
                +COLUMN_NAME_SERVER_PHOTO+" TEXT,"
                +COLUMN_NAME_LOCAL_PHOTO+" TEXT,"
                +COLUMN_NAME_BIRTHDAY+" TEXT,"
                +COLUMN_NAME_GENDER+" INTEGER,"
                +COLUMN_NAME_TENEMENT_STATUS+" INTEGER,"
                +COLUMN_NAME_COMPANY+" TEXT,"
                +COLUMN_NAME_DEPARTMENT+" TEXT,"
                +COLUMN_NAME_REALLY_NAME+" TEXT,"
                +COLUMN_NAME_EMAIL+" TEXT,"
                +COLUMN_NAME_BLANK1+" TEXT,"
                +COLUMN_NAME_BLANK2+" TEXT,"
                +COLUMN_NAME_BLANK3+" TEXT,"
                +COLUMN_NAME_BLANK4+" TEXT,"
                +COLUMN_NAME_BLANK5+" TEXT);";
    }

    @Override
    public List<UserModel> query(int index) {
        return null;
    }
}
