/*
 * Declares the String keys that screens use to pass extras and that the app uses for cached
 * values. INTENT_KEY extends the general library's key holder, so inherited keys can be reached
 * through it as well. Each key is matched by exact string, so sender and receiver must use the
 * same constant, and renaming a cache key strands values stored under the old one.
 */
package com.aldemex.ibp.constant;

import com.aldemex.general.constant.GeneralKeyConstant;

public class KeyConstant {
    /**
     * Holds the key under which the push alias is kept; changing its string makes a previously
     * saved alias unreadable.
     */
    public static class PublicServiceKey {
        //Hawk
        public static final String JPUSH_ALIAS = "JPUSH_ALIAS";
    }

    /**
     * 界面间传递参数的KEY
     */
    public static class INTENT_KEY extends GeneralKeyConstant.INTENT_KEY {
        /**
         * Key values equal their names; a new key must not reuse a string already used, here or in
         * the inherited keys, or two extras would overwrite each other in the same Intent.
         */
        public static final String MARKET_ID = "MARKET_ID";
        public static final String USER_ID = "USER_ID";
        //合同
        public static final String CONTRACT = "CONTRACT";
        /**
         * A separate key from CONTRACT, so one contract and a contract list can travel in the same
         * Intent.
         */
        public static final String CONTRACT_LIST = "CONTRACT_LIST";
        //判断登录的来源（启动，其他地方，登录以及安全退出后的打开的首页）
        public static final String LOGIN_FROM = "LOGIN_FROM";
        //跳转到首页的入口（启动登录，退出登录，切换市场，更新界面）：刷新数据，自动刷新数据
        public static final String HOME_PAGE_FROM_TYPE = "HOME_PAGE_FROM_TYPE";
        /**
         * Sent next to HOME_PAGE_FROM_TYPE to carry the automatic-refresh part that its comment
         * describes.
         */
        public static final String HOME_PAGE_AUTO_LOGIN = "HOME_PAGE_AUTO_LOGIN";
        //打开登录界面的方式（正常伸缩，是否关闭登录界面）
        public static final String CLOSE_LOGIN_PAGE = "CLOSE_LOGIN_PAGE";

        //广告界面传递进来的数据
        public static final String ADVERTISING = "ADVERTISING";

        // 推送相关的
        public static final String NOTICE_MODULE = "NOTICE_MODULE";

        //版本更新
        public static final String APP_VERSION = "APP_VERSION";
        /**
         * Travels with APP_VERSION during the update download and carries the progress value.
         */
        public static final String PROGRESS = "PROGRESS";

        // 选择的市场名称
        public static final String SEARCH_SELECT_MARKET = "SEARCH_SELECT_MARKET";

        //传递-首页是否定位成功
        public static final String IS_FIRST_POSITIONING = "IS_FIRST_POSITIONING";

        // webview
        public static final String WEB_URL = "WEB_URL";
        //WEBVIEW 顶部标题
        public static final String WEB_ACTIVITY_TITLE = "WEB_ACTIVITY_TITLE";
    }

    /**
     * Hawk缓存的KEY
     */
    public static class HAWK_KEY {
        /**
         * Stored values outlive app restarts, so changing this string loses the saved menu
         * configuration.
         */
        public static final String MENU_CONFIG_MODEL = "MENU_CONFIG_MODEL";

        /**
         * Same rule as MENU_CONFIG_MODEL: renaming it orphans the stored approval count.
         */
        public static final String APPROVAL_COUNT_KEY = "APPROVAL_COUNT_KEY";
    }
}
