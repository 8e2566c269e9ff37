/*
 * Drives a prize-wheel screen. getMbLotteryActiveAward loads the active lottery for the registered
 * user's selected market, builds the wheel's labels, colors and icons, stores the activity id and
 * draw permission, and fills the chance, cost, description and countdown texts. When the list is
 * to be shown, it chains getMbLotteryItemByActiveId to fill the winner notices and list. doLottery
 * then posts a draw with the member code, market id and activity id that the load stored, and
 * turns the returned award id into a wheel position for the view to spin to. showSelectItem shows
 * the award matched by that lookup in a dialog; other output goes through LotteryView.
 */
package com.aldemex.ibp.lottery.presenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.lottery.adapter.LotterylistAdapter;
import com.aldemex.ibp.lottery.model.DoLotteryModel;
import com.aldemex.ibp.lottery.model.LotteryItemModel;
import com.aldemex.ibp.lottery.model.LotteryModel;
import com.aldemex.ibp.lottery.widget.DialogBuilder;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;
import com.vk.weex.util.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class LotteryPresenter implements BaseContract.BasePresenter {

    /**
     * memberCode and marketId are copied from the current user and market by
     * getMbLotteryActiveAward, and doLottery sends them again.
     */
    private String memberCode;
    private String marketId;
    /**
     * Id of the active lottery from the last successful load; both the winner-list request and
     * doLottery send it.
     */
    private String activeId;
    private String selectAwardId;
    /**
     * Gates doLottery. It is false until a load reports permission, and each load or draw answer
     * that carries the activity rewrites it together with reason.
     */
    private boolean perm = false;
    /**
     * Shown by doLottery while perm is false; replaced by the server's reason whenever an answer
     * denies permission.
     */
    private String reason = "没有抽奖权限";
    /**
     * Kept from the load so that doLottery can reformat the chance text with the new count its own
     * answer returns.
     */
    private String type = "";
    /**
     * Seconds left until the end of the activity's last day, counted down once per second by the
     * ticker from setCountDownTime.
     */
    private long duringTime;
    private LotteryView mView;
    private LotterylistAdapter adapter;
    /**
     * Used for resources, inflation, the result dialog and the lifecycle that ends the countdown.
     */
    private AppCompatActivity activity;
    /**
     * Awards in wheel order. Each index matches the label, color and bitmap at the same index
     * passed to showLotteryView, and getPositionFromDoLottery searches this list.
     */
    private List<LotteryModel.MbLotteryActiveAwardsBean> awardsList;
    /**
     * Award matched by the last successful draw lookup; stays null until a draw answer's award id
     * is found in awardsList.
     */
    private LotteryModel.MbLotteryActiveAwardsBean selectItem;

    public LotteryPresenter(AppCompatActivity activity, BaseContract.BaseView baseView) {
        this.activity = activity;
        // The view passed in must implement LotteryView, or this cast throws ClassCastException.
        this.mView = (LotteryView) baseView;
    }

    /**
     * Returns the stored difference even when it is zero or negative, because setCountDownTime
     * stores it before checking; before any load it is 0.
     */
    public long getDuringTime() {

        return duringTime;
    }

    /**
     * Entry point for the screen's data. With no registered user or selected market it sends
     * nothing and leaves every field as it was.
     */
    public void getMbLotteryActiveAward() {
        UserModel userModel = UserHelper.getRegisterUserInfo();
        MarketModel currentMarket = MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
        if (currentMarket == null || userModel == null) {
            return;
        }

        marketId = currentMarket.getMarketId();
        memberCode = userModel.getMemberCode();

        HashMap<String, Object> params = new HashMap<>();
        params.put("memberCode", memberCode);
        params.put("marketId", marketId);


        // onError is empty, so a failed request leaves the screen unfilled and perm unchanged.
        IbpHttpManager.RequestAsyncManager.requestPostMap("https://api.example/member.api/mbLotteryApi/getMbLotteryActiveAward",
                params, LotteryModel.class, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onError(ResponseModel response) {
                    }

                    @Override
                    public void onSuccess(ResponseModel response) {
                        // A refused answer shows the server message; a successful answer without a
                        // body changes nothing.
                        if (response.isSuccess()) {
                            if (response.getBody() != null) {
                                LotteryModel lotteryModel = (LotteryModel) response.getBody();
                                awardsList = lotteryModel.getMbLotteryActiveAwards();
                                // The wheel is built even when the activity object is missing, but
                                // permission, texts and countdown are only updated when it is
                                // present.
                                createLotteryDetail(awardsList);

                                if (lotteryModel.getMbLotteryActive() != null) {
                                    activeId = lotteryModel.getMbLotteryActive().getId();
                                    if (lotteryModel.getMbLotteryActive().isPerm()) {
                                        perm = true;
                                    } else {
                                        perm = false;
                                        reason = lotteryModel.getMbLotteryActive().getReason();
                                    }

                                    // A value other than "0" or "1" neither hides the list nor
                                    // requests it.
                                    if (lotteryModel.getMbLotteryActive().getIsShowList().equals("0")) {//1:显示，0：隐藏
                                        mView.showAwardsList(false);
                                    } else if (lotteryModel.getMbLotteryActive().getIsShowList().equals("1")) {
                                        // Runs only after activeId was set above, and that request
                                        // sends it.
                                        getMbLotteryItemByActiveId();
                                    }

                                    type = lotteryModel.getMbLotteryActive().getType();//0：每日，1：一次
                                    setFormatChanceText(type, lotteryModel.getMbLotteryActive().getNum());
                                    setIntegrationText(lotteryModel.getMbLotteryActive().getIntegration());
                                    mView.setActiveDescText(lotteryModel.getMbLotteryActive().getDescr());
                                    setCountDownTime(lotteryModel.getMbLotteryActive().getEndTime());
                                }
                            }
                        } else {
                            mView.showMessage(response.getRes().getMsg());
                        }
                    }
                });
    }

    /**
     * Picks the sentence by type and inserts num. Any other type, including the initial empty
     * string, shows an empty text; type "1" with num 3 gives the once-only sentence with 3.
     */
    private void setFormatChanceText(String type, int num) {
        String content = "";
        switch (type) {
            case "0":
                content = String.format(Locale.CHINA, "您今日还有%d次抽奖机会", num);
                break;
            case "1":
                content = String.format(Locale.CHINA, "您还有%d次抽奖机会", num);
                break;
        }
        mView.showChanceText(content);
    }

    private void setIntegrationText(int num) {
        // Zero cost shows the free label; a cost of 20 becomes "-20积分".
        String integrationString = num == 0 ? "免费" : String.format(Locale.CHINA, "-%d积分", num);
        mView.showIntegrationTextText(integrationString);
    }

    /**
     * date is parsed as yyyyMMdd with 23:59:59 appended. If that moment is 90061 seconds away,
     * duringTime starts at 90061 and take lets the ticker emit 90061 times, each decrementing and
     * redrawing, so the last tick shows zero.
     */
    private void setCountDownTime(String date) {
        long endTime = Utils.parseTime(String.format("%s 23:59:59", date), "yyyyMMdd HH:mm:ss");
        duringTime = (endTime - Calendar.getInstance().getTimeInMillis()) / 1000;
        // An end that has already passed starts no ticker and leaves the countdown text unset.
        if (duringTime <= 0) {
            return;
        }

        // The subscription is tied to the activity's ON_DESTROY, so ticks stop updating the view
        // once the screen is destroyed.
        Observable.interval(1, TimeUnit.SECONDS)//每隔一秒发送一条数据
                .take(duringTime)//设置循环次数
                .observeOn(AndroidSchedulers.mainThread())//回到主线程处理
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Long value) {
                        duringTime--;
                        setCountDownText(duringTime);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Splits a second count into days, hours, minutes and seconds, each zero-padded to two digits.
     * For example, 90061 gives 1 day, 1 hour, 1 minute and 1 second, shown as "01" four times;
     * more than 99 days prints more digits.
     */
    private void setCountDownText(long second) {
        long day = second / 60 / 60 / 24;
        long hour = second / 60 / 60 % 24;
        long minute = second / 60 % 60;
        long finalSecond = second % 60;

        String dayString = String.format("%02d", day);
        String hourString = String.format("%02d", hour);
        String minuteString = String.format("%02d", minute);
        String secondString = String.format("%02d", finalSecond);

        mView.setCountDownContent(dayString, hourString, minuteString, secondString);
    }

    /**
     * Builds three lists in award order for the wheel and hands them to the view; a null or empty
     * award list leaves the wheel untouched.
     */
    private void createLotteryDetail(List<LotteryModel.MbLotteryActiveAwardsBean> itemsBeans) {
        List<Bitmap> bitmaps = new ArrayList<>();
        List<String> itemMarkers = new ArrayList<>();//每个item 的描述文本
        List<Integer> colors = new ArrayList<>();

        if (itemsBeans != null && itemsBeans.size() > 0) {

            for (int i = 0; i < itemsBeans.size(); i++) {
                itemMarkers.add(itemsBeans.get(i).getAwardName());

                // colors.size() equals i here, so even positions take the first shade and odd
                // positions the second.
                if (colors.size() % 2 == 0) {
                    colors.add(Color.parseColor("#FFEAC8"));
                } else {
                    colors.add(Color.parseColor("#FFE0A9"));
                }

                //如果最后剩余的一个item和palte的第一个颜色太接近 所以拿出来单独处理下
                if (i == itemsBeans.size() - 1 && itemsBeans.size() % 2 != 0) {
                    // Five awards therefore get first, second, first, second, third, so the last
                    // slice never repeats slice 0's shade.
                    colors.set(i, Color.parseColor("#FFD795"));
                }
                // A source outside the four known codes adds a null bitmap, which keeps the three
                // lists aligned.
                bitmaps.add(getAwardBitmp(itemsBeans.get(i).getAwardSource()));
            }

            mView.showLotteryView(itemMarkers, colors, bitmaps);
        }

    }

    /**
     * Decodes the drawable for the source on every call and passes it through
     * BitmapUtils.getCirleBitmap; unknown sources return null.
     */
    public Bitmap getAwardBitmp(String awardSource) {
        Bitmap bitmap = null;
        switch (awardSource) {//来源0：商品，1：积分，2：优惠券，3：谢谢参与
            case LotterySource.COUPON:
                bitmap = BitmapUtils.getCirleBitmap(NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.img_lottery_coupon));
                break;
            case LotterySource.INTEGRAL:
                bitmap = BitmapUtils.getCirleBitmap(NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.img_lottery_integral));
                break;
            case LotterySource.THANKS:
                bitmap = BitmapUtils.getCirleBitmap(NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.img_lottery_thanks));
                break;
            case LotterySource.GOODS:
                bitmap = BitmapUtils.getCirleBitmap(NBSBitmapFactoryInstrumentation.decodeResource(activity.getResources(), R.drawable.img_lottery_goods));
                break;
        }
        return bitmap;
    }

    /**
     * Fetches the winners for activeId. Every winner becomes a notice item, at most the first four
     * go to the list adapter, and the total count goes to setAwardPeopleCount.
     */
    private void getMbLotteryItemByActiveId() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("activeId", activeId);

        IbpHttpManager.RequestAsyncManager.requestPostMap("https://api.example/member.api/mbLotteryApi/getMbLotteryItemByActiveId",
                params, LotteryItemModel.class, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onError(ResponseModel response) {
                    }

                    @Override
                    public void onSuccess(ResponseModel response) {
                        if (response.isSuccess()) {
                            if (response.getBody() != null) {
                                LotteryItemModel lotteryItemModel = (LotteryItemModel) response.getBody();
                                addNotificationView(lotteryItemModel.getMbLotteryItems());
                                // notificationStart is called even when no notice was added.
                                mView.notificationStart();

                                if (lotteryItemModel.getMbLotteryItems() != null) {
                                    List<LotteryItemModel.MbLotteryItemsBean> itemsBeans = lotteryItemModel.getMbLotteryItems();
                                    if (lotteryItemModel.getMbLotteryItems().size() > 4) {
                                        // subList gives a view of the first four winners, backed
                                        // by the answer's list.
                                        itemsBeans = itemsBeans.subList(0, 4);
                                    }

                                    adapter = new LotterylistAdapter(R.layout.lottery_list_item_layout, itemsBeans);
                                    mView.setAdapter(adapter);
                                }

                                // The total comes from its own field of the answer, not from the
                                // list size, so it can exceed the four rows shown.
                                setAwardPeopleCount(lotteryItemModel.getMbLotteryItemCount());

                            }
                        } else {
                            mView.showMessage(response.getRes().getMsg());
                        }
                    }
                });
    }

    /**
     * Colors only the count. For 12 the text is the five-character prefix plus "12人", so the span
     * covers characters 5 to 8, end exclusive.
     */
    private void setAwardPeopleCount(int count) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String countString = String.format("%d人", count);
        String prefix = "累计中奖 ";
        builder.append(prefix);
        builder.append(countString);
        //设置字体颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF6845"));
        builder.setSpan(colorSpan, prefix.length(), prefix.length() + countString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mView.setAwardPeopleCount(builder);
    }

    /**
     * Adds one masked-phone notice per winner with the award name colored. The list is shown only
     * when at least one winner exists; an answer with no list adds none.
     */
    private void addNotificationView(List<LotteryItemModel.MbLotteryItemsBean> itemsBeans) {
        if (itemsBeans != null && itemsBeans.size() > 0) {
            for (LotteryItemModel.MbLotteryItemsBean itemsBean : itemsBeans) {
                View noticeView = LayoutInflater.from(activity).inflate(R.layout.lottery_notice_item_layout, null);
                TextView textView = noticeView.findViewById(R.id.notice_item_text);
                String userPhone = itemsBean.getRelationPhone();

                // The pattern and replacement both come from string resources, so those resources
                // decide how the phone number is masked.
                userPhone = userPhone.replaceAll(activity.getString(R.string.phone_start_reg),
                        activity.getString(R.string.phone_replacement_text));
                String showContent = String.format("恭喜 “%s” 抽中 ", userPhone);
                String awardContent = itemsBean.getAwardName();

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(showContent);
                builder.append(awardContent);
                //设置字体颜色
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF6845"));
                // The span starts where the award name starts, so only the name is colored.
                builder.setSpan(colorSpan, showContent.length(), showContent.length() + awardContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(builder);

                mView.addNoticeItem(noticeView);
            }

            mView.showAwardsList(true);
        }
    }

    /**
     * Requests one draw. While perm is false it only shows reason. perm only turns true in a load
     * answer that also set activeId, after memberCode and marketId were set, so no draw goes out
     * before such a load.
     */
    public void doLottery() {
        if (!perm) {
            mView.showMessage(reason);
            return;
        }

        // The button stays disabled until the answer arrives; onError and the end of onSuccess
        // both re-enable it, which blocks overlapping draws.
        mView.setLotteryButtonClickable(false);

        HashMap<String, Object> params = new HashMap<>();
        params.put("memberCode", memberCode);
        params.put("marketId", marketId);
        params.put("activeId", activeId);

        IbpHttpManager.RequestAsyncManager.requestPostMap("https://api.example/member.api/mbLotteryApi/doLottery",
                params, DoLotteryModel.class, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onError(ResponseModel response) {
                        mView.setLotteryButtonClickable(true);
                    }

                    @Override
                    public void onSuccess(ResponseModel response) {
                        if (response.isSuccess()) {
                            if (response.getBody() != null) {
                                DoLotteryModel doLotteryModel = (DoLotteryModel) response.getBody();

                                if (doLotteryModel.getMbLotteryActive() != null) {
                                    if (doLotteryModel.getMbLotteryActive().isPerm()) {
                                        selectAwardId = doLotteryModel.getMbLotteryActiveAwardId();
                                        // Also sets selectItem, which showSelectItem later reads.
                                        int selectPosition = getPositionFromDoLottery(selectAwardId);

                                        setFormatChanceText(type, doLotteryModel.getMbLotteryActive().getNum());
                                        mView.startRotate(selectPosition);
                                        perm = true;
                                    } else {
                                        perm = false;
                                        reason = doLotteryModel.getMbLotteryActive().getReason();
                                        // An empty reason is stored without showing a message.
                                        if (!TextUtils.isEmpty(reason)) {
                                            mView.showMessage(reason);
                                        }
                                    }
                                }

                            }
                        } else {
                            mView.showMessage(response.getRes().getMsg());
                        }
                        mView.setLotteryButtonClickable(true);
                    }
                });
    }

    /**
     * Maps an award id to the wheel position startRotate expects: index 0 maps to 1, and any other
     * index i maps to size - i + 1. With six awards, index 2 gives 5 and index 5 gives 2. An id
     * not in the list returns 0 and leaves selectItem as it was.
     */
    private int getPositionFromDoLottery(String selectId) {
        int position = 0;
        for (int i = 0; i < awardsList.size(); i++) {
            if (awardsList.get(i).getId().equals(selectId)) {
                position = i == 0 ? 1 : awardsList.size() - i + 1;
                selectItem = awardsList.get(i);
                break;
            }
        }

        return position;
    }

    /**
     * 显示抽奖结果的弹出框
     */
    public void showSelectItem() {
        // Does nothing until a draw answer has matched an award.
        if (selectItem != null) {
            String title;
            String text;
            // Only the thanks source gets the no-prize title. That title has no %s, so
            // String.format ignores the award name passed to it.
            switch (selectItem.getAwardSource()) {
                case LotterySource.COUPON:
                    title = "恭喜，\n获得%s~";
                    break;
                case LotterySource.THANKS:
                    title = "很遗憾，\n没有中奖~";
                    break;
                default:
                    title = "恭喜，\n获得%s~";
                    break;
            }
            text = String.format(Locale.CHINA, title, selectItem.getAwardName());

            // The dialog hides the close icon and the center container, makes btn_get_bond the
            // dismiss view, and shows the icon that getAwardBitmp gives for the award's source.
            DialogBuilder builder = new DialogBuilder(activity, R.style.AdsDialogTheme, R.layout.dialog_ads_show);
            builder
                    .setViewVisible(R.id.icon_close, View.GONE)
                    .setViewVisible(R.id.dialog_center_container, View.GONE)
                    .setText(R.id.btn_get_bond, "确定")
                    .setText(R.id.tv_ads_title, text)
                    .setCancelViewId(R.id.btn_get_bond)
                    .setViewVisible(R.id.dialog_center_image, View.VISIBLE)
                    .setImageBitmap(R.id.dialog_center_image, getAwardBitmp(selectItem.getAwardSource()))
                    .build()
                    .show();
        }
    }

}
