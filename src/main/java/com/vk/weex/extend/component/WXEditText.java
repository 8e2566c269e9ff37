/*
 * Extends the Weex text input so that every text change sends an "input" event carrying the full
 * current text, and adds script methods to clear, fill, read and mask the field. When an "input"
 * listener is added, the view's text-change listeners are emptied through reflection before a
 * single new watcher is attached. The watcher calls a private `fireEvent` that reports the value
 * together with a matching "value" attribute.
 */
package com.vk.weex.extend.component;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.Constants;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXInput;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Component(lazyload = false)
public class WXEditText extends WXInput {

    /**
     * `instanceId` is ignored; the call goes to the four-argument constructor.
     */
    @Deprecated
    public WXEditText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean lazy) {
        this(instance, dom, parent, lazy);
    }

    public WXEditText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean lazy) {
        super(instance, dom, parent, lazy);
    }

    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        if (getHostView() == null) {
            return;
        }
        if (TextUtils.isEmpty(event)) {
            return;
        }
        TextView editText = getHostView();
        if (event.equals(Constants.Event.INPUT)) {
            // Clears every `TextWatcher` on the view, including those added elsewhere, so repeated
            // "input" registrations leave only one watcher. If reflection fails, the exception is
            // only printed and watchers can accumulate.
            removeTextChangedListener(editText);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires after each edit with the whole text, not the changed range.
                    fireEvent(Constants.Event.INPUT, s.toString());
                }
            });
        }
    }

    /**
     * The first map is the event payload with the value and a timestamp in milliseconds. The
     * second carries an "attrs" map so that the component's "value" attribute is updated to the
     * same text.
     */
    private void fireEvent(String event, String data) {
        if (event == null) {
            return;
        }
        Map<String, Object> paramsDomain = new HashMap<>(2);
        paramsDomain.put(Constants.Name.VALUE, data);
        paramsDomain.put(Constants.Name.TIME_STAMP, System.currentTimeMillis());
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put(Constants.Name.VALUE, data);
        params.put(Constants.Name.ATTRS, attrs);
        WXSDKManager.getInstance().fireEvent(getInstanceId(), getDomObject().getRef(), event, paramsDomain, params);
    }

    private void removeTextChangedListener(TextView targetText) {
        try {
            // Reads the private `mListeners` field of `TextView`; only a `List` value is cleared.
            Field listenersField = TextView.class.getDeclaredField("mListeners");
            listenersField.setAccessible(true);
            Object listeners = listenersField.get(targetText);
            if (listeners != null && listeners instanceof List) {
                List list = (List) listeners;
                list.clear();
            }
            listenersField.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @JSMethod
    public void clear() {
        com.taobao.weex.ui.view.WXEditText wxEditText = getHostView();
        if (wxEditText == null) {
            return;
        }
        // Clears only when there is text, so an empty field is left untouched.
        if (wxEditText.getText().length() > 0) {
            wxEditText.getText().clear();
        }
    }

    @JSMethod
    public void fill(String data) {
        com.taobao.weex.ui.view.WXEditText wxEditText = getHostView();
        if (wxEditText == null) {
            return;
        }
        // Null becomes an empty string.
        wxEditText.setText(data == null ? "" : data);
    }

    @JSMethod
    public void getTextCustomVk(JSCallback callback) {
        com.taobao.weex.ui.view.WXEditText wxEditText = getHostView();
        // Always answers the callback, with "" when there is no host view.
        callback.invoke(wxEditText != null ? wxEditText.getText().toString() : "");
    }

    @JSMethod
    public void show(boolean visible) {
        com.taobao.weex.ui.view.WXEditText wxEditText = getHostView();
        if (wxEditText == null) {
            return;
        }
        // true shows plain text; false masks the characters as a password.
        if (visible) {
            wxEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            wxEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
