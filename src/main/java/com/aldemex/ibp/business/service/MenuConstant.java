/*
 * Holds the integer type codes that identify service menu entries, grouped by business area, and
 * builds a shared list of all menu entries. getAllMenu reads the menu config from Hawk under a
 * lock and rebuilds the list from its feedback, park and manage lists in that order. It returns
 * the previous list when no config is stored, and null if none was ever found. The Context
 * argument is not read.
 */
package com.aldemex.ibp.business.service;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.aldemex.ibp.business.home.model.CustomMenuConfigModel;
import com.aldemex.ibp.business.home.model.ServerMenuModel;
import com.aldemex.ibp.business.service.model.FunctionData;

import java.util.ArrayList;
import java.util.List;

public class MenuConstant {

    // 事务管家
    public static final int HOUSEKEEPER_REPORTS = 201;                          //数据报表
    public static final int HOUSEKEEPER_ONLINE_BILL = 202;                      //在线账单
    public static final int HOUSEKEEPER_REVENUE = 205;                          //财务看板

    // 服务大厅
    public static final int PARK_SERVICE_REPAIR = 101;                          //报事报修
    public static final int PARK_SERVICE_CUSTOM_RESERVE = 102;                  //定制预定
    public static final int PARK_SERVICE_MEETING_ROOM = 103;                    //会议室预定
    public static final int PARK_SERVICE_TENANT_FEEDBACK = 105;                 //意见反馈
    public static final int PARK_SERVICE_NAVIGATION = 104;                      //地图导航
    public static final int PARK_SERVICE_Cloud_Printing = 113;                  //云打印
    public static final int PARK_SERVICE_CALL_CENTER = 107;                     //物业呼叫中心
    public static final int PARK_SERVICE_SHARING_SPACE = 112;                   //共享空间
    /**
     * A capacity, not a menu type code, though it sits among them.
     */
    public static final int HOME_LINK_MAX_COUNT = 7;                            //添加首页链接的最大数量
    public static final int PARK_SERVICE_SHUTTLE_BUS = 111;                     //班车信息
    public static final int PARK_SERVICE_AVD_CENTER = 109;                      //广告发布

    //租户企业服务
    public static final int ENTERPRISE_SERVICE_SPACE_ALLOCATION = 203;          //空间分配
    public static final int ENTERPRISE_SERVICE_TICKET = 204;                    //工单预览
    public static final int ENTERPRISE_SERVICE_APPROVAL = 206;                  //审批表单
    public static final int ENTERPRISE_SERVICE_PROVIDER_DIRECTORY = 106;        //服务商目录
    public static final int ENTERPRISE_SERVICE_RECHARGE = 207;
    public static final int ENTERPRISE_SERVICE_ENTRANCE_GUARD=304;              //门禁授权
    public static final int ENTERPRISE_SERVICE_SIGN_IN=305;                     //员工签到
    public static final int ENTERPRISE_SERVICE_ADDRESS_BOOK=306;                //通讯录
    public static final int ENTERPRISE_SERVICE_RECEIPT_SLICES=307 ;             //电子发票


    //停车服务
    public static final int PARKING_SERVICE_OFFER_APPLICATION = 301;
    public static final int PARKING_SERVICE_MONTHLY_PAYMENT = 302;              //月租缴费

    public static final int PARKING_SERVICE_STOP_PAYMENT = 303;                 //停车缴费

    /**
     * Type code the adapters check to render a placeholder slot.
     */
    public static final int EMPTY_OBJ = 999;                                    //空的Menu


    /**
     * Replaced by a new list on each rebuild, so a list handed out earlier is not changed by later
     * calls.
     */
    private static List<FunctionData> allMenuData = null;

    /**
     * Makes concurrent getAllMenu calls rebuild and return the shared list one at a time.
     */
    private static final Object lock = new Object();

    public static List<FunctionData> getAllMenu(Context context) {
        synchronized (lock) {
            // 菜单配置从 Hawk 缓存中读取,为空时沿用上次的结果
            CustomMenuConfigModel customMenuConfig = Hawk.get("MENU_CONFIG_MODEL");
            if (customMenuConfig != null) {
                // Assigned before the adds because addFunctionMenu appends to this static field.
                allMenuData = new ArrayList<>();

                addFunctionMenu(customMenuConfig.getFeedbackList());
                addFunctionMenu(customMenuConfig.getParkList());
                addFunctionMenu(customMenuConfig.getManageList());
            }
            return allMenuData;
        }
    }

    /**
     * Wraps each server entry in a FunctionData and appends it to allMenuData, which must already
     * be non-null; the method takes no lock of its own, so outside getAllMenu it runs unguarded.
     */
    public static void addFunctionMenu(List<ServerMenuModel> serverMenuModels) {
        for (ServerMenuModel serverMenuModel : serverMenuModels) {
            FunctionData functionData = new FunctionData(serverMenuModel);
            allMenuData.add(functionData);
        }
    }
}
