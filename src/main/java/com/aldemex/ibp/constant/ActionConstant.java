/*
 * Declares the broadcast or event action names used by the public-service part of the app, adding
 * them to those inherited from GeneralActionConstant. Each name is a plain String compared by
 * value, so sender and receiver must refer to the same constant. The strings equal their constant
 * names except ACTION_DELETE_ALL_JPUSH_ALIAS, whose value lacks "ALL".
 */
package com.aldemex.ibp.constant;

import com.aldemex.general.constant.GeneralActionConstant;

/**
 * Extending GeneralActionConstant lets callers reach the inherited action names through this class
 * as well, for example ActionConstant.SOME_INHERITED_NAME.
 */
public class ActionConstant extends GeneralActionConstant {

    //公共服务
    public static final class PUBLIC_SERVICE {

        //请求项目列表
        public final static String ACTION_REQUEST_MARKET = "ACTION_REQUEST_MARKET";
        //获取项目信息结果
        public final static String ACTION_GET_MARKET_RETURN = "ACTION_GET_MARKET_RETURN";
        //获取用户的配置菜单
        public final static String ACTION_MENU_PERMISSION = "ACTION_MENU_PERMISSION";
        //获取已设置的个人菜单
        public final static String ACTION_MENU_CONFIG = "ACTION_MENU_CONFIG";
        //请求菜单权限
        public final static String ACTION_MENU_PERMISSION_REQUEST = "ACTION_MENU_PERMISSION_REQUEST";

        //通知待审批更新
        public final static String ACTION_UPDATE_CONTRACT = "ACTION_UPDATE_CONTRACT";

        //添加极光别名
        public final static String ACTION_SET_JPUSH_ALIAS = "ACTION_SET_JPUSH_ALIAS";
        //删除所有极光别名
        public final static String ACTION_DELETE_ALL_JPUSH_ALIAS = "ACTION_DELETE_JPUSH_ALIAS";
        //下载进度
        public final static String ACTION_DOWNLOAD_PROGRESS = "ACTION_DOWNLOAD_PROGRESS";
        //下载新 APP
        public final static String ACTION_DOWNLOAD_APK = "ACTION_DOWNLOAD_APK";
        //重新登录
        public final static String ACTION_AGAIN_LOGIN = "ACTION_AGAIN_LOGIN";
        // 获取注册城市
        public static final String ACTION_GET_REGISTER_CITY = "ACTION_GET_REGISTER_CITY";
        //用户默认登录 市场/园区
        public final static String ACTION_UPDATE_USER_DEFAULT_COMPANY = "ACTION_UPDATE_USER_DEFAULT_COMPANY";
        //跳转到内嵌网页界面
        public final static String ACTION_PUSH_WEBVIEW = "ACTION_PUSH_WEBVIEW";
    }
}
