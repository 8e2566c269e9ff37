/*
 * Gathers app-wide settings in nested holder classes: server result codes, endpoint addresses,
 * file-storage paths, market-selection distances and general switches. Most members are constants,
 * but the FILE_CACHE methods take a Context, build paths under the app's internal files directory
 * and ask FileUtils to create each directory before returning the path. The endpoint Strings in
 * SERVER_URL depend on a private base value declared before them, so their declaration order
 * matters. The NORMAL switches are compile-time constants, so changing one requires a rebuild.
 */
package com.aldemex.ibp.constant;

import android.content.Context;

import com.aldemex.general.util.common.FileUtils;

import java.io.File;

public class AppConstant {

    //请求的状态码
    public static final class RESPONSE_CODE {

        /**
         * 10000 marks success. The other values are failure codes matched by exact value; 10001
         * and 10004 sit beside success rather than with the 4xxxx group, so a range check cannot
         * tell them apart.
         */
        public static final int RESPONSE_CODE_SUCCESS = 10000;

        public static final int RESPONSE_CODE_USER_EXIST = 40001;
        public static final int RESPONSE_CODE_USER_NO_EXIST = 40002;
        public static final int RESPONSE_CODE_SMS_ERROR = 40003;
        public static final int RESPONSE_CODE_SMS_INVALID = 40005;
        public static final int RESPONSE_CODE_SMS_INVALID_ERROR = 10001;
        public static final int RESPONSE_CODE_SIGN_ACTIVE_AGAIN = 40009;
        public static final int RESPONSE_CODE_TOKEN_INVALID = 10004;//token失效
    }

    /**
     * Endpoints built from contactsBase follow any change to it, while the member and parking
     * endpoints lower down are complete literal strings that must be edited one by one.
     */
    public static final class SERVER_URL {

        /**
         * Because this is not final, the concatenations below are not compile-time constants and
         * are computed at class initialisation in textual order; moving this line below them would
         * make each URL start with "null".
         */
        private static String contactsBase = "http://api.example/servers.api/";

        // 项目列表
        public static final String URL_BASE_INFO = contactsBase + "homeApi/getMarketList";
        // 城市列表
        public static final String URL_ALL_CITY_PROJECT = contactsBase + "homeApi/getCityList";
        // 注册之获取城市
        public static final String URL_REGISTER_CITY = contactsBase + "homeApi/getCitys";
        // 获取广告图
        public static final String URL_ADVERTISING = contactsBase + "homeApi/getPosition";
        // 登录
        public static final String URL_LOGIN = contactsBase + "usersApi/userLogin";
        //微信登录
        public static final String WX_LOGIN = contactsBase + "wxLoginApi/getAppOpenId";
        // 注册用户
        public static final String URL_REGISTER_USER = contactsBase + "usersApi/insertUser";
        // 忘记密码
        public static final String URL_FORGET_PASSWORD = contactsBase + "usersApi/updateUserPassword";
        // 重写忘记密码
        public static final String URL_NEW_FORGET_PASSWORD = contactsBase + "usersApi/initUserPwd";
        // 用户提交审核信息
        public static final String URL_SUBMIT_USER_INFO = contactsBase + "usersApi/updateUserInfo";
        // 上传文件
        public static final String URL_UPLOAD_FILE = contactsBase + "fileApi/uploadFile";

        //发送验证码
        public static final String URL_SEND_SMS = contactsBase + "sendMsgApi/sendMsgCode";
        //验证验证码
        public static final String VAILD_SEND_SMS = contactsBase + "sendMsgApi/vaildMsgCode";
        // 首页信息
        public static final String URL_HOME_INFO = contactsBase + "homeApi/indexInfo";
        // 获取发现默认信息
        public static final String URL_DISCOVER_INFO = contactsBase + "activeApi/getActiveListByMarketId";
        // 账单报告信息
        public static final String URL_REQUEST_REPORT = contactsBase + "billInfoApi/getTenantReportByParam";
        // 退出接口
        public static final String URL_LOGOUT = contactsBase + "usersApi/loginOut";

        //活动签到
        public static final String URL_ACTIVE_SIGN_IN = contactsBase + "verificationApi/verificationCode";
        // 获取租客签约信息
        public static final String URL_COMPANY_LIST = contactsBase + "contractApi/getContractList";
        // 菜单配置(权限)
        public static final String URL_MENU_PERMISSION = contactsBase + "usersApi/getPermissionByUserId";
        // 自定义菜单配置
        public static final String URL_CUSTOM_MENU_CONFIG = contactsBase + "serverButtonApi/getServerButtonListByMarketId";
        // 自定义菜单保存
        public static final String URL_SAVE_CUSTOM_MENU_CONFIG = contactsBase + "serverButtonApi/setServerButtonByUser";

        /*-----待审批信息--------*/
        public static final String URL_APPROVAL_UNREAD_COUNT = contactsBase + "usersApi/getUserTenantListCount";

        /* 租客信息 */
        public static final String URL_TENANT_INFO = contactsBase + "/usersApi/getUserTenantByUserId";
        //园区列表
        public static final String URL_PARK_COMPANY_LIST = contactsBase + "/usersApi/getParkCompanyList";
        //获取支付门户 link
        public static final String URL_GET_MPAY_PORTALE = contactsBase + "usersApi/getMPayPortale";
        //sign用户授权信息
        public static final String URL_POST_USERSAPI_GRANT = contactsBase + "usersApi/grant";
        //sign提交签约评分
        public static final String URL_POST_evaluateApi_vaildEvaluate = contactsBase + "evaluateApi/vaildEvaluate";

        /*访客接口*/
        //访客预约
        public static final String URL_POST_VISITOR_LIST = contactsBase + "visitorApi/getVisitorListByMarketId"; //首页获取数据
        public static final String URL_POST_COUSTOM_RESERVE = contactsBase + "visitorApi/getVisitorRegByParams";//添加访客预约
        public static final String URL_POST_VAILD_TENANT = contactsBase + "visitorApi/vaildTenantBuild";//添加访客之前的校验

        //判断用户是否拥有地库车位权限
        public static final String URL_CHECK_PARK_PERMISSION = contactsBase + "usersApi/checkParkPermisson";
        //判断用户是否拥有充值权限
        public static final String URL_CHECK_RECHARGE_PERMISSION = contactsBase + "usersApi/getPerssionCompanyList";
        //判断用是否拥有园区班车权限
        public static final String URL_CHECK_SHUTTLE_BUS = contactsBase + "shuttleBusOrderApi/vaildTenantBus";
        //判断用户是否拥有开票权限
        public static final String URL_CHECK_INVOICE_PERMISSION = contactsBase + "receiptApi/checkInvoice";
        //获取企业风采
        public static final String URL_COMPANY_WALL_LIST = contactsBase + "companyWallApi/getCompanyWallsByMarketId";
        // 消息总数
        public static final String URL_MESSAGE_COUNT = contactsBase + "messageApi/getMsgCount";
        // 会议门锁开门
        public static final String URL_MEETINGDOOR_OPENDOOR = contactsBase + "meetingDoorLockApi/openDoor";

        /**
         * 中奖的抽奖记录
         */
        public static final String URL_LOTTERY_ITEM_BY_MEMBER_CODE = "http://api.example/member.api/mbLotteryApi/getMbLotteryItemByMemberCode";

        /**
         * 获取用户信息
         */
        public static final String URL_USER_BY_RELATION_ID = "http://api.example/member.api/mbCenterApi/getUserByRelationId";

        /**
         * 提交保证金
         */
        public static final String URL_ADD_MB_BOND = "http://api.example/member.api/mbBondApi/addMbBond";

        /**
         * 查询用户是否进入停车场月租车位
         */
        public static final String URL_CHECK_USER_INTO_PARKING_MONTH_RENT = "http://api.example/parkmanager_web/app/bindplatenoapi/checkMyBind";

        /**
         * 抽奖活动按剩余抽奖次数
         */
        public static final String URL_LOTTERY_ITEM_BY_ACTIVE_ID = "http://api.example/member.api/mbLotteryApi/getMbLotteryItemByActiveId";

        /**
         * 抽奖活动中奖记录
         */
        public static final String URL_LOTTERY_ACTIVE_AWARD = "http://api.example/member.api/mbLotteryApi/getMbLotteryActiveAward";

        /**
         * 抽奖
         */
        public static final String URL_DO_LOTTERY = "http://api.example/member.api/mbLotteryApi/doLottery";

        /**
         * 获取广告数据
         */
        public static final String URL_GET_MASKING_ADS = "http://api.example/member.api/mbMaskingAdsApi/getMaskingAds";
    }

    /**
     * 文件管理的地址
     */
    public static final class FILE_CACHE {
        /**
         * Both suffixes begin with a slash and are appended directly to the files-directory path,
         * so no separator is added between them; for a files directory F, getTmpPath gives F/tmp.
         */
        private static final String TMP_DIR = "/tmp";
        private static final String USER_PHOTO_DIR = "/user/photo";

        /**
         * 获取App的文件夹路径
         */
        public static String getAppCacheDir(Context context) {
            // getFilesDir points to private internal storage that is removed with the app and
            // needs no storage permission.
            return context.getFilesDir().getAbsolutePath();
        }

        /**
         * 获取临时文件路径
         */
        public static String getTmpPath(Context context) {
            String tmpPath = getAppCacheDir(context) + TMP_DIR;
            // Called on every lookup, so the directory is recreated if it was deleted; the
            // helper's result is not checked, and the path is returned either way.
            FileUtils.createOrExistsDir(tmpPath);
            return tmpPath;
        }

        /**
         * 获取用户头像存放路径
         */
        public static String getUserPhotoPath(Context context) {
            // Nested suffix, for example F/user/photo, so the helper has to create both levels
            // when neither exists.
            String userPhotoPath = getAppCacheDir(context) + USER_PHOTO_DIR;
            FileUtils.createOrExistsDir(userPhotoPath);
            return userPhotoPath;
        }

        /**
         * 获取数据库存放路径
         */
        public static String getDatabasePath(Context context) {
            // Uses File.separator and the File's toString instead of getAbsolutePath, giving F/db
            // by the same pattern as the other paths.
            String databasePath = context.getFilesDir() + File.separator + "db";
            FileUtils.createOrExistsDir(databasePath);
            return databasePath;
        }
    }

    /**
     * 市场选择的界面常量
     */
    public static final class MARKET_SELECT_CON {
        /**
         * Markets farther from the located position than this are not offered for selection.
         */
        public static final int MAX_MARKET_VALID_DISTANCE = 10000;// 市场定位后的有效可选区域
        /**
         * A smaller threshold than the valid radius, so small GPS jitter does not keep refreshing
         * the market list.
         */
        public static final int MIN_GPS_MOVE_DISTANCE = 100;// 定位后移动距离超过后显示新的可选市场
    }

    /**
     * 项目普通常量
     */
    public static final class NORMAL {
        /**
         * Value in seconds, so a client that takes milliseconds must multiply it by 1000.
         */
        public static final int HTTP_TIME_OUT_S = 10;//HTTP超时时间(秒)

        /**
         * false turns the SMS-code input check off wherever this flag is read.
         */
        public static final boolean CHECK_SMS_INPUT = false;//是否检查短信验证码的输入
        public static final boolean USE_CUSTOM_STATUS_BAR = false;//统一使用栏蓝背景的状态栏
        public static final boolean useCustomStatusBar() {
            // Because USE_CUSTOM_STATUS_BAR is false, && short-circuits and this returns false on
            // every device; with it true, API 19 and up (SDK_INT above 18) would qualify.
            return AppConstant.NORMAL.USE_CUSTOM_STATUS_BAR && android.os.Build.VERSION.SDK_INT > 18;//版本控制
        }

        /**
         * Shares the value 1 with HOME_FROM_LOGIN, so a number read back is meaningful only
         * together with the key it was stored under.
         */
        public static final int LOGIN_FROM_START_APP = 1;//从启动程序进入的登录

        public static final int HOME_FROM_LOGIN = 1;//登录进入主页
        public static final int HOME_FROM_SELECT_MARKET = 2;//从项目选择进入主页
        /**
         * Continues the 1 to 3 sequence of home-entry sources, so a new source needs a value not
         * already used here.
         */
        public static final int HOME_FROM_UPDATE = 3;

        /**
         * A compile-time constant, so code guarded by it is fixed at build time.
         */
        public static final boolean DISPLAY_ADVERTISING = true;//是否显示广告
        /**
         * Duration in seconds, in the same unit as HTTP_TIME_OUT_S.
         */
        public static final int DISPLAY_ADVERTISING_TIME = 3;//显示广告时间(s)

        public static final String PASSWORD_SALT = "PASSWORD_SALT_PLACEHOLDER";//密码的盐
        public static final int PASSWORD_MD5_COUNT = 6;//密码MD5运算次数

        public static final int JPUSH_ALIAS_SEQUENCE = 1110;//添加极光别名Sequence
    }

}
