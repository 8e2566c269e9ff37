/*
 * Derives one "visible to user" state from resume, pause and hide/show, and reports only its
 * changes through onVisibilityChangedToUser. By default that sends pageIn/pageOut to TrackManager
 * under getPageName, unless setUserTrack(false) was called. The fragment also holds at most one
 * progress dialog, replacing it on each showProgress and cancelling it when the view is destroyed.
 */
package com.aldemex.ibp.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.aldemex.general.track.TrackManager;
import com.aldemex.general.util.common.ToastCustomUtils;
import com.aldemex.general.widget.ToastCustomDialog;

/**
 * 页面基类：加载提示框、页面对用户可见的变化、页面统计
 */
public abstract class BaseFragment extends Fragment {

    private ToastCustomDialog progressDialog;
    /**
     * Tracking is on by default; subclasses turn it off with setUserTrack(false).
     */
    private boolean userTrack = true;
    private boolean visibleToUser;
    /**
     * Stays true until the first time the page becomes visible, and sets isInit for that one
     * event.
     */
    private boolean visibleInit = true;

    /**
     * 页面名称，用于页面统计
     */
    public abstract String getPageName();

    public void setUserTrack(boolean userTrack) {
        this.userTrack = userTrack;
    }

    public void showProgress() {
        showProgress(ToastCustomDialog.DIALOG_TYPE_LOAD, "加载中...");
    }

    public void showProgress(int type, String msg) {
        // The previous dialog is cancelled first, so only one is ever held.
        hideProgress();
        Activity activity = getActivity();
        // With no attached or a finishing activity, nothing is shown and progressDialog stays
        // null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        progressDialog = ToastCustomUtils.showCustomToast(activity, msg, type);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * 页面对用户可见或不可见时调用；isInit 为页面第一次可见
     */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isInit) {
        // getContext is null once the fragment is detached, and no tracking event is sent then.
        // Overrides should call super to keep tracking.
        if (userTrack && getContext() != null) {
            if (isVisibleToUser) {
                TrackManager.getInstance().pageIn(getContext(), getPageName());
            } else {
                TrackManager.getInstance().pageOut(getContext(), getPageName());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is resumed while hidden is not visible.
        if (!isHidden()) {
            changeVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        changeVisibility(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing while not resumed reports nothing; onResume later checks isHidden.
        if (isResumed()) {
            changeVisibility(!hidden);
        }
    }

    @Override
    public void onDestroyView() {
        hideProgress();
        super.onDestroyView();
    }

    private void changeVisibility(boolean visible) {
        // Repeated states are ignored, so a fragment that is hidden and then paused sends pageOut
        // only once.
        if (visible == visibleToUser) {
            return;
        }
        visibleToUser = visible;
        // First resume reports (true, true), pause reports (false, false), and a later resume
        // reports (true, false).
        boolean isInit = visible && visibleInit;
        if (visible) {
            visibleInit = false;
        }
        onVisibilityChangedToUser(visible, isInit);
    }
}
