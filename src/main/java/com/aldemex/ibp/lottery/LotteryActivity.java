/*
 * Lottery screen as the view side of LotteryPresenter. onCreate binds the views, then the
 * presenter loads the lottery and pushes back the wheel sectors, the chance and points text, the
 * countdown, the notices and the winners list through the LotteryView methods. A start tap asks
 * the presenter to draw, and the presenter answers with startRotate; when the wheel stops,
 * rotateEnd asks the presenter to show the result. Notice views are added one by one, and
 * notificationStart begins the scrolling that onDestroy stops.
 */
package com.aldemex.ibp.lottery;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.HeadBarActivity;
import com.aldemex.ibp.lottery.presenter.LotteryPresenter;
import com.aldemex.ibp.lottery.presenter.LotteryView;
import com.norteria.lotterylib.WheelSurfPanView;
import com.norteria.lotterylib.listener.RotateListener;

import java.util.List;

/**
 * 抽奖：转盘、抽奖按钮、中奖滚动通知和中奖名单、活动倒计时；标题为 lotteryTitle
 */
public class LotteryActivity extends HeadBarActivity implements LotteryView, View.OnClickListener, RotateListener {

    private LotteryPresenter lotteryPresenter;
    private WheelSurfPanView wheelSurfPanView;
    private View lotteryButton;
    private TextView chanceText;
    private TextView integrationText;
    private TextView countDownText;
    private TextView activeDescText;
    private TextView awardPeopleCountText;
    private ViewFlipper noticeFlipper;
    private View awardsContainer;
    private RecyclerView awardsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        CharSequence title = getIntent().getCharSequenceExtra("lotteryTitle");
        // A missing or empty lotteryTitle extra falls back to the default title string.
        initHeadBar(TextUtils.isEmpty(title) ? getString(R.string.lottery_title) : title.toString());

        wheelSurfPanView = findViewById(R.id.lottery_wheel);
        wheelSurfPanView.setRotateListener(this);
        lotteryButton = findViewById(R.id.lottery_start_btn);
        lotteryButton.setOnClickListener(this);
        chanceText = findViewById(R.id.lottery_chance_text);
        integrationText = findViewById(R.id.lottery_integration_text);
        countDownText = findViewById(R.id.lottery_count_down);
        activeDescText = findViewById(R.id.lottery_active_desc);
        awardPeopleCountText = findViewById(R.id.lottery_award_people_count);
        noticeFlipper = findViewById(R.id.lottery_notice_flipper);
        awardsContainer = findViewById(R.id.lottery_awards_container);
        awardsListView = findViewById(R.id.lottery_awards_list);
        awardsListView.setLayoutManager(new LinearLayoutManager(this));
        awardsListView.setNestedScrollingEnabled(false);
        findViewById(R.id.lottery_my_prize).setOnClickListener(this);

        // Created after every view field is set, because the presenter's callbacks write to them.
        lotteryPresenter = new LotteryPresenter(this, this);
        lotteryPresenter.getMbLotteryActiveAward();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lottery_start_btn:
                // The draw request goes to the presenter, and the wheel turns only when the
                // presenter calls startRotate.
                lotteryPresenter.doLottery();
                break;
            case R.id.lottery_my_prize:
                startActivity(new Intent(this, LotteryPrizeActivity.class));
                break;
        }
    }

    @Override
    public void showMessage(String message) {
        // Empty or null messages are dropped rather than shown as a blank toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        awardsListView.setAdapter(adapter);
    }

    @Override
    public void showChanceText(String content) {
        chanceText.setText(content);
    }

    @Override
    public void setActiveDescText(String descr) {
        activeDescText.setText(descr);
    }

    @Override
    public void showLotteryView(List<String> itemMarkers, List<Integer> colors, List<Bitmap> bitmaps) {
        wheelSurfPanView.setmDeses(itemMarkers);
        wheelSurfPanView.setmColors(colors);
        wheelSurfPanView.setmIcons(bitmaps);
        // The sector count is taken from the labels, so the colors and icons are expected to line
        // up with them index by index.
        wheelSurfPanView.setmTypeNum(itemMarkers.size());
        wheelSurfPanView.show();
    }

    @Override
    public void setCountDownContent(String day, String hour, String minute, String second) {
        // Fills a four-slot format string in order, so 1, 02, 30, 05 go into the day, hour, minute
        // and second slots.
        countDownText.setText(getString(R.string.lottery_count_down_text, day, hour, minute, second));
    }

    @Override
    public void setLotteryButtonClickable(boolean clickable) {
        // While disabled, the button ignores taps until the presenter enables it again.
        lotteryButton.setEnabled(clickable);
    }

    @Override
    public void startRotate(int selectPosition) {
        // selectPosition is the sector to land on, and rotateEnd fires when the spin stops.
        wheelSurfPanView.startRotate(selectPosition);
    }

    @Override
    public void showAwardsList(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        // The scrolling notice and the winners block are shown or hidden together.
        noticeFlipper.setVisibility(visibility);
        awardsContainer.setVisibility(visibility);
    }

    @Override
    public void notificationStart() {
        // 只有一条时不必滚动
        if (noticeFlipper.getChildCount() > 1) {
            noticeFlipper.startFlipping();
        }
    }

    @Override
    public void addNoticeItem(View noticeView) {
        // Items must be added before notificationStart, which counts them to decide whether to
        // scroll.
        noticeFlipper.addView(noticeView);
    }

    @Override
    public void setAwardPeopleCount(Spannable builder) {
        awardPeopleCountText.setText(builder);
    }

    @Override
    public void showIntegrationTextText(String integrationText) {
        this.integrationText.setText(integrationText);
    }

    /**
     * Per-frame spin updates are not used.
     */
    @Override
    public void rotating(ValueAnimator valueAnimator) {
    }

    /**
     * 转盘停下后弹出抽奖结果
     */
    @Override
    public void rotateEnd(int position, String des) {
        // Skipped while the activity is closing, so no result appears on a finishing screen.
        if (!isFinishing()) {
            lotteryPresenter.showSelectItem();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped here because flipping started by notificationStart keeps rescheduling itself.
        noticeFlipper.stopFlipping();
        super.onDestroy();
    }
}
