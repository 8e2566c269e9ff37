/*
 * Keeps the logged-in user's state in two places: login flags, account, password, access token and
 * user id go to shared preferences, while full user profiles go to the USER table through UserDao.
 * getUserId ties the two together. It returns the stored visitor id while visitor login is on, and
 * the saved user id otherwise. The profile lookups and clearUserInfo all key on that result. Of
 * the shown methods, only saveRegisterUserInfo stores the user id, so for a non-visitor the
 * certified lookups find a row only after it has run.
 */
package com.aldemex.ibp.login;

import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.login.dao.UserDao;
import com.aldemex.ibp.login.model.UserModel;

public class UserHelper {

    /**
     * Fixed id that setVisitorLogin writes to preferences and that getUserId returns while visitor
     * login is on.
     */
    public static final String VISITOR_USER_ID = "VK-IBP-VISITOR-MOBILE";

    /**
     * 保存账号密码
     */
    public static void saveAccountPassword(String account, String password){
        SharedPreferencesHelper.getInstance(Utils.getApp()).putString("KEY_ACCOUNT", account);
        SharedPreferencesHelper.getInstance(Utils.getApp()).putString("KEY_PASSWORD", password);
    }

    /**
     * 用户属性（销售）
     */
    public static void saveMHLMType(boolean mhlm){
        SharedPreferencesHelper.getInstance(Utils.getApp()).putBoolean("KEY_sendToMHLM", mhlm);
    }

    public static boolean getMHLMType(){
        return SharedPreferencesHelper.getInstance(Utils.getApp()).getBoolean("KEY_sendToMHLM");
    }

    /**
     * 用户属性（租户）
     */
    public static void saveVSHType(boolean vsh){
        SharedPreferencesHelper.getInstance(Utils.getApp()).putBoolean("KEY_sendToVSH", vsh);
    }

    public static boolean getVSHType(){
        return SharedPreferencesHelper.getInstance(Utils.getApp()).getBoolean("KEY_sendToVSH");
    }

    /**
     * 注册用户信息
     */
    public static void saveRegisterUserInfo(UserModel userModel){
        // Only type 1 (registered) models pass this check; any other type shows a toast and leaves
        // both preferences and the table untouched.
        if(userModel.getType() != 1){
            ToastUtils.showShort("保存用户信息（注册用户）类型错误");
            return;
        }

        // Storing the id first makes later getUserId calls, and so both profile lookups, resolve
        // to this user.
        SharedPreferencesHelper.getInstance(Utils.getApp()).putString("KEY_USER_ID", userModel.getUserId());
        new UserDao(Utils.getApp()).insertOrUpdate(userModel);
    }

    /**
     * 保存认证用户信息
     */
    public static void saveCertifiedUserInfo(UserModel userModel){
        // Only type 2 models are stored, and the user id preference is left as it is, so this row
        // is found only while getUserId already returns the same id.
        if(userModel.getType() != 2){
            ToastUtils.showShort("保存用户信息（认证用户）类型错误");
            return;
        }

        new UserDao(Utils.getApp()).insertOrUpdate(userModel);
    }

    public static void deleteCertifiedUserInfo(String userId){
        new UserDao(Utils.getApp()).deleteCertifiedUserInfo(userId);
    }

    public static void clearUserInfo(){
        // This has to run before KEY_USER_ID is blanked below, because getUserId is read here. The
        // call removes both registered and certified rows for that id, or for the visitor id while
        // visitor login is on.
        new UserDao(Utils.getApp()).deleteUserInfo(getUserId());
        // Keeps the saved account but blanks the stored password.
        saveAccountPassword(SharedPreferencesHelper.getInstance(Utils.getApp()).getString("KEY_ACCOUNT"), "");
        SharedPreferencesHelper.getInstance(Utils.getApp()).putString("KEY_USER_ID", "");
    }

    public static void modifyUserInfo(UserModel userModel){
        new UserDao(Utils.getApp()).insertOrUpdate(userModel);
    }

    public static void saveAccessToken(String accessToken){
        SharedPreferencesHelper.getInstance(Utils.getApp()).putString("KEY_ACCESS_TOKEN", accessToken);
    }

    public static String getUserId(){
        // With no stored flag, isVisitorLogin defaults to true, so a fresh install resolves to the
        // visitor id rather than KEY_USER_ID.
        if(isVisitorLogin()){
            return getVisitorId();
        }
        return SharedPreferencesHelper.getInstance(Utils.getApp()).getString("KEY_USER_ID");
    }

    public static UserModel getRegisterUserInfo(){
        String userId = getUserId();
        return new UserDao(Utils.getApp()).queryByUserId(userId, 1);
    }

    public static UserModel getCertifiedUserInfo(){
        String userId = getUserId();
        return new UserDao(Utils.getApp()).queryByUserId(userId, 2);
    }

    public static void setVisitorLogin(boolean visitorLogin){
        SharedPreferencesHelper.getInstance(Utils.getApp()).putBoolean("KEY_VISITOR_LOGIN", visitorLogin);
        // The visitor id is written on every call, including when visitor login is switched off,
        // so getVisitorId still has a value afterwards.
        SharedPreferencesHelper.getInstance(Utils.getApp()).putString("KEY_VISITOR_ID", VISITOR_USER_ID);
    }

    public static boolean isVisitorLogin(){
        return SharedPreferencesHelper.getInstance(Utils.getApp()).getBoolean("KEY_VISITOR_LOGIN", true);
    }

    public static String getVisitorId(){
        return SharedPreferencesHelper.getInstance(Utils.getApp()).getString("KEY_VISITOR_ID");
    }
}
