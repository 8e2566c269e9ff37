/*
 * Builds and drives a personal-center screen: a presenter created in onCreate loads the user's
 * data and calls back into this fragment's view methods to fill in the name, member level,
 * company, lottery banner and unread marker. The layout is inflated once and kept in rootView, and
 * the view callbacks write to widgets found in initView, so they assume the view already exists.
 * Every tap goes through one onClick switch. Most entries first ask the presenter whether the user
 * is a visitor, then open a Weex page, a presenter flow or an activity. Three request codes route
 * launched activities back through onActivityResult to the presenter. Visibility of the shop entry
 * depends on the selected market's city id.
 */
package com.aldemex.ibp.business.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.HighLight;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.general.QR.activity.QRCodeScanActivity;
import com.aldemex.general.track.TrackManager;
import com.aldemex.general.util.PermissionManager;
import com.aldemex.general.util.StatusBarUtil;
import com.aldemex.general.util.common.ConvertUtils;
import com.aldemex.general.util.common.GlideUtils;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.general.widget.NotifySetPositioningDialog;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.BaseFragment;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.base.dao.FunctionPermissionDao;
import com.aldemex.ibp.base.model.FunctionPermission;
import com.aldemex.ibp.business.me.model.VaildEvaluateModel;
import com.aldemex.ibp.business.me.presenter.IMePresenter;
import com.aldemex.ibp.business.me.presenter.impl.MePresenterImpl;
import com.aldemex.ibp.business.me.view.IMeView;
import com.aldemex.ibp.business.service.FunctionHelper;
import com.aldemex.ibp.business.service.model.FunctionData;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.lottery.LotteryActivity;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;
import com.aldemex.ibp.util.GuideHelper;
import com.aldemex.ibp.widget.ActiveScanDialog;
import com.vk.weex.widget.NormalDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 */
@NBSInstrumented
public class MeFragment extends BaseFragment implements View.OnClickListener, IMeView {

    /**
     * Cached inflated layout. Because it is kept after the first onCreateView, later view
     * re-creations reuse the same widgets and listeners instead of inflating again.
     */
    private View rootView;
    /**
     * Created in onCreate with this fragment as its view and released in onDestroy; nearly every
     * lifecycle and click path delegates to it.
     */
    private IMePresenter mePresenter;
    private ImageView photoView;
    /**
     * Unread-message marker. It is also clickable and opens the same message page as the
     * my_message row.
     */
    private ImageView redPoint;
    /**
     * Shows either the certified company name or a certification prompt; showCompany restyles it,
     * and it is the anchor the newbie guide highlights.
     */
    private TextView tenantCertified;
    private TextView vipTextView;
    private TextView usernameTextView;
    /**
     * Shown only while showLotteryActive receives a non-empty activity name.
     */
    private RelativeLayout lotteryContainer;
    private TextView lotteryActiveNameView;
    private TextView noLoginTextView;
    /**
     * Visible only when the selected market's city id equals "021"; initView and showLotteryActive
     * both apply this rule.
     */
    private RelativeLayout shopingContainer;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the three
     * values must stay distinct or results would reach the wrong presenter method.
     */
    private final int REQUEST_CODE_USER_INFO = 201;
    private final int REQUEST_CODE_TENANT_CERTIFIED = 202;
    private final int REQUEST_CODE_SCAN_QR = 203;
    private final String PAGE_NAME = "MeFragment";

    /**
     * Attaches an empty argument Bundle, so getArguments() is non-null on a fresh instance.
     */
    public static MeFragment newInstance() {
        Bundle args = new Bundle();
        MeFragment fragment = new MeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built and loadData starts here, before onCreateView, so the presenter
        // exists when onCreateView calls its show methods.
        mePresenter = new MePresenterImpl(getContext(), this);
        mePresenter.loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the presenter for the message count on every start, so returning to this screen
        // refreshes it rather than only the first load.
        mePresenter.getMessageCount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, listener wiring and the initial show* calls happen only on the first call;
        // later calls return the kept view unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            initView(rootView);
            mePresenter.showUserName();
            mePresenter.showUserIntegral();
            mePresenter.showUserPhoto();
            mePresenter.showLevel();
            // Padding for the custom status bar is added inside the first-inflation branch, so it
            // is applied once and not stacked on each view re-creation.
            if (AppConstant.NORMAL.useCustomStatusBar()) {
                StatusBarUtil.offsetViewPadding(rootView.findViewById(R.id.me_head_view));
            }
        }
        return rootView;
    }

    private void initView(View view) {
        photoView = view.findViewById(R.id.me_fragment_photo);
        usernameTextView = view.findViewById(R.id.me_fragment_user_name);
        vipTextView=view.findViewById(R.id.vip_text_view);
        tenantCertified = view.findViewById(R.id.tenant_certified);
        lotteryContainer = view.findViewById(R.id.lottery_container);
        shopingContainer = view.findViewById(R.id.my_shop);
        lotteryActiveNameView = view.findViewById(R.id.lottery_active_name);
        noLoginTextView=view.findViewById(R.id.no_login_text_view);
        noLoginTextView.setOnClickListener(this);
        redPoint = view.findViewById(R.id.red_point);
        tenantCertified.setOnClickListener(this);
        // Sets the uncertified icons as the default; showCompany replaces them once the company
        // state is known.
        tenantCertified.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_icon_my_identify), null, getResources().getDrawable(R.drawable.ic_icon_indicator_next), null);
        view.findViewById(R.id.scan_QR).setOnClickListener(this);

        view.findViewById(R.id.my_bill).setOnClickListener(this);
        shopingContainer.setOnClickListener(this);
        // Same city check as in showLotteryActive. Market data may be absent here, and a null
        // market hides the shop entry.
        MarketModel marketInfo=MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
        if (marketInfo!=null&&"021".equals(marketInfo.getCityId())){
            shopingContainer.setVisibility(View.VISIBLE);
        }else {
            shopingContainer.setVisibility(View.GONE);
        }
        view.findViewById(R.id.my_repair).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.my_feedback).setOnClickListener(this);
        view.findViewById(R.id.my_message).setOnClickListener(this);
        view.findViewById(R.id.pingjia).setOnClickListener(this);
        redPoint.setOnClickListener(this);
        view.findViewById(R.id.my_orders).setOnClickListener(this);
        view.findViewById(R.id.coupon_layout).setOnClickListener(this);
        view.findViewById(R.id.member_layout).setOnClickListener(this);
        view.findViewById(R.id.shipping_address_layout).setOnClickListener(this);
        photoView.setOnClickListener(this);
        view.findViewById(R.id.my_card_layout).setOnClickListener(this);
        view.findViewById(R.id.my_invoice_layout).setOnClickListener(this);
        // The lottery row has its own listener instead of the shared onClick, and passes the
        // currently shown activity name as the screen title.
        view.findViewById(R.id.lottery_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LotteryActivity.class);
                intent.putExtra("lotteryTitle", lotteryActiveNameView.getText());
                startActivity(intent);
            }
        });
    }

    /**
     * 显示用户图像
     *
     * @param photoUrl
     */
    @Override
    public void updateUserPhoto(String photoUrl) {
        // Frame thickness comes from a dimension resource converted to whole pixels; the frame
        // colour 0xFFFFFFFF is opaque white in ARGB.
        int strokeWidth=(int)getResources().getDimension(R.dimen.user_photo_frame_stroke);
        GlideUtils.loadCircleImgFrame(getContext(), photoUrl, photoView, R.drawable.ic_icon_my_head, R.mipmap.default_avatar,strokeWidth,0XFFFFFFFF);
    }

    /**
     * 显示用户名称
     *
     * @param userName
     */
    @Override
    public void updateUserName(String userName) {
        usernameTextView.setText(userName);
    }

    @Override
    public void showLevel(String level) {
        // Three cases. An empty level for a visitor shows only the login prompt and leaves the VIP
        // label untouched. An empty level for a logged-in user shows the default label "普通会员". A
        // non-empty level hides the prompt and shows the level text.
        if (TextUtils.isEmpty(level)){
            if (UserHelper.isVisitorLogin()) {
                noLoginTextView.setVisibility(View.VISIBLE);
            } else {
                noLoginTextView.setVisibility(View.GONE);
                vipTextView.setVisibility(View.VISIBLE);
                vipTextView.setText("普通会员");
            }
        }else {
            noLoginTextView.setVisibility(View.GONE);
            vipTextView.setVisibility(View.VISIBLE);
            vipTextView.setText(level);
        }
    }

    /**
     * With a company name, the label switches to plain text in the company colour with the success
     * icon, is left-aligned to the user name and loses its padding. Without one, it shows the
     * not-certified prompt on a black rounded background and drops the alignment rule. Either way
     * it then requests the guide.
     */
    @Override
    public void showCompany(String companyName) {
        if (!TextUtils.isEmpty(companyName)) {
            tenantCertified.setText(companyName);
            tenantCertified.setBackground(null);
            tenantCertified.setTextColor(getResources().getColor(R.color.company_normal));
            tenantCertified.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_icon_identify_success), null, getResources().getDrawable(R.drawable.ic_icon_indicator_next), null);
            // Edits the existing RelativeLayout params in place to add the alignment rule to the
            // user name view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tenantCertified.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.me_fragment_user_name);
            tenantCertified.setPadding(0, 0, 0, 0);
        } else {
            tenantCertified.setText(getResources().getString(R.string.not_has_company_text));
            tenantCertified.setBackgroundResource(R.drawable.fillet_black_bg);
            tenantCertified.setTextColor(getResources().getColor(R.color.white));
            tenantCertified.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_icon_my_identify), null, getResources().getDrawable(R.drawable.ic_icon_indicator_next), null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tenantCertified.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
        }
        // Requests the guide on every company update; the guide is labelled "me", which the guide
        // library uses to tell this guide apart from others.
        showGuide();
    }

    @Override
    public void showLotteryActive(String lotteryActiveName) {
        if (!TextUtils.isEmpty(lotteryActiveName)) {
            lotteryContainer.setVisibility(View.VISIBLE);
            lotteryActiveNameView.setText(lotteryActiveName);
        } else {
            lotteryContainer.setVisibility(View.GONE);
        }

        // Re-checks the market here because the selected market can change after the view was
        // first built in initView.
        MarketModel marketInfo=MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
        if (marketInfo!=null&&"021".equals(marketInfo.getCityId())){
            shopingContainer.setVisibility(View.VISIBLE);
        }else {
            shopingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Most cases return early for visitors with a login dialog. Some
        // cases record a tracking event before that check, so visitor taps are still counted.
        switch (view.getId()) {
            case R.id.member_layout:
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                // 会员权益
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/member/memberCenter.js");
                break;

            case R.id.shipping_address_layout:
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/address/addressList.js");
                break;

            // The avatar sends visitors straight to the login screen instead of showing the
            // not-logged-in dialog.
            case R.id.me_fragment_photo:
                if (mePresenter.isVisitor()) {
                    LoginHelper.toLoginActivity(getActivity());
                    return;
                }
                // 基本信息
                mePresenter.toUserInfo(this, REQUEST_CODE_USER_INFO);

                //添加埋点
                TrackManager.getInstance().event(getContext(), "information");
                break;
            case R.id.coupon_layout:
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                //我的兑换券
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/coupon/myCoupon.js");
                break;
            // Tracks first, then gates visitors; loadShop decides between the third-party mall and
            // the independent shop list.
            case R.id.my_shop:
                TrackManager.getInstance().event(getContext(), "me_shop");
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                loadShop();
                break;
            case R.id.my_bill:
                TrackManager.getInstance().event(getContext(), "me_bill");
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                // The bill page opens only if the certified user has status 1 and the locally
                // stored permission grants bills. Status 1 without that permission shows the
                // no-permission dialog. A missing user or any other status leads to the
                // certification prompt.
                UserModel certifiedUserInfo = UserHelper.getCertifiedUserInfo();
                if (certifiedUserInfo != null) {
                    if (certifiedUserInfo.getStatus() == 1) {
                        // Reads the function permission from the local DAO by current user id; a
                        // null result is treated like having no permission.
                        FunctionPermission functionPermission = new FunctionPermissionDao(getContext()).queryFunctionPermission(UserHelper.getUserId());
                        if(functionPermission != null && functionPermission.hasBillPermission()){
                            WeexJumpConstant.toWeexPage(getContext(), "dist/views/onlineBill/billHistory.js");
                        } else {
                            // Skipped when the fragment is no longer attached, because the dialog
                            // needs an Activity.
                            if(getActivity() != null){
                                new NormalDialog(getActivity(), R.style.notify_positioning_dialog_style)
                                        .setData(getActivity().getString(R.string.no_permission_text),
                                                 getActivity().getString(R.string.contact_admin_permission_text))
                                        .setCancelText("")
                                        .setDoneText("知道了").show();
                            }
                        }
                    } else {
                        getCertified();
                    }
                } else {
                    getCertified();
                }
                break;
            case R.id.my_repair:
                TrackManager.getInstance().event(getContext(), "me_repair");
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                //我的维修
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/MyRevision/list.js");
                break;
            case R.id.my_orders:
                TrackManager.getInstance().event(getContext(), "me_order");
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                //我的订单
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/myOrder/list.js");
                break;
            case R.id.my_card_layout:
                TrackManager.getInstance().event(getContext(), "my_card");
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                //我的卡
                mePresenter.getMPayPortale();
                break;
            case R.id.my_invoice_layout:
                TrackManager.getInstance().event(getContext(), "my_invoice");
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                // 发票
                mePresenter.invoicePermission();
                break;
            // The red dot and the message row share one branch, so both record "me_news" and open
            // the message center.
            case R.id.red_point:
            case R.id.my_message:
                TrackManager.getInstance().event(getContext(), "me_news");
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                // 消息
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/msgCenter/message.js");
                break;
            case R.id.my_feedback:
                TrackManager.getInstance().event(getContext(), "me_complain");
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                // 投诉与建议
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/ComplaintOpinion/list.js");
                break;
            case R.id.tenant_certified:
                TrackManager.getInstance().event(getContext(), "tenant");
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                // 租户认证
                mePresenter.toCertifiedCenter(this, REQUEST_CODE_TENANT_CERTIFIED);
                break;
            // Only visitors act on this tap, by going to login; for logged-in users it does
            // nothing.
            case R.id.no_login_text_view:
                if (mePresenter.isVisitor()) {
                    LoginHelper.toLoginActivity(getActivity());
                    return;
                }
                break;
            case R.id.scan_QR:
                if (mePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                toScanQR();
                break;
            // Settings has no visitor check and stays reachable without login.
            case R.id.setting:
                TrackManager.getInstance().event(getContext(), "setting");
                mePresenter.toSetting(this);
                break;
            // The visitor check for the evaluation entry is done inside pingjia rather than in
            // this switch.
            case R.id.pingjia:
                pingjia(this);
                break;
            default:
                break;
        }
    }

    /**
     * For city "021", a saved MHLM consent opens the third-party mall directly. Without it, a
     * disclosure dialog is shown, and "同意" calls grantTypeAction("mhlm"), which saves the consent
     * on success so the dialog is not shown again. Other markets, including no market, open the
     * independent shop list.
     */
    private void loadShop(){
        MarketModel marketInfo=MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
        if (marketInfo!=null&&"021".equals(marketInfo.getCityId())){
            if (UserHelper.getMHLMType()){
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/ProductionCity/mall.js"); // 第三方数据
            }else{
                new NormalDialog(getActivity(), R.style.notify_positioning_dialog_style)
                        .setData("","即将打开第三方页面，该第三方根据其服务规则自行向您提供服务和收集个人信息，相关责任将由该第三方承担。")
                        .setOnDialogClickListener(new NormalDialog.OnDialogClickListener() {
                            @Override
                            public boolean onClickDone() {
                                grantTypeAction("mhlm");
                                return true;
                            }

                            @Override
                            public boolean onClickCancel() {
                                return true;
                            }
                        })
                        .setDoneText("同意").show();
            }
        }else{
            WeexJumpConstant.toWeexPage(getContext(), "dist/views/mall/shopList.js?independent=true"); // 独立数据
        }
    }

    /**
     * 授权
     */
    public void grantTypeAction(final String type) {
        // Posts the grant type to the grant endpoint with no response body class. A success
        // response stores the consent flag and opens the mall. A failed response shows the server
        // message in a centred toast. onError does nothing.
        Map<String, Object> map = new HashMap<>();
        map.put("grantType", type);
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_POST_USERSAPI_GRANT,
                map, null, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                       if (responseModel.isSuccess()) {
                           try {
                               // For type "vsh" a successful grant neither stores the MHLM flag
                               // nor navigates.
                               if(!type.equals("vsh")) {
                                   UserHelper.saveMHLMType(true);
                                   WeexJumpConstant.toWeexPage(getContext(), "dist/views/ProductionCity/mall.js"); // 第三方数据
                               }
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       } else {
                           ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                           ToastUtils.showShort(responseModel.getRes().getMsg());
                       }
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {

                    }
                });
    }

    /**
     * Takes the fragment used to launch the web page from inside the async callback. It posts type
     * 1 and expects a VaildEvaluateModel body. A null or empty URL shows a failure toast;
     * otherwise WebViewActivity opens with the title "评价" and that URL.
     */
    private void pingjia(final Fragment fragment){
        if (mePresenter.isVisitor()) {
            showNoPermissionMessage();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("type", 1);
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_POST_evaluateApi_vaildEvaluate,
                map, VaildEvaluateModel.class, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                if (responseModel.isSuccess()) {
                    // The cast is valid because VaildEvaluateModel.class was passed as the
                    // response type in the request above.
                    VaildEvaluateModel res = (VaildEvaluateModel) responseModel.getBody();
                    if (res.getUrl() == null || res.getUrl().length() <= 0) {
                        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.showShort("获取评价连接失败");
                    } else {
                        Intent intent = new Intent(fragment.getContext(), WebViewActivity.class);
                        intent.putExtra("WEB_ACTIVITY_TITLE", "评价");
                        intent.putExtra("WEB_URL", res.getUrl());
                        fragment.startActivity(intent);
                    }
                } else {
                    ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.showShort(responseModel.getRes().getMsg());
                }
            }

            @Override
            public void onError(ResponseModel responseModel) {

            }
        });
    }


    /**
     * Only RESULT_OK results are forwarded, each with its Intent to the matching presenter method.
     * Cancelled results and unknown request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_USER_INFO:
                if (resultCode == Activity.RESULT_OK) {
                    mePresenter.changeUserInfo(data);
                }
                break;
            case REQUEST_CODE_TENANT_CERTIFIED:
                if (resultCode == Activity.RESULT_OK) {
                    mePresenter.changeTenantCertified(data);
                }
                break;
            case REQUEST_CODE_SCAN_QR:
                if (resultCode == Activity.RESULT_OK) {
                    mePresenter.scanQRBack(data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without camera permission, a dialog is shown that leads to the app settings, and no scan
     * starts. With permission, the scanner is started for a result that returns under
     * REQUEST_CODE_SCAN_QR.
     */
    private void toScanQR() {
        if (!PermissionManager.getInstance().checkPermissions(getContext(), PermissionManager.CAMERA_PERMISSIONS)) {
            this.openNotifySetPositioningPermissionsDialog(getActivity(), "请打开【相机】和【存储权限】开关，并重试拍照操作");
            return;
        }
        Intent goToQr = new Intent(getContext(), QRCodeScanActivity.class);
        startActivityForResult(goToQr, REQUEST_CODE_SCAN_QR);
    }

    /**
     * Shows the sign-in outcome from a scan in a dialog that cannot be dismissed by tapping
     * outside it.
     */
    @Override
    public void signInResult(int code, String name, String reason) {
        ActiveScanDialog dialog = new ActiveScanDialog(getContext(), R.style.notify_positioning_dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setSignIn(code, name, reason);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the fragment's own teardown.
        mePresenter.onDestroy();
        super.onDestroy();
    }

    // 显示未登录提示对话框
    private void showNoPermissionMessage() {
        LoginHelper.showNoLoginDialog(getActivity());
    }

    @Override
    public void showMessage(String content) {
        // Returns silently when detached, since the dialog needs an Activity.
        if (getActivity() == null) return;
        new NormalDialog(getActivity(), R.style.notify_positioning_dialog_style)
                .setData("友情提示", content)
                .setCancelText("")
                .setDoneText("知道了")
                .show();
    }

    @Override
    public void showRequestProgress() {
        showProgress();
    }

    @Override
    public void hideRequestProgress() {
        hideProgress();
    }

    /**
     * 打开权限设置提示对话框
     */
    private void openNotifySetPositioningPermissionsDialog(Context context, String message) {
        // The dialog's settings button calls openSetting, so the user can grant the missing
        // permission and retry.
        NotifySetPositioningDialog notifySetPositioningDialog = new NotifySetPositioningDialog(context, R.style.notify_positioning_dialog_style, new NotifySetPositioningDialog.OnClickSettingPermissionsListener() {
            @Override
            public void onClickSettingPermissions() {
                openSetting();
            }
        });
        notifySetPositioningDialog.setNoticeContent(message);
        notifySetPositioningDialog.setCanceledOnTouchOutside(false);
        notifySetPositioningDialog.show();
    }

    private void openSetting() {
        // The "package:" URI with this app's package name opens this app's details page in system
        // settings rather than the general settings screen.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public String getPageName() {
        return PAGE_NAME;
    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isInit) {
        // Each time the page becomes visible to the user, the presenter refetches the user by
        // relation id; hiding the page triggers nothing.
        super.onVisibilityChangedToUser(isVisibleToUser, isInit);
        if (isVisibleToUser) {
            mePresenter.getUserByRelationId();
        }
    }

    @Override
    public void showRedPoint(boolean isUnRead) {
        // Guards against a call that arrives before initView has set the marker.
        if (redPoint != null) {
            if (isUnRead) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Intentionally a no-op here: the integral value the presenter delivers is not displayed.
     */
    @Override
    public void showUserIntegral(String intergalValue) {
    }

    /**
     * Highlights tenantCertified with a rounded rectangle padded by 19dp and places the hint below
     * it. The hint's top margin is the label's bottom plus its height plus 20dp. For example,
     * bottom 300px, height 60px and 20dp = 60px at density 3 give a margin of 420px.
     */
    public void showGuide() {
        int padding= ConvertUtils.dp2px(19);
        NewbieGuide
                .with(this)
                .setLabel("me")//设置引导层标示区分多个引导层，不设置则默认。使用同一界面内有多个引导层时，请分别设置。
                .addGuidePage(GuideHelper.getGuidePage(tenantCertified, HighLight.Shape.ROUND_RECTANGLE, padding,10, R.layout.guide_identification_layout, R.id.guide_button, new OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        View container=view.findViewById(R.id.guide_container);
                        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) container.getLayoutParams();
                        layoutParams.topMargin = tenantCertified.getBottom() + tenantCertified.getHeight()+ConvertUtils.dp2px(20);
                    }
                }))
                .show();
    }

    /**
     * Records the tap, then maps the permission check result: -1 shows the login dialog, -2 offers
     * certification naming the function, 0 shows the no-permission dialog, and any other code
     * opens the function's link.
     */
    public void onFunctionClick(boolean isVisitor, FunctionPermission permission, FunctionData functionData){
        FunctionHelper.trackFunction(getContext(),functionData);
        int errCode=FunctionHelper.checkPermission(isVisitor,permission,functionData);
        if(errCode==-1){
            LoginHelper.showNoLoginDialog(getActivity());
        }else if(errCode==-2){
            if(getActivity() != null){

                new NormalDialog(getActivity(), R.style.notify_positioning_dialog_style)
                        .setData("",functionData.getFunctionName() + getActivity().getString(R.string.certification_do_text))
                        .setDialogImage(R.drawable.img_identify_small)
                        .setOnDialogClickListener(new NormalDialog.OnDialogClickListener() {
                            @Override
                            public boolean onClickDone() {
                                FunctionHelper.toCertifiedCenter(getActivity());
                                return true;
                            }

                            @Override
                            public boolean onClickCancel() {
                                return true;
                            }
                        })
                        .setCancelText("取消")
                        .setDoneText("去认证").show();
            }

        } else if(errCode==0){
            if(getActivity() != null){
                new NormalDialog(getActivity(), R.style.notify_positioning_dialog_style)
                        .setData(getActivity().getString(R.string.no_permission_text),
                                getActivity().getString(R.string.contact_admin_permission_text))
                        .setCancelText("")
                        .setDoneText("知道了").show();
            }
        }else{
            //执行正常流程
            FunctionHelper.openFunctionLink(getActivity(),functionData);
        }
    }

    /**
     * Asks the user to certify before using the enterprise bill; "去认证" opens the certification
     * center and either button closes the dialog. Nothing is shown when detached.
     */
    public void getCertified(){
        if(getActivity() != null){

            new NormalDialog(getActivity(), R.style.notify_positioning_dialog_style)
                    .setData("","企业账单" + getActivity().getString(R.string.certification_do_text))
                    .setDialogImage(R.drawable.img_identify_small)
                    .setOnDialogClickListener(new NormalDialog.OnDialogClickListener() {
                        @Override
                        public boolean onClickDone() {
                            FunctionHelper.toCertifiedCenter(getActivity());
                            return true;
                        }

                        @Override
                        public boolean onClickCancel() {
                            return true;
                        }
                    })
                    .setCancelText("取消")
                    .setDoneText("去认证").show();
        }
    }

}
