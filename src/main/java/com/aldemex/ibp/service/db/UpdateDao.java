/*
 * Persists update offers in the SQLite table DOWNLOAD, one row per version string, and maps rows
 * to UpdateModel and back through getEntity and getContentValues. The lookup, delete, update and
 * existence methods select by the VERSION column. Each of them, like queryAll, holds the inherited
 * mDatabaseSync lock, opens a database from the inherited helper and calls closeDB in a finally
 * block, so the connection is released even when a query throws. createTableSQL supplies the
 * schema these queries read.
 */
package com.aldemex.ibp.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.aldemex.ibp.db.AbsDao;
import com.aldemex.ibp.service.model.UpdateModel;

import java.util.ArrayList;
import java.util.List;

public class UpdateDao extends AbsDao<UpdateModel> {

    /**
     * Also handed to AbsDao by the constructor.
     */
    private static final String TABLE_NAME = "DOWNLOAD";

    private static final String COLUMN_NAME_ID = "_id";
    //下载地址
    private static final String COLUMN_NAME_REMOTE_PATH = "REMOTE_PATH";
    //本地地址
    private static final String COLUMN_NAME_LOCAL_PATH = "LOCAL_PATH";
    //文件大小
    private static final String COLUMN_NAME_FILE_SIZE = "FILE_SIZE";

    /**
     * Downloaded size so far; like FILE_SIZE it is stored as TEXT.
     */
    private static final String COLUMN_NAME_FILE_DOWNLOAD_SIZE = "_FILE_DOWNLOAD_SIZE";
    //版本号
    private static final String COLUMN_NAME_VERSION = "VERSION";
    //是否强制更新
    private static final String COLUMN_NAME_FORCE_UPDATE = "FORCE_UPDATE";
    //下载状态
    private static final String COLUMN_NAME_STATUS = "STATUS";
    //更新内容
    private static final String COLUMN_NAME_UPDATE_CONTENT = "UPDATE_CONTENT";

    /**
     * BLANK1 to BLANK5 are created as TEXT columns by createTableSQL but are neither read in
     * getEntity nor written in getContentValues.
     */
    private static final String COLUMN_NAME_BLANK1 = "BLANK1";

    private static final String COLUMN_NAME_BLANK2 = "BLANK2";
    private static final String COLUMN_NAME_BLANK3 = "BLANK3";
    private static final String COLUMN_NAME_BLANK4 = "BLANK4";

    private static final String COLUMN_NAME_BLANK5 = "BLANK5";

    public UpdateDao(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public UpdateModel getEntity(Cursor cursor) {
        UpdateModel model = new UpdateModel();
        // Columns are looked up by name, so the column order in createTableSQL does not matter
        // here.
        model.setRemotePath(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REMOTE_PATH)));
        model.setLocalPath(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOCAL_PATH)));

        // Null or empty text leaves the model's size unset. Otherwise the text is parsed as a
        // long, so "1048576" becomes 1048576.
        String fileSizeStr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FILE_SIZE));
        if(!TextUtils.isEmpty(fileSizeStr)){
            long fileSize = Long.parseLong(fileSizeStr);
            model.setFileSize(fileSize);
        }

        String downloadSizeStr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FILE_DOWNLOAD_SIZE));
        if(!TextUtils.isEmpty(downloadSizeStr)){
            long downloadSize = Long.parseLong(downloadSizeStr);
            model.setFileDownloadSize(downloadSize);
        }
        model.setVersion(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VERSION)));
        int forceUpdate = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_FORCE_UPDATE));
        // Only 1 means forced; any other stored value gives false.
        model.setForce(forceUpdate == 1);
        int downloadStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
        model.setStatus(downloadStatus);
        model.setUpdateContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UPDATE_CONTENT)));
        return model;
    }

    @Override
    public ContentValues getContentValues(UpdateModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_REMOTE_PATH, model.getRemotePath());
        values.put(COLUMN_NAME_LOCAL_PATH, model.getLocalPath());
        // Sizes are written as decimal strings to match the TEXT columns, which getEntity parses
        // back with Long.parseLong.
        values.put(COLUMN_NAME_FILE_SIZE, String.valueOf(model.getFileSize()));
        values.put(COLUMN_NAME_FILE_DOWNLOAD_SIZE, String.valueOf(model.getFileDownloadSize()));
        values.put(COLUMN_NAME_VERSION,  model.getVersion());
        values.put(COLUMN_NAME_FORCE_UPDATE, model.isForce() ? 1 : 0);
        values.put(COLUMN_NAME_STATUS, model.getStatus());
        values.put(COLUMN_NAME_UPDATE_CONTENT, model.getUpdateContent());
        return values;
    }

    public static String createTableSQL() {
        StringBuilder builder = new StringBuilder();
        // IF NOT EXISTS makes a second run on an existing table a no-op, and that table keeps its
        // old columns.
        builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        // SQLite generates _id, and it is never mapped into UpdateModel; the lookups in this class
        // use VERSION instead.
        builder.append(COLUMN_NAME_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append(COLUMN_NAME_VERSION).append(" TEXT,");
        builder.append(COLUMN_NAME_REMOTE_PATH).append(" TEXT,");
        builder.append(COLUMN_NAME_LOCAL_PATH).append(" TEXT,");
        builder.append(COLUMN_NAME_FILE_SIZE).append(" TEXT,");
        builder.append(COLUMN_NAME_FILE_DOWNLOAD_SIZE).append(" TEXT,");
        builder.append(COLUMN_NAME_STATUS).append(" INTEGER,");
        builder.append(COLUMN_NAME_FORCE_UPDATE).append(" INTEGER,");
        builder.append(COLUMN_NAME_UPDATE_CONTENT).append(" TEXT,");
        builder.append(COLUMN_NAME_BLANK1).append(" TEXT,");
        builder.append(COLUMN_NAME_BLANK2).append(" TEXT,");
        builder.append(COLUMN_NAME_BLANK3).append(" TEXT,");
        builder.append(COLUMN_NAME_BLANK4).append(" TEXT,");
        builder.append(COLUMN_NAME_BLANK5).append(" TEXT);");
        return builder.toString();
    }

    @Override
    public List<UpdateModel> query(int max) {
        return null;
    }

    public UpdateModel queryDownloadInfo(String version){
        Cursor cursor = null;
        // A null version returns null before taking the lock or opening the database.
        if(version == null){
            return null;
        }
        synchronized (mDatabaseSync) {
            try {
                db = helper.getReadableDatabase();
                cursor = db.query(TABLE_NAME, null, COLUMN_NAME_VERSION + " = ?", new String[]{version}, null, null, null);
                List<UpdateModel> list = new ArrayList<UpdateModel>();
                // The first matching row is returned from inside the loop, and the finally block
                // still closes the cursor and database. With no match, the method falls through to
                // null.
                while (cursor.moveToNext()) {
                    UpdateModel task = getEntity(cursor);
                    return task;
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
    public List<UpdateModel> queryAll() {
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();
                // There is no selection and no ORDER BY, so every row comes back in whatever order
                // SQLite yields. checkUpdate's walk and its deletions depend on that order.
                cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
                List<UpdateModel> list = new ArrayList<UpdateModel>();
                while (cursor.moveToNext()) {
                    UpdateModel task = getEntity(cursor);
                    if (task != null) {
                        list.add(task);
                    }
                }
                return list;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();

            }
        }
    }

    public void deleteModel(UpdateModel model){
        synchronized (mDatabaseSync) {
            try {
                db = helper.getWritableDatabase();
                // Removes every row with this version; when none matches, nothing is deleted and
                // no error is raised.
                db.delete(TABLE_NAME, COLUMN_NAME_VERSION + " = ?", new String[]{model.getVersion()});
            } finally {
                closeDB();
            }
        }
    }

    @Override
    public long update(UpdateModel model) {
        synchronized (mDatabaseSync) {
            long result = -1;
            try {
                db = helper.getWritableDatabase();
                // Overwrites all mapped columns, VERSION included with its same value, on rows
                // whose VERSION equals the model's. The method returns the number of rows changed,
                // which is 0 when none match; nothing is inserted here in that case.
                result = db.update(TABLE_NAME, getContentValues(model), COLUMN_NAME_VERSION + " = ?", new String[]{model.getVersion()});
            } finally {
                closeDB();
            }
            return result;
        }
    }

    @Override
    public boolean isExist(UpdateModel model) {
        synchronized (mDatabaseSync) {
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();
                // Only _id is fetched because only the count matters; the result is true when at
                // least one row carries this version.
                cursor = db.query(TABLE_NAME, new String[]{COLUMN_NAME_ID}, COLUMN_NAME_VERSION + " = ?", new String[]{model.getVersion()}, null, null, null);
                if (cursor.getCount() > 0) {
                    return true;
                } else {
                    return false;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDB();
            }
        }
    }



}
