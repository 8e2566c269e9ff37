/*
 * Opens sh_ibp.db at version 3. A fresh install gets all nine tables at once, and an upgrade from
 * version 1 or 2 creates only the tables added since then. Each table's SQL comes from the
 * createTableSQL method of its DAO. The three version constants and the branches in onUpgrade must
 * stay in step.
 */
package com.aldemex.ibp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.ibp.base.dao.FunctionPermissionDao;
import com.aldemex.ibp.business.service.dao.CustomMenuDao;
import com.aldemex.ibp.login.dao.UserDao;
import com.aldemex.ibp.main.dao.CityDao;
import com.aldemex.ibp.main.dao.ContractDao;
import com.aldemex.ibp.main.dao.MarketDao;
import com.aldemex.ibp.main.dao.MarketHistoryDao;
import com.aldemex.ibp.main.dao.UserProjectDao;
import com.aldemex.ibp.service.db.UpdateDao;

@NBSInstrumented
public class IbpSQLiteOpenHelper extends SQLiteOpenHelper {

    // 数据库基本信息
    public static final String DATABASE_NAME = "sh_ibp.db";
    private static final int DATABASE_VERSION_INIT = 1; //数据库初始版本，主版本号
    private static final int DATABASE_VERSION_CUSTOM_MENU = 2; //数据库自定义菜单表
    private static final int DATABASE_VERSION_ADD_CITY= 3; //数据库新增城市表
    /**
     * SQLiteOpenHelper calls onUpgrade when the stored version is lower than this value. A new
     * schema version needs a new constant here and new branches in onUpgrade.
     */
    private static final int DATABASE_VERSION = DATABASE_VERSION_ADD_CITY; //当前数据库版本号

    public IbpSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist, so it must create every table,
     * including those later versions added.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建项目表
        db.execSQL(MarketDao.createTableSQL());
        // 创建用户表
        db.execSQL(UserDao.createTableSQL());
        // 创建合同表
        db.execSQL(ContractDao.createTableSQL());
        // 创建用户项目对应表
        db.execSQL(UserProjectDao.createTableSQL());
        // 创建升级消息表
        db.execSQL(UpdateDao.createTableSQL());
        // 创建功能权限表
        db.execSQL(FunctionPermissionDao.createTableSQL());
        // 创建自定义菜单表
        db.execSQL(CustomMenuDao.createTableSQL());
        // 创建城市列表
        db.execSQL(CityDao.createTableSQL());
        // 每次创建项目，需要在创建历史表中进行增加历史记录
        db.execSQL(MarketHistoryDao.createTableSQL());
    }

    /**
     * Receives the stored version and DATABASE_VERSION. For a device on version 1 opening version
     * 3, the second branch runs, creating the custom menu table and then the city and market
     * history tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion == DATABASE_VERSION_INIT
                && newVersion == DATABASE_VERSION_CUSTOM_MENU) {
            //版本从1-->2 可以在相应版本下进行相应表的修改操作
            versionFrom1To2(db);

        } else if (oldVersion == DATABASE_VERSION_INIT
                && newVersion == DATABASE_VERSION_ADD_CITY) {
            //版本从1-->3 可以在相应版本下进行相应表的修改操作
            versionFrom1To2(db);
            // Runs after versionFrom1To2 so that a version 1 database passes through the version 2
            // schema first.
            versionFrom2To3(db);
        } else if (oldVersion == DATABASE_VERSION_CUSTOM_MENU
                && newVersion == DATABASE_VERSION_ADD_CITY) {
            //版本从2-->3 可以在相应版本下进行相应表的修改操作
            versionFrom2To3(db);
        }
    }


    /**
     * Version 2 added only the custom menu table.
     */
    private void versionFrom1To2(SQLiteDatabase db) {
        // 创建自定义菜单表
        db.execSQL(CustomMenuDao.createTableSQL());
    }


    /**
     * Version 3 added the city and market history tables, which are created in this order.
     */
    private void versionFrom2To3(SQLiteDatabase db) {
        // 创建城市列表
        db.execSQL(CityDao.createTableSQL());
        // 增加历史表
        db.execSQL(MarketHistoryDao.createTableSQL());
    }
}
