package com.norteria.lotterylib.listener;

import android.animation.ValueAnimator;

/**
 * 转盘旋转的回调
 */
public interface RotateListener {

    /**
     * 旋转中，每一帧回调
     */
    void rotating(ValueAnimator valueAnimator);

    /**
     * 旋转结束
     *
     * @param position 停下的位置（从 1 开始）
     * @param des      该位置的描述
     */
    void rotateEnd(int position, String des);
}
