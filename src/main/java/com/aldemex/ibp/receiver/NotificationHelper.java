/*
 * Decides what happens when a pushed notification arrives or is tapped, based on the JSON extra
 * attached to it. pushArrival and openPush both parse the extra. Both then check whether any
 * running task belongs to this app and whether the shared preference KEY_IS_LOGIN is true. On
 * arrival, only types 5 and 6 act while logged in, and they only send local broadcasts. On tap, a
 * logged-in user is taken to the matching Weex page; otherwise the extra is stored under
 * NOTIFICATION_SAVE and the login screen opens. menuPermission separately converts a
 * comma-separated option list into a stored FunctionPermission record.
 */
package com.aldemex.ibp.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.AppUtils;
import com.aldemex.ibp.base.dao.FunctionPermissionDao;
import com.aldemex.ibp.base.model.FunctionPermission;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.UserHelper;

import java.util.List;

/**
 * 推通知跳转帮助类
 */
public class NotificationHelper {
    private static final String TAG = "marvin_NotificationHelper";

    /**
     * Values of the ibp_notification_type field in the push extra; each one selects a branch in
     * openAlreadyLoginNotification.
     */
    private static final int BILL_DETAIL = 1;//账单详情
    private static final int REPAIR_DETAIL = 2;//工单详情
    private static final int FEEDBACK_DETAIL = 3;//意见反馈详情
    private static final int ACTIVE_DETAIL = 4;//活动详情
    private static final int USER_CERTIFIED_DETAIL = 5;// 用户认证结果
    private static final int USER_MENU_PERMISSION= 6;// 用户功能列表权限设置
    private static final int MEETING_ROOM = 7;//会议室提醒

    /**
     * 收到通知时的逻辑，仅在应用运行且已登录时处理
     */
    public static void pushArrival(Context context, String extra) {
        // A missing extra, or one that fails to parse, ends here with no screen or broadcast.
        if (TextUtils.isEmpty(extra)) {
            return;
        }

        JSONObject jsonExtra = null;
        try {
            jsonExtra = JSON.parseObject(extra);
        } catch (Exception e) { e.printStackTrace();}

        if (jsonExtra == null) {
            return;
        }
        // getIntValue yields 0 when the field is absent, and 0 matches no case in the switch
        // below.
        int notificationType = jsonExtra.getIntValue("ibp_notification_type");

        boolean isAppRunning = isAppRunning(context, AppUtils.getAppPackageName());
        boolean isLogin = false;
        // The login flag is read only while the app is running, so a stored true does not count
        // once no task of the app remains.
        if (isAppRunning) {
            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(context);
            isLogin = helper.getBoolean("KEY_IS_LOGIN");
        }
        if (isAppRunning && isLogin) {//登录状态
            // Types 5 and 6 only send local broadcasts, so they refresh state without opening a
            // screen; every other type waits for a tap.
            switch (notificationType) {
                case USER_CERTIFIED_DETAIL:
                case USER_MENU_PERMISSION:
                    openAlreadyLoginNotification(context, jsonExtra);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 打开通知
     */
    public static void openPush(Context context, String extra) {
        if (TextUtils.isEmpty(extra)) {
            return;
        }

        JSONObject jsonExtra = null;
        try {
            jsonExtra = JSON.parseObject(extra);
        } catch (Exception e) { e.printStackTrace();}

        if (jsonExtra == null) {
            return;
        }

        boolean isAppRunning = isAppRunning(context, AppUtils.getAppPackageName());
        boolean isLogin = false;
        if (isAppRunning) {
            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(context);
            isLogin = helper.getBoolean("KEY_IS_LOGIN");
        }
        // Unlike arrival, every type is dispatched here, including unknown ones.
        if (isAppRunning && isLogin) {//登录状态
            openAlreadyLoginNotification(context, jsonExtra);
        } else {//未启动或未登录
            openNotLoginNotification(context, jsonExtra);
        }
    }

    /**
     * Each known type acts only when ibp_user_id matches the logged-in user, so a push for another
     * account is dropped. An unknown type, including an absent one read as 0, opens the message
     * center whatever the user.
     */
    private static void openAlreadyLoginNotification(Context context, JSONObject jsonExtra) {
        String userId = jsonExtra.getString("ibp_user_id");
        String appUrl = jsonExtra.getString("appUrl");
        boolean isCurrentUser = isCurrentUser(userId);
        int notificationType = jsonExtra.getIntValue("ibp_notification_type");

        String ibpId = jsonExtra.getString("ibp_id");
        switch (notificationType) {
            case BILL_DETAIL://账单详情
                if (isCurrentUser) {
                    JSONObject toWeexParams = WeexJumpConstant.getToWeexBaseParams();
                    toWeexParams.put("id", ibpId);
                    // Bill and feedback details use fixed page paths, while the repair, activity
                    // and meeting pages take their path from the push's appUrl.
                    WeexJumpConstant.inNewTaskOpenWeex(context, "dist/views/onlineBill/billDetails.js", toWeexParams.toJSONString());
                }
                break;
            case REPAIR_DETAIL://工单详情
                if (isCurrentUser) {
                    JSONObject toWeexParams = WeexJumpConstant.getToWeexBaseParams();
                    toWeexParams.put("id", ibpId);
                    WeexJumpConstant.inNewTaskOpenWeex(context, appUrl, toWeexParams.toJSONString());
                }
                break;
            case FEEDBACK_DETAIL://意见反馈详情
                if (isCurrentUser) {
                    JSONObject toWeexParams = WeexJumpConstant.getToWeexBaseParams();
                    toWeexParams.put("id", ibpId);
                    WeexJumpConstant.inNewTaskOpenWeex(context, "dist/views/ComplaintOpinion/details.js", toWeexParams.toJSONString());
                }
                break;
            case ACTIVE_DETAIL:
                if (isCurrentUser) {
                    gotoActiveDetail(context, appUrl, ibpId);
                }
                break;
            case USER_CERTIFIED_DETAIL:
                if (isCurrentUser) {
                    int status = jsonExtra.getIntValue("ibp_status");
                    certified(context, status);
                }
                break;
            case USER_MENU_PERMISSION:
                if (isCurrentUser) {
                    // Type 6 sends two local broadcasts: first the same contract-update action
                    // that certified sends, then the menu-permission request.
                    Intent intent = new Intent();
                    intent.setAction("ACTION_UPDATE_CONTRACT");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    Intent menuPermissionIntent = new Intent("ACTION_MENU_PERMISSION_REQUEST");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(menuPermissionIntent);
                }
                break;
            case MEETING_ROOM://会议室提醒
                if (isCurrentUser) {
                    gotoMeetingDetail(context, appUrl, ibpId);
                }
                break;
            default:
                toMessageCenter(context);
                break;
        }
    }

    /**
     * Returns false when no user id is stored or the ids differ; a null userId from the push never
     * matches.
     */
    private static boolean isCurrentUser(String userId) {
        String currentUserId = UserHelper.getUserId();
        if (null != currentUserId && currentUserId.equals(userId)) {
            return true;
        }
        return  false;
    }

    private static void openNotLoginNotification(Context context, JSONObject jsonExtra) {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(context);
        // The whole extra is stored as JSON text under one key, so a later tap made before logging
        // in replaces the earlier one.
        helper.putString("NOTIFICATION_SAVE", jsonExtra.toJSONString());
        LoginHelper.toLoginActivity(context);
    }

    private static void toMessageCenter(Context context) {
        WeexJumpConstant.inNewTaskOpenWeex(context, "dist/views/msgCenter/message.js", WeexJumpConstant.getToWeexBaseParams().toJSONString());
    }

    /**
     * Check the application is running
     *
     * @param context     Context
     * @param packageName String
     * @return boolean
     */
    private static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 tasks are inspected. A match means any task whose base activity
        // belongs to the package, not necessarily the foreground task.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);

        if (taskList.size() <= 0) {
            return false;
        }

        for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
            if (taskInfo.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private static void certified(Context context, int status) {
        // Only statuses -1, 0, 1 and 2 trigger the two refresh broadcasts; any other status does
        // nothing.
        if (status == -1
                || status == 0
                || status == 1
                || status == 2
                ) {
            //广播，用于更新合同信息
            Intent intent = new Intent();
            intent.setAction("ACTION_UPDATE_CONTRACT");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            //发送广播，用于更新 用户 默认公司
            Intent companyIntent = new Intent();
            companyIntent.setAction("ACTION_UPDATE_USER_DEFAULT_COMPANY");
            LocalBroadcastManager.getInstance(context).sendBroadcast(companyIntent);
        }
    }

    /**
     * Builds the permission record from scratch. Each listed option turns one flag on, unknown or
     * repeated options are ignored, and an empty string leaves every flag at the new object's
     * default. For example, "BILL,APPROVE" sets only the bill and approve flags. Matching is exact
     * and case-sensitive, so "bill" or " BILL" with a leading space is not recognised.
     */
    public static void menuPermission(Context context, String userId, String options) {
        FunctionPermission functionPermission = new FunctionPermission();
        functionPermission.setUserId(userId);
        if(!TextUtils.isEmpty(options)){
            String[] array = options.split(",");
            for (String str : array) {
                if ("BILL".equals(str)) {
                    functionPermission.setBillPermission(true);
                } else if ("REPORT".equals(str)) {
                    functionPermission.setReportPermission(true);
                } else if ("REVENUE".equals(str)) {
                    functionPermission.setRevenuePermission(true);
                } else if ("VERIFICATION".equals(str)) {
                    functionPermission.setVerificationPermission(true);
                } else if ("APPROVE".equals(str)) {
                    functionPermission.setApprovePermission(true);
                } else if ("PARKMANAGER".equals(str)) {
                    functionPermission.setParkmanagerPermission(true);
                } else if ("PARKINGCOUPON".equals(str)) {
                    functionPermission.setParkingcouponPermission(true);
                }
            }
        }
        // The record is written with insertOrUpdate, keyed by the given user id.
        new FunctionPermissionDao(context).insertOrUpdate(functionPermission);
    }

    private static void gotoActiveDetail(Context context, String appUrl, String ibpId) {
        JSONObject toWeexParams = WeexJumpConstant.getToWeexBaseParams();
        toWeexParams.put("id", ibpId);
        // Activity pages receive the id under both "id" and "actId".
        toWeexParams.put("actId",ibpId);
        // A launch that throws AndroidRuntimeException is only printed here and in
        // gotoMeetingDetail; the fixed-page branches have no such guard.
        try {
            WeexJumpConstant.inNewTaskOpenWeex(context, appUrl, toWeexParams.toJSONString());
        } catch (AndroidRuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void gotoMeetingDetail(Context context, String appUrl, String ibpId) {
        JSONObject toWeexParams = WeexJumpConstant.getToWeexBaseParams();
        toWeexParams.put("id", ibpId);
        try {
            WeexJumpConstant.inNewTaskOpenWeex(context, appUrl, toWeexParams.toJSONString());
        } catch (AndroidRuntimeException e) {
            e.printStackTrace();
        }
    }
}
