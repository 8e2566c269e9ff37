/*
 * Base activity for weex pages. It opens further pages through OpenWeexHelper, gathers key/value
 * results to hand back, and relays a page-close count up a chain of pages opened with
 * WEEX_INSIDE_REQUEST_CODE. Values set with setBackResult(s), or copied from a child page's
 * result, wait in backResult until setResultData turns them into extras on a RESULT_OK intent. It
 * also keeps at most one custom toast dialog, cancelling it before a new one opens and on pause,
 * finish and destroy.
 */
package com.vk.weex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aldemex.general.util.common.ToastCustomUtils;
import com.aldemex.general.widget.ToastCustomDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class WXBaseActivity extends AppCompatActivity {
    /**
     * Extra key carrying how many pages in the chain are still to be closed.
     */
    public static final String WEEX_INSIDE_CLOSE_PAGE_COUNT = "CLOSE_PAGE_COUNT";
    public static final String KEY_ANIMATION_PENDING_TRANSITION = "KEY_ANIMATION_PENDING_TRANSITION";
    /**
     * 打开内部 weex 页面的请求码：返回时按关闭页数继续处理
     */
    public static final int WEEX_INSIDE_REQUEST_CODE = 0x3e3;

    /**
     * Stays null until the first value arrives, and is never cleared, so results keep building up
     * for the life of the activity.
     */
    private Map<String, Object> backResult;

    private ToastCustomDialog toastDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    public void jumpToActivity(String url) {
        jumpToActivity(url, null);
    }

    public void jumpToActivity(String url, String params) {
        OpenWeexHelper.openWeexPage(this, url, params);
    }

    public void jumpToActivityForResult(int requestCode, String url) {
        jumpToActivityForResult(requestCode, url, null);
    }

    /**
     * Only results returned with WEEX_INSIDE_REQUEST_CODE get the merge-and-close handling in
     * onActivityResult.
     */
    public void jumpToActivityForResult(int requestCode, String url, String params) {
        OpenWeexHelper.openWeexPageForResult(this, requestCode, url, params);
    }

    public void setBackResult(String key, Object value){
        if (backResult == null) {
            backResult = new HashMap<String, Object>(1);
        }
        // A repeated key overwrites the earlier value.
        backResult.put(key, value);
    }

    public void setBackResults(Map<String, Object> result) {
        if (null == result) {
            return;
        }
        if (backResult == null) {
            // Sized from the first map only; later calls merge into the same map.
            backResult = new HashMap<>(result.size());
        }
        backResult.putAll(result);
    }

    /**
     * Copies only String, Integer, Boolean, Double and BigDecimal values, the last as a double,
     * and drops nulls and every other type. With nothing stored, no result is set at all. If every
     * stored value is dropped, RESULT_OK is still set, but with an intent that has no extras.
     */
    public void setResultData() {
        if (backResult != null && backResult.size() > 0) {
            Intent intent = new Intent();
            Set<String> keys = backResult.keySet();
            for (String key : keys) {
                Object value = backResult.get(key);
                if (value == null) {
                    continue;
                }
                if (value instanceof String) {
                    intent.putExtra(key, (String) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, ((Integer) value).intValue());
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, ((Boolean) value).booleanValue());
                } else if (value instanceof Double) {
                    intent.putExtra(key, ((Double) value).doubleValue());
                } else if (value instanceof BigDecimal) {
                    intent.putExtra(key, ((BigDecimal) value).doubleValue());
                }
            }
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes a chain of pages. Each page that receives CLOSE_PAGE_COUNT n > 1 forwards n - 1
        // along with the other extras and then finishes. For example, if a child returns 3, this
        // page passes up 2, the next page passes up 1, and the page that receives 1 finishes
        // without setting a result, which stops the chain.
        // A RESULT_OK without extras (a child whose back results were all dropped) carries nothing
        // to forward or close.
        if (requestCode == WEEX_INSIDE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            Set<String> keys = bundle.keySet();
            int closeCount = 0;
            for (String key : keys) {
                if (backResult == null) {
                    backResult = new HashMap<>(keys.size());
                }
                if (WEEX_INSIDE_CLOSE_PAGE_COUNT.equals(key)) {
                    // Bundle.getInt yields 0 when the value is not an int, which leaves the page
                    // open just as a missing key would.
                    closeCount = bundle.getInt(key);
                    if (closeCount > 1)
                        backResult.put(key, closeCount - 1);
                } else {
                    // Values of types setResultData does not copy, such as a long, are stored here
                    // but dropped when this page passes its result on.
                    backResult.put(key, bundle.get(key));
                }
            }

            if(closeCount > 0) {
                if(closeCount > 1){
                    setResultData();
                }
                finish();
            }
        }
    }

    /**
     * Cancels any open toast first, so at most one toast dialog is referenced at a time.
     */
    public void openToastDialog(String content, int type, float duration) {
        closeToastDialog("openToastDialog");
        toastDialog = ToastCustomUtils.showCustomToast(this, content, type, duration);
        toastDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A toast closed earlier is cancelled later: only its own cancel clears the field.
                if (toastDialog == dialog) {
                    toastDialog = null;
                }
            }
        });
    }

    public void closeToastDialog(String triggerName) {
        if(toastDialog != null){
            toastDialog.cancel();
            toastDialog = null;
        }
    }

    @Override
    protected void onPause() {
        // Toasts do not outlive the page being paused.
        closeToastDialog("onPause");
        super.onPause();
    }

    @Override
    public void finish() {
        closeToastDialog("finish");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        closeToastDialog("onDestroy");
        super.onDestroy();
    }
}
